/*
 * Small static helpers: closing a stream while logging instead of throwing its IOException,
 * converting dp to pixels by display density, and reading the device's ANDROID_ID.
 */
package jp.co.beltelio.np.util;

import android.content.Context;
import android.provider.Settings;

import java.io.Closeable;
import java.io.IOException;

/**
 * 共通ユーティリティ。
 */
public class Util {

    /**
     * ストリームを閉じる。null と例外は無視する。
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogsUtils.d("close: " + e.getMessage());
        }
    }

    /**
     * dp をピクセルに換算する。
     */
    public static float dipToPix(Context context, int dip) {
        // Example: 8 dp at density 2.0 gives 16.0 px; the result is a float and is not rounded.
        return dip * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 端末を識別する値（ANDROID_ID）。
     */
    public static String getUserIdentifer(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
