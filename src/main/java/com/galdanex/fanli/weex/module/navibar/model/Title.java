package com.galdanex.fanli.weex.module.navibar.model;

/**
 * Navigation bar title: text, colour and the tag handed back to the page when it is tapped.
 */
public class Title {

    private String title;
    private String color;
    private String tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
        return "Title{" +
                "title='" + title + '\'' +
                ", color='" + color + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
