/*
 * Hashes the UTF-8 bytes of a string with SHA-1 or MD5 and renders the digest as lowercase hex, 40
 * or 32 characters long.
 */
package com.garvalio.baseframe.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类，结果为小写十六进制
 */
public class EncryptUtil {

    public static String shA1Digest(String str) {
        return digest("SHA-1", str);
    }

    public static String md5Digest(String str) {
        return digest("MD5", str);
    }

    private static String digest(String algorithm, String str) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking turns a negative byte such as -1 into 255, so it prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide both algorithms, so this is wrapped as an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }
}
