/*
 * Holds one item row from a response, readable only through getters. With no setters or
 * constructor, an absent key leaves its field null.
 */
package com.data.model;

import java.io.Serializable;

/**
 * One special-price item; yunfei "0" means free shipping.
 */
public class HuigouV1TejiaModel implements Serializable {
    private String iid;
    private String title;
    private String img;
    private String tejia;
    private String yuanjia;
    private String zhekou;
    private String xiaoliang;
    private String yunfei;

    /**
     * The getter is upper-case getIID, unlike getIid on the other item model, so callers must use
     * this exact name.
     */
    public String getIID() {
        return iid;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getTejia() {
        return tejia;
    }

    public String getYuanjia() {
        return yuanjia;
    }

    public String getZhekou() {
        return zhekou;
    }

    public String getXiaoliang() {
        return xiaoliang;
    }

    public String getYunfei() {
        return yunfei;
    }
}
