// Stand-in for the Hippy engine SDK (not served): the decoded image of an image view.
package com.tencent.renderer.component.image;

import android.graphics.Bitmap;

public class ImageDataHolder {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
