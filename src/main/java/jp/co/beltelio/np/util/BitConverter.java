/*
 * Splits an int into a four-byte array whose order follows the device's native byte order, which
 * ByteOrder.nativeOrder() reports on every call.
 */
package jp.co.beltelio.np.util;

import java.nio.ByteOrder;

/**
 * BitConverterクラス
 */
public class BitConverter {

    /**
     * intからbyte変換メソッド。
     * @param i 変換対象のint
     * @return　byteの配列
     */
    public static byte[] getBytes(int i) {
        byte[] b = new byte[4];
        // Example: 0x01020304 gives bytes 04 03 02 01 on little-endian hardware and 01 02 03 04
        // otherwise.
        if (isLittleEndian()) {
            b[0] = (byte)(i & 0xFF);
            b[1] = (byte)((i & 0xFF00) >> 8);
            b[2] = (byte)((i & 0xFF0000) >> 16);
            // This mask keeps the sign bit, so >> sign-extends, but the byte cast drops those
            // extra bits: 0x80000000 still yields 0x80.
            b[3] = (byte)((i & 0xFF000000) >> 24);
        } else {
            b[3] = (byte)(i & 0xFF);
            b[2] = (byte)((i & 0xFF00) >> 8);
            b[1] = (byte)((i & 0xFF0000) >> 16);
            b[0] = (byte)((i & 0xFF000000) >> 24);
        }
        return b;
    }

    /**
     * ネイティブのバイト順がリトルエンディアンかを返す.
     * @return リトルエンディアンの場合true
     */
    private static boolean isLittleEndian() {
        ByteOrder byteOrder = ByteOrder.nativeOrder();
        return byteOrder == ByteOrder.LITTLE_ENDIAN;
    }

}
