/*
 * Shows a bottom share dialog and carries out the chosen target: a WeChat chat or timeline, QQ or
 * QZone, opening the link in the Taobao app, copying to the clipboard, or an SMS draft. WeChat
 * sharing builds a webpage message with an 80x80 PNG thumbnail taken from the image loader's disk
 * cache, and falls back to a fixed default image when no thumbnail URL is given. QQ sharing passes
 * the thumbnail URL itself, with the same default. Every target works on the Activity given to the
 * constructor.
 */
package com.galdanex.share;

import com.galdanex.fanli.share.sdk.ShareBottomDialog;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.galdanex.utils.ImageUtils;
import com.galdanex.utils.UIHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareUtil {

    private Activity mCtx;

    public ShareUtil(Activity ctx) {
        mCtx = ctx;
    }

    /**
     * Shares without a thumbnail. The empty string makes WeChat use the default image and QQ the
     * default URL.
     */
    public void showShare(final String title, final String desc, final String url) {
        showShare(title, desc, url, "");
    }

    public void showShare(final String title, final String desc, final String url, final String thumbBmp) {
        final ShareBottomDialog dialog = new ShareBottomDialog(mCtx);
        dialog.canceledOnTouchOutside(true);
        dialog.cancelable(true);
        dialog.setOnItemSelectedListener(new ShareBottomDialog.OnItemSelectedListener() {
            @Override
            public boolean onItemSelected(int id) {
                // Returns true for every listed item, including cancel, and false only for an
                // unknown id.
                Boolean isOperaCompleted = false;
                switch (id) {
                    case R.id.share_dialog_wechat:
                        shareToWechat(title, desc, url, thumbBmp, SendMessageToWX.Req.WXSceneSession);
                        isOperaCompleted = true;
                        break;
                    case R.id.share_dialog_wechatpy:
                        // The timeline scene posts to WeChat Moments, while WXSceneSession above
                        // sends to a chat.
                        shareToWechat(title, desc, url, thumbBmp, SendMessageToWX.Req.WXSceneTimeline);
                        isOperaCompleted = true;
                        break;
                    case R.id.share_dialog_qq:
                        // The last argument is sent as QQ's cflag: 2 for the QQ item and 1 for the
                        // QZone item.
                        shareToQQ(title, desc, url, thumbBmp, 2);
                        isOperaCompleted = true;
                        break;
                    case R.id.share_dialog_qzone:
                        shareToQQ(title, desc, url, thumbBmp, 1);
                        isOperaCompleted = true;
                        break;
                    case R.id.share_dialog_short_taobao:
                        UIHelper.showTaokePageByUrlWithTaobaoAPP(mCtx, url, "0");
                        isOperaCompleted = true;
                        Log.e("share to taobao", "onItemSelected: is share to taobao running");
                        break;
                    case R.id.share_dialog_copy:
                        isOperaCompleted = true;
                        // The Handler is bound to the current thread's looper, so the clipboard
                        // write and the toast run after the current callback returns.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
// 复制链接到剪切板
                                ClipboardManager c = (ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Title and URL are joined with no separator, as in the SMS body
                                // below.
                                c.setPrimaryClip(ClipData.newPlainText("link", title + url));

                                if (c.hasPrimaryClip()) {
                                    Toast.makeText(mCtx, "复制链接成功", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mCtx, "复制链接失败", Toast.LENGTH_LONG).show();
                                }
                            }
                        });



                        break;
                    case R.id.share_dialog_short_message:
                        isOperaCompleted = true;
                        // The smsto: URI has no recipient, so the messaging app opens with only
                        // the body filled in. The result comes back to the Activity with request
                        // code 1002.
                        Uri smsToUri = Uri.parse("smsto:");
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                        sendIntent.putExtra("sms_body",title+url);
                        mCtx.startActivityForResult(sendIntent, 1002);
                        break;
                    case R.id.share_dialog_cancel:
                        isOperaCompleted = true;
                        break;
                    default:
                        Log.e("share to taobao", "onItemSelected: is share to taobao running default");
                        break;
                }
                return isOperaCompleted;
            }
        });
        dialog.show();
    }

    private void shareToWechat(String title, String desc, String url, String thumBmpUrl, int scene) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = desc;
        // With no thumbnail URL, the default image is fetched. With one, only a disk-cached copy
        // is used, and the message goes without thumbData when that copy is not cached.
        if (thumBmpUrl.isEmpty()) {
            Bitmap thumb = getWeChatShareThumBmp("http://t1.qpic.cn/mblogpic/d16d658d354e85f3f4b8/460");
            msg.thumbData = bmpToByteArray(thumb, true);
        } else {
            // 以前已经缓存过该url图片
            ImageLoader imageLoader = ImageLoader.getInstance();
            DiskCache diskCache = imageLoader.getDiskCache();
            File file = DiskCacheUtils.findInCache(thumBmpUrl, diskCache);
            if (file != null && file.isFile()) {
                Bitmap bmp = ImageUtils.getBitmapByFile(file);
                Bitmap thumBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                // createScaledBitmap can return the same object when no scaling is needed, so the
                // source is recycled only when a new bitmap was made.
                if (thumBmp != bmp) bmp.recycle();
                msg.thumbData = bmpToByteArray(thumBmp, true);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every request uses the same fixed transaction string.
        req.transaction = "1234564778"; // transaction用于唯一标示一个请求
        req.message = msg;
        req.scene = scene;
        IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(mCtx, "YOUR_WECHAT_APP_ID", false);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        mIWXAPI.sendReq(req);
    }

    /**
     * Returns an 80x80 bitmap for the URL. It decodes the disk-cached file when there is one, and
     * otherwise loads the image synchronously through ImageLoader, which blocks the calling thread
     * until the image arrives.
     */
    private Bitmap getWeChatShareThumBmp(String thumBmUrl) {
        // 获取分享的缩略图
        ImageLoader imageLoader = ImageLoader.getInstance();
        DiskCache diskCache = imageLoader.getDiskCache();
        File file = DiskCacheUtils.findInCache(thumBmUrl, diskCache);
        Bitmap thumBmp;
        if (file != null && file.exists() && file.isFile()) {
// 以前已经缓存过
            Bitmap bmp = ImageUtils.getBitmapByFile(file);
            thumBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            if (thumBmp != bmp) bmp.recycle();
        } else {
            Bitmap bmp = imageLoader.loadImageSync(thumBmUrl);
            thumBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            if (thumBmp != bmp) bmp.recycle();
        }
        return thumBmp;
    }

    /**
     * Encodes the bitmap as PNG, where the quality value 100 is ignored because PNG is lossless.
     * Recycling comes after compress because a recycled bitmap can no longer be encoded. When
     * needRecycle is true, the caller must not use the bitmap afterwards.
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

    private void shareToQQ(String title, String desc, String url, String thumBmpUrl, int scene) {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mCtx);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        // The thumbnail is passed as a URL rather than as bytes, falling back to the same default
        // image that WeChat sharing uses.
        params.putString("imageUrl", (thumBmpUrl != null && !thumBmpUrl.isEmpty()) ? thumBmpUrl : "http://t1.qpic.cn/mblogpic/d16d658d354e85f3f4b8/460");
        params.putString("appName", AppContext.getAPPName());
        params.putInt("cflag", scene);
        // The listener ignores completion, error and cancel, so the outcome of a QQ share is not
        // reported anywhere.
        mTencent.shareToQQ(mCtx, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

}
