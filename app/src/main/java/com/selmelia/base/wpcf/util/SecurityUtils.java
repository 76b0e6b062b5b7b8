/*
 * Computes MD5 digests and renders them as lowercase hex; the String overload encodes the text as
 * UTF-8 and delegates to the byte overload.
 */
package com.selmelia.base.wpcf.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public abstract class SecurityUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * UTF-8字节的MD5，32位小写十六进制；null返回null
     */
    public static String encodeByMD5(String s) {
        if (s == null) {
            return null;
        }
        try {
            return encodeByMD5(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 字节的MD5，32位小写十六进制
     */
    public static String encodeByMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            char[] cs = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two chars, high nibble then low; masking after the shift drops
                // sign bits, so byte 0xA5 gives 'a' then '5', and the 16 digest bytes give 32
                // chars.
                cs[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                cs[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(cs);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
