package jp.co.beltelio.np.activity;

import static jp.co.beltelio.np.activity.LoginActivityTest.latestMessage;
import static jp.co.beltelio.np.activity.LoginActivityTest.press;
import static jp.co.beltelio.np.activity.LoginActivityTest.typeAndLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.co.beltelio.np.NPAppTest;
import jp.co.beltelio.np.stubserver.NPServerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 他のアプリから共有されたファイルの印刷と、バックグラウンドでの送信完了通知。
 */
public class SharedFileTest extends NPAppTest {

    /** 1ページの PDF。 */
    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type /Catalog /Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type /Pages /Kids [3 0 R] /Count 1>>endobj\n"
            + "3 0 obj<</Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

    /** 他のアプリが持つファイルを作り、その Uri を返す。 */
    private static Uri sharedFile(String name, String content) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "otherApp");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("ISO-8859-1"));
        out.close();
        return Uri.fromFile(file);
    }

    /** 他のアプリの「共有」でアプリの起動画面を開く。 */
    private static ActivityController<StartActivity> share(Uri uri, String type) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
        return Robolectric.buildActivity(StartActivity.class, send).setup();
    }

    /** 印刷設定画面が共有ファイルを読み込むまで待つ。 */
    private static void waitForFile(final ExternalPrintSettingActivity ext) throws Exception {
        waitFor("the shared file", 15, new Check() {
            @Override
            public boolean done() {
                return ((TextView) ext.findViewById(R.id.externalPaperSize)).getText().length() > 0 || latestMessage() != null;
            }
        });
    }

    /** 送信を押し、端末が読み取りを許可し、確認で OK を押す。 */
    private static void send(ExternalPrintSettingActivity ext) {
        ext.findViewById(R.id.externalPrintSettingUpload).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(ext).getLastRequestedPermission();
        int[] granted = new int[asked.requestedPermissions.length];
        for (int i = 0; i < granted.length; i++) {
            granted[i] = PackageManager.PERMISSION_GRANTED;
        }
        ext.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals(ext.getString(R.string.externalUpload), latestMessage());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** 開かれた画面のうち、権限の問い合わせ画面でない次のもの（なければ null）。 */
    private static Intent startedScreen() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /** 次に開く画面を待つ（権限の問い合わせ画面は飛ばす）。 */
    private static Intent nextScreen(int seconds) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a screen", seconds, new Check() {
            @Override
            public boolean done() {
                next[0] = startedScreen();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** 代役が最後に受け取ったファイル。 */
    private static NPServerStandIn.StoredFile lastFile() {
        List<NPServerStandIn.StoredFile> files = server.getFiles(USER);
        return files.isEmpty() ? null : files.get(files.size() - 1);
    }

    @Test
    public void j19_sharedPdfIsPrintedAfterLoginAndListedOnTab1() throws Exception {
        Uri uri = sharedFile("report.pdf", PDF);
        share(uri, "application/pdf");
        Intent next = nextStarted(10);
        assertEquals(ExternalLoginActivity.class.getName(), next.getComponent().getClassName());
        ExternalLoginActivity login = Robolectric.buildActivity(ExternalLoginActivity.class, next).setup().get();
        typeAndLogin(login, USER, PASSWORD);

        next = nextStarted(10);
        assertEquals(ExternalPrintSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getParcelableExtra(Intent.EXTRA_STREAM));
        ExternalPrintSettingActivity ext = Robolectric.buildActivity(ExternalPrintSettingActivity.class, next).setup().get();
        waitForFile(ext);
        // 表示形式を数字に
        ext.findViewById(R.id.externalReserveNumRelativeLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        final NPServerStandIn.StoredFile before = lastFile();
        send(ext);

        next = nextScreen(20);
        assertEquals(PrintUploadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tabSpecsIndex", 0));
        final NPServerStandIn.StoredFile stored = lastFile();
        assertTrue(stored != before);
        assertEquals("report.pdf", stored.getFileName());
        assertEquals(PDF.length(), stored.getLength());
        assertEquals(1, stored.getPageCount());
        assertEquals("1", stored.getFields().get("charType"));
        assertEquals(Settings.Secure.getString(ext.getContentResolver(), Settings.Secure.ANDROID_ID), stored.getFields().get("userIdentifer"));
        assertTrue(stored.getPrintId(), stored.getPrintId().matches("\\d{8}"));

        final PrintUploadActivity main = Robolectric.buildActivity(PrintUploadActivity.class, next).setup().get();
        waitFor("the new file on tab 1", 10, new Check() {
            @Override
            public boolean done() {
                ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.orderNumberListview);
                return list.getAdapter().getCount() > 0 && stored.getPrintId().equals(
                        ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.printOrderNumber)).getText().toString());
            }
        });
    }

    @Test
    public void loggedInShareOpensPrintSettingsAtOnceAndOnlyTakesPrintableTypes() throws Exception {
        storeLogin();
        String[][] cases = {
            {"photo.jpg", "\u00ff\u00d8\u00ff\u00e0 jpeg", null},
            {"letter.docx", "PK\u0003\u0004 docx", "APP_SUPPORT_FILE_ERROR"},
            {"archive.zip", "PK\u0003\u0004 zip", "NOT_SUPPORT_FILE_ERROR"},
        };
        for (String[] c : cases) {
            share(sharedFile(c[0], c[1]), "*/*");
            Intent next = nextScreen(1);
            assertEquals(ExternalPrintSettingActivity.class.getName(), next.getComponent().getClassName());
            ExternalPrintSettingActivity ext = Robolectric.buildActivity(ExternalPrintSettingActivity.class, next).setup().get();
            waitForFile(ext);
            if (c[2] == null) {
                assertEquals(c[0], null, latestMessage());
                assertFalse(c[0], ext.isFinishing());
            } else {
                int id = ext.getResources().getIdentifier(c[2], "string", ext.getPackageName());
                assertEquals(c[0], ext.getString(id), latestMessage());
                press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
                assertTrue(c[0], ext.isFinishing());
            }
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void j18_uploadFinishedInTheBackgroundNotifiesAndReturnsToTab1() throws Exception {
        storeLogin();
        share(sharedFile("notice.pdf", PDF), "application/pdf").pause().stop().destroy();
        ActivityController<ExternalPrintSettingActivity> ctl =
                Robolectric.buildActivity(ExternalPrintSettingActivity.class, nextStarted(1)).setup();
        waitForFile(ctl.get());
        final int filesBefore = server.getFiles(USER).size();
        send(ctl.get());
        // 利用者がホームに戻る
        ctl.pause().stop();

        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the upload-finished notification", 20, new Check() {
            @Override
            public boolean done() {
                return shadowOf(nm).size() > 0;
            }
        });
        assertEquals(filesBefore + 1, server.getFiles(USER).size());
        assertEquals(ctl.get().getString(R.string.uploadNotificationContent),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        assertEquals(null, startedScreen());

        // アプリに戻ると通知は消え、予約番号タブへ
        ctl.restart().resume();
        assertEquals(0, shadowOf(nm).size());
        Intent next = nextScreen(1);
        assertEquals(PrintUploadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tabSpecsIndex", 0));
    }
}
