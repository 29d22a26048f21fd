/*
 * Reads a text file from the app's assets into a string; getAssetsData is another name for the
 * same read.
 */
package com.galdanex.fanli.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MediaUtils {

    /**
     * The asset's text, or null when it can't be read.
     */
    public static String assetFile2Str(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The bytes are gathered first and decoded once, so a UTF-8 character split across two
            // 8 KB reads is kept whole.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing asset also ends up here and gives null.
            return null;
        }
    }

    public static String getAssetsData(Context context, String path) {
        return assetFile2Str(context, path);
    }
}
