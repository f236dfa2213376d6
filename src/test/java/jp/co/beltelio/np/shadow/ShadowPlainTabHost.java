package jp.co.beltelio.np.shadow;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration: replaces Robolectric's own shadow of TabHost so that the framework's real
 * code hosts the tab activities, as on a phone.
 */
@Implements(TabHost.class)
public class ShadowPlainTabHost extends ShadowViewGroup {
}
