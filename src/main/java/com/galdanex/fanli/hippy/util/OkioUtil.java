/*
 * Reads and writes a whole file as one UTF-8 string through Okio buffers. Neither method throws:
 * I/O errors are printed and swallowed. A failed write leaves no sign to the caller, and a failed
 * read returns null.
 */
package com.galdanex.fanli.hippy.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class OkioUtil {
    public static final String charSetName = "utf-8";

    public static void writeString(String path, String content) {
        File file = new File(path);
        BufferedSink bufferedSink = null;
        try {
            boolean sure = true;
            // createNewFile throws an IOException if the parent directory is missing, and a false
            // return means nothing is written.
            if (!file.exists()) {
                sure = file.createNewFile();
            }
            if (sure) {
                // Okio.sink opens the file without append, so existing contents are replaced.
                bufferedSink = Okio.buffer(Okio.sink(file));
                bufferedSink.writeString(content, Charset.forName(charSetName));
                bufferedSink.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static String readString(String path) {
        String s = null;
        File file = new File(path);
        BufferedSource bufferedSource = null;
        try {

            // A missing file yields null, the same as a read error.
            if (file.exists()) {
                bufferedSource = Okio.buffer(Okio.source(file));
                s = bufferedSource.readString(Charset.forName(charSetName));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedSource != null) {
                try {
                    bufferedSource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }
}
