/*
 * Gives the same 32-character hex MD5 as CyptoUtils.
 */
package com.galdanex.fanli.utils.algorithm;

import com.galdanex.fanli.utils.CyptoUtils;

public class MD5 {

    public static String getMD5(String text) {
        return CyptoUtils.getMD5String32(text);
    }
}
