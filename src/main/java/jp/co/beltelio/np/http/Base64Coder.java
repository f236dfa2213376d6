/*
 * Wraps Android's Base64: encode gives characters without line breaks (NO_WRAP), and decode reads
 * the DEFAULT form.
 */
package jp.co.beltelio.np.http;

import android.util.Base64;

/**
 * Base64 の符号化・復号。
 */
public class Base64Coder {

    public static char[] encode(byte[] in) {
        return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
    }

    public static byte[] decode(String in) {
        return Base64.decode(in, Base64.DEFAULT);
    }
}
