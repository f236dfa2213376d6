/*
 * Robolectric tests of bookmarks through the web page tab. The first test adds a bookmark for a
 * loaded page and finds it after the three defaults. It opens the bookmark, renames it in edit
 * mode and deletes the first default, then checks what is stored. The second test checks that a
 * blank title or URL is refused with a message. It also checks that edits left by the back key
 * without finishing are not stored. Helpers read rows through the adapter, confirm the delete
 * dialog and read the saved list from NPLocalPreferencesManager.
 */
package jp.co.beltelio.np.activity;

import static jp.co.beltelio.np.activity.WebPageActivityTest.message;
import static jp.co.beltelio.np.activity.WebPageActivityTest.openWebPageLoggedIn;
import static jp.co.beltelio.np.activity.WebPageActivityTest.show;
import static jp.co.beltelio.np.activity.WebPageActivityTest.tab;
import static jp.co.beltelio.np.activity.WebPageActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.beltelio.np.NPAppTest;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.dialog.AddOrEditBookMarkDialog;
import jp.co.beltelio.np.entity.NPMarkUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bookmarks added from the web page screen, listed, opened, edited and deleted; then the rules
 * they rest on.
 */
public class BookMarkActivityTest extends NPAppTest {

    /**
     * The address typed into the page, which the add dialog pre-fills and the saved bookmark
     * keeps.
     */
    private static final String PAGE = "https://127.0.0.1:8443/today.html";

    @Test
    public void bookmarkIsAddedOpenedEditedAndDeleted() throws Exception {
        storeLogin();
        PrintUploadActivity main = openWebPageLoggedIn();
        Activity page = tab(main);
        WebView view = (WebView) page.findViewById(R.id.loadSpecifedUrl);
        // The address is entered and submitted with the GO editor action, as the keyboard would.
        type(page, PAGE).onEditorAction(EditorInfo.IME_ACTION_GO);
        show(view, PAGE);

        page.findViewById(R.id.add_mark).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof AddOrEditBookMarkDialog);
        // The add dialog starts with the current page's URL as its content, so only a title is
        // typed.
        assertEquals(PAGE, field(add, R.id.bookmarkContent).getText().toString());
        field(add, R.id.bookmarkTitle).setText("今日のニュース");
        add.findViewById(R.id.save).performClick();
        // A valid save closes the dialog and appends the bookmark after the three defaults, at
        // index 3.
        assertFalse(add.isShowing());
        assertEquals("今日のニュース", stored().get(3).getUrlTitle());

        // the list: the three defaults and the new one; the new one opens its page
        page.findViewById(R.id.to_mark).performClick();
        // tab(main) is read again after each navigation because the tab's current activity
        // changes.
        ListView list = (ListView) tab(main).findViewById(R.id.bookmarkList);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Example Corp", row(list, 0).getText().toString());
        // Tapping the new row's title returns to a web page tab whose WebView last loaded PAGE.
        row(list, 3).performClick();
        page = tab(main);
        assertTrue(page instanceof WebPageActivity);
        view = (WebView) page.findViewById(R.id.loadSpecifedUrl);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());

        // edit the new one, delete the first, finish
        page.findViewById(R.id.to_mark).performClick();
        Activity marks = tab(main);
        // Edit mode makes a row tap open the edit dialog instead of the page, and gives each row a
        // delete icon.
        marks.findViewById(R.id.edit_bookmark).performClick();
        list = (ListView) marks.findViewById(R.id.bookmarkList);
        row(list, 3).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("今日のニュース", field(edit, R.id.bookmarkTitle).getText().toString());
        field(edit, R.id.bookmarkTitle).setText("ニュース");
        edit.findViewById(R.id.save).performClick();
        ((View) row(list, 0).getParent()).findViewById(R.id.deleteIcon).performClick();
        confirm();
        // finish_edit writes the edited list to preferences; the second test shows that leaving by
        // the back key keeps the old list.
        marks.findViewById(R.id.finish_edit).performClick();

        // With the first default deleted, the renamed bookmark moves from index 3 to 2, and the
        // former second default becomes first.
        assertEquals(3, list.getAdapter().getCount());
        List<NPMarkUrl> saved = stored();
        assertEquals(3, saved.size());
        assertEquals("Yahoo!JAPAN", saved.get(0).getUrlTitle());
        assertEquals("ニュース", saved.get(2).getUrlTitle());
        assertEquals(PAGE, saved.get(2).getUrlContent());
    }

    @Test
    public void emptyFieldsAreRefusedAndEditsWithoutFinishAreDropped() throws Exception {
        storeLogin();
        PrintUploadActivity main = openWebPageLoggedIn();
        Activity page = tab(main);
        page.findViewById(R.id.add_mark).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // A title of only a space is refused as empty, so blank text counts as no title.
        field(add, R.id.bookmarkTitle).setText(" ");
        field(add, R.id.bookmarkContent).setText(PAGE);
        add.findViewById(R.id.save).performClick();
        assertEquals(page.getString(R.string.urlTitleIsEmpty), message());
        field(add, R.id.bookmarkTitle).setText("今日");
        field(add, R.id.bookmarkContent).setText("");
        add.findViewById(R.id.save).performClick();
        // An empty URL gets its own message, and a refused save leaves the dialog open.
        assertEquals(page.getString(R.string.urlIsEmpty), message());
        assertTrue(add.isShowing());
        add.findViewById(R.id.cancel).performClick();

        // delete and edit, then leave without finishing: nothing is stored
        page.findViewById(R.id.to_mark).performClick();
        Activity marks = tab(main);
        marks.findViewById(R.id.edit_bookmark).performClick();
        ListView list = (ListView) marks.findViewById(R.id.bookmarkList);
        ((View) row(list, 0).getParent()).findViewById(R.id.deleteIcon).performClick();
        confirm();
        // The deleted row is already gone from the adapter, so row 0 is now the former second
        // default.
        row(list, 0).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        field(edit, R.id.bookmarkTitle).setText("ヤフー");
        edit.findViewById(R.id.save).performClick();
        // Both the deletion and the rename show on screen before finishing: two rows remain.
        assertEquals(2, list.getAdapter().getCount());
        // Leaving by the back key without finish_edit returns to the web page tab and discards
        // both the deletion and the rename.
        marks.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(tab(main) instanceof WebPageActivity);
        // The stored list and a freshly opened list both still hold the three defaults in their
        // first order, with no rename.
        assertEquals(3, stored().size());
        assertEquals("Example Corp", stored().get(0).getUrlTitle());
        tab(main).findViewById(R.id.to_mark).performClick();
        list = (ListView) tab(main).findViewById(R.id.bookmarkList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Yahoo!JAPAN", row(list, 1).getText().toString());
    }

    /** A row of the bookmark list, bound the way the list binds it: its title view. */
    private static TextView row(ListView list, int position) {
        // getView with no recycled view builds and binds a fresh row on each call, so clicks act
        // on a new view bound to that position, not on the one drawn on screen.
        View row = list.getAdapter().getView(position, null, list);
        return (TextView) row.findViewById(R.id.url_title);
    }

    /**
     * Presses the positive button of the newest alert dialog, then runs the main looper so work
     * queued by the click finishes before the next step.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText field(Dialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    /**
     * Reads the saved list from preferences on each call, so it reflects what was last written
     * rather than what is on screen.
     */
    private static List<NPMarkUrl> stored() {
        return NPLocalPreferencesManager.getInstance().getMarkUrls();
    }
}
