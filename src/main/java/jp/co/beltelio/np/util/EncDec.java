/*
 * Encrypts strings to Base64 text and decrypts them back, using AES in CBC mode with PKCS5
 * padding. Both methods derive the same key on every call: a PBE key factory turns the fixed
 * password, salt, iteration count and key length into key bytes, which are then rewrapped as a
 * plain AES key. The IV is also fixed, so text from encrypt can be read by decrypt only while all
 * these constants stay unchanged, and equal inputs always give equal output. Nothing is cached
 * between calls.
 */
package jp.co.beltelio.np.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.beltelio.np.http.Base64Coder;

/**
 * 暗号化・復号クラス.
 * AES 128bit暗号を使用する。
 *
 */
public class EncDec {

    // ﾊﾟｽﾜｰﾄﾞ(PBE用)
    private static final String PASSWORD = "<PBE_PASSWORD>";
    // SALT
    private static final byte[] SALT = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    /**
     * Both values feed PBEKeySpec; changing either one, or the password or salt, derives a
     * different key, and text encrypted earlier can no longer be decrypted.
     */
    private static final int ITERATION_COUNT = 128;
    private static final int KEY_LENGTH = 128;
    /**
     * SecretKeyFactory.getInstance throws NoSuchAlgorithmException if no installed provider offers
     * this algorithm name.
     */
    private static final String KEYGEN_ALGORITHM = "PBEWITHSHAAND128BITAES-CBC-BC";

    // 暗号ロジック（ＣＢＣモード）
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    // 暗号アルゴリズム
    private static final String KEY_ALGORITHM = "AES";

    /**
     * Must be 16 bytes, the AES block size, or cipher.init rejects it; both methods use the same
     * IV.
     */
    private static final byte[] IV = {0x19,0x56,0x38,0x66,0x27,0x53,0x2c,0x46,0x23,0x54,0x11,0x1c,0x47,0x3d,0x5c,0x65};

    private static final String STRING_ENCODING = "UTF-8";

    /**
     * 暗号化する
     * @param input 暗号化する文字列
     * @return 暗号化結果(Base64)
     */
    public static String encrypt(String input) throws Exception {
        byte[] crypted = null;

        try{
            // ﾊﾟｽﾜｰﾄﾞから共通鍵を作成
            SecretKeyFactory skf = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
            // KEY_LENGTH is in bits, so the derived key is 16 bytes long.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(PASSWORD.toCharArray(), SALT, ITERATION_COUNT, KEY_LENGTH);
            SecretKey key = skf.generateSecret(pbeKeySpec);
            // The PBE key is rewrapped under "AES" so that the AES/CBC cipher accepts it as an AES
            // key.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getEncoded(), KEY_ALGORITHM);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,new IvParameterSpec(IV));
            // A null input throws NullPointerException here; PKCS5 padding rounds the UTF-8 bytes
            // up to the next multiple of 16, so the 5 bytes of "guild" become 16 bytes of
            // ciphertext.
            crypted = cipher.doFinal(input.getBytes(STRING_ENCODING));
        } catch(Exception e) {
            // The exception is rethrown unchanged, so the caller sees the original failure and no
            // result is returned.
            throw e;
        }

        return new String(Base64Coder.encode(crypted));
    }

    /**
     * 暗号を復号化する
     * @param input 暗号化文字列(Base64)
     * @return 復号結果
     */
    public static String decrypt(String input) throws Exception {
        byte[] output= null;

        try{
            // ﾊﾟｽﾜｰﾄﾞから共通鍵を作成
            SecretKeyFactory skf = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
            PBEKeySpec pbeKeySpec = new PBEKeySpec(PASSWORD.toCharArray(), SALT, ITERATION_COUNT, KEY_LENGTH);
            SecretKey key = skf.generateSecret(pbeKeySpec);
            SecretKeySpec skeySpec = new SecretKeySpec(key.getEncoded(), KEY_ALGORITHM);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,new IvParameterSpec(IV));
            // The decoded bytes must be a whole number of 16-byte blocks with valid padding under
            // this key, or doFinal throws.
            output = cipher.doFinal(Base64Coder.decode(input));
        } catch(Exception e) {
            throw e;
        }

        return new String(output);

    }

    /**
     * 暗号化・復号化テスト用main
     */
    public static void main(String[] args) throws Exception{
        // Round-trip check: prints the Base64 ciphertext, then the decrypted text, which should
        // equal inputStr.
        String inputStr = "guild";
        String enk = EncDec.encrypt(inputStr);
        String tmp = EncDec.decrypt(enk);

        System.out.println(enk);
        System.out.println(tmp);
    }
}
