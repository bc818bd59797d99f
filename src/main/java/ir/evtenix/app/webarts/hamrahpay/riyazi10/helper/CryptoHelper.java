/*
 * Encrypts a string to Base64 text and back using AES in ECB mode with PKCS5 padding, building a
 * new Cipher from the single static key on every call. NO_WRAP keeps line breaks out of the Base64
 * output.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    private static final SecretKeySpec KEY = new SecretKeySpec("R10HelperKey2026".getBytes(StandardCharsets.UTF_8), "AES");

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, KEY);
        return cipher;
    }

    public static String encrypt(String text) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Throws if the text is not Base64 or was not produced by encrypt with this key.
     */
    public static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
