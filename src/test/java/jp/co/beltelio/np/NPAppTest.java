package jp.co.beltelio.np;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;

import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.http.NetworkConfig;
import jp.co.beltelio.np.stubserver.NPServerStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: one server stand-in per test JVM on a free port of this machine, the
 * app pointed at it, and each test starting like a new app process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NPAppTest {

    protected static final String USER = "taro";
    protected static final String PASSWORD = "pass1234";

    protected static final NPServerStandIn server = startServer();

    private static NPServerStandIn startServer() {
        NPServerStandIn s;
        try {
            s = new NPServerStandIn(0);
            s.addUser(USER, PASSWORD);
            s.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("np.api.url", s.getBaseUrl());
        System.setProperty("np.guide.url", "http://127.0.0.1:" + s.getPort() + "/support/m/ad_AppliStoreURL.txt");
        return s;
    }

    /**
     * A new process: the app's singletons hold nothing from an earlier test. The device has an
     * ANDROID_ID as a phone has (Robolectric's settings leave it unset).
     */
    @Before
    public void newProcess() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d486");
        setStatic(NPLocalPreferencesManager.class, "localFile", null);
        setStatic(NetworkConfig.class, "instance", null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Stores the credentials the way a finished login leaves them. */
    protected void storeLogin() {
        NPLocalPreferencesManager.initLocalFile(RuntimeEnvironment.getApplication());
        NPLocalPreferencesManager.getInstance().saveUserName(USER);
        NPLocalPreferencesManager.getInstance().savePassword(PASSWORD);
    }

    /** Runs the main looper until the condition holds, or fails after the seconds given. */
    protected static void waitFor(String what, int seconds, Check check) throws Exception {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.done()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity that the app starts. */
    protected static Intent nextStarted(int seconds) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("an activity to start", seconds, new Check() {
            @Override
            public boolean done() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** A condition to wait for. */
    protected interface Check {
        boolean done() throws Exception;
    }
}
