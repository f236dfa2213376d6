/*
 * Checks from the login screen how failed requests become messages. The server is made to fail
 * core/user with a status, a login is tried, and the test polls until the expected dialog text
 * appears before closing it. 503 and 429 map to the app's own strings, and 500 to the text the
 * server returns for that code. A second part removes the network and shows the app answers at
 * once without sending.
 */
package jp.co.beltelio.np.http;

import static jp.co.beltelio.np.activity.LoginActivityTest.latestMessage;
import static jp.co.beltelio.np.activity.LoginActivityTest.openLogin;
import static jp.co.beltelio.np.activity.LoginActivityTest.press;
import static jp.co.beltelio.np.activity.LoginActivityTest.typeAndLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import jp.co.beltelio.np.NPAppTest;
import jp.co.beltelio.np.activity.LoginActivity;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.stubserver.NPServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * HttpHelper / DataParserDisposableObserver / WebApi のエラーコードの決まり: 503 と 429 はアプリの文言、
 * その他の HTTP 状態はサーバに文言を問い合わせる、通信できなければコード 4 の文言で何も送らない。
 * ログイン画面から確かめる。
 */
public class HttpErrorTest extends NPAppTest {

    @After
    public void serverAnswersAgain() {
        // Runs after each test, so that a failure set here does not carry over to later tests.
        server.failWith(0, null);
    }

    /** サーバが httpStatus で答えるとき、ログインで expected の文言が出る。 */
    private static void loginFailsWith(final LoginActivity login, int httpStatus, final String expected) throws Exception {
        // Only core/user fails, so the message lookup for other statuses still gets an answer.
        server.failWith(httpStatus, "core/user");
        typeAndLogin(login, USER, PASSWORD);
        waitFor(expected, 10, new Check() {
            @Override
            public boolean done() {
                return expected.equals(latestMessage());
            }
        });
        // Closing the dialog lets latestMessage report the next round's text.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void httpStatusesAndNoNetworkBecomeTheirMessages() throws Exception {
        LoginActivity login = openLogin();
        loginFailsWith(login, 503, login.getString(R.string.netNpsServerMaintaining));
        loginFailsWith(login, 429, login.getString(R.string.ACCESS_CONCENTRATED));
        // 他の状態（本文なし）は GET core/message/500 の文言
        loginFailsWith(login, 500, NPServerStandIn.message(500));
        assertFalse(NPLocalPreferencesManager.isLogin());

        // 通信できない: その場でコード 4 の文言。送っていれば 503 の文言に置き換わる
        server.failWith(503, null);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        typeAndLogin(login, USER, PASSWORD);
        String none = login.getString(R.string.netNoneFail);
        assertEquals(none, latestMessage());
        final long until = System.currentTimeMillis() + 1000;
        waitFor("a second", 5, new Check() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
        assertEquals(none, latestMessage());
        // The progress dialog is closed and the login button enabled again, so the user can retry.
        assertFalse(login.dialog.isShowing());
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
    }
}
