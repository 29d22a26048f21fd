/*
 * Connects Weex JavaScript calls to native sharing through the QQ SDK, the WeChat open SDK,
 * Android share intents, a photo-sharing helper and the clipboard. callMethodChannel is the main
 * entry point. It can first ask the user to confirm leaving the app, then routes to shareToQQNew,
 * or through prepareForShareToWechatNew (which may first download a thumbnail with Glide) to
 * shareToWechatNew. shareTo is a second entry point: it routes "sdk_share" to shareWithSdk and
 * "system_share" to shareWithSystem, which in turn use shareToQQ, shareToWechat, urlLinkShare or
 * the photo helper. Most paths report back through the JSCallback with a map holding "result"
 * ("success" or "failed") and an optional "msg" or "data". The class has no fields; each call
 * builds its own SDK objects and reads the context of the inherited Weex instance.
 */
package com.galdanex.fanli.weex.module.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.share.WxShareUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXEnvironment;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class XLLShareModule extends WXModule {

    /**
     * 方法channel 实现调用native，分享到QQ、微信好友和朋友圈等
     *
     * @param options 方法 {method: 'shareToQQ|shareToWechat|shareToSinaWeibo'，params: { }}
     *
     *   shareToQQ 的 params {
     *       "appName":"",
     *       "imageLocalUrl":"",
     *       "imageUrl":"",
     *       "shareType":"text|app|images|image|audio|videoLocal|ark_json|mini_program",
     *       "summary":"",
     *       "targetUrl":"",
     *       "cflag":"flag_qzone_auto_open|flag_qzone_item_hide",
     *       "title":"测试标题"
     *       "imageArray":[]
     *       "scene":"qq|qzone",
     *       "arkStr": "",
     *       "mini_program_type": "", // 分享的小程序版本
     *       "mini_program_appid": "", // 小程序appid
     *       "mini_program_path": "" // 小程序路径
     *   }
     *
     *   shareToWechat 的 params {
     *       "webpageUrl':'',//分享链接
     *       'shareText':'', //分享文本
     *       'shareType':'', //分享类型 text|images|mini_program|webpage|image|file|video|music|videoLocal
     *       'imageUrl':'', //图标url
     *       "imageLocalUrl": "", // 本地图片路径
     *       'userName':'',//微信小程序原始id
     *       'path':'',//小程序页面路径
     *       'scene':'',//分享场景，微信好友, 微信朋友圈, 微信收藏   session， timeline， favorite
     *       'title':'',//标题
     *       'description':'',//内容
     *       "miniProgramType": "", // 分享的小程序版本  0-正式，1-测试，2-抢鲜体验
     *       "imageArray":[]
     *     }
     *
     *   shareToSinaWeibo 不支持
     */
    @JSMethod(uiThread = true)
    public void callMethodChannel(JSONObject options, final JSCallback callback) {
        // A null options object fails at once, before any dialog is shown or SDK object is
        // created.
        if (options == null) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "options should not be none");
                    }
                });
            }
            return;
        }

        // "method" selects the platform. A missing or unknown method falls through to the final
        // else branch, which gives the same reply as shareToSinaWeibo.
        String method = options.getString("method");
        if ("shareToQQ".equals(method)) {
            // The dialog is built on the foreground Activity that WindowLifecycle tracks, not on
            // the Weex context, so the dialog can attach to a visible window.
            Activity activity = WindowLifecycle.getInstance(mWXSDKInstance.getContext()).getCurrentActivity();
            // The preference key is the MD5 of the prompt text, so a stored "always allow" choice
            // belongs to that exact wording. Changing the message resets the choice, and QQ and
            // WeChat get separate keys.
            String key15day = MD5.getMD5("即将离开惠购网，打开“QQ”");

            // An empty stored value means the user never chose "always allow". Any non-empty value
            // skips the dialog and shares directly.
            if (StringUtils.isEmpty(KVConfig.decodeString(key15day))) {

                // Three buttons. The positive button stores "true" and then shares. The negative
                // button shares once without storing anything. The neutral button reports
                // failed/"cancel". The share runs later, from the button handler, so
                // callMethodChannel returns before any result is sent.
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setMessage("即将离开惠购网，打开“QQ”")
                        .setPositiveButton("始终允许", (dialogInterface, i) -> {
                            // The choice is stored before sharing, so every later call takes the
                            // else branch even if this share fails.
                            KVConfig.encode(key15day, "true");
                            dialogInterface.dismiss();
                            shareToQQNew(options.getJSONObject("params"), callback);
                        }).setNeutralButton("取消", (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            invokeResult(callback, "failed", "cancel");
                        })
                        .setNegativeButton("允许一次", (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            shareToQQNew(options.getJSONObject("params"), callback);
                        }).create();
                alertDialog.show();
            } else {
                // params can be null here; shareToQQNew reports that case as a failure through the
                // callback.
                shareToQQNew(options.getJSONObject("params"), callback);
            }

        } else if ("shareToWechat".equals(method)) {

            // Mirrors the QQ branch, with its own prompt and key, but forwards to the WeChat
            // preparation step.
            Activity activity = WindowLifecycle.getInstance(mWXSDKInstance.getContext()).getCurrentActivity();
            String key15day = MD5.getMD5("即将离开惠购网，打开“微信”");

            if (StringUtils.isEmpty(KVConfig.decodeString(key15day))) {

                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setMessage("即将离开惠购网，打开“微信”")
                        .setPositiveButton("始终允许", (dialogInterface, i) -> {
                            KVConfig.encode(key15day, "true");
                            dialogInterface.dismiss();
                            prepareForShareToWechatNew(options.getJSONObject("params"), callback);
                        }).setNeutralButton("取消", (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            invokeResult(callback, "failed", "cancel");
                        })
                        .setNegativeButton("允许一次", (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            prepareForShareToWechatNew(options.getJSONObject("params"), callback);
                        }).create();
                alertDialog.show();
            } else {
                prepareForShareToWechatNew(options.getJSONObject("params"), callback);
            }
        } else if ("shareToSinaWeibo".equals(method)) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "method not applicable");
                    }
                });
            }
        } else {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "method not applicable");
                    }
                });
            }
        }
    }

    /**
     * Reads params into a Bundle chosen by shareType and hands it to the application's shared
     * Tencent instance. The text, images and videoLocal types skip the SDK and return inside the
     * switch. Each validation failure sends failed with a message naming the missing keys and
     * returns before any sharing starts.
     */
    private void shareToQQNew(JSONObject params, final JSCallback callback) {

        // Used only by validation failures; the SDK listener below builds its own maps.
        Map<String, Object> result = new HashMap<>(2);

        if (params == null) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "参数不能为空");
                    }
                });
            }
            return;
        }
        // Uses the Tencent instance held by the application, whereas the older shareToQQ creates a
        // fresh instance on each call.
        Tencent tencent = BaseApplication.getTencent();

        String shareType = params.getString("shareType");
        // A missing or empty shareType becomes "default", which matches no named case and lands in
        // the default branch, a link share that needs title and targetUrl.
        if (StringUtils.isEmpty(shareType)) {
            shareType = "default";
        }
        String imageUrl = params.getString("imageUrl");
        String imageLocalUrl = params.getString("imageLocalUrl");
        String title = params.getString("title");
        String summary = params.getString("summary");
        String targetUrl = params.getString("targetUrl");
        String appName = params.getString("appName");
        // Audio reads the snake_case key "audio_url", unlike the camelCase keys beside it.
        String audioUrl = params.getString("audio_url");
        String cflag = params.getString("cflag");

        final Bundle bundle = new Bundle();

        switch (shareType) {
            case "image": {
                // Only a local path is accepted for QQ image shares; imageUrl is ignored in this
                // case.
                if (StringUtils.isEmpty(imageLocalUrl)) {

                    result.put("result", "failed");
                    result.put("msg", "imageLocalUrl 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }
                String file = imageLocalUrl;

                if (imageLocalUrl.startsWith("file://")) {
                    file = imageLocalUrl.replace("file://", "");
                }

                // Apart from req_type 5 and the path, the only keys this case adds are appName and
                // cflag, which are set after the switch.
                bundle.putInt("req_type", 5);
                bundle.putString("imageLocalUrl", file);
                break;
            }
            // Only title is required; summary and imageUrl are added when present, and targetUrl
            // is not sent at all.
            case "app": {
                if (StringUtils.isEmpty(title)) {
                    result.put("result", "failed");
                    result.put("msg", "title 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                if (!StringUtils.isEmpty(summary)) {
                    bundle.putString("summary", summary);
                }
                if (!StringUtils.isEmpty(imageUrl)) {
                    bundle.putString("imageUrl", imageUrl);
                }
                break;
            }
            case "audio": {
                // Audio needs title, targetUrl and audio_url all non-empty; summary and imageUrl
                // remain optional.
                if (StringUtils.isEmpty(targetUrl) || StringUtils.isEmpty(audioUrl) || StringUtils.isEmpty(title)) {
                    result.put("result", "failed");
                    result.put("msg", "title, targetUrl audioUrl 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }

                bundle.putInt("req_type", 1);
                bundle.putString("targetUrl", targetUrl);
                bundle.putString("audio_url", audioUrl);
                bundle.putString("title", title);
                if (!StringUtils.isEmpty(summary)) {
                    bundle.putString("summary", summary);
                }
                if (!StringUtils.isEmpty(imageUrl)) {
                    bundle.putString("imageUrl", imageUrl);
                }
                break;
            }
            // Plain text skips the SDK. An ACTION_SEND intent carries title as EXTRA_TEXT and is
            // addressed to a fixed QQ activity; summary is not used.
            case "text": {
                if (StringUtils.isEmpty(title)) {
                    result.put("result", "failed");
                    result.put("msg", "title 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }

                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, title);
                intent.setType("text/plain");
                Intent e;
                // If building or starting the chooser throws, the bare intent is started directly.
                // An exception from that second start is not caught here.
                try {
                    intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                    e = Intent.createChooser(intent, "选择分享途径");
                    // Returns without invoking the callback when createChooser yields null.
                    if (null == e) {
                        return;
                    } else {
                        mWXSDKInstance.getContext().startActivity(e);
                    }
                } catch (Exception e2) {
                    mWXSDKInstance.getContext().startActivity(intent);
                }
                // Success means only that the activity was launched, not that the user completed
                // the share.
                invokeResult(callback, "success", null);
                return;
            }
            // Delegates to WxShareUtil with scene "qzone" (case-insensitive) or "qq" for any other
            // value, including a missing one. A null or empty title is passed as "".
            case "images": {
                JSONArray jsonArray = params.getJSONArray("imageArray");
                String scene = params.getString("scene");
                String shareToSession = "qq";
                if ("qzone".equalsIgnoreCase(scene)) {
                    shareToSession = "qzone";
                }

                String t = params.getString("title");

                if (jsonArray == null || jsonArray.size() == 0) {

                    result.put("result", "failed");
                    result.put("msg", "imagesArray 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }
                if (jsonArray.size() > 0) {
                    List<String> stringList = jsonArray.toJavaList(String.class);
                    // The activity cast requires an Activity context; the callback reports success
                    // as soon as the helper returns.
                    WxShareUtil.sharePhotoToWX((Activity) mWXSDKInstance.getContext(), shareToSession, t == null || t.isEmpty() ? "" : t, stringList);
                }
                invokeResult(callback, "success", null);
                return;
            }
            // Video from a local path goes to QQ through an intent. It requires videoLocalPath and
            // Android API 24 or higher; older systems get a "system version too low" failure.
            case "videoLocal": {
                String videoLocalPath = params.getString("videoLocalPath");
                if (StringUtils.isEmpty(videoLocalPath)) {
                    result.put("result", "failed");
                    result.put("msg", "videoLocalPath  参数不能同时为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;

                }
                if (Build.VERSION.SDK_INT >= 24) {
                    File file = new File(videoLocalPath);
                    // Existence is checked first so that a missing file gets its own message
                    // before a content URI is built.
                    if (!file.exists()) {
                        result.put("result", "failed");
                        result.put("msg", "分享的文件不存在");

                        if (callback != null) {
                            callback.invoke(result);
                        }
                        return;
                    }
                    // getUriForFile needs this authority to match a FileProvider declared by the
                    // app, and throws IllegalArgumentException for a path outside the provider's
                    // configured roots.
                    Uri fileProviderUri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), "com.galdanex.fanli.fileProvider", file);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);

                    // Read access is granted both by the intent flag and by an explicit grant to
                    // the QQ package, so the URI stays readable by QQ when the intent is wrapped
                    // in a chooser.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mWXSDKInstance.getContext().grantUriPermission("com.tencent.mobileqq", fileProviderUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setPackage("com.tencent.mobileqq");
                    intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, fileProviderUri);

                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                    if (!(mWXSDKInstance.getContext() instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    Intent chooser = Intent.createChooser(intent, "分享描述");
                    // The inner intent is resolved, not the chooser, so a device without the fixed
                    // QQ activity gets "no app found" instead of an empty chooser.
                    if (intent.resolveActivity(mWXSDKInstance.getContext().getPackageManager()) != null) {
                        mWXSDKInstance.getContext().startActivity(chooser);
                        invokeResult(callback, "success", null);
                    } else {
                        invokeResult(callback, "failed", "未找到可分享的应用");
                    }

                } else {
                    invokeResult(callback, "failed", "系统版本过低");
                }
                return;
            }
            // Needs arkStr, which is logged at error level. Title and targetUrl are fixed
            // constants here rather than the caller's values, and no req_type is put in the
            // bundle.
            case "ark_json": {
                String arkJson = params.getString("arkStr");
                Log.e("share", "arkJson: " + arkJson);
                if (StringUtils.isEmpty(arkJson)) {
                    result.put("result", "failed");
                    result.put("msg", "arkStr 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }

                bundle.putString("title", "分享标题");
                bundle.putString("targetUrl", "http://www.qq.com/news/1.html");
                bundle.putString("share_to_qq_ark_info", arkJson);
                break;
            }
            // Only title and targetUrl are validated. The appid, path and imageUrl are put as
            // given, even when null, and mini_program_type is added only when non-empty.
            case "mini_program": {
                String mini_program_appid = params.getString("mini_program_appid");
                String mini_program_path = params.getString("mini_program_path");
                String mini_program_type = params.getString("mini_program_type");

                if (StringUtils.isEmpty(title) || StringUtils.isEmpty(targetUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "title, targetUrl 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }

                bundle.putInt("req_type", 7);
                bundle.putString("title", title);
                bundle.putString("imageUrl", imageUrl);
                bundle.putString("mini_program_appid", mini_program_appid);
                bundle.putString("mini_program_path", mini_program_path);

                if (!StringUtils.isEmpty(summary)) {
                    bundle.putString("summary", summary);
                }
                if (!StringUtils.isEmpty(targetUrl)) {
                    bundle.putString("targetUrl", targetUrl);
                }
                if (!StringUtils.isEmpty(mini_program_type)) {
                    bundle.putString("mini_program_type", mini_program_type);
                }
                break;
            }
            // Reached for "default" and any unlisted shareType: a link share needing title and
            // targetUrl, with summary and imageUrl optional.
            default: {
                if (StringUtils.isEmpty(title) || StringUtils.isEmpty(targetUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "title, targetUrl 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }

                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("targetUrl", targetUrl);
                if (!StringUtils.isEmpty(summary)) {
                    bundle.putString("summary", summary);
                }
                if (!StringUtils.isEmpty(imageUrl)) {
                    bundle.putString("imageUrl", imageUrl);
                }
                break;
            }
        }

        // appName and cflag apply to every type that reaches this point: image, app, audio,
        // ark_json, mini_program and the default link share.
        if (!StringUtils.isEmpty(appName)) {
            bundle.putString("appName", appName);
        }

        // cflag: 1 自动打开QQ空间分享，2 隐藏QQ空间分享项
        if ("flag_qzone_auto_open".equals(cflag)) {
            bundle.putInt("cflag", 1);
        } else if ("flag_qzone_item_hide".equals(cflag)) {
            bundle.putInt("cflag", 2);
        }

        // Turns the SDK outcome into the callback map: onComplete returns the SDK object's
        // toString as "data", onError returns the UiError text, and onCancel returns
        // failed/"cancel". onWarning sends nothing, so a warning produces no reply.
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Map<String, Object> result = new HashMap<>(2);

                result.put("result", "success");
                result.put("data", o.toString());

                if (callback != null) {
                    callback.invoke(result);
                }
            }

            @Override
            public void onError(UiError uiError) {
                Map<String, Object> result = new HashMap<>(2);

                result.put("result", "failed");
                result.put("msg", uiError.toString());

                if (callback != null) {
                    callback.invoke(result);
                }
            }

            @Override
            public void onCancel() {
                Map<String, Object> result = new HashMap<>(2);

                result.put("result", "failed");
                result.put("msg", "cancel");

                if (callback != null) {
                    callback.invoke(result);
                }
            }

            @Override
            public void onWarning(int i) {

            }
        };

        //分享给本地QQ好友或群
        tencent.shareToQQ((Activity) mWXSDKInstance.getContext(), bundle, listener);
    }

    /**
     * Creates and registers a WeChat API object on each call and fails early when WeChat is not
     * installed. Text goes straight on, images go to WxShareUtil, and every other type first tries
     * to download imageUrl as a Bitmap so that shareToWechatNew can use it as the image or
     * thumbnail.
     */
    private void prepareForShareToWechatNew(JSONObject params, final JSCallback callback) {
        Map<String, Object> result = new HashMap<>(2);
        // 创建IWXAPI实例
        IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), "YOUR_WECHAT_APP_ID", false);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");


        // The installation check comes before any params are read, so every WeChat type fails with
        // "WeChat client not installed" when the app is absent.
        if (!mIWXAPI.isWXAppInstalled()) {
            result.put("result", "failed");
            result.put("msg", "没有安装微信客户端");

            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }

        String imageUrl = params.getString("imageUrl");
        // Defaults to "", which matches no case here and ends in shareToWechatNew's
        // unsupported-type failure.
        String shareType = "";

        if (!StringUtils.isEmpty(params.getString("shareType"))) {
            shareType = params.getString("shareType");
        }

        if (shareType.equals("text")) {
            shareToWechatNew(mIWXAPI, params, null, callback);

        } else if (shareType.equals("images")) {
            // WxShareUtil uses its own scene names: "timeline" (case-insensitive) maps to
            // "wechattimeline", and any other value, including "favorite" or a missing scene, maps
            // to "wechat".
            String scene;
            JSONArray imageArray = params.getJSONArray("imageArray");
            String sceneN = params.getString("scene");

            if ("timeline".equalsIgnoreCase(sceneN)) {
                scene = "wechattimeline";
            } else {
                scene = "wechat";
            }

            if (imageArray == null || imageArray.size() == 0) {
                result.put("result", "failed");
                result.put("msg", "imagesArray 参数不能为空");

                if (callback != null) {
                    callback.invoke(result);
                }
                return;
            }


            if (imageArray.size() > 0) {
                // Unlike the QQ images case, a null title is passed through unchanged rather than
                // replaced with "".
                String tempArr = params.getString("title");
                List<String> stringList = imageArray.toJavaList(String.class);
                WxShareUtil.sharePhotoToWX((Activity) mWXSDKInstance.getContext(), scene, tempArr, stringList);
            }
            invokeResult(callback, "success", null);

        } else {
            // Without an imageUrl, the share proceeds with no thumbnail. With one, the share waits
            // for Glide, and both outcomes continue with either the bitmap or null.
            if (!StringUtils.isEmpty(imageUrl)) {
                Glide.with(WXEnvironment.getApplication()).asBitmap().load(imageUrl).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        // A failed download still shares with a null thumbnail. For shareType
                        // "image", that later turns into an "image download failed" result.
                        shareToWechatNew(mIWXAPI, params, null, callback);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                        shareToWechatNew(mIWXAPI, params, bitmap, callback);
                        // Returning true tells Glide the listener consumed the resource, so the
                        // request's target is not notified.
                        return true;
                    }
                }).submit();
            } else {
                shareToWechatNew(mIWXAPI, params, null, callback);
            }
        }
    }

    /**
     * Builds a WXMediaMessage for the given shareType and sends it through api with the scene the
     * caller chose. The videoLocal and file types instead launch WeChat activities with share
     * intents and return inside the switch. thumb is the bitmap downloaded by
     * prepareForShareToWechatNew, or null.
     */
    private void shareToWechatNew(final IWXAPI api, JSONObject params, Bitmap thumb, final JSCallback callback) {
        Map<String, Object> result = new HashMap<>(2);
        String scene;

        // An empty or missing scene defaults to "session" (chat); the value is checked only after
        // the message is built.
        if (!StringUtils.isEmpty(params.getString("scene"))) {
            scene = params.getString("scene");
        } else {
            scene = "session";
        }

        String shareType = "";
        if (!StringUtils.isEmpty(params.getString("shareType"))) {
            shareType = params.getString("shareType");
        }
        String title = params.getString("title");//标题
        String description = params.getString("description");//内容
        String imageUrl = params.getString("imageUrl");
        String imageLocalUrl = params.getString("imageLocalUrl");
        String webpageUrl = params.getString("webpageUrl");

        WXMediaMessage msg = new WXMediaMessage();

        // title and description go on the message for every SDK-sent type when present.
        if (!StringUtils.isEmpty(title)) {
            msg.title = title;
        }

        if (!StringUtils.isEmpty(description)) {
            msg.description = description;
        }
        String filePath;

        switch (shareType) {
            case "text":
                String shareText = params.getString("shareText");//分享文本
                if (StringUtils.isEmpty(shareText)) {
                    result.put("result", "failed");
                    result.put("msg", "shareText 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }
                //初始化 WXTextObject 对象
                WXTextObject textObj = new WXTextObject();
                textObj.text = shareText;
                msg.mediaObject = textObj;
                break;

            // A mini program needs webpageUrl, userName and path. webpageUrl is the page shown by
            // WeChat clients that cannot open mini programs.
            case "mini_program":
                String userName = params.getString("userName");//微信小程序原始id
                String path = params.getString("path");//微信小程序路径
                String miniProgramType = params.getString("miniProgramType"); //分享的小程序版本  0-正式，1-测试，2-抢鲜体验
                String withShareTicket = params.getString("withShareTicket");  //携带ticket 回调js

                if (StringUtils.isEmpty(webpageUrl) || StringUtils.isEmpty(userName) || StringUtils.isEmpty(path)) {
                    result.put("result", "failed");
                    result.put("msg", "webpageUrl, userName, path 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }

                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();

                // 兼容低版本的网页链接
                miniProgramObj.webpageUrl = webpageUrl;

                // Only the exact strings "1" and "2" select those versions; "0", null or anything
                // else gives 0.
                if ("1".equals(miniProgramType)) {
                    miniProgramObj.miniprogramType = 1;
                } else if ("2".equals(miniProgramType)) {
                    miniProgramObj.miniprogramType = 2;
                } else {
                    miniProgramObj.miniprogramType = 0;
                }
                miniProgramObj.userName = userName;     // 小程序原始id
                // 小程序页面路径
                miniProgramObj.path = path;
                // The share ticket is on unless the caller sends exactly "false"; a missing value
                // means true.
                if ("false".equals(withShareTicket)) {
                    miniProgramObj.withShareTicket = false;
                } else {
                    miniProgramObj.withShareTicket = true;
                }

                msg.mediaObject = miniProgramObj;
                if (thumb != null) {
                    // Thumbnails are scaled to 80x80 and PNG-encoded; bmpToByteArray recycles the
                    // scaled copy after encoding.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                }
                break;
            // imageUrl takes precedence over imageLocalUrl. If imageUrl is set but its download
            // failed, the share fails with "image download failed" even when a usable
            // imageLocalUrl is also given.
            case "image":
                if (StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(imageLocalUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "imageUrl, imageLocalUrl 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }

                if (!StringUtils.isEmpty(imageUrl)) {
                    if (thumb == null) {
                        result.put("result", "failed");
                        result.put("msg", "图片下载失败");

                        if (callback != null) {
                            callback.invoke(result);
                        }
                        return;
                    }

                    // The full bitmap becomes the shared image and an 80x80 copy becomes its
                    // thumbnail.
                    WXImageObject imgObj = new WXImageObject(thumb);
                    msg.mediaObject = imgObj;
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                } else if (!StringUtils.isEmpty(imageLocalUrl)) {
                    filePath = imageLocalUrl.startsWith("file://") ? imageLocalUrl.replace("file://", "") : imageLocalUrl;
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap != null) {
                        WXImageObject imgObj = new WXImageObject(bitmap);
                        msg.mediaObject = imgObj;
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                        msg.thumbData = bmpToByteArray(thumbBmp, true);
                    } else {
                        result.put("result", "failed");
                        result.put("msg", "图片解码失败");

                        if (callback != null) {
                            callback.invoke(result);
                        }
                        return;
                    }
                }
                break;
            // Needs musicUrl or musicLowBandUrl. Fields are copied only on a null check, so empty
            // strings are still assigned, unlike the video case.
            case "music":
                String musicUrl = params.getString("musicUrl");
                String musicLowBandUrl = params.getString("musicLowBandUrl");
                String musicDataUrl = params.getString("musicDataUrl");
                String musicLowBandDataUrl = params.getString("musicLowBandDataUrl");
                if (StringUtils.isEmpty(musicUrl) && StringUtils.isEmpty(musicLowBandUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "musicUrl 和 musicLowBandUrl 参数不能同时为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }

                WXMusicObject music = new WXMusicObject();
                if (musicUrl != null) {
                    music.musicUrl = musicUrl;
                }
                if (musicLowBandUrl != null) {
                    music.musicLowBandUrl = musicLowBandUrl;
                }
                if (musicDataUrl != null) {
                    music.musicDataUrl = musicDataUrl;
                }
                if (musicLowBandDataUrl != null) {
                    music.musicLowBandDataUrl = musicLowBandDataUrl;
                }

                msg.mediaObject = music;

                if (thumb != null) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                }
                break;
            case "video":
                String videoUrl = params.getString("videoUrl");
                String videoLowBandUrl = params.getString("videoLowBandUrl");

                // Needs videoUrl or videoLowBandUrl; only non-empty values are copied onto the
                // video object.
                if (StringUtils.isEmpty(videoUrl) && StringUtils.isEmpty(videoLowBandUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "videoUrl 或 videoLowBandUrl  参数不能同时为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;

                }
                WXVideoObject video = new WXVideoObject();
                if (!StringUtils.isEmpty(videoUrl)) {
                    video.videoUrl = videoUrl;
                }
                if (!StringUtils.isEmpty(videoLowBandUrl)) {
                    video.videoLowBandUrl = videoLowBandUrl;
                }
                // 设置视频Object
                msg.mediaObject = video;
                if (thumb != null) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                }
                break;
            // A local video is sent as an intent straight to WeChat. It needs WeChat's reported
            // support level to be at least the constant below and Android 24+; if either check
            // fails, the reply is "WeChat or system version too low".
            case "videoLocal":
                String videoLocalPath = params.getString("videoLocalPath");
                if (StringUtils.isEmpty(videoLocalPath)) {
                    result.put("result", "failed");
                    result.put("msg", "videoLocalPath  参数不能同时为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }

                boolean wxApiSupport = api.getWXAppSupportAPI() >= 654314752;
                boolean sdkSupport = Build.VERSION.SDK_INT >= 24;

                if (wxApiSupport && sdkSupport) {
                    File file = new File(videoLocalPath);
                    if (!file.exists()) {
                        result.put("result", "failed");
                        result.put("msg", "分享的文件不存在");

                        if (callback != null) {
                            callback.invoke(result);
                        }
                        return;
                    }
                    Uri fileProviderUri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), "com.galdanex.fanli.fileProvider", file);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mWXSDKInstance.getContext().grantUriPermission("com.tencent.mm", fileProviderUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Exactly "timeline" targets the moments activity. Every other scene,
                    // including "favorite", goes to the chat share activity.
                    if ("timeline".equals(scene)) {
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        intent.setComponent(comp);
                    } else {
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        intent.setComponent(comp);
                    }

                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, fileProviderUri);
                    if (!(mWXSDKInstance.getContext() instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    // Same resolve-then-launch pattern as the QQ video case: the inner intent is
                    // resolved, and the reply is success on launch or "no app found".
                    Intent chooser = Intent.createChooser(intent, "分享描述");
                    if (intent.resolveActivity(mWXSDKInstance.getContext().getPackageManager()) != null) {
                        mWXSDKInstance.getContext().startActivity(chooser);
                        invokeResult(callback, "success", null);
                    } else {
                        invokeResult(callback, "failed", "未找到可分享的应用");
                    }
                } else {
                    invokeResult(callback, "failed", "微信版本或系统版本过低");
                }
                return;
            // A webpage share needs webpageUrl; the thumbnail is optional.
            case "webpage":
                // initialize a webpage object.
                if (StringUtils.isEmpty(webpageUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "webpageUrl 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }
                WXWebpageObject webObj = new WXWebpageObject(webpageUrl);
                msg.mediaObject = webObj;
                if (thumb != null) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                }
                break;
            // A file share needs filePath and fileType. fileType becomes the intent's MIME type,
            // and a non-empty title becomes the chooser title.
            case "file":
                String fileUrl = params.getString("filePath");
                String fileType = params.getString("fileType");

                if (StringUtils.isEmpty(fileUrl) || StringUtils.isEmpty(fileType)) {
                    result.put("result", "failed");
                    result.put("msg", "filePath fileType 参数不能为空");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }

                boolean wxApiSupport1 = api.getWXAppSupportAPI() >= 654314752;
                boolean sdkSupport1 = Build.VERSION.SDK_INT >= 24;

                if (wxApiSupport1 && sdkSupport1) {
                    File file = new File(fileUrl);
                    if (!file.exists()) {
                        result.put("result", "failed");
                        result.put("msg", "分享的文件不存在");

                        if (callback != null) {
                            callback.invoke(result);
                        }
                        return;
                    }
                    Uri fileProviderUri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), "com.galdanex.fanli.fileProvider", file);
                    // Here the explicit grant happens before the intent is built; the grant does
                    // not depend on the intent, so the effect matches the video path.
                    mWXSDKInstance.getContext().grantUriPermission("com.tencent.mm", fileProviderUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if ("timeline".equals(scene)) {
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        intent.setComponent(comp);
                    } else {
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        intent.setComponent(comp);
                    }

                    intent.setType(fileType);
                    intent.putExtra(Intent.EXTRA_STREAM, fileProviderUri);
                    if (!(mWXSDKInstance.getContext() instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    Intent chooser = Intent.createChooser(intent, StringUtils.isEmpty(title) ? "分享描述" : title);
                    if (intent.resolveActivity(mWXSDKInstance.getContext().getPackageManager()) != null) {
                        mWXSDKInstance.getContext().startActivity(chooser);
                        invokeResult(callback, "success", null);
                    } else {
                        invokeResult(callback, "failed", "未找到可分享的应用");
                    }
                } else {
                    invokeResult(callback, "failed", "微信版本或系统版本过低");
                }
                return;

            // Unknown types, including the "" default, fail with a message naming the type, e.g.
            // "foo" gives "不支持 foo 分享类型".
            default:
                result.put("result", "failed");
                result.put("msg", "不支持 " + shareType + " 分享类型");

                if (callback != null) {
                    callback.invoke(result);
                }
                return;
        }

        // Reached only by text, mini_program, image, music, video and webpage.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "share_" plus the scene plus the current milliseconds, e.g.
        // "share_session" followed by the timestamp.
        req.transaction = buildTransaction("share_" + scene);
        req.message = msg;
        // Only session, timeline and favorite are accepted. Any other scene fails here, after the
        // message and thumbnail have already been built.
        switch (scene) {
            case "favorite":
                // 收藏
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            case "session":
                // ' 聊天界面   WXSceneSession'
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case "timeline":
                // 朋友圈  WXSceneTimeline
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            default:
                result.put("result", "failed");
                result.put("msg", "scene 参数只能为 session， timeline，favorite ");

                if (callback != null) {
                    callback.invoke(result);
                }
                return;
        }
        // 调用api接口，发送数据到微信
        if (api != null) {

            // sendReq's boolean only says whether the request was handed to WeChat, so success
            // here does not mean the user finished sharing; a failure carries an empty msg.
            if (api.sendReq(req)) {
                result.put("result", "success");
            } else {
                result.put("result", "failed");
                result.put("msg", "");
            }

            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    /**
     * 分享
     */
    @JSMethod(uiThread = false)
    public void shareTo(JSONObject options, final JSCallback callback) {
        // A null options object returns without invoking the callback. An unknown or missing
        // action also ends with no reply.
        if (options == null) {
            return;
        }

        String action = options.getString("action");
        JSONObject params = options.getJSONObject("params");

        if ("sdk_share".equals(action)) {
            shareWithSdk(params, callback);
        } else if ("system_share".equals(action)) {
            shareWithSystem(params, callback);
        } else if ("mob_share".equals(action)) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "分享失败，mob 分享功能已停用");
                    }
                });
            }
        }
    }

    /**
     * Sends images through WxShareUtil, using "type" as the helper's scene and a null text as "".
     * This path never invokes the callback, and a null params or empty image list simply returns.
     */
    public void shareWithSystem(JSONObject params, final JSCallback callback) {

        if (params == null) {
            return;
        }

        JSONArray jsonArray = params.getJSONArray("images");
        String type = params.getString("type");
        String text = params.getString("text");

        if (jsonArray == null || jsonArray.size() == 0) {
            return;
        }
        if (jsonArray.size() > 0) {
            List<String> stringList = jsonArray.toJavaList(String.class);

            WxShareUtil.sharePhotoToWX((Activity) mWXSDKInstance.getContext(), type, text == null || text.isEmpty() ? "" : text, stringList);
        }
    }

    /**
     * type chooses the target. "qq" sends cflag 2 and "qzone" sends cflag 1 through shareToQQ;
     * "urllink" copies to the clipboard. Anything else loads the logo with Glide and then shares a
     * webpage only for "wechat" or "wechattimeline"; other types get no reply. type is required,
     * since equalsIgnoreCase on a null type throws.
     */
    public void shareWithSdk(JSONObject params, final JSCallback callback) {
        if (params == null) {
            return;
        }
        String type = params.getString("type");
        String title = params.getString("title");
        String content = params.getString("content");
        String logo = params.getString("logo");
        String jumpUrl = params.getString("jumpUrl");
        Log.e("weex", "onEventMainThread: " + type + "\ntitle:" + title);
        if (type.equalsIgnoreCase("qq")) {
            shareToQQ(title, content, jumpUrl, logo, 2, callback);
        } else if (type.equalsIgnoreCase("qzone")) {
            shareToQQ(title, content, jumpUrl, logo, 1, callback);
        } else if (type.equalsIgnoreCase("urllink")) {
            urlLinkShare(title, jumpUrl, callback);
        } else {
            Glide.with(WXEnvironment.getApplication()).asBitmap().load(logo).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {

                    // When the logo cannot be loaded, a bundled mipmap stands in so that the
                    // WeChat share still carries a thumbnail.
                    Bitmap thumbBmp = BitmapFactory.decodeResource(mWXSDKInstance.getContext().getResources(), com.galdanex.fanli.R.mipmap.recommend_image);
                    if (type.equalsIgnoreCase("wechat")) {
                        shareToWechat(title, content, jumpUrl, thumbBmp, 0, callback);
                    } else if (type.equalsIgnoreCase("wechattimeline")) {
                        shareToWechat(title, content, jumpUrl, thumbBmp, 1, callback);
                    }
                    // Returning false lets Glide continue its normal failure handling after the
                    // share has been started.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                    // A null bitmap also falls back to the bundled image before sharing.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(mWXSDKInstance.getContext().getResources(), com.galdanex.fanli.R.mipmap.recommend_image);
                    }
                    if (type.equalsIgnoreCase("wechat")) {
                        shareToWechat(title, content, jumpUrl, bitmap, 0, callback);
                    } else if (type.equalsIgnoreCase("wechattimeline")) {
                        shareToWechat(title, content, jumpUrl, bitmap, 1, callback);
                    }

                    return false;
                }
            }).submit();
        }
    }

    /**
     * Creates a new Tencent instance on each call and sends a req_type 1 link bundle. A null or
     * empty imageUrl is replaced by a fixed default image, appName is fixed, and cflag is the
     * caller's shareType (1 or 2 from shareWithSdk).
     */
    private void shareToQQ(String title, String description, String targetUrl, String imageUrl, int shareType, final JSCallback callback) {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mWXSDKInstance.getContext());

        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", description);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("imageUrl", (imageUrl == null || imageUrl.isEmpty()) ? "http://t1.qpic.cn/mblogpic/d16d658d354e85f3f4b8/460" : imageUrl);
        bundle.putString("appName", "惠购网");
        bundle.putInt("cflag", shareType);

        // The listener gives the same reply mapping as the one in shareToQQNew, including no reply
        // on onWarning.
        mTencent.shareToQQ((Activity) mWXSDKInstance.getContext(), bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Map<String, Object> result = new HashMap<>(2);

                result.put("result", "success");
                result.put("data", o.toString());

                if (callback != null) {
                    callback.invoke(result);
                }
            }

            @Override
            public void onError(UiError uiError) {
                Map<String, Object> result = new HashMap<>(2);

                result.put("result", "failed");
                result.put("msg", uiError.toString());

                if (callback != null) {
                    callback.invoke(result);
                }
            }

            @Override
            public void onCancel() {
                Map<String, Object> result = new HashMap<>(2);

                result.put("result", "failed");
                result.put("msg", "cancel");

                if (callback != null) {
                    callback.invoke(result);
                }
            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    /**
     * Shares a webpage message. Callers pass scene 0 for chat and 1 for moments, the values of
     * WXSceneSession and WXSceneTimeline. A null thumb leaves the message without thumbnail data.
     */
    private void shareToWechat(String title, String description, String targetUrl, Bitmap thumb, int scene, final JSCallback callback) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        if (thumb != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
            msg.thumbData = bmpToByteArray(thumbBmp, true);
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every request from this method uses the same fixed transaction string, unlike
        // buildTransaction's time-based ids.
        req.transaction = "1234564778";
        req.message = msg;
        req.scene = scene;


        // The message is built before the API object, so the installation check happens only after
        // the thumbnail has been encoded.
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), "YOUR_WECHAT_APP_ID", false);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        if (wxAPI.isWXAppInstalled()) {
            if (wxAPI.sendReq(req)) {
                Map<String, Object> result = new HashMap<>(1);
                result.put("result", "success");

                if (callback != null) {
                    callback.invoke(result);
                }
            } else {

                Map<String, Object> result = new HashMap<>(2);
                result.put("result", "failed");
                result.put("msg", "");

                if (callback != null) {
                    callback.invoke(result);
                }
            }
        } else {

            Map<String, Object> result = new HashMap<>(2);
            result.put("result", "failed");
            result.put("msg", "没有安装微信客户端");

            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    /**
     * Static helper that shares a bitmap as an image message using any Context. The caller's
     * bitmap is recycled once a separate thumbnail copy exists, so the caller must not use that
     * bitmap after this call.
     */
    public static void shareImageToWechat(final Context context, String title, String description, String targetUrl, Bitmap bitmap, int scene, final JSCallback callback) {
        //创建WXImageObject对象 加载图片
        WXImageObject imageObject = new WXImageObject(bitmap);
        //初始化WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
        // createScaledBitmap can return the source itself when it is already 80x80. In that case
        // the source is left alone here, and bmpToByteArray recycles it below.
        if (thumbBmp != bitmap) bitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        //构造一个Req 构造请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction id, e.g. "img" followed by the current milliseconds.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;

        //调用api接口，发送数据到微信
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");

        if (wxAPI.isWXAppInstalled()) {
            if (wxAPI.sendReq(req)) {
                Map<String, Object> result = new HashMap<>(1);
                result.put("result", "success");

                if (callback != null) {
                    callback.invoke(result);
                }
            } else {

                Map<String, Object> result = new HashMap<>(2);
                result.put("result", "failed");
                result.put("msg", "");

                if (callback != null) {
                    callback.invoke(result);
                }
            }
        } else {

            Map<String, Object> result = new HashMap<>(2);
            result.put("result", "failed");
            result.put("msg", "没有安装微信客户端");

            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    /**
     * Builds the standard reply map; "msg" is left out when msg is null, and nothing happens when
     * callback is null.
     */
    private void invokeResult(JSCallback callback, String res, String msg) {
        if (callback != null) {
            Map<String, Object> result = new HashMap<>(2);
            result.put("result", res);
            if (msg != null) {
                result.put("msg", msg);
            }
            callback.invoke(result);
        }
    }

    /**
     * Encodes a bitmap as PNG bytes; the quality value 100 is ignored by the lossless PNG encoder.
     * Recycling after compress is possible because the bytes are already in the stream. A failure
     * to close is only printed, since a ByteArrayOutputStream holds no system resource.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current milliseconds to the prefix, e.g. "share_timeline" becomes
     * "share_timeline" plus the timestamp. A null prefix gives the digits alone.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Copies title and targetUrl joined with no separator, e.g. title "ab" and url "xy" give
     * "abxy". hasPrimaryClip then checks that the clipboard holds content, and a toast shows the
     * outcome.
     */
    private void urlLinkShare(String title, String targetUrl, final JSCallback callback) {
        //复制到系统剪贴板
        ClipboardManager clipboard = (ClipboardManager) mWXSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("link", title + targetUrl);
        clipboard.setPrimaryClip(clip);

        //检查一下系统剪贴板中是不是已经存在该复制内容
        if (clipboard.hasPrimaryClip()) {

            BaseApplication.showCommonToast("复制链接成功", mWXSDKInstance.getContext());

            Map<String, Object> result = new HashMap<>(2);
            result.put("result", "success");
            // 把剪贴板内容返回给js
            result.put("data", clipboard.getPrimaryClip().toString());
            if (callback != null) {
                callback.invoke(result);
            }
        } else {
            BaseApplication.showCommonToast("复制链接失败", mWXSDKInstance.getContext());

            Map<String, Object> result = new HashMap<>(2);
            result.put("result", "failed");
            result.put("msg", "复制连接失败");
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

}
