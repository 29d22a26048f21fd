/*
 * Bridges share requests from the Hippy script layer to the QQ and WeChat client SDKs and answers
 * every outcome by resolving the promise with a JSON string holding "result" and, usually, "msg".
 * callMethodChannel parses an options string, picks the target from "method", and may first ask
 * the user for consent, remembering an "always allow" answer in KVConfig. QQ requests go to
 * shareToQQNew, which fills a Bundle for Tencent.shareToQQ or starts a system share intent. WeChat
 * requests go to prepareForShareToWechatNew, which may load a thumbnail with Glide before
 * shareToWechatNew builds a WXMediaMessage or starts a share intent. Failures are resolved, not
 * rejected, so callers read the "result" field.
 */
package com.galdanex.fanli.hippy.module.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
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
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;

@HippyNativeModule(name = "xllShareModule")
public class XLLShareModule extends HippyNativeModuleBase {
    private final static String TAG = "XLLShareModule";
    /**
     * Set once in the constructor and used to start share activities, to build FileProvider URIs
     * and as the Glide context; consent dialogs use the current foreground activity instead.
     */
    private Activity mActivity;

    /**
     * The cast requires the engine's global context to be an Activity; any other Context makes
     * construction fail with a ClassCastException.
     */
    public XLLShareModule(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    /**
     * Entry point for sharing; o is a JSON string such as
     * {"method":"shareToWechat","params":{...}}. The promise is resolved with a JSON string either
     * here or later by a dialog, Glide or SDK callback, so the call returns before the share
     * finishes.
     */
    @HippyMethod(name = "callMethodChannel")
    public void callMethodChannel(String o, Promise promise) {
        // An empty or null options string is answered at once with a failure instead of being
        // parsed.
        if (StringUtils.isEmpty(o)) {
            JSONObject result = new JSONObject();
            result.put("result", "failed");
            result.put("msg", "options should not be none");
            // Resolution, here and everywhere in this class, happens only when the promise is a
            // PromiseImpl, whose context is set first; any other Promise implementation is never
            // resolved.
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                promise.resolve(result.toJSONString());
            }
            return;
        }
        // fastjson throws on malformed text, so an invalid options string ends the call with an
        // exception and leaves the promise unresolved.
        JSONObject options = JSONObject.parseObject(o);

        String method = options.getString("method");
        // QQ path: the user is asked for consent unless an earlier "always allow" answer is
        // stored.
        if ("shareToQQ".equals(method)) {
            // The dialog is built on whichever activity is in the foreground now, which may differ
            // from mActivity.
            Activity ac = WindowLifecycle.getInstance(mActivity).getCurrentActivity();
            // The stored-consent key is the MD5 of the prompt text itself, so QQ and WeChat each
            // get their own key and changing the prompt wording resets the remembered answer.
            String key = MD5.getMD5("即将离开惠购网，打开“QQ”");
            String ifRemember = KVConfig.decodeString(key);
            // Any non-empty stored value counts as consent; only the positive button ever writes
            // one.
            if (!StringUtils.isEmpty(ifRemember)) {
                shareToQQNew(options.getJSONObject("params"), promise);
            } else {
                // Three choices: positive "始终允许" stores consent and shares, negative "允许一次" shares
                // without storing, neutral "取消" resolves failed with msg "cancel". Dismissing the
                // dialog by other means resolves nothing.
                AlertDialog dialog = new AlertDialog.Builder(ac).setMessage("即将离开惠购网，打开“QQ”").setPositiveButton("始终允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is written before sharing, so it persists even if the share
                        // itself later fails.
                        KVConfig.encode(key, "true");
                        dialog.dismiss();

                        shareToQQNew(options.getJSONObject("params"), promise);
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resolveResult(promise, "failed", "cancel");
                    }
                }).setNegativeButton("允许一次", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Same share call as the positive button, but nothing is saved, so the
                        // dialog appears again next time.
                        shareToQQNew(options.getJSONObject("params"), promise);
                    }
                }).show();
            }
        } else if ("shareToWechat".equals(method)) {
            // WeChat path mirrors the QQ flow with its own prompt and key, and shares through
            // prepareForShareToWechatNew.
            Activity ac = WindowLifecycle.getInstance(mActivity).getCurrentActivity();
            String key = MD5.getMD5("即将离开惠购网，打开“微信”");
            String ifRemember = KVConfig.decodeString(key);
            if (!StringUtils.isEmpty(ifRemember)) {
                prepareForShareToWechatNew(options.getJSONObject("params"), promise);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(ac).setMessage("即将离开惠购网，打开“微信”").setPositiveButton("始终允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KVConfig.encode(key, "true");
                        dialog.dismiss();

                        prepareForShareToWechatNew(options.getJSONObject("params"), promise);
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resolveResult(promise, "failed", "cancel");
                    }
                }).setNegativeButton("允许一次", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        prepareForShareToWechatNew(options.getJSONObject("params"), promise);
                    }
                }).show();
            }
        } else if ("shareToSinaWeibo".equals(method)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", "failed");
            jsonObject.put("msg", "method not applicable");
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                promise.resolve(jsonObject.toJSONString());
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", "failed");
            jsonObject.put("msg", "method not applicable");
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                promise.resolve(jsonObject.toJSONString());
            }
        }
    }

    /**
     * Checks the fields that each shareType needs, fills a Bundle and hands it to
     * Tencent.shareToQQ. The "text", "images" and "videoLocal" types return early without the SDK,
     * and each return path resolves the promise itself.
     */
    private void shareToQQNew(JSONObject jsonObject, Promise promise) {
        JSONObject result = new JSONObject();
        // A missing "params" object reaches here as null and is reported as a failure.
        if (jsonObject == null) {
            JSONObject retJson = new JSONObject();
            retJson.put("result", "failed");
            retJson.put("msg", "参数不能为空");

            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                promise.resolve(retJson.toJSONString());
            }
            return;
        }
        // The Tencent instance comes from the application object, so it is shared with other code
        // that uses it.
        Tencent mTencent = BaseApplication.getTencent();
        String shareType = jsonObject.getString("shareType");
        // An absent or empty shareType is treated as "default", which the switch handles as a link
        // share.
        if (StringUtils.isEmpty(shareType)) {
            shareType = "default";
        }
        String imageUrl = jsonObject.getString("imageUrl");
        String imageLocalUrl = jsonObject.getString("imageLocalUrl");
        String title = jsonObject.getString("title");
        String summary = jsonObject.getString("summary");
        String targetUrl = jsonObject.getString("targetUrl");
        String appName = jsonObject.getString("appName");
        String audioUrl = jsonObject.getString("audio_url");
        String cflag = jsonObject.getString("cflag");

        Bundle params = new Bundle();

        // Cases that break fall through to the shared appName and cflag handling and the SDK call
        // below; cases that return have already resolved the promise.
        switch (shareType) {
            case "app":
                if (StringUtils.isEmpty(title)) {
                    result.put("result", "failed");
                    result.put("msg", "title 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }

                // "app" needs only a title; summary and imageUrl are added only when non-empty, so
                // empty strings never reach the SDK.
                params.putInt("req_type", 1);
                params.putString("title", title);

                if (!StringUtils.isEmpty(summary)) {
                    params.putString("summary", summary);
                }

                if (!StringUtils.isEmpty(imageUrl)) {
                    params.putString("imageUrl", imageUrl);
                }

                break;
            case "audio":
                // "audio" needs title, targetUrl and audio_url together; the failure names all
                // three whichever is missing.
                if (StringUtils.isEmpty(targetUrl) || StringUtils.isEmpty(audioUrl) || StringUtils.isEmpty(title)) {
                    result.put("result", "failed");
                    result.put("msg", "title, targetUrl audioUrl 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }

                params.putInt("req_type", 1);
                params.putString("targetUrl", targetUrl);
                params.putString("audio_url", audioUrl);
                params.putString("title", title);

                if (!StringUtils.isEmpty(summary)) {
                    params.putString("summary", summary);
                }

                if (!StringUtils.isEmpty(imageUrl)) {
                    params.putString("imageUrl", imageUrl);
                }

                break;
            case "text":
                if (StringUtils.isEmpty(title)) {
                    result.put("result", "failed");
                    result.put("msg", "title 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }
                // "text" skips the SDK and sends plain text through an ACTION_SEND intent aimed at
                // a fixed QQ activity.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, title);
                intent.setType("text/plain");
                try{
                    intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                    Intent it = Intent.createChooser(intent, "选择分享途径");
                    if (it != null)
                        mActivity.startActivity(it);
                }catch(Exception e){
                    mActivity.startActivity(intent);
                }
                // "success" here means only that an activity was started; the user may still
                // cancel inside QQ.
                resolveResult(promise, "success", null);
                return;
            // "ark_json" sends arkStr under "share_to_qq_ark_info" with a fixed title and target
            // URL; no req_type is put for this case.
            case "ark_json":
                String arkStr = jsonObject.getString("arkStr");
                // The raw arkStr is logged at error level before it is validated, so an empty
                // value is logged too.
                Log.e("share", "arkJson: " + arkStr);
                if (StringUtils.isEmpty(arkStr)) {
                    result.put("result", "failed");
                    result.put("msg", "arkStr 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }
                params.putString("title", "分享标题");
                params.putString("targetUrl", "http://www.qq.com/news/1.html");
                params.putString("share_to_qq_ark_info", arkStr);
                break;
            // "images" does not use the Tencent SDK; the list is handed to
            // WxShareUtil.sharePhotoToWX with a scene label and success is resolved without
            // waiting for it.
            case "images":
                JSONArray imageArray = jsonObject.getJSONArray("imageArray");
                String imgScene = jsonObject.getString("scene");
                // Only "qzone", in any letter case, keeps that label; every other value, null
                // included, becomes "qq".
                imgScene = "qzone".equalsIgnoreCase(imgScene) ? "qzone" : "qq";
                String imgSharetitle = jsonObject.getString("title");
                if (imageArray == null || imageArray.size() == 0) {
                    result.put("result", "failed");
                    result.put("msg", "imagesArray 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }

                // Always true after the empty check above; a null title is passed on as "".
                if(imageArray.size() > 0){
                    WxShareUtil.sharePhotoToWX(mActivity, imgScene, StringUtils.isEmpty(imgSharetitle) ? "" : imgSharetitle, imageArray.toJavaList(String.class));
                }
                resolveResult(promise, "success", null);
                return;
            // "image" shares a local file; imageUrl is not used in this case.
            case "image":
                if (StringUtils.isEmpty(imageLocalUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "imageLocalUrl 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }

                String filePath = imageLocalUrl;
                if(filePath.startsWith("file://")){
                    filePath = imageLocalUrl.replace("file://", "");
                }

                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", filePath);
                break;
            // "videoLocal" bypasses the SDK and sends the file to QQ through an ACTION_SEND
            // intent.
            case "videoLocal":
                String videoLocalPath = jsonObject.getString("videoLocalPath");
                if (StringUtils.isEmpty(videoLocalPath)) {
                    result.put("result", "failed");
                    result.put("msg", "videoLocalPath  参数不能同时为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    File file = new File(videoLocalPath);
                    if (file.exists()) {
                        // getUriForFile throws IllegalArgumentException when the file lies outside
                        // the paths configured for this authority.
                        Uri uriForFile = FileProvider.getUriForFile(mActivity, "com.galdanex.fanli.fileProvider", file);
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);
                        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Read access is granted to the QQ package directly as well as through the
                        // intent flag.
                        mActivity.grantUriPermission("com.tencent.mobileqq", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share_intent.setPackage("com.tencent.mobileqq");
                        share_intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        share_intent.setType("video/*");
                        share_intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                        Intent chooser = Intent.createChooser(share_intent, "分享描述");
                        // The check runs on the targeted intent, not on the chooser, so a missing
                        // QQ activity is reported as "未找到可分享的应用" instead of showing an empty
                        // chooser.
                        if (share_intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            mActivity.startActivity(chooser);
                            resolveResult(promise, "success", null);
                        } else {
                            resolveResult(promise, "failed", "未找到可分享的应用");
                        }
                    } else {
                        result.put("result", "failed");
                        result.put("msg", "分享的文件不存在");

                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(result.toJSONString());
                        }
                        return;
                    }
                } else {
                    resolveResult(promise, "failed", "系统版本过低");
                }
                return;
            // "mini_program" requires title and targetUrl; appid and path are put even when
            // absent, while type and summary are added only when non-empty.
            case "mini_program":
                String mini_program_appid = jsonObject.getString("mini_program_appid");
                String mini_program_path = jsonObject.getString("mini_program_path");
                String mini_program_type = jsonObject.getString("mini_program_type");

                if (StringUtils.isEmpty(title) || StringUtils.isEmpty(targetUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "title, targetUrl 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }

                params.putInt("req_type", 7);
                params.putString("title", title);
                // Unlike other cases, imageUrl is put unconditionally, so a null value is stored
                // as a null entry.
                params.putString("imageUrl", imageUrl);

                params.putString("mini_program_appid", mini_program_appid);    // 需要跳转到的小程序的原始id（appid）
                params.putString("mini_program_path", mini_program_path);//需要跳转的小程序内页面的路径及参数

                if (!StringUtils.isEmpty(summary)) {
                    params.putString("summary", summary);
                }

                // Always true here because an empty targetUrl already returned above.
                if (!StringUtils.isEmpty(targetUrl)) {
                    params.putString("targetUrl", targetUrl);
                }

                if (!StringUtils.isEmpty(mini_program_type)) {
                    params.putString("mini_program_type", mini_program_type);//需要跳转的小程序的版本
                }
                break;
            // Any unrecognised shareType, and the "default" substituted above, is sent as a link
            // share that needs title and targetUrl.
            default:
                if (StringUtils.isEmpty(title) || StringUtils.isEmpty(targetUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "title, targetUrl 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("targetUrl", targetUrl);

                if (!StringUtils.isEmpty(summary)) {
                    params.putString("summary", summary);
                }

                if (!StringUtils.isEmpty(imageUrl)) {
                    params.putString("imageUrl", imageUrl);
                }
        }

        // appName applies to every case that reached the SDK call.
        if (!StringUtils.isEmpty(appName)) {
            params.putString("appName", appName);
        }

        // Only two cflag strings are mapped: "flag_qzone_auto_open" gives 1 and
        // "flag_qzone_item_hide" gives 2; anything else leaves cflag unset.
        if ("flag_qzone_auto_open".equals(cflag)) {
            params.putInt("cflag", 1);
        } else if ("flag_qzone_item_hide".equals(cflag)) {
            params.putInt("cflag", 2);
        }

        // The listener resolves the promise once, whichever of complete, error or cancel QQ
        // reports.
        mTencent.shareToQQ(mActivity, params, new IUiListener() {
            @Override
            public void onComplete(Object data) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", "success");
                jsonObject.put("data", data.toString());

                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(jsonObject.toJSONString());
                }
            }

            @Override
            public void onError(UiError uiError) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", "failed");
                jsonObject.put("msg", uiError.toString());

                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(jsonObject.toJSONString());
                }
            }

            @Override
            public void onCancel() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", "failed");
                jsonObject.put("msg", "cancel");

                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(jsonObject.toJSONString());
                }
            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    /**
     * Creates and registers the WeChat API, checks that the client is installed, then routes by
     * shareType. "text" and "images" need no thumbnail; other types download imageUrl with Glide
     * when it is set and pass the Bitmap, or null on failure, to shareToWechatNew.
     */
    private void prepareForShareToWechatNew(JSONObject options, Promise promise) {
        JSONObject result = new JSONObject();
        // A fresh IWXAPI is created and registered on each call and passed down instead of being
        // kept in a field.
        IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", false);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");

        // Checked before any parameter, so a missing client is reported even for invalid options.
        if (!mIWXAPI.isWXAppInstalled()) {
            result.put("result", "failed");
            result.put("msg", "没有安装微信客户端");

            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                promise.resolve(result.toJSONString());
            }
            return;
        }

        String iconurl = options.getString("imageUrl");
        // Normalising null to "" lets the equals calls below and the switch in shareToWechatNew
        // run without a null check.
        String shareType = StringUtils.isEmpty(options.getString("shareType")) ? "" : options.getString("shareType");
        if (shareType.equals("text")) {
            shareToWechatNew(mIWXAPI, options, null, promise);
        } else if(shareType.equals("images")) {
            JSONArray imageArray = options.getJSONArray("imageArray");
            String scene = options.getString("scene");
            // Only "timeline", in any letter case, becomes "wechattimeline"; any other value, null
            // included, becomes "wechat".
            scene = "timeline".equalsIgnoreCase(scene) ? "wechattimeline" : "wechat";
            if (imageArray == null || imageArray.size() == 0) {
                result.put("result", "failed");
                result.put("msg", "imagesArray 参数不能为空");

                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(result.toJSONString());
                }
                return;
            }
            
            if(imageArray.size() > 0){
                WxShareUtil.sharePhotoToWX(mActivity, scene, options.getString("title"), imageArray.toJavaList(String.class));
            }
            resolveResult(promise, "success", null);
        } else if (StringUtils.isEmpty(iconurl)) {
            shareToWechatNew(mIWXAPI, options, null, promise);
        } else {
            // The Glide request runs asynchronously; the promise is resolved later from one of the
            // listener callbacks.
            Glide.with(mActivity)
                    .asBitmap()
                    .load(iconurl)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // A failed download still shares, with a null bitmap: media types
                            // simply get no thumbnail, while "image" with an imageUrl resolves
                            // "图片下载失败".
                            shareToWechatNew(mIWXAPI, options, null, promise);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            shareToWechatNew(mIWXAPI, options, resource, promise);
                            // Returning true marks the resource as handled by the listener, so the
                            // submitted target is not notified of it.
                            return true;
                        }
                    }).submit();
        }
    }

    /**
     * Builds a WXMediaMessage for shareType, picks the WeChat scene and sends it with sendReq.
     * bitmap is the downloaded imageUrl or null; "videoLocal" and "file" instead start an
     * ACTION_SEND intent and return before the scene check.
     */
    private void shareToWechatNew(IWXAPI mIWXAPI, JSONObject options, Bitmap bitmap, Promise promise) {
        JSONObject result = new JSONObject();

        // An absent or empty scene defaults to "session", so the usual target is a single chat.
        String scene = StringUtils.isEmpty(options.getString("scene")) ? "session" : options.getString("scene");
        String shareType = StringUtils.isEmpty(options.getString("shareType")) ? "" : options.getString("shareType");
        String title = options.getString("title");
        String description = options.getString("description");
        String thumbImage = options.getString("imageUrl");
        String imageLocalUrl = options.getString("imageLocalUrl");
        String webpageUrl = options.getString("webpageUrl");

        WXMediaMessage msg = new WXMediaMessage();

        // title and description are set only when non-empty, leaving the message defaults
        // otherwise.
        if (!StringUtils.isEmpty(title)) {
            msg.title = title;
        }

        if (!StringUtils.isEmpty(description)) {
            msg.description = description;
        }

        // Each case either sets msg.mediaObject and breaks to the send step below or resolves the
        // promise and returns.
        switch (shareType) {
            case "text":
                String shareText = options.getString("shareText");
                if (StringUtils.isEmpty(shareText)) {
                    result.put("result", "failed");
                    result.put("msg", "shareText 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }
                WXTextObject textObject = new WXTextObject(shareText);
                msg.mediaObject = textObject;
                break;
            case "image":
                // At least one of imageUrl and imageLocalUrl is required; when both are set,
                // imageUrl wins and imageLocalUrl is ignored.
                if (StringUtils.isEmpty(thumbImage) && StringUtils.isEmpty(imageLocalUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "imageUrl, imageLocalUrl 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }
                if (!StringUtils.isEmpty(thumbImage)) {
                    if (bitmap == null) {
                        result.put("result", "failed");
                        result.put("msg", "图片下载失败");

                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(result.toJSONString());
                        }
                        return;
                    }
                    WXImageObject imageObject = new WXImageObject(bitmap);
                    msg.mediaObject = imageObject;
                    // The full image is sent as the media and an 80x80 PNG copy as thumbData;
                    // bmpToByteArray recycles that scaled copy.
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                    msg.thumbData = bmpToByteArray(newBitmap, true);
                } else if (!StringUtils.isEmpty(imageLocalUrl)) {

                    String filePath = imageLocalUrl;
                    if(filePath.startsWith("file://")){
                        filePath = imageLocalUrl.replace("file://", "");
                    }

                    // decodeFile returns null for a missing or undecodable file, which is reported
                    // as "图片解码失败".
                    Bitmap bmp = BitmapFactory.decodeFile(filePath);
                    if (bmp != null) {
                        WXImageObject imageObject = new WXImageObject(bmp);
                        msg.mediaObject = imageObject;
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                        msg.thumbData = bmpToByteArray(newBitmap, true);
                    } else {
                        resolveResult(promise, "failed", "图片解码失败");
                        return;
                    }
                }
                break;
            case "music":
                String musicUrl = options.getString("musicUrl");
                String musicLowBandUrl = options.getString("musicLowBandUrl");
                String musicDataUrl = options.getString("musicDataUrl");
                String musicLowBandDataUrl = options.getString("musicLowBandDataUrl");

                // At least one of musicUrl and musicLowBandUrl is required; the two data URLs are
                // optional.
                if (StringUtils.isEmpty(musicUrl) && StringUtils.isEmpty(musicLowBandUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "musicUrl 和 musicLowBandUrl 参数不能同时为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }
                WXMusicObject musicObject = new WXMusicObject();

                // These checks skip only null, so an empty string that got past the check above is
                // still assigned.
                if (musicUrl != null) {
                    musicObject.musicUrl = musicUrl;
                }
                if (musicLowBandUrl != null) {
                    musicObject.musicLowBandUrl = musicLowBandUrl;
                }
                if (musicDataUrl != null) {
                    musicObject.musicDataUrl = musicDataUrl;
                }
                if (musicLowBandDataUrl != null) {
                    musicObject.musicLowBandDataUrl = musicLowBandDataUrl;
                }

                msg.mediaObject = musicObject;
                if (bitmap != null) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                    msg.thumbData = bmpToByteArray(newBitmap, true);
                }
                break;
            case "video":
                String videoUrl = options.getString("videoUrl");
                String videoLowBandUrl = options.getString("videoLowBandUrl");
                // At least one of videoUrl and videoLowBandUrl is required; each is set only when
                // non-empty.
                if (StringUtils.isEmpty(videoUrl) && StringUtils.isEmpty(videoLowBandUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "videoUrl 或 videoLowBandUrl  参数不能同时为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }

                WXVideoObject videoObject = new WXVideoObject();
                if (!StringUtils.isEmpty(videoUrl)) {
                    videoObject.videoUrl = videoUrl;
                }
                if (!StringUtils.isEmpty(videoLowBandUrl)) {
                    videoObject.videoLowBandUrl = videoLowBandUrl;
                }
                msg.mediaObject = videoObject;
                if (bitmap != null) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                    msg.thumbData = bmpToByteArray(newBitmap, true);
                }
                break;
            case "videoLocal":
                // "videoLocal" does not use sendReq; the file goes straight to a WeChat activity
                // through a content URI.
                String videoLocalPath = options.getString("videoLocalPath");
                if (StringUtils.isEmpty(videoLocalPath)) {
                    result.put("result", "failed");
                    result.put("msg", "videoLocalPath  参数不能同时为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }

                // minimum WeChat client API level for sharing through a content URI
                int wxSdkVersion = mIWXAPI.getWXAppSupportAPI();
                // Both this client API level and Android API 24 are needed; if either is short,
                // the reply is "微信版本或系统版本过低".
                boolean shareShortVideoEnable = wxSdkVersion >= 654314752;

                if (shareShortVideoEnable && Build.VERSION.SDK_INT >= 24) {
                    File file = new File(videoLocalPath);
                    if (file.exists()) {
                        Uri uriForFile = FileProvider.getUriForFile(mActivity, "com.galdanex.fanli.fileProvider", file);
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);
                        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mActivity.grantUriPermission("com.tencent.mm", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Only the exact value "timeline" targets the moments screen; "session",
                        // "favorite" or any other value goes to the chat share screen.
                        if ("timeline".equals(scene)) {
                            share_intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                        } else {
                            share_intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        }
                        share_intent.setType("video/*");
                        share_intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                        Intent chooser = Intent.createChooser(share_intent, "分享描述");
                        // As on the QQ path, the targeted intent is resolved first so that a
                        // missing WeChat screen is reported instead of an empty chooser.
                        if (share_intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            mActivity.startActivity(chooser);
                            resolveResult(promise, "success", null);
                        } else {
                            resolveResult(promise, "failed", "未找到可分享的应用");
                        }
                    } else {
                        result.put("result", "failed");
                        result.put("msg", "分享的文件不存在");

                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(result.toJSONString());
                        }
                        return;
                    }
                } else {
                    resolveResult(promise, "failed", "微信版本或系统版本过低");
                }
                // Returning here skips the scene check below, so an unknown scene is not rejected
                // for this type.
                return;
            // "file" needs both filePath and fileType and follows the same version checks and
            // intent flow as "videoLocal".
            case "file":
                String filePath = options.getString("filePath");
                String fileType = options.getString("fileType");
                if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(fileType)) {
                    result.put("result", "failed");
                    result.put("msg", "filePath fileType 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }

                int wxSdkVersion2 = mIWXAPI.getWXAppSupportAPI();
                boolean shareShortFileEnable = wxSdkVersion2 >= 654314752;

                if (shareShortFileEnable && Build.VERSION.SDK_INT >= 24) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        Uri uriForFile = FileProvider.getUriForFile(mActivity, "com.galdanex.fanli.fileProvider", file);
                        // For files, permission is granted before the intent is built; the order
                        // has no effect since both steps finish before the activity starts.
                        mActivity.grantUriPermission("com.tencent.mm", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);
                        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if ("timeline".equals(scene)) {
                            share_intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                        } else {
                            share_intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        }
                        // fileType is used as the MIME type as given, e.g. "application/pdf".
                        share_intent.setType(fileType);
                        share_intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                        // The chooser title falls back to "分享描述" when no title was supplied.
                        Intent chooser = Intent.createChooser(share_intent, StringUtils.isEmpty(title) ? "分享描述" : title);
                        if (share_intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            mActivity.startActivity(chooser);
                            resolveResult(promise, "success", null);
                        } else {
                            resolveResult(promise, "failed", "未找到可分享的应用");
                        }
                    } else {
                        result.put("result", "failed");
                        result.put("msg", "分享的文件不存在");

                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(result.toJSONString());
                        }
                        return;
                    }
                } else {
                    resolveResult(promise, "failed", "微信版本或系统版本过低");
                }
                return;
            // Mini program shares need webpageUrl, userName and path; the thumbnail is optional.
            case "mini_program":
                String userName = options.getString("userName");
                String path = options.getString("path");
                String miniProgramType = options.getString("miniProgramType");
                String withShareTicket = options.getString("withShareTicket");

                if (StringUtils.isEmpty(webpageUrl) || StringUtils.isEmpty(userName) || StringUtils.isEmpty(path)) {
                    result.put("result", "failed");
                    result.put("msg", "webpageUrl, userName, path 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }

                WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
                miniProgramObject.webpageUrl = webpageUrl;
                // 0 release, 1 test, 2 preview
                if ("1".equals(miniProgramType)) {
                    miniProgramObject.miniprogramType = 1;
                } else if ("2".equals(miniProgramType)) {
                    miniProgramObject.miniprogramType = 2;
                } else {
                    // Any value other than "1" or "2", null included, gives type 0.
                    miniProgramObject.miniprogramType = 0;
                }

                miniProgramObject.userName = userName;
                miniProgramObject.path = path;
                // withShareTicket is true unless the option is exactly the string "false"; absent
                // or any other value gives true.
                if ("false".equals(withShareTicket)) {
                    miniProgramObject.withShareTicket = false;
                } else {
                    miniProgramObject.withShareTicket = true;
                }

                msg.mediaObject = miniProgramObject;

                if (bitmap != null) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                    msg.thumbData = bmpToByteArray(newBitmap, true);
                }
                break;
            // A plain link share; only webpageUrl is required, and the thumbnail is added when the
            // download succeeded.
            case "webpage":
                if (StringUtils.isEmpty(webpageUrl)) {
                    result.put("result", "failed");
                    result.put("msg", "webpageUrl 参数不能为空");

                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(result.toJSONString());
                    }
                    return;
                }

                WXWebpageObject webpageObject = new WXWebpageObject(webpageUrl);

                msg.mediaObject = webpageObject;
                if (bitmap != null) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                    msg.thumbData = bmpToByteArray(newBitmap, true);
                }
                break;
            // An unknown type is named in the reply, e.g. shareType "gif" gives "不支持 gif 分享类型"; ""
            // produces the same message with an empty name.
            default:
                result.put("result", "failed");
                result.put("msg", "不支持 " + shareType + " 分享类型");

                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(result.toJSONString());
                }
                return;
        }

        // Only reached by types that built a WXMediaMessage; the intent-based types returned
        // above.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // With scene "session" the transaction is "share_session" followed by the current time in
        // milliseconds.
        req.transaction = buildTransaction("share_" + scene);
        req.message = msg;
        // The scene is checked only after the message is built, so an invalid scene still costs
        // any thumbnail encoding done above.
        switch (scene) {
            case "session":
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case "timeline":
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case "favorite":
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            // Any value outside session, timeline and favorite is rejected here without sending.
            default:
                result.put("result", "failed");
                result.put("msg", "scene 参数只能为 session， timeline，favorite ");

                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(result.toJSONString());
                }
                return;
        }

        if (mIWXAPI != null) {
            // sendReq reports only whether the request was handed to WeChat; the user's later
            // choice inside WeChat is not reflected in this promise.
            boolean b = mIWXAPI.sendReq(req);
            if (b) {
                result.put("result", "success");
            } else {
                result.put("result", "failed");
                // A refused request gets an empty msg, unlike the other failure paths.
                result.put("msg", "");
            }

            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                promise.resolve(result.toJSONString());
            }
        }
    }

    /**
     * Kept under the name "shareTo" only to reply; it ignores its arguments and always resolves a
     * failure.
     */
    @HippyMethod(name = "shareTo")
    public void shareTo(JSONObject o, Promise promise) {
        JSONObject res = new JSONObject();
        res.put("result", "failed");
        res.put("msg", "过时的方法，不再支持 ");
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(mContext);
            promise.resolve(res.toJSONString());
        }
    }

    /**
     * Shared reply helper: the "msg" key is left out when msg is null, so success replies carry
     * only "result".
     */
    private void resolveResult(Promise promise, String res, String msg) {
        JSONObject json = new JSONObject();
        json.put("result", res);
        if (msg != null) {
            json.put("msg", msg);
        }
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(mContext);
            promise.resolve(json.toJSONString());
        }
    }

    /**
     * Encodes the bitmap as PNG bytes, used here for the 80x80 message thumbnails. With
     * needRecycle true the bitmap is recycled after encoding and must not be drawn or used again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens after compress, so the bytes in output are already complete.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, and the bytes were copied out before it.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Makes a transaction id by appending the current time in milliseconds to type; a null type
     * yields the time alone, so two calls within the same millisecond give the same id.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
