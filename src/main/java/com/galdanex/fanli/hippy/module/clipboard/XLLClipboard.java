/*
 * Exposes the system clipboard to Hippy scripts as xllClipboardModule. setData writes plain text
 * and getData reads the text of the first clip item. Both reach the clipboard service through the
 * Activity held in mActivity. Results are only ever resolved, never rejected: success is a JSON
 * string with result "success" and data, and failure is a JSObject with result "failed" and msg.
 * When the clipboard is empty, getData reads again once after 500 ms and then gives up.
 */
package com.galdanex.fanli.hippy.module.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.runtime.builtins.JSObject;

/**
 * 剪切板 功能；
 */
@HippyNativeModule(name = "xllClipboardModule")
public class XLLClipboard extends HippyNativeModuleBase {
    private static final String TAG = "XLLClipboard";
    /**
     * Taken from the engine's global config context and cast, so construction throws
     * ClassCastException if that context is not an Activity.
     */
    private Activity mActivity;

    public XLLClipboard(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    @HippyMethod(name = "setData")
    public void setData(int platform, String content, Promise promise) {
        ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets the label "text" and a single item, which getData later reads as item 0.
        clip.setPrimaryClip(ClipData.newPlainText("text", content));
        // hasPrimaryClip confirms the write took effect before success is reported.
        if (clip.hasPrimaryClip()) {
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                promise.resolve(new JSONObject() {{
                    put("result", "success");
                    // The text is read back from the clipboard rather than echoed from content, so
                    // data shows what the clipboard actually holds.
                    put("data", clip.getPrimaryClip().getItemAt(0).getText().toString());
                }}.toJSONString());
            }
        } else {
            callbackWithErrorMessage(promise, "复制失败");
        }
    }

    @HippyMethod(name = "getData")
    public void getData(int platform, Promise promise) {
        getDataWithDelay(false, promise);
    }

    /**
     * hasDelay marks the second attempt: false schedules one retry and true reports failure, so
     * there are at most two reads per request.
     */
    public void getDataWithDelay(boolean hasDelay, Promise promise) {
        ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clip.hasPrimaryClip()) {
            // getText returns null when item 0 holds no text, for example a URI-only clip, and
            // that case fails at once with no retry.
            CharSequence text = clip.getPrimaryClip().getItemAt(0).getText();
            if (text == null) {
                callbackWithErrorMessage(promise, "获取剪贴板内容失败");
            } else if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                promise.resolve(new JSONObject() {{
                    put("result", "success");
                    put("data", text.toString());
                }}.toJSONString());
            }
        } else {
            if (hasDelay) {
                callbackWithErrorMessage(promise, "获取剪贴板内容失败");
            } else {
                // Retry once after a short delay, back on the UI thread
                new Thread(() -> {
                    try {
                        // If the sleep is interrupted, the stack trace is printed and the retry
                        // runs immediately.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The retry is posted back to the UI thread so the second read happens on the
                    // same thread as the first.
                    mActivity.runOnUiThread(() -> {
                        getDataWithDelay(true, promise);
                    });
                }).start();
            }
        }
    }

    /**
     * Failure is resolved with a JSObject, not a JSON string, so callers must handle both shapes.
     * A promise that is not a PromiseImpl is left unresolved.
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
