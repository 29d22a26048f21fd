/*
 * Loads images for the Triver container through Glide, always tied to the Weex application context
 * rather than to a view's or an activity's lifecycle. setImageUrl loads a URL straight into an
 * ImageView. loadImage fetches a Drawable with no view and passes it to a listener, or passes null
 * on failure. Neither method reads its ImageStrategy argument.
 */
package com.galdanex.fanli.baichuan;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.apache.weex.WXEnvironment;

/**
 * 图片加载代理
 */
public class IImageProxyImpl implements IImageProxy {

    private static final String TAG = "IImageProxyImpl";

    @Override
    public void setImageUrl(ImageView imageView, String url, ImageStrategy imageStrategy) {
        Glide.with(WXEnvironment.getApplication()).load(url).into(imageView);
    }

    @Override
    public void loadImage(String url, ImageStrategy imageStrategy, final ImageListener imageListener) {
        // submit() starts the load without a view target. Both callbacks return false, so Glide
        // goes on with its normal handling after the listener has been told.
        Glide.with(WXEnvironment.getApplication()).asDrawable().load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (imageListener != null) {
                    imageListener.onImageFinish(null);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (imageListener != null) {
                    imageListener.onImageFinish(resource);
                }
                return false;
            }
        }).submit();
    }
}
