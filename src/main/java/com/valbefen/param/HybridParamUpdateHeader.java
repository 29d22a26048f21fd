/*
 * Describes a header update: status and navigation bar settings, left and right button lists, and
 * a title. Both nested types extend HybridParamCallback, so each button and the title carries its
 * own code, callback, data and tagname fields.
 */
package com.valbefen.param;

import java.util.ArrayList;

public class HybridParamUpdateHeader {
    public static class NavgationTitleParam extends HybridParamCallback {
        public String title;
        public String subtitle;
        public String color;
        public String lefticon;
        public String righticon;
    }

    public static class NavgationButtonParam extends HybridParamCallback {
        public String value;
        public String icon;
    }

    public String statusBarColor;

    public String statusBarStyle;
    public String naviBarColor;
    public String showNaviBar;

    public ArrayList<NavgationButtonParam> left; // 左侧按钮
    public ArrayList<NavgationButtonParam> right; // 右侧按钮
    public NavgationTitleParam title; // 标题
    public int id; // 请求 id
}
