package jp.co.beltelio.np.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import jp.co.beltelio.np.NPAppTest;
import jp.co.beltelio.np.stubserver.NPServerStandIn.StoredFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Steps shared by the upload tests: the logged-in main screen, the sub menu, the system picker,
 * dialogs, the upload and the order numbers tab.
 */
public abstract class UploadFlowTest extends NPAppTest {

    /** The head of a one-page PDF. */
    protected static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n".getBytes();

    protected ActivityController<PrintUploadActivity> mainController;
    protected PrintUploadActivity main;

    /** Logged in: the main screen on tab 0, the upload menu. */
    protected void startMain() {
        storeLogin();
        mainController = Robolectric.buildActivity(PrintUploadActivity.class).setup();
        main = mainController.get();
    }

    /** The screen shown in the current tab. */
    protected Activity tab() {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Menu option, then the sub menu's option; the user grants storage access when asked. */
    protected Activity openSubMenuOption(int menuOption, int subOption) {
        click(tab(), menuOption);
        Activity sub = tab();
        click(sub, subOption);
        ShadowActivity.PermissionsRequest asked = ((ShadowActivity) Shadow.extract(main)).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]); // all PERMISSION_GRANTED (0)
        }
        return sub;
    }

    /**
     * The picker returns the file. Under Robolectric a tab's screen has no parent activity, so the
     * result goes to the screen itself; a file Uri stands for the picked document.
     */
    protected static void pick(Activity sub, File file) {
        ShadowActivity.IntentForResult request = shadowOf(sub).getNextStartedActivityForResult();
        shadowOf(sub).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A file in the phone's Download folder. */
    protected static File file(String name, byte[] head, int length) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(head);
        out.write(new byte[length - head.length]);
        out.close();
        return file;
    }

    /** A photo taken with the camera (a real JPEG). */
    protected static File photo(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Waits until the given screen shows in the current tab. */
    protected Activity waitForTab(final Class<?> screen) throws Exception {
        waitFor(screen.getSimpleName(), 20, new Check() {
            @Override
            public boolean done() {
                return screen.isInstance(tab());
            }
        });
        return tab();
    }

    /** Waits for the app to start the given screen, passing over the system's (permission, picker). */
    protected static Intent started(final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), 10, new Check() {
            @Override
            public boolean done() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The latest dialog's message, or null. */
    protected static String dialogMessage() {
        CharSequence message = dialog() == null ? null : shadowOf(dialog()).getMessage();
        return message == null ? null : message.toString();
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Opens a setting's list and taps an entry. */
    protected static void choose(Activity settings, int row, int entry) {
        click(settings, row);
        shadowOf(dialog()).clickOnItem(entry);
        idle();
    }

    /** Types one character at a time, as on the keyboard. */
    protected static void type(EditText edit, String keys) {
        for (char key : keys.toCharArray()) {
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(key));
        }
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Upload button and its confirm: the upload starts. */
    protected static void send(Activity settings) {
        click(settings, R.id.externalPrintSettingUpload);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** After the upload and the status polls, tab 1 lists the new file with its number. */
    protected StoredFile listedOnTab1(int filesBefore) throws Exception {
        final Activity orders = waitForTab(OrderNumberContentActivity.class);
        final ListView list = (ListView) orders.findViewById(R.id.orderNumberListview);
        waitFor("the list", 20, new Check() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() > 0;
            }
        });
        List<StoredFile> files = server.getFiles(USER);
        assertEquals(filesBefore + 1, files.size());
        StoredFile stored = files.get(files.size() - 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(stored.getPrintId(), ((TextView) row.findViewById(R.id.printOrderNumber)).getText().toString());
        assertEquals(stored.getFileName(), ((TextView) row.findViewById(R.id.orderNumberViewDataName)).getText().toString());
        return stored;
    }

    /** The bytes the stand-in received, as text. */
    protected static String received(StoredFile stored) throws Exception {
        Field bytes = StoredFile.class.getDeclaredField("bytes");
        bytes.setAccessible(true);
        return new String((byte[]) bytes.get(stored), "ISO-8859-1");
    }
}
