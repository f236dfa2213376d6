package jp.co.beltelio.np.shadow;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host configuration: replaces Robolectric's own shadow of TabHost.TabSpec so that intent tab
 * content is started by the framework's real code.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowPlainTabSpec {
}
