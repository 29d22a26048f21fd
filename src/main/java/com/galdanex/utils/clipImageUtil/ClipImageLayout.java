/*
 * Keeps the bitmap it is given, shows it in a centre-cropped ImageView, and cuts the centred
 * square out of the full bitmap on request. setImageBitmap must come before clip.
 */
package com.galdanex.utils.clipImageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Shows a picture and clips the centred square of it (the avatar crop).
 */
public class ClipImageLayout extends RelativeLayout {

    private final ImageView mImageView;
    private Bitmap mBitmap;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        // The image fills the view and is cropped, not letterboxed.
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
    }

    public Bitmap clip() {
        // Before any bitmap is set, clip returns null.
        if (mBitmap == null) {
            return null;
        }
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        // For a 400x300 bitmap the side is 300, the x offset is (400-300)/2 = 50 and the y offset
        // is 0, so the square covers columns 50 to 349.
        return Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2, (mBitmap.getHeight() - side) / 2, side, side);
    }
}
