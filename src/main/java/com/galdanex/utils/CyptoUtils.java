package com.galdanex.utils;

import java.security.MessageDigest;

/**
 * Request signing: the 32-character lower-case hex MD5 of a string's UTF-8 bytes.
 */
public class CyptoUtils {

    public static String getMD5String32(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
