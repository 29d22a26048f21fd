/*
 * Plain holder for navigation-bar and status-bar settings: a Title, a left and a right ButtonItem,
 * and seven String-valued options for padding, colours, transparency, layout and status-bar style.
 * Each field has its own getter and setter with no checks or defaults, so any of them is null
 * until it is set. The flag-like options are kept as raw Strings rather than booleans, and this
 * class never parses or validates them, so callers decide how values such as "true" are read.
 */
package com.galdanex.fanli.hippy.module.navibar.model;

public class NavBar {

    // 标题
    private Title title;
    // 左侧按钮
    private ButtonItem leftButtonItem;
    // 右侧按钮
    private ButtonItem rightButtonItem;
    // 是否需要在顶部添加空白区域
    private String paddingTop;
    // 导航栏背景色
    private String backGroundColor;
    /**
     * Like the other options this is a raw String; nothing here converts it to a boolean.
     */
    private String layoutFullScreen;
    // 导航栏
    private String navigationTransparent;
    // 状态栏颜色
    private String statusBarColor;
    // 状态栏是否透明
    private String statusBarTransparent;
    // 状态栏样式
    private String statusBarModel;

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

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

    /**
     * Returned exactly as stored; no colour format is enforced by this class.
     */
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
        // Only the title and the two button items are printed, so a logged NavBar shows none of
        // the colour, padding or status-bar strings.
        return "NavBar{" +
                "title=" + title +
                ", leftButtonItem=" + leftButtonItem +
                ", rightButtonItem=" + rightButtonItem +
                '}';
    }
}
