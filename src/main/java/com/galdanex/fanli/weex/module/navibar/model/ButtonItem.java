package com.galdanex.fanli.weex.module.navibar.model;

/**
 * Navigation bar button: icon-font code point (hex text), colour and the tag handed back to the
 * page when it is tapped.
 */
public class ButtonItem {

    private String iconFont;
    private String color;
    private String tag;

    public String getIconFont() {
        return iconFont;
    }

    public void setIconFont(String iconFont) {
        this.iconFont = iconFont;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "ButtonItem{" +
                "iconFont='" + iconFont + '\'' +
                ", color='" + color + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
