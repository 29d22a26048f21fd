/*
 * Exposes one permission name as a string constant for other code.
 */
package com.galdanex.fanli;

public final class Manifest {
    public static final class permission {
        public static final String fanli = "getui.permission.GetuiService.com.galdanex.fanli";
    }
}
