/*
 * Weex module that lets script code write plain text to the system clipboard and read it back.
 * Both methods answer exactly once with {"result":"success","data":text} or
 * {"result":"failed","msg":...}.
 */
package com.galdanex.fanli.weex.module.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class XLLClipboard extends WXModule {
    private static final String TAG = "XLLClipboard";

    @JSMethod(uiThread = true)
    public void setData(String content, JSCallback callback) {
        // The callback is invoked without a null check, so callers must always supply one.
        ClipboardManager cm = (ClipboardManager) mWXSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", content));
        if (cm.hasPrimaryClip()) {
            Map<String, String> result = new HashMap<>(2);
            result.put("result", "success");
            // Reports the text read back from the clipboard's first item, coerced to text, rather
            // than echoing the content argument.
            result.put("data", String.valueOf(cm.getPrimaryClip().getItemAt(0).coerceToText(mWXSDKInstance.getContext())));
            callback.invoke(result);
        } else {
            Map<String, String> result = new HashMap<>(2);
            result.put("result", "failed");
            result.put("msg", "复制连接失败");
            callback.invoke(result);
        }
    }

    @JSMethod(uiThread = true)
    public void getData(JSCallback callback) {
        ClipboardManager cm = (ClipboardManager) mWXSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // With no primary clip the call fails; when there is one, only item 0 is read and any
        // further items are ignored.
        if (cm.hasPrimaryClip()) {
            Map<String, String> result = new HashMap<>(2);
            result.put("result", "success");
            result.put("data", String.valueOf(cm.getPrimaryClip().getItemAt(0).coerceToText(mWXSDKInstance.getContext())));
            callback.invoke(result);
        } else {
            Map<String, String> result = new HashMap<>(2);
            result.put("result", "failed");
            result.put("msg", "获取剪贴板内容失败");
            callback.invoke(result);
        }
    }
}
