// Stand-in for the mini-app kit's image loading proxy interface (not served).
package com.alibaba.triver.kit.api.proxy;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IImageProxy {

    void setImageUrl(ImageView imageView, String url, ImageStrategy imageStrategy);

    void loadImage(String url, ImageStrategy imageStrategy, ImageListener imageListener);

    class ImageStrategy {
    }

    interface ImageListener {
        void onImageFinish(Drawable drawable);
    }
}
