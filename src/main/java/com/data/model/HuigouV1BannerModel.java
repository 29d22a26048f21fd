package com.data.model;

import java.io.Serializable;

/**
 * One home banner: title, target url and image url.
 */
public class HuigouV1BannerModel implements Serializable {
    private String title;
    private String url;
    private String img;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
