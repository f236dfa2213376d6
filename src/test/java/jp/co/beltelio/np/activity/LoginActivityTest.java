/*
 * Drives login, logout and exit through the real activities under Robolectric. It starts from
 * StartActivity and builds each next activity from the intent that was started. Its public static
 * helpers open the login screen, fill it and submit it, press dialog buttons and read the latest
 * dialog message. The tests check the stored preferences, which activity is started next and
 * whether each screen is finishing.
 */
package jp.co.beltelio.np.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TabHost;

import jp.co.beltelio.np.NPAppTest;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.stubserver.NPServerStandIn;
import jp.co.beltelio.np.util.EncDec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ログインとログアウト・終了: 新しい利用者として本物の画面を通して操作する。
 */
public class LoginActivityTest extends NPAppTest {

    /** 起動画面からログイン画面を開く。 */
    public static LoginActivity openLogin() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        // For a new user, StartActivity must start LoginActivity, and the login screen is built
        // from that intent.
        Intent next = nextStarted(10);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** 名前とパスワードを入れてログインを押す。 */
    public static void typeAndLogin(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.loginUserName)).setText(name);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        // The fields are filled with setText rather than key events before the button is clicked.
        login.findViewById(R.id.loginButton).performClick();
    }

    /** ダイアログのボタンを押す（ボタンの処理はメインルーパーで動く）。 */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs the tasks the button posted, so their effects are done
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 画面が閉じられたか。タブの中の画面の finish は端末ではタブ画面ごと閉じるが、この環境では子に
     * 親が付かないため子だけが閉じる。
     */
    static boolean closed(Activity a) {
        // For example, a tab child whose parent is finishing counts as closed even if the child
        // itself is not.
        return a.isFinishing() || (a.getParent() != null && a.getParent().isFinishing());
    }

    /** 最後に出たダイアログの文言（文言のないダイアログなら null）。 */
    public static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence m = d == null ? null : shadowOf(d).getMessage();
        // An empty message is returned as null, just like a missing dialog.
        return m == null || m.length() == 0 ? null : m.toString();
    }

    @Test
    public void j2_rightNameAndPasswordOpenTheMainScreenAndAreStoredEncrypted() throws Exception {
        LoginActivity login = openLogin();
        typeAndLogin(login, USER, PASSWORD);

        Intent next = nextStarted(10);
        assertEquals(PrintUploadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(NPLocalPreferencesManager.isLogin());
        // Credentials live in the "AppStatus" preferences under "password" and "userName": the
        // stored text differs from the plain one but decrypts to it.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppStatus", Context.MODE_PRIVATE);
        String storedPassword = prefs.getString("password", "");
        assertNotEquals(PASSWORD, storedPassword);
        assertEquals(PASSWORD, EncDec.decrypt(storedPassword));
        assertEquals(USER, EncDec.decrypt(prefs.getString("userName", "")));

        PrintUploadActivity main = Robolectric.buildActivity(PrintUploadActivity.class, next).setup().get();
        // After login the main screen opens on the upload menu tab.
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MenuContentActivity);
    }

    @Test
    public void emptyNameOrPasswordShowsItsMessageAndSendsNothing() throws Exception {
        LoginActivity login = openLogin();
        // A name of only spaces counts as empty.
        typeAndLogin(login, "  ", PASSWORD);
        assertEquals(login.getString(R.string.NOT_INPUT_USER_NAME_ERROR), latestMessage());
        // The first error dialog is dismissed before the second attempt.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        typeAndLogin(login, USER, "");
        assertEquals(login.getString(R.string.NOT_INPUT_USER_PASSWORD_ERROR), latestMessage());
        // 接続中ダイアログは出ず（送信の前に止まる）、ボタンは押せるまま
        assertNull(login.dialog);
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertFalse(NPLocalPreferencesManager.isLogin());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        final LoginActivity login = openLogin();
        typeAndLogin(login, USER, "wrong");
        final String expected = NPServerStandIn.message(NPServerStandIn.ERR_AUTH);
        // The wrong password waits for the server's auth error message; then nothing is stored,
        // the password field is cleared, the connecting dialog is hidden and login stays open.
        waitFor("the server's message", 10, new Check() {
            @Override
            public boolean done() {
                return expected.equals(latestMessage());
            }
        });
        assertFalse(NPLocalPreferencesManager.isLogin());
        assertEquals("", ((EditText) login.findViewById(R.id.loginPassword)).getText().toString());
        assertFalse(login.dialog.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void j3_logoutOnTab2ClearsTheCredentialsAndShowsLogin() throws Exception {
        storeLogin();
        PrintUploadActivity main = Robolectric.buildActivity(PrintUploadActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tab index 2 holds the option screen with the logout row.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        OptionContentActivity option = (OptionContentActivity) main.getLocalActivityManager().getCurrentActivity();

        option.findViewById(R.id.support_content_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(option.getString(R.string.confirmLogout), String.valueOf(shadowOf(confirm).getMessage()));
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        assertFalse(NPLocalPreferencesManager.isLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted(1).getComponent().getClassName());
        // closed() is used because the option screen is a tab child and this environment gives it
        // no parent.
        assertTrue(closed(option));
    }

    @Test
    public void j3_backOnTheUploadMenuAsksAndThenFinishesEveryScreen() throws Exception {
        storeLogin();
        PrintUploadActivity main = Robolectric.buildActivity(PrintUploadActivity.class).setup().get();
        MenuContentActivity menu = (MenuContentActivity) main.getLocalActivityManager().getCurrentActivity();

        // Back on the menu tab only asks for confirmation; the main screen keeps running until the
        // positive button is pressed.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.terminatedProgrem), String.valueOf(shadowOf(confirm).getMessage()));
        assertFalse(main.isFinishing());
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        // Every activity in the app's list must be closed, whether it finished itself or through
        // its parent.
        for (Activity a : ((NPApp) menu.getApplication()).getActList()) {
            assertTrue(a.getLocalClassName(), closed(a));
        }
        assertTrue(main.isFinishing());
        // ログインはそのまま（終了はログアウトではない）
        assertTrue(NPLocalPreferencesManager.isLogin());
    }
}
