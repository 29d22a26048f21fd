package com.galdanex.utils;

/**
 * Request signing, as the current program computes it.
 */
public class CyptoUtils extends com.galdanex.fanli.utils.CyptoUtils {
}
