/*
 * A single callback, onRootBackClick, with no arguments and no return value.
 */
package jp.co.beltelio.np.listener;

public interface RootBackClickListener {
    void onRootBackClick();
}
