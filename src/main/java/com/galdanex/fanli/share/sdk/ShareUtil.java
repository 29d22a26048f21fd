/*
 * Shows the share sheet for a title, text, link and optional logo URL, then sends the tapped item
 * to its channel: WeChat chat or timeline, QQ or QZone, a clipboard copy, the SMS composer, or
 * RouteBaichuan. For WeChat, Glide loads the logo in the background, the launcher icon stands in
 * when there is none, and the bitmap becomes an 80×80 PNG thumbnail on a web-page message. For QQ,
 * the logo URL goes to the SDK as is, with a default image URL when it is empty. Results are shown
 * as toasts through BaseApplication or Toast. The activity passed to the constructor is used for
 * the dialog, resources, clipboard, intents and both SDKs.
 */
package com.galdanex.fanli.share.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galdanex.fanli.R;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.route.RouteBaichuan;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import org.apache.weex.WXEnvironment;

/**
 * 分享控制
 */

public class ShareUtil {
    /**
     * The same id is passed both when the WeChat API object is created and when it is registered.
     */
    private static final String WECHAT_APPKEY = "WECHAT_APP_ID";
    private Activity mCtx;
    public static final String TAG = "ShareUtil";

    public ShareUtil(Activity mCtx) {
        this.mCtx = mCtx;
    }

    /**
     * An empty logo ends in the launcher icon for WeChat, because Glide fails to load it, and in
     * the default image URL for QQ.
     */
    public void showShare(final String title, final String content, final String jumpurl) {
        showShare(title, content, jumpurl, "");
    }

    /**
     * A new dialog is built on every call. All item handling closes over these four final
     * arguments.
     */
    public void showShare(final String title, final String content, final String jumpurl, final String logo) {
        final ShareBottomDialog dialog = new ShareBottomDialog(mCtx);
        dialog.canceledOnTouchOutside(true);
        dialog.cancelable(true);
        dialog.setOnItemSelectedListener(new ShareBottomDialog.OnItemSelectedListener() {
            @Override
            public boolean onItemSelected(int id) {
                // The return value decides whether the sheet closes. WeChat, QQ, copy and cancel
                // break to the final return true, Baichuan and SMS return true directly, and any
                // other id returns false so the sheet stays open.
                switch (id) {
                    case R.id.share_dialog_wechat:
                        shareToWechat(title, content, jumpurl, logo, "wechat");
                        break;
                    case R.id.share_dialog_wechatpy:
                        shareToWechat(title, content, jumpurl, logo, "wechattimeline");
                        break;
                    case R.id.share_dialog_qq:
                        shareToQQ(title, content, jumpurl, logo, 2);
                        break;
                    case R.id.share_dialog_qzone:
                        shareToQQ(title, content, jumpurl, logo, 1);
                        break;
                    case R.id.share_dialog_copy:
                        // Handler() binds to the looper of the current thread, here the UI thread
                        // running the click. The clipboard work therefore runs after this click,
                        // and after the dismiss, finishes.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                    ClipboardManager cm = (ClipboardManager)mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Title and link are joined with no separator, so a title "A"
                                    // and a link "B" give "AB". SMS uses the same text.
                                    ClipData mClipData = ClipData.newPlainText("link", title+jumpurl);
                                    cm.setPrimaryClip(mClipData);
                                    // Success is judged only by whether any primary clip exists
                                    // after the set.
                                    if (cm.hasPrimaryClip()) {
                                        Toast.makeText(mCtx, "复制链接成功", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(mCtx, "复制链接失败", Toast.LENGTH_LONG).show();
                                    }
                                }

                        });
                        break;
                    case R.id.share_dialog_short_taobao:
                        // The link goes in as the "_tpl" value of type "url". These bundle keys
                        // are read by RouteBaichuan.showPage.
                        Bundle routeOpts1 = new Bundle();
                        routeOpts1.putString("_tpl", jumpurl);
                        routeOpts1.putString("_tpl_type", "url");
                        routeOpts1.putString("aliOpenType", "taobaoApp");
                        routeOpts1.putString("isv_code", "0");
                        RouteBaichuan.showPage(mCtx, "url", routeOpts1);
                        return true;
                    case R.id.share_dialog_short_message:
                        try {
                            // "smsto:" with no recipient opens a composer with only the body
                            // filled in. If no app can handle the intent, the exception is printed
                            // and the sheet still closes because of the return true.
                            Uri smsuri = Uri.parse("smsto:");
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsuri);
                            sendIntent.putExtra("sms_body", title+jumpurl);
                            mCtx.startActivityForResult(sendIntent, 1002);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.share_dialog_cancel:
                        break;
                    default:
                        Log.e("share to taobao", "onItemSelected: is share to taobao running default");
                        return false;
                }
                return true;
            }
        });
        dialog.show();
    }
    /**
     * Loads the logo as a bitmap in the background and passes it, or the launcher icon, to the
     * bitmap overload with the scene matching type. A type other than "wechat" or "wechattimeline"
     * sends nothing. Both callbacks return false, so Glide's default handling still runs.
     */
    private void shareToWechat(final String title, final String content, final String jumpurl, String logo, final String type) {
        Glide.with(WXEnvironment.getApplication())
                .asBitmap()
                .load(logo)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // When the load fails, the app launcher icon is used so the share still
                        // goes ahead.
                        Bitmap bitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher);
                        if (type.equalsIgnoreCase("wechat"))
                            shareToWechat(title, content, jumpurl, bitmap,  SendMessageToWX.Req.WXSceneSession);
                        else if (type.equalsIgnoreCase("wechattimeline"))
                            shareToWechat(title, content, jumpurl, bitmap, SendMessageToWX.Req.WXSceneTimeline);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource == null)
                            resource = BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher);
                        if (type.equalsIgnoreCase("wechat"))
                            shareToWechat(title, content, jumpurl, resource,  SendMessageToWX.Req.WXSceneSession);
                        else if (type.equalsIgnoreCase("wechattimeline"))
                            shareToWechat(title, content, jumpurl, resource, SendMessageToWX.Req.WXSceneTimeline);
                        return false;
                    }
                }).submit();
    }

    // 分享到微信
    private void shareToWechat(String title, String content, String jumpurl, Bitmap bitmap, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = jumpurl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        if(bitmap != null){
            // createScaledBitmap can return the source itself when it is already 80×80. Only a new
            // copy is recycled, so the bitmap passed in stays usable.
            Bitmap thum = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
            msg.thumbData = bmpToByteArray(thum, thum != bitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every request carries this same transaction value.
        req.transaction = "1234564778";
        req.message = msg;
        req.scene = scene;
        // The API object is created and registered again on every share.
        IWXAPI api = WXAPIFactory.createWXAPI(mCtx, WECHAT_APPKEY, false);
        api.registerApp(WECHAT_APPKEY);
        if(api.isWXAppInstalled())
        {
            // A false result from sendReq shows a failure toast. A true result only means the
            // request was handed off, not that the share finished.
            if(!api.sendReq(req)) BaseApplication.showCommonToast( "分享失败", mCtx);
        }else {
            BaseApplication.showCommonToast( "您还没有安装微信", mCtx);
        }
    }

    // bmp 转换成bytearray
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are copied out before close, which has no effect on a ByteArrayOutputStream.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    // QQ分享
    private void shareToQQ(String title, String content, String jumpurl, String logo, int cflag)
    {
        Log.e(TAG, "shareToQQ: "+logo );
        final Tencent mTencent = BaseApplication.getTencent();
        final Bundle params = new Bundle();
        // cflag comes from the caller: 2 for the QQ item and 1 for the QZone item.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content); // 摘要
        params.putString("targetUrl", jumpurl); //URL
        // A null or empty logo is replaced by the default image URL, so the SDK always receives an
        // image address.
        params.putString("imageUrl", (logo == null || logo.isEmpty()) ? "http://t1.qpic.cn/mblogpic/d16d658d354e85f3f4b8/460" : logo);
        params.putString("appName", "示例应用");
        params.putInt("cflag", cflag);
        // The outcome is reported only through toasts. The error toast lists the message, code and
        // detail, and onWarning is ignored.
        mTencent.shareToQQ(mCtx, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                BaseApplication.showCommonToast("分享成功", mCtx);
            }
            @Override
            public void onError(UiError uiError) {
                BaseApplication.showCommonToast("分享失败\n" +
                        uiError.errorMessage +
                        "\nCode"+uiError.errorCode +
                        "\nCode"+uiError.errorDetail,
                        mCtx);
            }
            @Override
            public void onCancel() {
                BaseApplication.showCommonToast("取消分享成功", mCtx);
            }
            @Override
            public void onWarning(int i) {
            }
        });


    }


}
