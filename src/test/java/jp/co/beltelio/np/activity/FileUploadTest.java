/*
 * Runs whole upload flows from the main screen to the server and checks what was stored: print
 * settings as form fields, file name, length and print id. Each flow picks a file from a sub-menu,
 * waits for the settings tab, may change settings, and sends. listedOnTab1 is given the file count
 * read before sending and returns the StoredFile that is checked. watchBar steps the main looper
 * by hand to record every percentage the upload dialog shows, and one test calls WebApi directly
 * to check the order of the callbacks.
 */
package jp.co.beltelio.np.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.NPFile;
import jp.co.beltelio.np.entity.PrintSettingInfo;
import jp.co.beltelio.np.entity.RegistrationFileTask;
import jp.co.beltelio.np.http.HttpResponseProgressHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.stubserver.NPServerStandIn.StoredFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Upload a file, a photo with its preview, a postcard, and the upload-finished
 * notification while the app is in the background.
 */
public class FileUploadTest extends UploadFlowTest {

    @Test
    public void uploadsAPickedFileWithTheChosenSettings() throws Exception {
        File report = file("report.pdf", PDF, 200 * 1024);
        startMain();
        pick(openSubMenuOption(R.id.optUploadFile, R.id.subOptUploadFile), report);
        Activity settings = waitForTab(FilePrintSettingDetailActivity.class);
        // The test expects these indices back as stored fields: paperSize 1, colorMode 2 and, for
        // the reserve number row, charType 1.
        choose(settings, R.id.externalPaperSizeRelativeLayout, 1);
        choose(settings, R.id.externalColorModelRelativeLayout, 2);
        choose(settings, R.id.externalReserveNumRelativeLayout, 1);
        click(settings, R.id.externalCheckNumberRelativeLayout);
        // The four-digit number is accepted, so the number dialog closes and the row shows it as
        // set.
        type((EditText) dialog().findViewById(R.id.inputPassword), "1234");
        dialog().findViewById(R.id.passwordOkButton).performClick();
        assertEquals("A3", text(settings, R.id.externalPaperSize));
        assertEquals("白黒", text(settings, R.id.externalColorModel));
        assertEquals("設定する", text(settings, R.id.externalCheckNumber));
        int before = server.getFiles(USER).size();

        send(settings);
        // watchBar starts right after send, while the upload dialog is showing, so no early
        // percentage is missed.
        List<Integer> bar = watchBar();
        StoredFile stored = listedOnTab1(before);

        // The bar follows the bytes sent, in steps of one buffer, and shows 100% only at the end.
        assertEquals(100, (int) bar.get(bar.size() - 1));
        for (int i = 1; i < bar.size(); i++) {
            // Each step must rise by 1 to 10 points: 0, 10, 20 … 100 passes, and 40 then 60 fails.
            assertTrue("bar " + bar, bar.get(i) > bar.get(i - 1) && bar.get(i) - bar.get(i - 1) <= 10);
        }
        Map<String, String> fields = stored.getFields();
        assertEquals("1", fields.get("paperSize"));
        assertEquals("2", fields.get("colorMode"));
        assertEquals("1", fields.get("charType"));
        assertEquals("true", fields.get("setSecretNumber"));
        assertEquals("1234", fields.get("secretNumber"));
        // Unchanged settings are sent too: paperForm 0, and fileName is the picked file's name.
        assertEquals("0", fields.get("paperForm"));
        assertEquals("report.pdf", fields.get("fileName"));
        // The user identifier field must match this fixed value exactly.
        assertEquals("5f3a9c0e7b21d486", fields.get("userIdentifer"));
        assertEquals(report.length(), stored.getLength());
        assertTrue(stored.getPrintId().matches("\\d+"));
    }

    @Test
    public void uploadsAPhotoAfterItsPreview() throws Exception {
        File photo = photo("photo.jpg");
        startMain();
        pick(openSubMenuOption(R.id.optUploadFile, R.id.subOptImage), photo);
        // Robolectric records a started activity without running it, so the preview is built from
        // the recorded intent.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, started(ImagePreviewActivity.class))
                .setup().windowFocusChanged(true).get();
        final View decide = preview.findViewById(R.id.button_yes);
        // The Yes button is enabled only once the preview is ready, so the click must wait for it.
        waitFor("the preview", 10, new Check() {
            @Override
            public boolean done() {
                return decide.isEnabled();
            }
        });
        decide.performClick();
        assertTrue(preview.isFinishing());
        Activity settings = waitForTab(FilePrintSettingDetailActivity.class);
        int before = server.getFiles(USER).size();

        send(settings);
        StoredFile stored = listedOnTab1(before);

        assertEquals("photo.jpg", stored.getFields().get("fileName"));
        // With no setting changed, paperSize 0 and setSecretNumber false are sent.
        assertEquals("0", stored.getFields().get("paperSize"));
        assertEquals("false", stored.getFields().get("setSecretNumber"));
        assertEquals(photo.length(), stored.getLength());
    }

    @Test
    public void uploadsAPostcardOnPostcardPaper() throws Exception {
        File card = photo("card.jpg");
        startMain();
        Activity sub = openSubMenuOption(R.id.optUploadPostcard, R.id.subOptUploadFile);
        // The postcard sub-menu shows its own heading and hides the URL and text uploads.
        assertEquals("はがきプリント", text(sub, R.id.printTypeTextView));
        assertEquals(View.GONE, sub.findViewById(R.id.subOptUploadUrl).getVisibility());
        assertEquals(View.GONE, sub.findViewById(R.id.subOptUploadText).getVisibility());
        pick(sub, card);
        Activity settings = waitForTab(FilePrintSettingDetailActivity.class);
        // Paper size is fixed to postcard with its row disabled, and it is stored as paperSize 5.
        assertEquals("はがき", text(settings, R.id.externalPaperSize));
        assertFalse(settings.findViewById(R.id.externalPaperSizeRelativeLayout).isEnabled());
        int before = server.getFiles(USER).size();

        send(settings);
        StoredFile stored = listedOnTab1(before);

        assertEquals("5", stored.getFields().get("paperSize"));
        assertEquals("card.jpg", stored.getFields().get("fileName"));
    }

    @Test
    public void notifiesAnUploadThatEndsInTheBackground() throws Exception {
        startMain();
        pick(openSubMenuOption(R.id.optUploadFile, R.id.subOptUploadFile), file("memo.pdf", PDF, 4096));
        int before = server.getFiles(USER).size();
        send(waitForTab(FilePrintSettingDetailActivity.class));
        // The main activity is paused and stopped right after sending, so the upload ends in the
        // background and a notification is expected.
        mainController.pause().stop();

        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", 20, new Check() {
            @Override
            public boolean done() {
                return !shadowOf(manager).getAllNotifications().isEmpty();
            }
        });
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("ファイルの送信が完了しました。", shadowOf(notification).getContentText());

        // The notification's PendingIntent must be immutable and must open PrintUploadActivity.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PrintUploadActivity.class.getName(), opened.getComponent().getClassName());
        // Delivering that intent to the stopped main activity and bringing it back must show tab 1
        // with the new file listed.
        mainController.newIntent(opened).restart().resume();
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertEquals("memo.pdf", listedOnTab1(before).getFileName());
    }

    @Test
    public void anUploadDoesNotReportItsEndBeforeTheFileIsSent() throws Exception {
        // Login data is stored so WebApi can be called without going through the login screen.
        storeLogin();
        NPFile memo = new NPFile();
        memo.setPath(file("early.pdf", PDF, 4096).getPath());
        final List<String> calls = new ArrayList<String>();
        // Each callback appends its name, so calls keeps the order in which they ran, and the wait
        // ends on success.
        WebApi.uploadFileAndPrintSetting(RuntimeEnvironment.getApplication(), new HttpResponseProgressHandler<RegistrationFileTask>() {
            @Override
            public void onProgress(int progress) {
                calls.add("progress");
            }

            @Override
            public void onSuccess(int code, BaseResponseData<RegistrationFileTask> data) {
                calls.add("success");
            }

            @Override
            public void onError(int code, String message) {
                calls.add("error");
            }

            @Override
            public void onComplete() {
                calls.add("complete");
            }
        }, new PrintSettingInfo(), memo);
        waitFor("the upload", 20, new Check() {
            @Override
            public boolean done() {
                return calls.contains("success");
            }
        });
        // The folder lookup before the upload does not end the upload.
        assertEquals("progress", calls.get(0));
    }

    /** Runs the main looper one task at a time until tab 1 shows, noting each percentage shown. */
    private List<Integer> watchBar() throws Exception {
        // The percentage view is read from the upload dialog, so the dialog must already be
        // showing.
        TextView percent = (TextView) dialog().findViewById(R.id.uploadContentPresent);
        List<Integer> shown = new ArrayList<Integer>();
        // A 20-second deadline ends the loop if tab 1 never shows.
        long deadline = System.currentTimeMillis() + 20000;
        while (!(tab() instanceof OrderNumberContentActivity) && System.currentTimeMillis() < deadline) {
            // An idle looper means the upload has not posted anything yet, so a short sleep avoids
            // a busy spin.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // Running one task at a time lets every text the view takes be seen; idling the looper
            // in one go could skip values in between.
            shadowOf(Looper.getMainLooper()).runOneTask();
            String text = percent.getText().toString();
            if (text.endsWith("%")) {
                int value = Integer.parseInt(text.substring(0, text.length() - 1));
                // Only changes are recorded, so 10, 10, 20 gives [10, 20], and a text without a
                // trailing % is ignored.
                if (shown.isEmpty() || shown.get(shown.size() - 1) != value) {
                    shown.add(value);
                }
            }
        }
        return shown;
    }
}
