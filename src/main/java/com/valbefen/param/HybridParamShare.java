/*
 * Plain data holder for share content, title, logo and jump URL, with id and callback.
 */
package com.valbefen.param;

public class HybridParamShare {
    public String type;
    public String content;
    public String title;
    public String logo;
    public String jumpurl;
    public int id;
    public String callback;
}
