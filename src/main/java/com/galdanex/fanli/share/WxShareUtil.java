/*
 * Copies remote pictures into an app-private folder and hands them, as content URIs, to another
 * app's share screen for several pictures at once. sharePhotoToWX fetches the pictures on a new
 * thread, because the image loader's blocking get must not run on the main thread. It then posts
 * startShare back to the UI thread, which picks the target app by scene. Files go to the folder
 * getTmpFileDir creates, and copy moves the bytes out of the loader's cache file.
 */
package com.galdanex.fanli.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.galdanex.fanli.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares several pictures at once to a chat app's share screen, and keeps the folder the shared
 * and saved files go to.
 */
public class WxShareUtil {
    private static final String TAG = "WxShareUtil";
    /**
     * The authority must match the one the app's FileProvider is declared with in the manifest;
     * otherwise getUriForFile throws, and the catch below skips that picture.
     */
    private static final String FILE_PROVIDER = "com.galdanex.fanli.fileProvider";

    /**
     * @return the folder for pictures and videos to share or save, created if needed
     */
    public static String getTmpFileDir() {
        // The folder sits under the app's external files folder, so writing there needs no storage
        // permission.
        File dir = new File(BaseApplication.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Fetches the pictures into the share folder, then opens the share screen of the scene:
     * "wechat" (chat), "wechattimeline" (moments, with the text), "qq", "qzone"; any other scene
     * opens the system chooser.
     */
    public static void sharePhotoToWX(Activity activity, String scene, String text, List<String> urls) {
        new Thread(() -> {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String url : urls) {
                try {
                    // Blocks this worker thread until the loader has the picture as a file in its
                    // cache. A failed download throws and is logged below, so that URL is left out
                    // while the rest are still shared.
                    File cached = Glide.with(activity.getApplicationContext()).asFile().load(url).submit().get();
                    // The name joins the current time and the count of pictures saved so far. For
                    // example, the second picture saved at time t becomes t_1.jpg, so names within
                    // one share don't clash.
                    File file = new File(getTmpFileDir(), System.currentTimeMillis() + "_" + uris.size() + ".jpg");
                    copy(cached, file);
                    uris.add(FileProvider.getUriForFile(activity, FILE_PROVIDER, file));
                } catch (Exception e) {
                    Log.e(TAG, "sharePhotoToWX: " + url, e);
                }
            }
            // When no picture could be fetched, no share screen opens at all.
            if (uris.isEmpty()) {
                return;
            }
            activity.runOnUiThread(() -> startShare(activity, scene, text, uris));
        }).start();
    }

    private static void startShare(Activity activity, String scene, String text, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // Lets the receiving app read the content URIs without needing any storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if ("wechat".equalsIgnoreCase(scene)) {
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        } else if ("wechattimeline".equalsIgnoreCase(scene)) {
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            intent.putExtra("Kdescription", text);
        } else if ("qq".equalsIgnoreCase(scene)) {
            intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        } else if ("qzone".equalsIgnoreCase(scene)) {
            intent.setPackage("com.qzone");
        } else {
            // Any other scene, null included, shows the system chooser with the text as its title,
            // since equalsIgnoreCase(null) is false.
            intent = Intent.createChooser(intent, text);
        }
        // Starting an explicit component that isn't installed throws here; the error is only
        // logged.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startShare: " + scene, e);
        }
    }

    private static void copy(File from, File to) throws Exception {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
