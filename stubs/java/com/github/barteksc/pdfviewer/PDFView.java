/*
 * Stand-in for the PDF viewer library's PDFView (the 2.x API that the app calls). The real view
 * renders pages with a native PDF engine, which cannot run here; this plain view reads the given
 * file, counts its pages and reports them through onRender, or calls onError when the file is
 * missing or is no PDF. It draws a blank white page in place of the rendered one.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A view that shows a PDF file's first page area.
 */
public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Number of pages of the loaded document. */
    public int getPageCount() {
        return pageCount;
    }

    /** Fits the page to the view's width (the blank page always fills the view). */
    public void fitToWidth() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount > 0) {
            canvas.drawColor(Color.WHITE);
        }
    }

    /**
     * Collects the load options; load() reads the file.
     */
    public class Configurator {
        private final File file;
        private OnRenderListener onRenderListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator pages(int... pages) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            this.onRenderListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        /** Reads the file and reports its pages, or the error. */
        public void load() {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF")) {
                    throw new IOException("not a PDF: " + file);
                }
                int count = 0;
                Matcher m = PAGE.matcher(text);
                while (m.find()) {
                    count++;
                }
                pageCount = count;
            } catch (IOException e) {
                pageCount = 0;
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
                return;
            }
            invalidate();
            if (onRenderListener != null) {
                onRenderListener.onInitiallyRendered(pageCount, getWidth(), getHeight());
            }
        }
    }
}
