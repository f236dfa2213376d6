package jp.co.beltelio.np.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import jp.co.beltelio.np.stubserver.NPServerStandIn.StoredFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Text to print: typed text becomes a PDF, previewed, set up and uploaded; and its rules (empty
 * text, the PDF made again for another paper size or direction).
 */
public class UploadTextActivityTest extends UploadFlowTest {

    @Test
    public void uploadsTypedTextAsAPdf() throws Exception {
        PdfPreviewActivity preview = typeAndSend("こんにちは。\n印刷のテストです。");
        PDFView pages = (PDFView) preview.findViewById(R.id.pdf_view);
        assertEquals(1, pages.getPageCount());
        long made = madePdf().length();
        preview.findViewById(R.id.button_yes).performClick();
        assertTrue(preview.isFinishing());
        Activity settings = waitForTab(TextPrintSettingDetailActivity.class);
        assertEquals("A4", text(settings, R.id.externalPaperSize));
        assertEquals("縦", text(settings, R.id.externalPrintDirection));
        int before = server.getFiles(USER).size();

        send(settings);
        StoredFile stored = listedOnTab1(before);

        assertEquals("本文.pdf", stored.getFields().get("fileName"));
        assertEquals("0", stored.getFields().get("paperSize"));
        assertEquals("0", stored.getFields().get("paperForm"));
        assertEquals(made, stored.getLength());
        assertEquals(1, stored.getPageCount());
        assertTrue(received(stored).contains("/MediaBox [0 0 595 842]"));
    }

    @Test
    public void emptyTextIsRefusedAndNoPdfIsMade() throws Exception {
        Activity text = openTextScreen();
        type(text, "　 \n");
        keyboardClosedThenSend(text);
        assertEquals("文字を入力してください。", dialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(madePdf().exists());
        assertTrue(tab() instanceof UploadTextActivity);
    }

    @Test
    public void anotherPaperSizeOrDirectionRemakesThePdf() throws Exception {
        PdfPreviewActivity preview = typeAndSend("横向きのB5で印刷します。");
        preview.findViewById(R.id.button_yes).performClick();
        Activity settings = waitForTab(TextPrintSettingDetailActivity.class);
        choose(settings, R.id.externalPaperSizeRelativeLayout, 2);
        choose(settings, R.id.externalPrintDirectionRelativeLayout, 1);
        assertEquals("B5", text(settings, R.id.externalPaperSize));
        assertEquals("横", text(settings, R.id.externalPrintDirection));
        int before = server.getFiles(USER).size();

        send(settings);
        StoredFile stored = listedOnTab1(before);

        assertEquals("2", stored.getFields().get("paperSize"));
        assertEquals("1", stored.getFields().get("paperForm"));
        assertTrue(received(stored).contains("/MediaBox [0 0 729 516]"));
    }

    /** Logged in: menu, upload file, text. */
    private Activity openTextScreen() {
        startMain();
        click(tab(), R.id.optUploadFile);
        click(tab(), R.id.subOptUploadText);
        return tab();
    }

    private static void type(Activity text, String keys) {
        type((EditText) text.findViewById(R.id.uploadEditText), keys);
    }

    /**
     * With the keyboard up the button reads 完了 and only closes it; with the keyboard closed it
     * reads 送信 and sends. Robolectric has no soft keyboard, so the screen is laid out shorter and
     * then taller, as the window is when the keyboard opens and closes.
     */
    private static void keyboardClosedThenSend(Activity text) {
        idle();
        keyboard(text, -300);
        assertEquals("完了", text(text, R.id.uploadContentBtn));
        click(text, R.id.uploadContentBtn);
        keyboard(text, 300);
        assertEquals("送信", text(text, R.id.uploadContentBtn));
        click(text, R.id.uploadContentBtn);
    }

    private static void keyboard(Activity text, int heightChange) {
        View screen = text.findViewById(R.id.uploadContentRl);
        screen.layout(screen.getLeft(), screen.getTop(), screen.getRight(), screen.getBottom() + heightChange);
    }

    /** Types, sends, and opens the PDF preview that the app starts. */
    private PdfPreviewActivity typeAndSend(String keys) throws Exception {
        Activity text = openTextScreen();
        type(text, keys);
        keyboardClosedThenSend(text);
        return Robolectric.buildActivity(PdfPreviewActivity.class, started(PdfPreviewActivity.class))
                .setup().windowFocusChanged(true).get();
    }

    /** Where MakePdfUtil writes the PDF. */
    private static File madePdf() {
        return new File(RuntimeEnvironment.getApplication().getDir("UploadContentActivity", Context.MODE_PRIVATE), "本文.pdf");
    }
}
