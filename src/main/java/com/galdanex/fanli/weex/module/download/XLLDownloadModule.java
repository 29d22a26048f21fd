/*
 * Downloads a URL with OkDownload into either the app's external downloads "shareData" folder or,
 * for the album variant, the temp directory from WxShareUtil. The arguments are checked in order:
 * a non-null object, a non-empty url, and a file name that stays inside the target folder. Each
 * failed check answers callback once and stops. Once enqueued, the task sends repeated progress
 * text to speedCallback and one final result to callback from taskEnd. The album variant also
 * broadcasts a media scan for the saved file.
 */
package com.galdanex.fanli.weex.module.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.galdanex.fanli.share.WxShareUtil;
import com.galdanex.fanli.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class XLLDownloadModule extends WXModule {
    private static final String TAG = "XLLDownloadModule";

    /**
     * Plain download into the app's downloads "shareData" folder.
     */
    @JSMethod(uiThread = true)
    public void downloadFile(JSONObject obj, JSCallback speedCallback, JSCallback callback) {
        downloadFile(obj, speedCallback, callback, false);
    }

    /**
     * Same flow, but the file goes to WxShareUtil's temp directory and a media scan is requested
     * after completion.
     */
    @JSMethod(uiThread = true)
    public void saveVideoToAlbum(JSONObject obj, JSCallback speedCallback, JSCallback callback) {
        downloadFile(obj, speedCallback, callback, true);
    }

    /**
     * Shared implementation. The flag picks both the target directory and whether taskEnd
     * broadcasts a media scan.
     */
    public void downloadFile(JSONObject obj, JSCallback speedCallback, JSCallback callback, boolean isSaveVideo2Ablum) {
        Map<String, Object> result = new HashMap<>(2);
        if (obj == null) {
            result.put("result", "failed");
            result.put("msg", "参数不能为空");
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }

        String url = obj.getString("url");
        String filename = obj.getString("fileName");
        if (StringUtils.isEmpty(url)) {
            if (callback != null) {
                Map<String, String> result1 = new HashMap<>();
                result1.put("result", "failed");
                result1.put("msg", "资源地址 url 不能为空 ");
                callback.invoke(result1);
            }
            return;
        }
        // If no fileName is given, a URL ending in ".mp4" gets "<current epoch millis>.mp4". Any
        // other URL gets an empty name, which also skips the directory check below.
        if (StringUtils.isEmpty(filename)) {
            if (url.endsWith(".mp4")) {
                filename = (new Date()).getTime() + ".mp4";
            } else {
                filename = "";
            }
        }
        String absolutePath = mWXSDKInstance.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/shareData/";
        Log.e(TAG, "downloadFile: " + absolutePath);
        if (isSaveVideo2Ablum) {
            absolutePath = WxShareUtil.getTmpFileDir();
        }
        File file = new File(absolutePath);
        // Rejects names that resolve outside the target folder; for example "../x.mp4" fails and
        // "sub/x.mp4" passes.
        if (!StringUtils.isEmpty(filename) && !isInsideDir(file, filename)) {
            if (callback != null) {
                Map<String, String> result1 = new HashMap<>();
                result1.put("result", "failed");
                result1.put("msg", "文件名 fileName 不合法");
                callback.invoke(result1);
            }
            return;
        }
        DownloadTask.Builder builder = new DownloadTask.Builder(url, file);
        // Progress callbacks arrive at most about every 16 ms. Passing false for pass-if-completed
        // makes a file that is already complete download again instead of finishing at once.
        DownloadTask task = builder
                .setFilename(filename)
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(false)
                .build();
        // Only progress and taskEnd do anything; the other listener hooks are empty.
        task.enqueue(new DownloadListener4WithSpeed() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                // The text is the downloaded amount in SI units, a slash, then the current speed
                // in parentheses; the total size is not included.
                String progress = Util.humanReadableBytes(currentOffset, true) + "/";
                String result2 = progress + "(" + taskSpeed.speed() + ")";
                Log.e(TAG, "hasCache: --------------" + result2);
                if (speedCallback != null) {
                    Map<String, Object> result1 = new HashMap<>();
                    result1.put("result", "success");
                    result1.put("data", result2);
                    // invokeAndKeepAlive keeps the speed callback valid for repeated calls, while
                    // callback is invoked only once.
                    speedCallback.invokeAndKeepAlive(result1);
                }
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                Log.e(TAG, "taskEnd: ------------" + task.getFile() + "\nrealCause:" + realCause);
                // Only COMPLETED counts as success. Every other cause is reported as failed, with
                // the cause and the exception text in msg.
                if (EndCause.COMPLETED == cause) {
                    if (callback != null) {
                        Map<String, String> result1 = new HashMap<>();
                        result1.put("result", "success");
                        result1.put("data", task.getFile().getPath());
                        callback.invoke(result1);
                    }
                    if (isSaveVideo2Ablum) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.parse("file://" + task.getFile().getPath());
                        intent.setData(uri);
                        mWXSDKInstance.getContext().sendBroadcast(intent);
                    }
                } else {
                    if (callback != null) {
                        Map<String, String> result1 = new HashMap<>();
                        result1.put("result", "failed");
                        result1.put("msg", "cause:" + cause + ", detailMsg:" + realCause);
                        callback.invoke(result1);
                    }
                }
            }
        });
    }

    /**
     * Canonical paths resolve "." and ".." and symlinks before comparing. The target must lie
     * strictly below dir: base plus separator means dir itself and a sibling like "/a/shareDataX"
     * both fail. For dir "/a/shareData" and name "../x", the target "/a/x" is rejected. An
     * IOException also counts as outside.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
