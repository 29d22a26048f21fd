/*
 * Intercepts Hippy resource requests that look like images, downloads them through Glide into its
 * disk cache, and answers the loader with a 1x1 transparent PNG instead of the image bytes.
 * handleRequestAsync picks image-like URIs by substring and passes the others on with goNext.
 * downloadImageWithGlide starts the request. Its Glide target then completes the callback either
 * with an OK result holding the placeholder or with ERR_REMOTE_REQUEST_FAILED. The placeholder is
 * built on a lazily created three-thread pool, and the real address travels in an X-Original-Uri
 * response header. The response phase completes at once.
 */
package com.galdanex.fanli.hippy.adapter.vfs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mtt.hippy.HippyResourceLoader;
import com.tencent.vfs.Processor;
import com.tencent.vfs.ResourceDataHolder;
import com.tencent.vfs.VfsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hippy 图片资源处理器
 * 使用原生 Glide 下载图片到磁盘缓存，返回占位图
 * 实际的图片显示由 {@link com.galdanex.fanli.hippy.adapter.image.GlideImageAdapter} 处理
 * 利用 Glide 原生磁盘缓存，自动管理缓存和内存
 */
public class ImageVFSProcessor extends Processor {

    private static final String TAG = "ImageVFSProcessor";
    private Context context;
    /**
     * Pool for placeholder work, created on first use by execute().
     */
    private ExecutorService mExecutorService;

    public ImageVFSProcessor(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the pool. Its only caller is onResourceReady, which Glide delivers on the
     * main thread, so creation happens on that thread.
     */
    private void execute(Runnable action) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(3);
        }
        mExecutorService.execute(action);
    }

    /**
     * Only image-like URIs are handled here. For those, the callback is completed later from a
     * Glide callback or the catch, never from this method directly.
     */
    @Override
    public void handleRequestAsync(ResourceDataHolder resource, VfsManager.ProcessorCallback callback) {
        String originalUri = resource.uri;

        // 检查是否是图片资源
        if (isImageResource(originalUri)) {
            downloadImageWithGlide(originalUri, resource, callback);
        } else {
            // 继续由其他处理器处理
            callback.goNext();
        }
    }

    /**
     * 使用 Glide 下载图片
     * Glide 会自动将图片缓存到磁盘
     * 我们返回一个占位图，真正的图片由 GlideImageAdapter 显示
     */
    private void downloadImageWithGlide(String uri, ResourceDataHolder resource, VfsManager.ProcessorCallback callback) {
        try {
            // DiskCacheStrategy.ALL keeps both the source data and the decoded result on disk. A
            // later cache-only request for the same address can then be served without the
            // network.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);  // 启用磁盘缓存

            // Glide calls this target on the main thread. The PNG encoding in onResourceReady is
            // therefore moved to the pool, and the downloaded bitmap itself is not copied into the
            // response.
            requestBuilder.into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // 下载成功，在子线程中准备响应
                    execute(() -> {
                        try {
                            // 创建一个极小的占位图（1x1 透明图片）
                            // 实际的图片显示由 GlideImageAdapter 处理
                            Bitmap tinyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                            tinyBitmap.eraseColor(0);  // 透明

                            // 将占位图转换为字节数组
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            tinyBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            byte[] pngBytes = out.toByteArray();
                            out.close();
                            // Recycling is done only after compress, once the bytes are already in
                            // pngBytes.
                            tinyBitmap.recycle();

                            // 设置状态码
                            resource.resultCode = HippyResourceLoader.FetchResultCode.OK.ordinal();

                            // 添加响应头，标记这是处理后的图片
                            resource.addResponseHeaderProperty("Content-Type", "image/png");
                            // The length is that of the placeholder PNG, not of the downloaded
                            // image.
                            resource.addResponseHeaderProperty("Content-Length",
                                    String.valueOf(pngBytes.length));
                            resource.addResponseHeaderProperty("X-Original-Uri", uri);

                            resource.readResourceDataFromStream(new ByteArrayInputStream(pngBytes));

                            android.util.Log.d(TAG, "Placeholder returned for: " + uri +
                                    ", size: " + pngBytes.length + " bytes");
                            // Completion is signalled last, after the result code, headers and
                            // data are all set on the holder.
                            callback.onHandleCompleted();

                        } catch (Exception e) {
                            android.util.Log.e(TAG, "Error creating placeholder for: " + uri, e);
                            // A failure while building the placeholder is reported with the same
                            // code as a failed download.
                            resource.resultCode = HippyResourceLoader.FetchResultCode.ERR_REMOTE_REQUEST_FAILED.ordinal();
                            callback.onHandleCompleted();
                        }
                    });
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // Only logs; completion comes from onResourceReady or onLoadFailed.
                    android.util.Log.d(TAG, "Glide load cleared for: " + uri);
                }

                @Override
                public void onLoadFailed(Drawable errorPlaceholder) {
                    android.util.Log.e(TAG, "Glide download failed for: " + uri);
                    // 下载失败，返回错误
                    resource.resultCode = HippyResourceLoader.FetchResultCode.ERR_REMOTE_REQUEST_FAILED.ordinal();
                    // The holder gets no data on failure, only the error code.
                    callback.onHandleCompleted();
                }
            });

        } catch (Exception e) {
            // Covers errors thrown while building or starting the request, before any target
            // callback runs.
            android.util.Log.e(TAG, "Error starting Glide download for: " + uri, e);
            resource.resultCode = HippyResourceLoader.FetchResultCode.ERR_REMOTE_REQUEST_FAILED.ordinal();
            callback.onHandleCompleted();
        }
    }

    /**
     * Nothing is left to do here because the request phase already filled the holder.
     */
    @Override
    public void handleResponseAsync(ResourceDataHolder resource, VfsManager.ProcessorCallback callback) {
        // 不需要处理响应，因为我们已经直接使用 Glide 下载了
        callback.onHandleCompleted();
    }

    @Override
    public boolean handleRequestSync(ResourceDataHolder resourceDataHolder) {
        // Always false, and the holder is left untouched.
        return false;
    }

    @Override
    public void handleResponseSync(ResourceDataHolder resourceDataHolder) {

    }

    /**
     * 判断是否是图片资源
     */
    private boolean isImageResource(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        String lowerUri = uri.toLowerCase();
        return lowerUri.contains(".jpg") ||
                lowerUri.contains(".jpeg") ||
                lowerUri.contains(".png") ||
                lowerUri.contains(".gif") ||
                lowerUri.contains(".webp") ||
                lowerUri.contains(".bmp") ||
                lowerUri.contains("image/") ||
                lowerUri.contains("img/") ||
                lowerUri.startsWith("data:image/");
    }
}
