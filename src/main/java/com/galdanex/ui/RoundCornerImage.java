/*
 * Shows a remote image through the shared Universal Image Loader instance, using a default
 * drawable both as the view background and as the loading, empty-URI and failure placeholder. Each
 * setter builds fresh options from a corner radius and a placeholder. It then hands the URL, this
 * view and those options to the loader, which caches results in memory and on disk.
 */
package com.galdanex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galdanex.fanli.R;
import com.galdanex.utils.StringUtils;

public class RoundCornerImage extends ImageView {
    /**
     * A URL ending in this name is treated like an empty one: nothing is loaded and the bitmap is
     * cleared.
     */
    private static final String PGIF = "portrait.gif";

    public RoundCornerImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RoundCornerImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundCornerImage(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.image_mine_default);

    }

    /**
     * @param pic_path:图片的相对路径
     *                        设置图片路径
     */
    public void setTaobaoUrl(String pic_path) {

        // The suffix is appended to whatever path is passed, so "a/b.jpg" becomes
        // "a/b.jpg_200x200.jpg".
        String image_url = pic_path + "_200x200.jpg";
        ImageLoader.getInstance().displayImage(image_url, this, getImageOptions(5));
    }

    public void setImageUrlWithOnCrop(String image_url) {
        ImageLoader.getInstance().displayImage(image_url, this, getImageOptions(5));
    }

    private DisplayImageOptions getImageOptions(int round) {
        return getImageOptions(round, R.drawable.image_mine_default);
    }

    /**
     * round is the corner radius given to RoundedBitmapDisplayer: 5 in the two URL setters above,
     * and 0 (square corners) in the portrait setters below.
     */
    private DisplayImageOptions getImageOptions(int round, int defaultImageRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(round))
                .showImageOnLoading(defaultImageRes)
                .showImageForEmptyUri(defaultImageRes)
                .showImageOnFail(defaultImageRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        return options;
    }

    public void setImageUrl(String portrait) {

        // Clearing the bitmap instead of loading leaves the background set in init visible in
        // place of an image.
        if (StringUtils.isEmpty(portrait) || portrait.endsWith(PGIF)) {
            setImageBitmap(null);
        } else {
            ImageLoader.getInstance().displayImage(portrait, this, getImageOptions(0));
        }
    }

    public void setImageUrlWithoutZoom(String portrait){
        setImageUrlWithoutZoom(portrait, R.drawable.image_mine_default);
    }

    public void setImageUrlWithoutZoom(String portrait, int defaultImageRes){
        // The background is set before the check so this drawable shows when the bitmap is
        // cleared, and the same resource serves as the loader's placeholder.
        setBackgroundResource(defaultImageRes);
        if (StringUtils.isEmpty(portrait) || portrait.endsWith(PGIF)) {
            setImageBitmap(null);
        } else {
            ImageLoader.getInstance().displayImage(portrait, this, getImageOptions(0,defaultImageRes));
        }
    }



}
