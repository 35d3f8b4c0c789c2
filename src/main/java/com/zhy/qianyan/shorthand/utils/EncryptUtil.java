/*
 * Builds the pieces of a request signature: URL encoding, UTF-8 Base64, a URL-safe form of Base64,
 * an HMAC-SHA1 keyed with HMAC_KEY, and SHA-256. Both digests are returned as lowercase hex, or as
 * an empty string when the algorithm is unavailable.
 */
package com.zhy.qianyan.shorthand.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名用的编码与摘要
 */
public class EncryptUtil {
    private static final String HMAC_KEY = "YOUR_APP_KEY";

    public static String urlEncode(String src) {
        try {
            // UTF-8 is a charset every JVM must support, so the fallback that returns src is not
            // reached in practice; spaces are encoded as +.
            return URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return src;
        }
    }

    public static String base64(String src) {
        // NO_WRAP keeps the whole output on one line.
        return Base64.encodeToString(src.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * URL安全的base64：+/ 换为 -_，去掉末尾的 =
     */
    public static String safeBase64(String src) {
        // Works on text that is already Base64; for example, "ab+/c==" becomes "ab-_c".
        return src.replace('+', '-').replace('/', '_').replaceAll("=+$", "");
    }

    public static String hmacSHA1Encrypt(String src) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The MAC is 20 bytes, so the result is 40 hex characters; the key is the UTF-8 bytes
            // of HMAC_KEY.
            return toHex(mac.doFinal(src.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    public static String getSHA256(String src) {
        try {
            // The digest is 32 bytes, giving 64 hex characters.
            return toHex(MessageDigest.getInstance("SHA-256").digest(src.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints each byte as two lowercase digits and treats negative bytes as unsigned:
            // 10 gives 0a and -1 gives ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
