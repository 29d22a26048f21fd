package com.galdanex.utils;

/**
 * File path helpers.
 */
public class FileUtils {

    /** The part of a path after its last '/'; "" for an empty path. */
    public static String getFileName(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }
}
