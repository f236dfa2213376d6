/*
 * Replaces PdfDocument's native calls under Robolectric with an in-memory table.
 * nativeCreateDocument hands out a handle, each nativeStartPage records the page's width and
 * height under it, nativeWriteTo turns that list into a minimal PDF of blank pages, and
 * nativeClose drops the entry. startPage keeps the real Java code but sizes the page's shadow
 * canvas to the page. The table and the handle counter are static, shared by every document in the
 * JVM.
 */
package jp.co.beltelio.np.shadow;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Host configuration: PdfDocument's native part is missing under Robolectric. This fakes only its
 * native calls and writes a valid PDF with the right number and size of blank pages; what was
 * drawn on a page is not rendered. A page's canvas has the page's size, as on a phone.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Starts at 1 and only grows, so no two documents in a run share a handle.
     */
    private static long nextHandle = 1;
    private static final Map<Long, List<int[]>> DOCUMENTS = new HashMap<Long, List<int[]>>();

    @RealObject
    private PdfDocument realDocument;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // @Direct runs the real startPage, which reaches nativeStartPage below; a plain call would
        // land back in this method.
        PdfDocument.Page page = Reflector.reflector(DocumentReflector.class, realDocument).startPage(info);
        ShadowLegacyCanvas canvas = Shadow.extract(page.getCanvas());
        // Set after the real call has built the canvas, which would otherwise keep the shadow's
        // own size.
        canvas.setWidth(info.getPageWidth());
        canvas.setHeight(info.getPageHeight());
        return page;
    }

    /** The real startPage. */
    @ForType(PdfDocument.class)
    interface DocumentReflector {
        @Direct
        PdfDocument.Page startPage(PdfDocument.PageInfo info);
    }

    @Implementation
    protected synchronized long nativeCreateDocument() {
        long handle = nextHandle++;
        DOCUMENTS.put(handle, new ArrayList<int[]>());
        return handle;
    }

    @Implementation
    protected static synchronized long nativeStartPage(long document, int width, int height,
            int left, int top, int right, int bottom) {
        // Only the size is kept, in order; the bounds are not used when writing.
        DOCUMENTS.get(document).add(new int[] {width, height});
        // The page's canvas wraps this handle and releases it when the page is finished.
        return new Canvas().getNativeCanvasWrapper();
    }

    /**
     * Nothing to record: the page was stored when it started.
     */
    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected synchronized void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> pages = DOCUMENTS.get(document);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        write(pdf, "%PDF-1.4\n");
        // Each object's byte offset is collected for the cross-reference table.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Pages are objects 3 onward, after catalog 1 and page tree 2; two pages give "Kids [3
            // 0 R 4 0 R ] /Count 2".
            kids.append(i + 3).append(" 0 R ");
        }
        offsets.add(pdf.size());
        write(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>\nendobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets.add(pdf.size());
            write(pdf, (i + 3) + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 "
                    + pages.get(i)[0] + " " + pages.get(i)[1] + "] >>\nendobj\n");
        }
        // Where the cross-reference table starts, written after startxref at the end.
        int xref = pdf.size();
        // One entry per object plus free entry 0: two pages give 4 offsets, so the table declares
        // "0 5".
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is a 10-digit zero-padded offset, generation 00000 and "n", ending in
            // space and newline for 20 bytes.
            write(pdf, String.format("%010d 00000 n \n", offset));
        }
        write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    @Implementation
    protected synchronized void nativeClose(long document) {
        DOCUMENTS.remove(document);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // ISO-8859-1 writes one byte per character, so pdf.size() gives exact byte offsets.
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
