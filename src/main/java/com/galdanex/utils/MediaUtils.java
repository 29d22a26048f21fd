package com.galdanex.utils;

/**
 * Asset text, as the current program reads it.
 */
public class MediaUtils extends com.galdanex.fanli.utils.MediaUtils {
}
