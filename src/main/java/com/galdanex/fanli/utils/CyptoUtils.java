/*
 * Hashes text with MD5 and returns the digest as hex text.
 */
package com.galdanex.fanli.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CyptoUtils {

    /**
     * The 32-character lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String getMD5String32(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Masking turns the signed byte into 0 to 255, and %02x pads it to two digits, so
                // byte 10 gives 0a and byte -1 gives ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown as an unchecked exception so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
