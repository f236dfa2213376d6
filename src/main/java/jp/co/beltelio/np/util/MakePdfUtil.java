/*
 * Renders plain text into a PDF in the app's private storage with Android's PdfDocument, wrapping
 * lines through StaticLayout in a bundled Japanese font, and returns the file path, or null if
 * writing fails. Text whose layout fits one page is drawn directly. Longer text is cut into pages:
 * a first guess of characters per page comes from the height ratio, then handleHeightMore or
 * handleHeightLess edit the shared StringBuffer in place, removing or adding one character at a
 * time until the page's layout fits. The file name never changes, so each call overwrites the
 * previous PDF.
 */
package jp.co.beltelio.np.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MakePdfUtil {

    /**
     * Sizes here are in PdfDocument units, PostScript points of 1/72 inch.
     */
    private static final float PDF_FONT_SIZE = 9;
    private static final float SPACING_MULT = 1.20f;

    /**
     * The text area is the page minus 4 * MARGIN in each direction, drawn offset by 2 * MARGIN,
     * which leaves 32 points on every side.
     */
    private static final int MARGIN = 16;
    private static final String PDF_FILE_NAME = "本文.pdf";
    /**
     * Page sizes in points, portrait; A4 is 595 wide and 842 high.
     */
    public static final int A4_HEIGHT = 842;
    public static final int A4_WIDTH = 595;
    public static final int A3_WIDTH = 842;
    public static final int A3_HEIGHT = 1191;
    public static final int B5_WIDTH = 516;
    public static final int B5_HEIGHT = 729;
    public static final int B4_WIDTH = 729;
    public static final int B4_HEIGHT = 1032;

    public static String createPdfWithAndroidApi2(String strText, Activity activity) {
        // Defaults to an A4 portrait page; height comes before width in the argument order.
        return createPdfWithAndroidApi2(strText, activity, A4_HEIGHT, A4_WIDTH);
    }


    public static String createPdfWithAndroidApi2(String strText, Activity activity, int pdfPageHeigh, int pdfPageWidth) {
        final String path = getPdfFilePath(activity);
        File file = new File(path);

        // create a new document
        PdfDocument pdfDocument = new PdfDocument();
        // create a page info with attributes

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pdfPageWidth, pdfPageHeigh, 1).create();
        // start a page
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);

        // For A4 this gives a text area 778 high and 531 wide.
        int pageHeight = page.getCanvas().getHeight() - MARGIN * 4;
        int pageWidth = page.getCanvas().getWidth() - MARGIN * 4;
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(PDF_FONT_SIZE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // must use japanese font.
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/msgothic.ttf");
        textPaint.setTypeface(typeFace);
        // The layout wraps the text to the text-area width with 1.2 line spacing; its height
        // decides whether the text needs more than one page.
        StaticLayout myStaticLayout = new StaticLayout(strText, textPaint, pageWidth, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, 0.0f, false);

        int finalHeight = myStaticLayout.getHeight();
        // An upper bound on the page count: a layout 2000 high on a 778-high area gives 2000 / 778
        // + 1 = 3, and the loop may stop sooner.
        int pageCount = ((finalHeight) / pageHeight) + 1;
        if (myStaticLayout.getHeight() > pageHeight) {
            // split the text into pages, estimating characters per page from the height ratio
            int stringSplitLength = (int) (strText.length() * ((double) pageHeight / finalHeight));
            int fromIndex = 0;
            int toIndex = stringSplitLength;
            StringBuffer pageText = new StringBuffer();
            for (int i = 1; i <= pageCount; i++) {
                // pageText starts each pass empty, because it is cleared at the end of the
                // previous pass.
                pageText.append(strText.substring(fromIndex, toIndex));
                myStaticLayout = new StaticLayout(pageText.toString(), textPaint, pageWidth, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, 0.0f, false);
                // Both helpers change pageText in place; the layouts they build stay local to
                // them, which is why the layout is rebuilt before drawing.
                if (myStaticLayout.getHeight() > pageHeight) {
                    handleHeightMore(myStaticLayout, pageText, pageHeight, textPaint, pageWidth);
                } else {
                    handleHeightLess(myStaticLayout, pageText, pageHeight, textPaint, pageWidth, strText, toIndex);
                }

                // Page 1 was started before the loop, so new pages are started only from the
                // second pass on, numbered i.
                if (i > 1) {
                    page = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(pdfPageWidth, pdfPageHeigh, i).create());
                }
                myStaticLayout = new StaticLayout(pageText.toString(), textPaint, pageWidth, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, 0.0f, false);
                Canvas canvas = page.getCanvas();
                // Moves the drawing origin to the top-left corner of the text area.
                canvas.translate(MARGIN * 2, MARGIN * 2);
                myStaticLayout.draw(canvas);
                pdfDocument.finishPage(page);

                // Advances by the characters actually drawn, not by the estimate, so the next page
                // starts right after this one.
                fromIndex += pageText.length();
                toIndex = fromIndex + stringSplitLength;
                // The clamp keeps the next substring inside the string; handleHeightLess can still
                // append characters up to the end.
                if (toIndex > strText.length() - 1) {
                    toIndex = strText.length() - 1;
                }
                // Stops once no characters remain between the two indices.
                if (toIndex <= fromIndex) {
                    break;
                }
                pageText.setLength(0);
            }
        } else {
            Canvas canvas = page.getCanvas();
            canvas.translate(MARGIN * 2, MARGIN * 2);
            myStaticLayout.draw(canvas);
            pdfDocument.finishPage(page);
        }
        FileOutputStream out = null;
        try {
            // On success the stream is closed here, before the document is closed in finally.
            out = new FileOutputStream(file);
            pdfDocument.writeTo(out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A PDF that could not be written is not handed on; the callers report a null path.
            Util.close(out);
            return null;
        } finally {
            // Runs on both outcomes, including the early null return.
            pdfDocument.close();
        }
        return path;
    }


    /**
     * Drops the last character until the wrapped height fits pageHeight; the caller sees the
     * result only through pageText.
     */
    private static void handleHeightMore(StaticLayout myStaticLayout, StringBuffer pageText, int pageHeight, TextPaint textPaint, int pageWidth) {
        while (myStaticLayout.getHeight() > pageHeight) {
            pageText.deleteCharAt(pageText.length() - 1);
            myStaticLayout = new StaticLayout(pageText.toString(), textPaint, pageWidth, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, 0.0f, false);
        }
    }

    /**
     * Appends characters from toIndex on while the layout is shorter than the page and text
     * remains, then removes the last one if that append made it too tall, so the page ends as full
     * as it can be.
     */
    private static void handleHeightLess(StaticLayout myStaticLayout, StringBuffer pageText, int pageHeight, TextPaint textPaint, int pageWidth, String strText, int toIndex) {
        while (myStaticLayout.getHeight() < pageHeight && toIndex < strText.length()) {
            pageText.append(strText.charAt(toIndex));
            myStaticLayout = new StaticLayout(pageText.toString(), textPaint, pageWidth, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, 0.0f, false);
            toIndex += 1;
        }
        if (myStaticLayout.getHeight() > pageHeight) {
            pageText.deleteCharAt(pageText.length() - 1);
        }
    }


    private static String getPdfFilePath(Activity activity) {
        StringBuilder sb = new StringBuilder();
        // getDir creates the directory when needed, under the app's data area with an "app_"
        // prefix, private to the app; the mkdirs call runs only if the directory is still missing.
        File dir = activity.getDir("UploadContentActivity", activity.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        sb = sb.append(dir.getAbsolutePath());
        sb = sb.append(File.separator);
        sb = sb.append(PDF_FILE_NAME);

        return sb.toString();

    }
}
