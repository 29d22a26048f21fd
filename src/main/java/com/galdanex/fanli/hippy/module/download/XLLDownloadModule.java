/*
 * Downloads a remote file with OkDownload for scripts calling xllDownloadModule, then resolves the
 * promise with the saved file's path. downloadFile and saveVideoToAlbum both parse a JSON string
 * and hand off to the four-argument downloadFile, differing only in the saveToAlbum flag. When the
 * flag is false, the file goes to shareData under the app's external Downloads directory. When it
 * is true, the file goes to WxShareUtil's temp directory, and a media-scan broadcast follows
 * completion. A supplied fileName must resolve inside the target directory, which isInsideDir
 * checks. Outcomes are resolved as JSObjects and are never rejected.
 */
package com.galdanex.fanli.hippy.module.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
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
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.runtime.builtins.JSObject;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@HippyNativeModule(name = "xllDownloadModule")
public class XLLDownloadModule extends HippyNativeModuleBase {
    private static final String TAG = XLLDownloadModule.class.getSimpleName();
    private Activity mActivity;

    public XLLDownloadModule(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    @HippyMethod(name = "downloadFile")
    public void downloadFile(int platform, String info, Promise promise) {
        // A null argument, malformed JSON and a JSON null all resolve with the same failure
        // message.
        if (info == null) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }
        JSONObject jsonObject = null;
        try {
            // fastjson throws on malformed text, which the catch turns into a failure, and a null
            // result is checked below.
            jsonObject = JSON.parseObject(info);
        } catch (Exception e) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }
        if (jsonObject == null) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }
        downloadFile(jsonObject, null, promise, false);
    }

    @HippyMethod(name = "saveVideoToAlbum")
    public void saveVideoToAlbum(int platform, String info, Promise promise) {
        if (info == null) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(info);
        } catch (Exception e) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }
        if (jsonObject == null) {
            callbackWithErrorMessage(promise, "参数不能为空");
            return;
        }
        downloadFile(jsonObject, null, promise, true);
    }

    /**
     * Validates url and fileName, picks the directory, then enqueues the task and returns at once.
     * The promise is settled later in taskEnd, or right here when validation fails.
     */
    public void downloadFile(JSONObject params, Promise speedPromise, Promise promise, boolean saveToAlbum) {
        Map<String, String> cacheMap = new HashMap<>(2);
        if (params == null) {
            callbackWithErrorMessage(promise, "参数不能为空 ");
            return;
        }
        String url = params.getString("url");
        String fileName = params.getString("fileName");

        if (StringUtils.isEmpty(url)) {
            callbackWithErrorMessage(promise, "资源地址 url 不能为空 ");
            return;
        }

        if (StringUtils.isEmpty(fileName)) {
            // When no name is given, .mp4 URLs get a name made from the current epoch
            // milliseconds, such as <millis>.mp4. Any other URL gets an empty name, which also
            // skips the isInsideDir check.
            if (url.endsWith(".mp4")) {
                fileName = new Date().getTime() + ".mp4";
            } else {
                fileName = "";
            }
        }
        // Built by string concatenation of the File with the shareData subfolder, and logged.
        String downloadDir = "" + mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/shareData/";
        Log.e(TAG, "downloadFile: " + downloadDir);
        String saveDir = saveToAlbum ? WxShareUtil.getTmpFileDir() : downloadDir;
        File parentFile = new File(saveDir);
        // Rejects names that climb out of the directory, such as "../x.mp4", before any network
        // work starts.
        if (!StringUtils.isEmpty(fileName) && !isInsideDir(parentFile, fileName)) {
            callbackWithErrorMessage(promise, "文件名不合法");
            return;
        }

        // Progress callbacks are throttled to at most one every 16 ms.
        // setPassIfAlreadyCompleted(false) makes an already-finished file download again instead
        // of completing at once.
        DownloadTask task = new DownloadTask.Builder(url, parentFile)
                .setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(false)
                .build();
        // enqueue runs the download off the calling thread, so the callbacks below run later and
        // may run on another thread.
        task.enqueue(new DownloadListener4WithSpeed() {
            @Override
            public void taskStart(DownloadTask task) {
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                // Progress is only logged and is never sent to the script side.
                String progressStatus = Util.humanReadableBytes(currentOffset, true) + "/";
                String speed = progressStatus + "(" + taskSpeed.speed() + ")";
                Log.e(TAG, "hasCache: --------------" + speed);
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                Log.e(TAG, "taskEnd: " + "------------" + task.getFile() + "\nrealCause:" + realCause);
                // Only COMPLETED counts as success. Every other EndCause, such as an error or a
                // cancel, is resolved as a failure carrying the cause and the exception text.
                if (EndCause.COMPLETED == cause) {
                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(new JSObject() {{
                            set("result", "success");
                            set("data", task.getFile().getPath());
                        }});
                    }
                    if (saveToAlbum) {
                        // Ask the media scanner to index the file so it shows up in the gallery
                        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + task.getFile().getPath())));
                    }

                } else {
                    callbackWithErrorMessage(promise, "cause:" + cause + ", detailMsg:" + realCause);
                }
            }
        });
    }

    /**
     * Both paths are made canonical so ".." and symlinks are resolved first. The base gets a
     * trailing separator so a sibling directory with a shared prefix does not pass. Example: dir
     * /a/dir with name "../dirX/f" resolves to /a/dirX/f, which does not start with "/a/dir/", so
     * the result is false. The name "." resolves to the base itself and also fails, and any
     * IOException gives false.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A promise that is not a PromiseImpl is left unresolved, matching the success path.
     */
    private void callbackWithErrorMessage(Promise promise, String message) {
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(mContext);
            promise.resolve(new JSObject() {{
                set("result", "failed");
                set("msg", message);
            }});
        }
    }

}
