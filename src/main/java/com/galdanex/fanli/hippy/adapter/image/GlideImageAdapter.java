/*
 * Supplies Hippy's image decoder with a bitmap before its own decode runs, finding the image
 * address in the decode props. preDecode gets an http, https or data:image address from
 * getOriginalUriFromProps. A data URI is decoded in place. A web address is looked up in Glide's
 * caches only and is never fetched. On success the bitmap goes into the holder and true is
 * returned; any miss or exception returns false, so the normal decode goes on. The context used
 * for the cache lookup is set at construction and cleared by destroyIfNeeded.
 */
package com.galdanex.fanli.hippy.adapter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.tencent.renderer.component.image.ImageDataHolder;
import com.tencent.renderer.component.image.ImageDecoderAdapter;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * Glide 图片适配器
 * 使用 Glide 管理图片缓存
 */
public class GlideImageAdapter implements ImageDecoderAdapter {
    /**
     * Context for Glide.with; it is null after destroyIfNeeded.
     */
    private Context mContext;

    public GlideImageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when a bitmap was placed in holder. The call is synchronous: for web
     * addresses, future.get() blocks the calling thread until Glide's cache-only request ends.
     */
    @Override
    public boolean preDecode(byte[] data, Map<String, Object> initProps, ImageDataHolder holder, BitmapFactory.Options options) {
        // 检查原始 URL 是否为 base64 图片或在 Glide 缓存中
        if (initProps != null) {
            try {
                String originalUri = getOriginalUriFromProps(initProps);
                if (!TextUtils.isEmpty(originalUri)) {
                    // 1. 检查 base64 图片
                    if (originalUri.startsWith("data:image/")) {
                        try {
                            // Everything after the first comma is treated as the payload, so
                            // "data:image/png;base64,QUJD" decodes "QUJD". With no comma, indexOf
                            // gives -1 and the whole URI goes to the decoder. A decode exception
                            // or a null bitmap then leads to return false, because the else branch
                            // below is not tried.
                            String base64Data = originalUri.substring(originalUri.indexOf(",") + 1);
                            byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                            if (bitmap != null) {
                                holder.setBitmap(bitmap);
                                // Only the first 50 characters are logged, because a data URI
                                // carries the whole encoded image. Math.min keeps substring in
                                // range for shorter strings.
                                Log.d("GlideImageAdapter", "Base64 image decoded successfully: " + originalUri.substring(0, Math.min(50, originalUri.length())) + "...");
                                return true;
                            }
                        } catch (Exception e) {
                            Log.e("GlideImageAdapter", "Failed to decode base64 image: " + originalUri.substring(0, Math.min(50, originalUri.length())) + "...", e);
                        }
                    }
                    // 2. 检查 HTTP/HTTPS 图片是否在 Glide 缓存中
                    else {
                        try {
                            // With onlyRetrieveFromCache(true), a cache miss makes the request
                            // fail, so future.get() throws and the catch below logs the address as
                            // not cached.
                            RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext)
                                    .asBitmap()
                                    .load(originalUri)
                                    .onlyRetrieveFromCache(true);  // 只从缓存获取
                            // SIZE_ORIGINAL asks for the image at its stored size, with no
                            // downsampling to a view size.
                            Future<Bitmap> future = requestBuilder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                            Bitmap bitmap = future.get();
                            if (bitmap != null) {
                                holder.setBitmap(bitmap);
                                Log.d("GlideImageAdapter", "Image loaded from Glide cache: " + originalUri);
                                return true;
                            }
                        } catch (Exception e) {
                            // 缓存未命中，继续正常流程
                            Log.d("GlideImageAdapter", "Image not in cache: " + originalUri);
                        }
                    }
                }
            } catch (Exception e) {
                // Catches anything thrown while reading props, such as a value whose toString
                // fails.
                Log.e("GlideImageAdapter", "Error in preDecode", e);
            }
        }

        // 返回 false 表示继续执行其他逻辑
        return false;
    }

    /**
     * Reads the byte count of the decoded bitmap when it exists and is not recycled, and changes
     * nothing in the holder. Any exception is printed and swallowed.
     */
    @Override
    public void afterDecode(Map<String, Object> initProps, ImageDataHolder holder, BitmapFactory.Options options) {
        // 解码完成后的处理（可选）
        try {
            Bitmap bitmap = holder.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.getByteCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this the context is null, so a later preDecode for a web address throws inside
     * Glide.with, is caught, and returns false.
     */
    @Override
    public void destroyIfNeeded() {
        // 清理资源
        mContext = null;
    }

    /**
     * 从 initProps 中提取原始图片 URI（http/https URL 或 data:image）
     */
    private String getOriginalUriFromProps(Map<String, Object> initProps) {
        // Null props give null, which preDecode treats as nothing to do.
        if (initProps == null) {
            Log.d("GlideImageAdapter", "getOriginalUriFromProps: initProps is null");
            return null;
        }

        Log.d("GlideImageAdapter", "getOriginalUriFromProps: initProps size = " + initProps.size());
        Log.d("GlideImageAdapter", "getOriginalUriFromProps: props = " + initProps.toString());

        // 先尝试从 Map 中获取
        Object props = initProps.get("props");
        if (props instanceof Map) {
            initProps = (Map<String, Object>) props;
            Log.d("GlideImageAdapter", "getOriginalUriFromProps: found nested props = " + initProps.toString());
        }

        // 尝试常见的 key
        String[] possibleKeys = {"src", "uri", "url", "source", "defaultSource", "resizeMode"};
        for (String key : possibleKeys) {
            Object value = initProps.get(key);
            Log.d("GlideImageAdapter", "getOriginalUriFromProps: checking key '" + key + "', value = " + value + ", type = " + (value != null ? value.getClass().getSimpleName() : "null"));
            if (value != null) {
                String uri = value.toString();
                // 检查是否是有效的 HTTP URL 或 base64 图片
                if (!TextUtils.isEmpty(uri) && (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("data:image/"))) {
                    Log.d("GlideImageAdapter", "getOriginalUriFromProps: found URI with key '" + key + "' = " + uri);
                    return uri;
                }
            }
        }

        Log.d("GlideImageAdapter", "getOriginalUriFromProps: no valid URI found");
        return null;
    }
}
