/*
 * Turns picked images into bitmaps and JPEG files. Files decode either whole or subsampled through
 * getBitMapByPath, which measures the bounds before decoding. Content uris resolve through the
 * content resolver to a file path, a media store thumbnail or a raw stream. createImageThumbnail
 * chains the sampled decode into saveImage, which writes nothing when the decode gave null.
 */
package com.galdanex.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads, scales and saves the pictures picked for avatars and uploads.
 */
public class ImageUtils {

    public static Bitmap getBitmapByFile(File file) {
        // Full-size decode with no sampling; the result is null when the file can't be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Decodes a file, sampled down so neither side exceeds its limit (0 = no limit). */
    public static Bitmap getBitMapByPath(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample until both ceil-divided sides fit. With limits 1000x1000, a 4000x3000
        // picture gives 4000 wide at sample 1 and 2000 at sample 2; sample 4 gives 1000 by 750, so
        // the loop stops at 4. Powers of two match how the decoder applies inSampleSize.
        while ((maxWidth > 0 && (opts.outWidth + sample - 1) / sample > maxWidth)
                || (maxHeight > 0 && (opts.outHeight + sample - 1) / sample > maxHeight)) {
            sample *= 2;
        }
        // Reset so that the second pass decodes pixels and doesn't just measure again.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
        return getBitMapByPath(filePath, w, h);
    }

    /** The media store thumbnail (of the given kind) of the picture with this file name. */
    public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + "=?",
                new String[]{imgName}, null)) {
            // The first row with that display name wins. No match, or a null cursor, gives null,
            // and try-with-resources closes the cursor on every exit.
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is the _ID named in the projection, which is the id the thumbnail
                // lookup takes.
                return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        cursor.getLong(0), kind, null);
            }
        }
        return null;
    }

    public static String getImagePath(Uri uri, Activity context) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Reads the DATA column, the file path, from the first row; a uri with no row gives
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    public static Bitmap loadPicasaImageFromGalley(Uri uri, Activity context) {
        // The stream is closed after decoding. A uri that can't be opened gives null, and so does
        // content that can't be decoded.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveImage(Context context, File file, Bitmap bitmap, int quality) throws IOException {
        // A null bitmap writes no file and throws nothing.
        if (bitmap == null) {
            return;
        }
        File dir = file.getParentFile();
        // Missing parent directories are made first. If they can't be made, the failure shows up
        // as the IOException from FileOutputStream.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality above 100 is clamped, so 150 becomes 100. The output is JPEG whatever the
            // file's extension is.
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.min(quality, 100), out);
        }
    }

    /** Writes a copy of the picture, its longer side at most square pixels. */
    public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
                                            int square, int quality) throws IOException {
        // Both sides are limited to square. For example, a 1200x800 picture with square 300
        // decodes at sample 4, giving 300x200.
        Bitmap bitmap = getBitMapByPath(largeImagePath, square, square);
        saveImage(context, new File(thumbfilePath), bitmap, quality);
    }
}
