// Stand-in for the app's AES helper library (AESUtil), not the real library.
package com.hnnl.android.utils.aes;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Scheme: AES/ECB/PKCS5Padding; the key is the UTF-8 bytes of the key string and must be 16, 24
 * or 32 bytes long; the cipher text travels as standard Base64 (java.util.Base64, no line breaks;
 * surrounding whitespace is ignored); the plain text is UTF-8. Uses only the JVM, so the stand-in
 * ad server can encrypt with it too.
 */
public final class AESUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AESUtil() {
    }

    /** The plain text, or null when data is not Base64, the key is unusable or wrong, or the padding is bad. */
    public static String decrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] encrypted = Base64.getDecoder().decode(data.trim());
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    /** The Base64 cipher text of plain; throws IllegalArgumentException when the key is not 16, 24 or 32 bytes. */
    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("cannot encrypt with this key", e);
        }
    }

    private static SecretKeySpec keySpec(String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        if (bytes.length != 16 && bytes.length != 24 && bytes.length != 32) {
            throw new IllegalArgumentException("AES key must be 16, 24 or 32 bytes, not " + bytes.length);
        }
        return new SecretKeySpec(bytes, "AES");
    }
}
