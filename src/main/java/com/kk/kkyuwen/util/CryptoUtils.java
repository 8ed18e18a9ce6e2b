package com.kk.kkyuwen.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decoding of the data files' and the server's encoded text. decrypt: AES/ECB without padding
 * over whole 16-byte blocks, UTF-8, trailing NULs dropped. xorDecode: Base64, then each byte
 * XORed with the same key, UTF-8. The data scripts and the backend stand-in encode with the
 * inverse of these.
 */
public class CryptoUtils {
    private static final byte[] KEY = "kkyuwen100.dict!".getBytes(StandardCharsets.US_ASCII);

    public static String decrypt(byte[] data, int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] plain = cipher.doFinal(data, 0, length);
            int end = plain.length;
            while (end > 0 && plain[end - 1] == 0) end--;
            return new String(plain, 0, end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String xorDecode(String text) {
        byte[] bytes;
        try {
            bytes = Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return "";
        }
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= KEY[i % KEY.length];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
