/*
 * Helpers for signing requests. One makes a 16-character nonce drawn with SecureRandom from 62
 * letters and digits. The other makes an MD5 hex digest of the parameters, joined in the sorted
 * map's key order.
 */
package com.garsavel.newyouer.video.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.SortedMap;

/** Request signing: a random nonce, and the MD5 of the sorted parameters. */
public class SignUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String genrateKey() {
        StringBuilder sb = new StringBuilder();
        // Each of the 16 positions is drawn independently, so characters can repeat.
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** key1=value1&key2=value2... in key order, as MD5 hex. */
    public static String signature(SortedMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // '&' goes only between pairs: {a=1, b=2} becomes "a=1&b=2".
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are appended as they are, without URL encoding.
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, so each byte gives two
                // lowercase hex digits and the result is 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // The Java platform requires MD5 and UTF-8 to be supported.
            throw new IllegalStateException(e);
        }
    }
}
