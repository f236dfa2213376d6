/*
 * Robolectric tests of easy photo upload, driven from the main screen's upload menu tab. Photos
 * are fed by answering the picker intent that the add cell, the grid's last item, starts with a
 * file URI of an image made in the cache folder. deliver then polls until the photo count grows or
 * an error dialog shows, whose message it closes and returns. The tests cover the permission
 * request, counts and totals, removal, format, size and duplicate refusals, trimming and margins,
 * the 10 MB and ten-photo limits, the PAK.pht upload checked against the server's pages, and a
 * quota refusal.
 */
package jp.co.beltelio.np.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import jp.co.beltelio.np.NPAppTest;
import jp.co.beltelio.np.dialog.DeSelectConfirmDialog;
import jp.co.beltelio.np.stubserver.NPServerStandIn;
import jp.co.beltelio.np.stubserver.NPServerStandIn.StoredFile;
import jp.co.beltelio.np.util.PrintSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Easy photo upload from the upload menu, and the rules it rests on (the checks of a picked
 * photo, trimming and white margins, the PAK.pht pack, the limits).
 */
public class EasyUploadActivityTest extends NPAppTest {

    /**
     * Storage read permission: the first add-cell tap asks for it when it is not granted;
     * loggedInMain grants it beforehand.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Test
    public void newUserSendsPhotosAndFindsTheOrderNumber() throws Exception {
        storeLogin();
        // setup() runs the activity through create and resume, so the tabs exist before the upload
        // menu is used.
        PrintUploadActivity main = Robolectric.buildActivity(PrintUploadActivity.class).setup().get();
        EasyUploadActivity easy = openEasyPhoto(main);
        // The first tap on the add cell asks for storage access; granted, the picker opens.
        grid(easy).performItemClick(null, 0, 0);
        // The request is made through the main activity that hosts the tabs, so the permission
        // result is also given to main.
        assertEquals(READ, shadowOf((Activity) main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // The test grants the permission and passes the result itself, after which the app starts
        // the picker that deliver answers.
        main.onRequestPermissionsResult(0, new String[] {READ}, new int[] {PackageManager.PERMISSION_GRANTED});
        // 600x420, 420x600 and 700x490 all have a 1.43 ratio, portrait or landscape, and are added
        // directly; an edit screen would make deliver time out.
        assertNull(deliver(easy, nextStarted(5), image("a.jpg", 600, 420)));
        assertNull(add(easy, image("b.png", 420, 600)));
        assertNull(add(easy, image("c.jpg", 700, 490)));
        assertEquals("選択枚数：3枚", text(easy, R.id.num_selected));

        // Tap the third photo and take it out.
        grid(easy).performItemClick(null, 2, 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeSelectConfirmDialog);
        confirm.findViewById(R.id.deselect).performClick();
        // Idle so that the removal and the updated count and size labels are applied before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("選択枚数：2枚", text(easy, R.id.num_selected));
        List<byte[]> sent = new ArrayList<byte[]>();
        long total = 0;
        for (int i = 0; i < 2; i++) {
            File f = item(easy, i).getFile();
            sent.add(Files.readAllBytes(f.toPath()));
            total += f.length();
        }
        // The total label is the byte sum of the remaining files in whole KiB rounded down; for
        // example, 50,000 bytes shows 合計サイズ：48K.
        assertEquals("合計サイズ：" + (total / 1024) + "K", text(easy, R.id.total_size));
        // Two photos plus the add cell make three grid items.
        assertEquals(3, grid(easy).getAdapter().getCount());

        easy.findViewById(R.id.uploadContentSend).performClick();
        // uploaded waits until the server holds the new file, it has been polled four times, and
        // tab 1 lists its print id.
        final StoredFile file = uploaded(main);
        assertEquals("PAK.pht", file.getFileName());
        assertEquals(2, file.getPhotoCount());
        // The pack length is 1 + 4 per photo + the photo bytes; for two photos totalling 100,000
        // bytes that is 100,009.
        assertEquals(1 + 4 * 2 + total, file.getLength());
        assertEquals("4", file.getFields().get("paperSize"));
        // The stand-in serves the pack's photos page by page: they are the two files sent.
        String pages = server.getBaseUrl().replace("/usr/webservice/api/", "/thumb/") + file.getAccessKey();
        byte[] p1 = fetch(pages + "/1/0");
        byte[] p2 = fetch(pages + "/2/0");
        // Either order is accepted, because the test does not fix the order in which photos are
        // packed.
        assertTrue(Arrays.equals(p1, sent.get(0)) && Arrays.equals(p2, sent.get(1))
                || Arrays.equals(p1, sent.get(1)) && Arrays.equals(p2, sent.get(0)));
        // A successful send empties the selection.
        assertEquals(0, photos(easy));
    }

    @Test
    public void unsupportedTooSmallAndRepeatedPhotosAreRefusedWithTheirMessage() throws Exception {
        // loggedInMain has already granted storage access, so the first add-cell tap opens the
        // picker.
        EasyUploadActivity easy = openEasyPhoto(loggedInMain());
        // A WEBP file is refused for its format even at an acceptable size.
        assertEquals("対応していない画像形式です。", add(easy, image("c.webp", 600, 420)));
        // 300x210 has the same 1.43 ratio as the accepted photos but is refused as too small.
        assertEquals("画像が小さすぎます。", add(easy, image("d.jpg", 300, 210)));
        // A photo whose address begins the address of one already chosen is another photo.
        assertNull(add(easy, image("e.jpg.jpg", 600, 420)));
        File ok = image("e.jpg", 600, 420);
        assertNull(add(easy, ok));
        // Picking the very same file again is refused.
        assertEquals("同じ画像がすでに選択されています。", add(easy, ok));
        // Only the two accepted photos remain; refused picks add nothing.
        assertEquals(2, photos(easy));
    }

    @Test
    public void tooLongPhotoIsTrimmedAndTooShortOneGetsWhiteMargins() throws Exception {
        EasyUploadActivity easy = openEasyPhoto(loggedInMain());
        // 900x400 (2.25) is too long: the trimming screen cuts a centred 1.4 frame.
        Intent trim = pickAndWaitStarted(easy, image("long.jpg", 900, 400));
        assertEquals(TrimmingActivity.class.getName(), trim.getComponent().getClassName());
        // decide runs the trimming screen on the intent the app sent, so the crop comes from the
        // app's own computation.
        Intent cut = decide(Robolectric.buildActivity(TrimmingActivity.class, trim));
        // A centred crop of full height: width 400 × 1.4 = 560, x = (900 − 560) / 2 = 170, y = 0.
        assertEquals(170, cut.getIntExtra(TrimmingActivity.EXTRAS_TRIMMING_X, -1));
        assertEquals(0, cut.getIntExtra(TrimmingActivity.EXTRAS_TRIMMING_Y, -1));
        assertEquals(560, cut.getIntExtra(TrimmingActivity.EXTRAS_TRIMMING_WIDTH, -1));
        assertEquals(400, cut.getIntExtra(TrimmingActivity.EXTRAS_TRIMMING_HEIGHT, -1));
        // The crop result goes back to the easy screen's pending request; the wait ends when the
        // count reaches 1.
        waitForResult(easy, trim, cut, 1);
        // The stored file is the cut image of 560x400, not the original.
        assertSize(item(easy, 0), 560, 400);
        assertEquals(PrintSetting.Item.EditMode.TRIMMING, item(easy, 0).getEditMode());

        // 500x450 (1.11) is too short: white margins widen it to 1.4 (630x450).
        Intent margin = pickAndWaitStarted(easy, image("short.png", 500, 450));
        assertEquals(PreviewMarginActivity.class.getName(), margin.getComponent().getClassName());
        // Same flow as trimming, through the margin preview screen; the wait ends when the count
        // reaches 2.
        waitForResult(easy, margin, decide(Robolectric.buildActivity(PreviewMarginActivity.class, margin)), 2);
        // Margins keep the height and add 630 − 500 = 130 pixels of width.
        assertSize(item(easy, 1), 630, 450);
        assertEquals(PrintSetting.Item.EditMode.ADD_MARGIN, item(easy, 1).getEditMode());
        assertEquals("選択枚数：2枚", text(easy, R.id.num_selected));
    }

    @Test
    public void sizeWarningTotalLimitAndTenPhotoLimitHold() throws Exception {
        EasyUploadActivity easy = openEasyPhoto(loggedInMain());
        // Noise keeps the JPEG large: each photo is about 2.4 MB, so the fifth is refused.
        File big = noise("big0.jpg", 1320, 940);
        View warning = easy.findViewById(R.id.warning);
        String refused = null;
        while (refused == null) {
            // Each pick is a copy under a new name (big1.jpg, big2.jpg and so on), so it is not
            // refused as a repeated photo.
            File f = new File(big.getParent(), "big" + (photos(easy) + 1) + ".jpg");
            Files.copy(big.toPath(), f.toPath());
            refused = add(easy, f);
            // After each pick, the warning is visible exactly when the total exceeds 5 * 1024 *
            // 1024 bytes.
            assertEquals(totalSize(easy) > 5 * 1024 * 1024 ? View.VISIBLE : View.INVISIBLE, warning.getVisibility());
        }
        // At about 2.4 MB each, four photos fit (about 9.6 MB) and the fifth would pass 10 * 1024
        // * 1024 bytes, so it is refused.
        assertEquals("合計サイズが10MBを超えます。", refused);
        // The refusal is about the sum: the kept total is within the limit, and one more photo of
        // the same size (all copies match item 0) would exceed it.
        assertTrue(totalSize(easy) <= 10 * 1024 * 1024);
        assertTrue(totalSize(easy) + item(easy, 0).getSize() > 10 * 1024 * 1024);
        assertEquals(View.VISIBLE, warning.getVisibility());
        while (photos(easy) < 10) {
            // Below ten photos, the grid has one more item than there are photos: the add cell.
            assertEquals(photos(easy) + 1, grid(easy).getAdapter().getCount());
            assertNull(add(easy, image("s" + photos(easy) + ".jpg", 600, 420)));
        }
        // With 10 photos the add cell is gone.
        assertEquals(10, grid(easy).getAdapter().getCount());
        assertEquals("選択枚数：10枚", text(easy, R.id.num_selected));
    }

    @Test
    public void sendingOverTheFolderQuotaIsRefusedWithTheServersMessage() throws Exception {
        EasyUploadActivity easy = openEasyPhoto(loggedInMain());
        assertNull(add(easy, image("q.jpg", 600, 420)));
        long used = 0;
        for (StoredFile f : server.getFiles(USER)) {
            used += f.getLength();
        }
        int stored = server.getFiles(USER).size();
        // The folder limit is set in KB to exactly what the user's stored files already use, so
        // any further upload goes over it.
        server.setMaxFolderSize(USER, used / 1024.0);
        final String[] error = new String[1];
        try {
            // Sends, then polls for the error dialog; closeError also closes it.
            easy.findViewById(R.id.uploadContentSend).performClick();
            waitFor("the refusal", 10, new Check() {
                @Override
                public boolean done() {
                    error[0] = closeError();
                    return error[0] != null;
                }
            });
        } finally {
            // The limit is restored in finally because the server is shared by every test in the
            // JVM, even if the wait fails.
            server.setMaxFolderSize(USER, NPServerStandIn.DEFAULT_MAX_FOLDER_KB);
        }
        // The dialog shows the server's own message for the no-space error.
        assertEquals(NPServerStandIn.message(NPServerStandIn.ERR_NO_SPACE), error[0]);
        // No file was stored.
        assertEquals(stored, server.getFiles(USER).size());
        // The selection stays for another try.
        assertEquals(1, photos(easy));
        assertTrue(easy.findViewById(R.id.uploadContentSend).isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen of a logged-in user who has allowed storage access. */
    PrintUploadActivity loggedInMain() {
        // Credentials are stored and permission is granted before the activity is built, so it
        // starts as a logged-in user's screen and the picker opens without a prompt.
        storeLogin();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        return Robolectric.buildActivity(PrintUploadActivity.class).setup().get();
    }

    static EasyUploadActivity openEasyPhoto(PrintUploadActivity main) throws Exception {
        // The current tab's activity holds the upload menu; once the looper idles after the tap,
        // the tab's current activity is the easy upload screen.
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.optEasyPhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (EasyUploadActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    static GridView grid(Activity easy) {
        return (GridView) easy.findViewById(R.id.imageGridView);
    }

    static PrintSetting.Item item(Activity easy, int position) {
        // The add cell is also an item, with mUri null, which is why photos counts only items
        // whose mUri is set.
        return (PrintSetting.Item) grid(easy).getAdapter().getItem(position);
    }

    static int photos(Activity easy) {
        int n = 0;
        for (int i = 0; i < grid(easy).getAdapter().getCount(); i++) {
            n += item(easy, i).mUri != null ? 1 : 0;
        }
        return n;
    }

    static long totalSize(Activity easy) {
        long total = 0;
        // Photos come before the add cell, so the first photos(easy) items are the chosen ones.
        for (int i = 0; i < photos(easy); i++) {
            total += item(easy, i).getSize();
        }
        return total;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the add cell and returns the picker it opens. */
    static Intent tapAdd(Activity easy) throws Exception {
        // The add cell is the grid's last item; with ten photos there is none, so this must not be
        // called then.
        int last = grid(easy).getAdapter().getCount() - 1;
        grid(easy).performItemClick(null, last, last);
        Intent pick = nextStarted(5);
        // The picker must be an ACTION_PICK for any image type.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        return pick;
    }

    /** Picks a photo through the add cell; returns the error shown, or null when it was added. */
    static String add(Activity easy, File photo) throws Exception {
        return deliver(easy, tapAdd(easy), photo);
    }

    /** Returns the picked photo to the picker's request and waits until it is added or refused. */
    static String deliver(final Activity easy, Intent pick, File photo) throws Exception {
        // Counting before delivering means any growth comes from this photo.
        final int before = photos(easy);
        // receiveResult hands the result to the activity's pending picker request, with the photo
        // as a file URI.
        shadowOf(easy).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        final String[] error = new String[1];
        // The loop idles the main looper between polls, so the main-thread steps of adding or
        // refusing can run, for up to 30 seconds.
        waitFor("the photo to be added or refused", 30, new Check() {
            @Override
            public boolean done() {
                error[0] = closeError();
                return error[0] != null || photos(easy) > before;
            }
        });
        // One more idle lets labels and the grid finish updating after the photo is counted.
        shadowOf(Looper.getMainLooper()).idle();
        return error[0];
    }

    /** The message of the error dialog on screen, closed with its OK button; null when none. */
    static String closeError() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that is gone, already closed or without a message is ignored, so a dialog
        // closed earlier is not read twice.
        if (d == null || !d.isShowing() || shadowOf(d).getMessage().length() == 0) {
            return null;
        }
        // Pressing OK closes it, so the next wait cannot see it again.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shadowOf(d).getMessage().toString();
    }

    static Intent pickAndWaitStarted(Activity easy, File photo) throws Exception {
        // Used when a pick leads to an edit screen instead of being added, so it waits for the
        // next started activity rather than a count change.
        shadowOf(easy).receiveResult(tapAdd(easy), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return nextStarted(30);
    }

    /** Shows the edit screen, waits for its image and taps the decide button; returns its result. */
    static Intent decide(ActivityController<? extends Activity> controller) throws Exception {
        final Activity a = controller.setup().get();
        // The window gets focus as on a device; the wait then lasts until button_yes is enabled
        // before it is tapped.
        controller.windowFocusChanged(true);
        waitFor("the image", 20, new Check() {
            @Override
            public boolean done() {
                return a.findViewById(R.id.button_yes).isEnabled();
            }
        });
        a.findViewById(R.id.button_yes).performClick();
        // Deciding finishes the edit screen with RESULT_OK; its result intent carries the edit,
        // such as the trimming extras.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    static void waitForResult(final Activity easy, Intent request, Intent result, final int count) throws Exception {
        // The edit result is delivered to the original request; the wait then lasts until exactly
        // count photos are selected.
        shadowOf(easy).receiveResult(request, Activity.RESULT_OK, result);
        waitFor("the edited photo", 20, new Check() {
            @Override
            public boolean done() {
                return photos(easy) == count;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertSize(PrintSetting.Item item, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, so outWidth and outHeight give the stored
        // file's size without decoding pixels.
        BitmapFactory.decodeFile(item.getFile().getPath(), o);
        assertEquals(width + "x" + height, o.outWidth + "x" + o.outHeight);
    }

    /** Waits for the upload and its status polls; tab 1 then lists the new file. */
    static StoredFile uploaded(final PrintUploadActivity main) throws Exception {
        // The file at index before is taken as the new one, so the server's list must keep older
        // files first.
        final int before = server.getFiles(USER).size();
        final StoredFile[] file = new StoredFile[1];
        waitFor("the upload and its order number in tab 1", 30, new Check() {
            @Override
            public boolean done() {
                List<StoredFile> files = server.getFiles(USER);
                file[0] = files.size() > before ? files.get(before) : null;
                // Besides the file existing, the wait needs four status polls and the app switched
                // to tab 1 with the print id listed.
                return file[0] != null && file[0].getStatusPolls() >= 4
                        && ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab() == 1
                        && listed(main.getLocalActivityManager().getCurrentActivity(), file[0].getPrintId());
            }
        });
        return file[0];
    }

    static boolean listed(Activity tab, String printId) {
        // Any other activity in the tab means the switch has not happened yet.
        if (!(tab instanceof OrderNumberContentActivity)) {
            return false;
        }
        ListView list = (ListView) tab.findViewById(R.id.orderNumberListview);
        // The adapter may not be set yet, so it is checked on every pass of the loop.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Rows are bound fresh through getView and compared by their printOrderNumber text.
            TextView id = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.printOrderNumber);
            if (id != null && printId.equals(id.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** A one-colour photo of the size given, in the format its name tells. */
    static File image(String name, int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour compresses to a small file, unlike noise.
        b.eraseColor(Color.RED);
        return write(b, name);
    }

    static File noise(String name, int width, int height) throws Exception {
        int[] colors = new int[width * height];
        Random r = new Random(1);
        for (int i = 0; i < colors.length; i++) {
            // Alpha is forced opaque, and each pixel gets a random 24-bit RGB value.
            colors[i] = 0xFF000000 | r.nextInt(0x1000000);
        }
        return write(Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888), name);
    }

    private static File write(Bitmap b, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // The format follows the name's ending: .png as PNG, .webp as WEBP and anything else as
        // JPEG, at quality 100.
        b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : name.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return f;
    }

    static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads the whole response body into memory.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
