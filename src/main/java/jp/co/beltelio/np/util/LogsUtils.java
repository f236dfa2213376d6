/*
 * Debug logging under the tag NP; BuildConfig.DEBUG gates each call, so non-debug builds print
 * nothing.
 */
package jp.co.beltelio.np.util;

import android.util.Log;

import jp.co.beltelio.np.activity.BuildConfig;

/**
 * デバッグログ出力クラス。
 */
public class LogsUtils {
    private static final String TAG = "NP";

    /**
     * デバッグビルドのときだけログを出す。
     */
    public static void d(String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
