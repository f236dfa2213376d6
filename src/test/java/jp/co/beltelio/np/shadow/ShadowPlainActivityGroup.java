package jp.co.beltelio.np.shadow;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host configuration: replaces Robolectric's own shadow of ActivityGroup, which never starts the tab
 * activities, so that the framework's real code runs as on a phone.
 */
@Implements(ActivityGroup.class)
public class ShadowPlainActivityGroup extends ShadowActivity {
}
