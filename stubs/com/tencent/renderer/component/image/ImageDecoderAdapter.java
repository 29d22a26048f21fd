// Stand-in for the Hippy engine SDK (not served): lets the app decode images before/after the engine.
package com.tencent.renderer.component.image;

import android.graphics.BitmapFactory;

import java.util.Map;

public interface ImageDecoderAdapter {
    boolean preDecode(byte[] data, Map<String, Object> initProps, ImageDataHolder holder, BitmapFactory.Options options);

    void afterDecode(Map<String, Object> initProps, ImageDataHolder holder, BitmapFactory.Options options);

    void destroyIfNeeded();
}
