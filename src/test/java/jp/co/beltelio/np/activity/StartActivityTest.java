/*
 * Checks where the launcher sends a user. With no stored login, the splash shows for about two
 * seconds and then the login screen starts. After storeLogin, it goes straight to
 * PrintUploadActivity, which opens on tab 0 showing MenuContentActivity. Each test builds
 * StartActivity and reads the next started intent through nextStarted, allowing a longer wait when
 * the splash is expected.
 */
package jp.co.beltelio.np.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import jp.co.beltelio.np.NPAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The launcher shows the splash, then the login screen or the main screen. Also the README's
 * start command: it prints the screen that a new user reaches.
 */
public class StartActivityTest extends NPAppTest {

    @Test
    public void newUserReachesLoginAfterTheSplash() throws Exception {
        // The clock starts before setup, so the measured time covers both building the activity
        // and the splash delay.
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = nextStarted(10);
        long waited = System.currentTimeMillis() - start;
        System.out.println("Screen reached from StartActivity: " + next.getComponent().getShortClassName());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The 1900 ms floor leaves 100 ms of slack below the two-second splash.
        assertTrue("splash shown about 2 s, was " + waited + " ms", waited >= 1900);
    }

    @Test
    public void loggedInUserReachesTheUploadMenu() throws Exception {
        storeLogin();
        Robolectric.buildActivity(StartActivity.class).setup();
        // With a login stored there is no splash wait, so a short wait is enough.
        Intent next = nextStarted(1);
        assertEquals(PrintUploadActivity.class.getName(), next.getComponent().getClassName());

        PrintUploadActivity main = Robolectric.buildActivity(PrintUploadActivity.class, next).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof MenuContentActivity);
    }
}
