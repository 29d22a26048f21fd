/*
 * Plain data holder for a Weex navigation bar's settings: a title, left and right button items,
 * and colour, padding, full-screen and status-bar options. Every option is kept as a String
 * exactly as set, with no parsing or checking, and any field not set stays null.
 */
package com.galdanex.fanli.weex.module.navibar.model;

public class NavBar {
    private Title title;
    /**
     * Flag-like options such as this one and the transparency fields are text, not booleans, so
     * callers must compare the string values themselves.
     */
    private String layoutFullScreen;
    private String paddingTop;
    private String backGroundColor;
    private String statusBarColor;
    private String statusBarTransparent;
    private String navigationTransparent;
    private String statusBarModel;

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    /**
     * The button items are fields like the ones above even though they are declared after the
     * title accessors, and both stay null until their setters run.
     */
    private ButtonItem leftButtonItem;
    private ButtonItem rightButtonItem;

    public String getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(String paddingTop) {
        this.paddingTop = paddingTop;
    }

    public String getLayoutFullScreen() {
        return layoutFullScreen;
    }

    public void setLayoutFullScreen(String layoutFullScreen) {
        this.layoutFullScreen = layoutFullScreen;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    public String getStatusBarTransparent() {
        return statusBarTransparent;
    }

    public void setStatusBarTransparent(String statusBarTransparent) {
        this.statusBarTransparent = statusBarTransparent;
    }

    public String getNavigationTransparent() {
        return navigationTransparent;
    }

    public void setNavigationTransparent(String navigationTransparent) {
        this.navigationTransparent = navigationTransparent;
    }

    public void setStatusBarColor(String statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public String getStatusBarModel() {
        return statusBarModel;
    }

    public void setStatusBarModel(String statusBarModel) {
        this.statusBarModel = statusBarModel;
    }

    public ButtonItem getLeftButtonItem() {
        return leftButtonItem;
    }

    public void setLeftButtonItem(ButtonItem leftButtonItem) {
        this.leftButtonItem = leftButtonItem;
    }

    public ButtonItem getRightButtonItem() {
        return rightButtonItem;
    }

    public void setRightButtonItem(ButtonItem rightButtonItem) {
        this.rightButtonItem = rightButtonItem;
    }

    @Override
    public String toString() {
        // Only the title and the two button items appear in the output. The colour, padding,
        // full-screen and status-bar fields are left out, so two bars that differ only in those
        // print the same.
        return "NavBar{" +
                "title=" + title +
                ", leftButtonItem=" + leftButtonItem +
                ", rightButtonItem=" + rightButtonItem +
                '}';
    }
}
