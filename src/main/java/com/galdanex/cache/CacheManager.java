package com.galdanex.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serialized list pages in the app's files, one file per cache key.
 */
public class CacheManager {

    public static boolean saveObject(Context context, Serializable ser, String file) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(file, Context.MODE_PRIVATE))) {
            out.writeObject(ser);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The object stored under the key, or null when there is none or it cannot be read. */
    public static Serializable readObject(Context context, String file) {
        if (context == null || !new File(context.getFilesDir(), file).exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(file))) {
            return (Serializable) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
