package jp.co.beltelio.np.shadow;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host configuration: replaces Robolectric's own shadow of TabActivity, which never starts the tab
 * activities, so that the framework's real code runs as on a phone.
 */
@Implements(TabActivity.class)
public class ShadowPlainTabActivity extends ShadowActivity {
}
