package com.galdanex.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The user's avatar picture, loaded from its url.
 */
public class AvatarView extends RoundCornerImage {

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarUrl(String url) {
        setImageUrlWithoutZoom(url);
    }
}
