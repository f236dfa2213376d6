/*
 * Robolectric tests for three kinds of dialog on the PrintUploadActivity main screen: the server
 * notice on tab 1, the guide dialog and the warning shown when the platform's
 * always-finish-activities setting is on. Before each test, a fresh NPServerStandIn is started
 * with the test login, and the np.api.url and np.guide.url system properties are pointed at it.
 * After the test, that server is stopped and both properties are pointed back at the inherited
 * shared server. Every test sets these properties before it builds an activity. The helpers wait
 * in two ways: for a dialog to appear, or for a fixed second when the check is that nothing
 * happens.
 */
package jp.co.beltelio.np.activity;

import static jp.co.beltelio.np.activity.LoginActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TabHost;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.beltelio.np.NPAppTest;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.stubserver.NPServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * お知らせ: サーバのお知らせ（一日一回）、ガイド文言のダイアログ、「アクティビティを保持しない」の警告。
 * お知らせは代役から消せないため、テストごとに自分の代役サーバを使い、共有の代役には残さない。
 * （送信完了の通知は SharedFileTest。）
 */
public class NoticesTest extends NPAppTest {

    private NPServerStandIn own;

    @Before
    public void pointAtOwnServer() throws Exception {
        // Port 0 is passed, and both URLs below are built from getBaseUrl and getPort rather than
        // from a fixed number.
        own = new NPServerStandIn(0);
        // Registers the inherited USER and PASSWORD so the login that the tests store is accepted
        // by this server.
        own.addUser(USER, PASSWORD);
        own.start();
        System.setProperty("np.api.url", own.getBaseUrl());
        // The guide URL is loopback plus the reported port plus GUIDE_PATH; the same form is
        // rebuilt for the shared server in @After.
        System.setProperty("np.guide.url", "http://127.0.0.1:" + own.getPort() + NPServerStandIn.GUIDE_PATH);
    }

    @After
    public void pointAtSharedServer() {
        // The own server is stopped before the properties are pointed back, so later tests reach
        // only the shared one.
        own.stop();
        System.setProperty("np.api.url", server.getBaseUrl());
        System.setProperty("np.guide.url", "http://127.0.0.1:" + server.getPort() + NPServerStandIn.GUIDE_PATH);
    }

    /** いまから minutes 分前の yyyyMMddHHmm。 */
    private static String minutesAgo(int minutes) {
        // The multiplication uses the long 60000L, so it is done in long arithmetic; 60 minutes
        // gives 3,600,000 ms before now, formatted to the minute as 12 digits.
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** 代役の答えが届くだけの間、メインルーパーを回す（何も起きないことを確かめる前に）。 */
    private static void settle() throws Exception {
        // The deadline is one second after the call; done() stays false until the clock passes it,
        // and 5 is the limit given to waitFor.
        final long until = System.currentTimeMillis() + 1000;
        waitFor("a second", 5, new Check() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
    }

    /** お知らせダイアログが出るまで待つ。 */
    private static AlertDialog waitForNotice() throws Exception {
        // A one-element array lets the anonymous Check hand the found dialog back out, because a
        // captured local cannot be reassigned.
        final AlertDialog[] notice = new AlertDialog[1];
        waitFor("the notice dialog", 10, new Check() {
            @Override
            public boolean done() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Only the latest dialog is looked at, and it counts only while it is showing and
                // holds the noticeFromServerId view, which tells the notice apart from the guide
                // and warning dialogs.
                notice[0] = d != null && d.isShowing() && d.findViewById(R.id.noticeFromServerId) != null ? d : null;
                return notice[0] != null;
            }
        });
        return notice[0];
    }

    /** ログイン済みでメイン画面を開き、予約番号タブを押す。 */
    private static PrintUploadActivity openOrderNumbers() {
        // setup() drives the activity through create, start and resume; tab index 1 is the order
        // numbers tab.
        PrintUploadActivity main = Robolectric.buildActivity(PrintUploadActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        return main;
    }

    @Test
    public void j18_serverNoticeShowsOnTheOrderNumbersTabAndOpensTheNews() throws Exception {
        // The begin time is one hour ago, so it is already in effect and older than any time set
        // by the other tests.
        String begins = minutesAgo(60);
        own.addNotice(begins, "メンテナンスのお知らせ");
        storeLogin();
        openOrderNumbers();

        AlertDialog notice = waitForNotice();
        // Clicking the notice view itself, not a dialog button, both closes the dialog and starts
        // the page activity checked below.
        notice.findViewById(R.id.noticeFromServerId).performClick();
        assertFalse(notice.isShowing());
        Intent page = nextStarted(1);
        assertEquals(LoadWebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.service.example/cgi-bin/m_ad/msg.cgi", page.getStringExtra("skipUrl"));
        // The shown notice's begin time is stored, and it becomes the value that later notices are
        // compared with.
        assertEquals(begins, NPLocalPreferencesManager.getInstance().getBeginDate());
    }

    /** これまでに出たお知らせダイアログの数。 */
    private static int noticesShown() {
        // All dialogs shown so far are counted, not only the latest, so notices that were already
        // dismissed still add to the total.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.findViewById(R.id.noticeFromServerId) != null ? 1 : 0;
        }
        return n;
    }

    /** 予約番号一覧を更新する（nextDay なら前回の問い合わせを昨日にしてから）。 */
    private static void refresh(PrintUploadActivity main, boolean nextDay) {
        if (nextDay) {
            // Yesterday's date with literal 0000 as hour and minute, for example 24 hours
            // (86,400,000 ms) back at midnight, marks the last query as a previous day.
            NPLocalPreferencesManager.getInstance().saveDownloadDate(
                    new SimpleDateFormat("yyyyMMdd0000").format(new Date(System.currentTimeMillis() - 86400000L)));
        }
        // The refresh button belongs to the activity embedded in the tab, found through the
        // LocalActivityManager.
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.orderNumContentRefresh).performClick();
    }

    @Test
    public void serverNoticeIsAskedForOnceADayAndShownOnlyWhenNewer() throws Exception {
        own.addNotice(minutesAgo(30), "一つ目");
        storeLogin();
        PrintUploadActivity main = openOrderNumbers();
        // Opening the tab makes the first query of the day, so the first notice appears before the
        // same-day case below.
        waitForNotice().dismiss();

        // 同じ日: 新しいお知らせがあっても問い合わせない
        String second = minutesAgo(20);
        own.addNotice(second, "二つ目");
        refresh(main, false);
        // settle() gives any reply time to arrive, so the count of 1 shows that no second dialog
        // came rather than that it was still on its way.
        settle();
        assertEquals(1, noticesShown());

        // 次の日: 問い合わせ、より新しい掲載開始日なので出す
        refresh(main, true);
        waitForNotice().dismiss();
        assertEquals(2, noticesShown());
        assertEquals(second, NPLocalPreferencesManager.getInstance().getBeginDate());

        // また次の日: 同じお知らせは出さない
        refresh(main, true);
        settle();
        assertEquals(2, noticesShown());
    }

    @Test
    public void j18_guideTextThatIsAUrlShowsItsDialogOnceADay() throws Exception {
        own.setGuideText("https://guide.example/app.html");
        storeLogin();
        ActivityController<PrintUploadActivity> main = Robolectric.buildActivity(PrintUploadActivity.class).setup();
        final AlertDialog[] guide = new AlertDialog[1];
        waitFor("the guide dialog", 10, new Check() {
            @Override
            public boolean done() {
                guide[0] = ShadowAlertDialog.getLatestAlertDialog();
                // The guide dialog is found by its title resource text, because it holds no notice
                // view to look for.
                return guide[0] != null && RuntimeEnvironment.getApplication().getString(R.string.dialog_guideFunction_title)
                        .equals(String.valueOf(shadowOf(guide[0]).getTitle()));
            }
        });
        press(guide[0], DialogInterface.BUTTON_POSITIVE);
        Intent browser = nextStarted(1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://guide.example/app.html", browser.getDataString());

        // 同じ日にまた開いても出さない
        own.setGuideText("https://guide.example/other.html");
        // pause then resume counts as opening again on the same day; the latest dialog must still
        // be the first guide object.
        main.pause().resume();
        settle();
        assertSame(guide[0], ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void guideTextThatIsNoUrlShowsNothingAndIsAskedForAgain() throws Exception {
        own.setGuideText("準備中");
        storeLogin();
        Robolectric.buildActivity(PrintUploadActivity.class).setup();
        settle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Text that is not a URL shows no dialog and leaves the guide flag unset.
        assertEquals("", NPLocalPreferencesManager.getInstance().getGuideFunctionFlag());
    }

    @Test
    public void j18_dontKeepActivitiesWarningOnEachReturnFromTheBackground() throws Exception {
        // The global setting is written through the application's content resolver before the
        // activity is built, because the warning is read right after setup() without waiting.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        storeLogin();
        ActivityController<PrintUploadActivity> main = Robolectric.buildActivity(PrintUploadActivity.class).setup();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.get().getString(R.string.dontKeepActivitiesWarning), String.valueOf(shadowOf(warning).getMessage()));
        // The neutral button opens the developer settings screen.
        press(warning, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, nextStarted(1).getAction());

        // 前面のまま戻っても出さない
        main.pause().resume();
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());

        // バックグラウンドから戻ると、また出す
        main.pause().stop().restart().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(warning, again);
        assertEquals(main.get().getString(R.string.dontKeepActivitiesWarning), String.valueOf(shadowOf(again).getMessage()));
    }
}
