// Stand-in for PhotoPicker's result helper (me.iwf.photopicker.PhotoPickUtils): turns the
// picker's result into local file paths (picked images are copied into the app's cache) and
// reports them to the handler. Results of other request codes are left alone.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoPickUtils {
    static Context appContext;

    public static void onActivityResult(int requestCode, int resultCode, Intent data, PickHandler handler) {
        // Nothing here calls onPreviewBack, and results of any other request code are ignored. The
        // library calls onPreviewBack for its preview screen's result, which this stub, having no
        // preview screen, never receives.
        if (requestCode != PhotoPicker.REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onPickCancle();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> photos = new ArrayList<>();
        try {
            for (Uri uri : uris) {
                photos.add(toPath(uri));
            }
        } catch (Exception e) {
            handler.onPickFail(e.getMessage());
            return;
        }
        handler.onPickSuccess(photos);
    }

    private static String toPath(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(appContext.getCacheDir(), "photopicker");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + uri.getLastPathSegment().replaceAll("[^\\w.-]", "_"));
        try (InputStream is = appContext.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    public interface PickHandler {
        void onPickSuccess(ArrayList<String> photos);

        void onPreviewBack(ArrayList<String> photos);

        void onPickFail(String error);

        void onPickCancle();
    }
}
