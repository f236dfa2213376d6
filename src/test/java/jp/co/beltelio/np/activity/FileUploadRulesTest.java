/*
 * Checks the upload rules through the real screens, using the UploadFlowTest helpers. Each test
 * picks a file from the upload sub-menu, waits for the print settings tab, then sends or sets an
 * option and reads the dialog that follows. The server's file count is read before sending, so a
 * refused or cancelled upload is shown to store nothing. Quota, size limits, secret-number length
 * and the TIFF confirmation each have one test.
 */
package jp.co.beltelio.np.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.co.beltelio.np.stubserver.NPServerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules the file uploads rest on: the folder quota, the file size limits, the 4-character
 * secret number and the TIFF that cannot be previewed.
 */
public class FileUploadRulesTest extends UploadFlowTest {

    @Test
    public void anUploadOverTheQuotaIsRefusedWithTheServersMessage() throws Exception {
        startMain();
        pick(openSubMenuOption(R.id.optUploadFile, R.id.subOptUploadFile), file("big.pdf", PDF, 300 * 1024));
        Activity settings = waitForTab(FilePrintSettingDetailActivity.class);
        int before = server.getFiles(USER).size();
        // The quota is lowered only after the settings screen is up and is restored in finally, so
        // a timed-out wait does not leave the low quota for later tests.
        server.setMaxFolderSize(USER, 100);
        try {
            send(settings);
            waitFor("the refusal", 10, new Check() {
                @Override
                public boolean done() {
                    return NPServerStandIn.message(1103).equals(dialogMessage());
                }
            });
        } finally {
            server.setMaxFolderSize(USER, NPServerStandIn.DEFAULT_MAX_FOLDER_KB);
        }
        // After the refusal nothing is stored, the settings tab stays, and its upload button is
        // still enabled for another try.
        assertEquals(before, server.getFiles(USER).size());
        assertTrue(tab() instanceof FilePrintSettingDetailActivity);
        assertTrue(settings.findViewById(R.id.externalPrintSettingUpload).isEnabled());
    }

    @Test
    public void aFileOver10MBIsRefusedAndOneOver5MBAsksAgain() throws Exception {
        startMain();
        Activity sub = openSubMenuOption(R.id.optUploadFile, R.id.subOptUploadFile);
        // 10 MB plus one byte is the smallest size over the limit, and it is refused at pick time,
        // so the sub-menu stays the current tab.
        pick(sub, file("huge.pdf", PDF, 10 * 1024 * 1024 + 1));
        waitFor("the refusal", 20, new Check() {
            @Override
            public boolean done() {
                return "画像が10MBを超えています。".equals(dialogMessage());
            }
        });
        assertTrue(tab() instanceof SubMenuContentActivity);

        // The option is clicked again so the second pick starts from the same sub-menu.
        click(sub, R.id.subOptUploadFile);
        // 6 MB lies between the two limits: the file is accepted, but sending asks first, and the
        // negative answer stores nothing.
        pick(sub, file("large.pdf", PDF, 6 * 1024 * 1024));
        Activity settings = waitForTab(FilePrintSettingDetailActivity.class);
        int before = server.getFiles(USER).size();
        send(settings);
        assertEquals("5MBを超えるため時間がかかります。送信しますか？", dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, server.getFiles(USER).size());
    }

    @Test
    public void theSecretNumberMustHave4Characters() throws Exception {
        startMain();
        pick(openSubMenuOption(R.id.optUploadFile, R.id.subOptUploadFile), file("memo.pdf", PDF, 2048));
        Activity settings = waitForTab(FilePrintSettingDetailActivity.class);
        click(settings, R.id.externalCheckNumberRelativeLayout);
        AlertDialog numberDialog = dialog();
        EditText number = (EditText) numberDialog.findViewById(R.id.inputPassword);
        // Three characters are one too few, and the field masks each one with an asterisk.
        type(number, "123");
        assertEquals("***", number.getText().toString());
        numberDialog.findViewById(R.id.passwordOkButton).performClick();
        assertEquals("暗証番号は4桁で入力してください。", dialogMessage());
        // Dismissing the error keeps the number dialog open and the setting unset.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(numberDialog.isShowing());
        assertEquals("設定しない", text(settings, R.id.externalCheckNumber));

        // The added character brings the entry to four, so OK now closes the dialog and the
        // setting shows as set.
        type(number, "4");
        numberDialog.findViewById(R.id.passwordOkButton).performClick();
        assertFalse(numberDialog.isShowing());
        assertEquals("設定する", text(settings, R.id.externalCheckNumber));
    }

    @Test
    public void aTiffIsConfirmedInsteadOfPreviewed() throws Exception {
        startMain();
        // An empty file is created first, then overwritten with a 40×30 RGB TIFF written by
        // ImageIO.
        File scan = file("scan.tif", new byte[0], 0);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "tiff", scan);
        pick(openSubMenuOption(R.id.optUploadFile, R.id.subOptImage), scan);
        // The preview is built from the intent the image pick started, and window focus is given
        // before its dialog is read.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                started(ImagePreviewActivity.class)).setup().windowFocusChanged(true).get();
        assertEquals("TIFF画像はプレビューできません。印刷設定に進みますか？", dialogMessage());
        // Confirming closes the preview and goes on to print settings with no preview shown.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(preview.isFinishing());
        assertTrue(tab() instanceof FilePrintSettingDetailActivity);
    }
}
