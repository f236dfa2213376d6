/*
 * Drives the file browser under Robolectric. It adds removable volumes to the shadow
 * StorageManager, opens the browser with an explicit intent, then taps list rows and sends Back
 * key events. The helpers expect a ViewPager whose page 0 is the storage list and whose page 1 is
 * the folder list, and a storage row that is a ViewGroup with its label as the second child. The
 * tests check which page shows, the title as the current folder, and the result code and
 * "filePathName" extra once a file is picked.
 */
package jp.co.beltelio.np.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import jp.co.beltelio.np.NPAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * ファイルブラウザ: ストレージの一覧、フォルダの移動、戻る、ファイルを選ぶと RESULT_OK とそのパス。
 * 外すことのできる媒体は、/proc/mounts に載っているものだけが一覧に出る。どの Linux でも載っている
 * /proc を差したカードとし、載っていない一時フォルダのカードは出ないことも確かめる。
 */
public class FileBrowserTest extends NPAppTest {

    /** 外すことのできる媒体を端末に加える。 */
    private static void addCard(String id, File path) {
        // Volumes go to the application's StorageManager, so a card must be added before open()
        // for the browser to list it.
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // The volume's description is the id itself, and it is reported as mounted and removable,
        // yet it is listed only if its path appears in /proc/mounts.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(id, path, id, Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
    }

    /** 呼び出し元のアプリと同じく、明示的なインテントでファイルブラウザを開く。 */
    private static FileBrowserActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class);
        // setup() takes the activity through create, start and resume, so both lists are filled
        // when this returns.
        return Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
    }

    /** ストレージ一覧の行の表示名。 */
    private static String label(ListView roots, int position) {
        // A null convertView makes the adapter inflate a fresh row, and child index 1 is read as
        // the label, so reordering the row layout breaks this helper.
        return String.valueOf(((TextView) ((ViewGroup) roots.getAdapter().getView(position, null, roots)).getChildAt(1)).getText());
    }

    /** 一覧の行を押す。 */
    private static void tap(ListView list, int position) {
        // The row position is passed as both position and id, so the click handler gets the same
        // value whichever one it reads.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void back(Activity activity) {
        // Only ACTION_DOWN is sent, so the browser must react to the down event alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void j20_browseFromTheStorageListAndPickAFile() throws Exception {
        // Internal storage gets a Documents folder holding plan.pdf and a top-level memo.txt; the
        // /proc card must be listed and the unmounted card must not.
        File internal = Environment.getExternalStorageDirectory();
        File docs = new File(internal, "Documents");
        docs.mkdirs();
        File plan = new File(docs, "plan.pdf");
        plan.createNewFile();
        new File(internal, "memo.txt").createNewFile();
        addCard("proc", new File("/proc"));
        addCard("unmounted", new File(internal.getParentFile(), "unmountedCard"));

        FileBrowserActivity fb = open();
        ViewPager pager = (ViewPager) fb.findViewById(R.id.file_browser_viewpager);
        ListView roots = (ListView) fb.findViewById(R.id.sdcard_list);
        assertEquals(0, pager.getCurrentItem());
        // Two rows: internal storage first, then /proc.
        assertEquals(2, roots.getAdapter().getCount());
        assertEquals(internal.toString(), roots.getAdapter().getItem(0));
        assertEquals(fb.getString(R.string.internalStorage), label(roots, 0));
        assertEquals("/proc", roots.getAdapter().getItem(1));
        // The card label is the sdcard string format filled with the volume description, which is
        // "proc" here.
        assertEquals(String.format(fb.getString(R.string.sdcard), "proc"), label(roots, 1));

        // Tapping internal storage moves to page 1, where the test expects folders, marked by a
        // trailing slash, before files.
        tap(roots, 0);
        assertEquals(1, pager.getCurrentItem());
        ListView files = (ListView) fb.findViewById(R.id.fileBrowser);
        assertEquals("Documents/", files.getAdapter().getItem(0));
        assertEquals("memo.txt", files.getAdapter().getItem(files.getAdapter().getCount() - 1));
        // Opening Documents sets the title to its absolute path and leaves one row, plan.pdf.
        tap(files, 0);
        assertEquals(docs.getAbsolutePath(), String.valueOf(fb.getTitle()));
        assertEquals(1, files.getAdapter().getCount());

        // The first Back goes up one folder, so Documents/ is listed again. The second, at the top
        // of internal storage, returns to the storage list without closing the browser.
        back(fb);
        assertEquals("Documents/", files.getAdapter().getItem(0));
        back(fb);
        assertEquals(0, pager.getCurrentItem());

        // Three taps pick internal storage, then Documents, then plan.pdf, and picking the file
        // ends the activity with its absolute path.
        tap(roots, 0);
        tap(files, 0);
        tap(files, 0);
        assertTrue(fb.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
        assertEquals(plan.getAbsolutePath(), shadowOf(fb).getResultIntent().getStringExtra("filePathName"));
    }

    @Test
    public void backLeavesTheBrowserFromTheStorageListOrFromTheOnlyRoot() throws Exception {
        // カードがなければ内部ストレージを直接開き、その最上位で戻ると閉じる
        FileBrowserActivity fb = open();
        // With no card, the browser skips the storage list and opens internal storage on page 1.
        assertEquals(1, ((ViewPager) fb.findViewById(R.id.file_browser_viewpager)).getCurrentItem());
        assertEquals(Environment.getExternalStorageDirectory().toString(), String.valueOf(fb.getTitle()));
        back(fb);
        assertTrue(fb.isFinishing());
        // Leaving without a pick gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fb).getResultCode());

        // カードがあれば、ストレージ一覧で戻ると閉じる
        addCard("proc", new File("/proc"));
        // The card is added before this second open, so this browser starts on the storage list.
        fb = open();
        assertEquals(0, ((ViewPager) fb.findViewById(R.id.file_browser_viewpager)).getCurrentItem());
        assertFalse(fb.isFinishing());
        back(fb);
        assertTrue(fb.isFinishing());
    }

    @Test
    public void aRecreatedBrowserStillOpensTheTappedStorage() throws Exception {
        // 回転などで作り直された後も、ストレージ一覧で選んだ場所が開く
        new File(Environment.getExternalStorageDirectory(), "memo.txt").createNewFile();
        addCard("proc", new File("/proc"));
        ActivityController<FileBrowserActivity> controller = Robolectric.buildActivity(FileBrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)).setup();
        // recreate() rebuilds the activity as a configuration change would, and the tap then goes
        // to the new instance's list, which must still open internal storage with memo.txt as its
        // last row.
        FileBrowserActivity fb = controller.recreate().get();
        tap((ListView) fb.findViewById(R.id.sdcard_list), 0);
        assertEquals(1, ((ViewPager) fb.findViewById(R.id.file_browser_viewpager)).getCurrentItem());
        ListView files = (ListView) fb.findViewById(R.id.fileBrowser);
        assertEquals("memo.txt", files.getAdapter().getItem(files.getAdapter().getCount() - 1));
    }
}
