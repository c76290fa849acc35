/*
 * Turns a string into the lowercase hex text of its SHA-1 digest, so equal inputs always give
 * equal output.
 */
package com.cydenia.device;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 哈希工具 */
public final class HashUtil {

    /**
     * SHA-1 of the UTF-8 bytes of value as lowercase hex; null for null.
     */
    public static String hash(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        if (value == null) {
            return null;
        }
        // SHA-1 always yields 20 bytes, so the result is always 40 hex characters.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Each byte becomes two hex digits, high nibble first; the 0xf mask drops the sign
            // bits that the shift brings in, so a byte of -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
