package com.data.model;

import java.io.Serializable;

/**
 * One recommend tile; tiles are shown in position order.
 */
public class HuigouV1RecommendModel implements Serializable {
    private int position;
    private String img;
    private String jump_url;

    public int getPosition() {
        return position;
    }

    public String getImg() {
        return img;
    }

    public String getJump_url() {
        return jump_url;
    }
}
