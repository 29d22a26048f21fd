/*
 * Holds one item row as parsed from a response. It has no setters and no constructor, so each
 * field keeps what parsing filled in, or null (strings) and 0 (the int) when the key was absent.
 */
package com.data.model;

import java.io.Serializable;

/**
 * One special-price item; free_shipping is 1 when shipping is free.
 */
public class HuigouV1JuanpiModel implements Serializable {
    private String iid;
    private String title;
    private String image;
    /**
     * Prices are text, so a caller must parse them before doing any arithmetic.
     */
    private String price;
    private String original_price;
    private String zhekou;
    private int free_shipping;

    public String getIid() {
        return iid;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public String getZhekou() {
        return zhekou;
    }

    public int getFree_shipping() {
        return free_shipping;
    }
}
