/*
 * Request helpers: a timestamp in seconds, lowercase hex MD5, a signature that appends
 * AppConfig.loginKey, and AES in ECB mode with PKCS5 padding whose output is Base64 text. Signing
 * reads loginKey at call time, so SDKAPI.init must have run first.
 */
package com.tellerel.sdk2.utils;

import com.tellerel.sdk2.AppConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class RequestUtils {
    /** 与服务器约定的 value 参数加密密钥 (AES/ECB) */
    private static final byte[] AES_KEY = "tellerel#sdk2023".getBytes(StandardCharsets.UTF_8);

    private RequestUtils() {
    }

    /** 秒级时间戳 */
    public static String getTime() {
        // Integer division drops the milliseconds, so 12345678 ms gives 12345.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps leading zeros, so each byte becomes two characters and the result is
            // always 32 characters long.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** 签名: md5(各参数依次相连 + 登录密钥) */
    public static String getHttpSign(String... values) throws Exception {
        // Values are joined with no separator, so argument order matters and ("ab", "c") signs the
        // same as ("a", "bc").
        return md5(String.join("", values) + AppConfig.loginKey);
    }

    public static String aesEcb(String text) throws Exception {
        // Text is encoded as UTF-8 before encryption, and the cipher bytes are Base64-encoded with
        // the standard alphabet.
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String aesEcbDecode(String base64) throws Exception {
        // The inverse of aesEcb. Invalid Base64 throws IllegalArgumentException, and bad padding
        // or length throws from doFinal.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        // A new Cipher is built on every call, because Cipher objects hold state between calls and
        // are not thread-safe.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AES_KEY, "AES"));
        return cipher;
    }
}
