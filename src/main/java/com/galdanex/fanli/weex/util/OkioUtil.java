/*
 * Reads and writes a whole file as one UTF-8 string through Okio buffered streams, creating the
 * file on write when it is absent. Both methods catch IOException, print the stack trace and carry
 * on, so a caller sees failure only as a skipped write or a null read.
 */
package com.galdanex.fanli.weex.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class OkioUtil {
    /**
     * Charset name looked up with Charset.forName on every read and write.
     */
    public static final String charSetName = "utf-8";

    /**
     * Okio.sink(File) opens the file without append, so existing content is replaced rather than
     * extended; a missing parent directory makes createNewFile throw, and the write is then
     * skipped.
     */
    static public void writeString(final String path, final String content) {
        BufferedSink bufferedSink = null;
        try {
            File file = new File(path);
            boolean fileExists;
            if (!file.exists()){
                fileExists = file.createNewFile();
            } else{
                fileExists = true;
            }
            // fileExists is false only when createNewFile reports that it did not create the file,
            // and then nothing is written.
            if (fileExists) {
                Sink sink = Okio.sink(file);
                bufferedSink = Okio.buffer(sink);
                bufferedSink.writeString(content, Charset.forName(charSetName));
                bufferedSink.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle on both the success path and the
            // IOException path.
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file does not exist or reading fails, and an empty string for an empty
     * file.
     */
    static public String readString(final String path) {
        String content = null;
        BufferedSource bufferedSource = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            Source fileSource = Okio.source(file);
            bufferedSource = Okio.buffer(fileSource);
            content = bufferedSource.readString(Charset.forName(charSetName));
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

        return content;
    }
}
