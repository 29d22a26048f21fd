/*
 * Declares the operations a host implements to control its navigation bar and status bar: title,
 * left and right items, visibility, background color, top padding, refresh display, full-screen
 * and transparency flags, and fetching a URL's content. Every method returns a boolean. Methods
 * that take a Promise can also reply through it.
 */
package com.galdanex.fanli.hippy.module.navibar;

import com.tencent.mtt.hippy.modules.Promise;

public interface IXLLActivityNavBarSetter {
    /**
     * Title, left item and right item each take text, a color string, a tag and the promise used
     * to reply.
     */
    boolean setNavBarTitle(String title, String color, String tag, Promise promise);
    boolean setNavBarLeftItem(String iconText, String color, String tag, Promise promise);
    boolean setNavBarRightItem(String iconText, String color, String tag, Promise promise);
    boolean clearNavBarRightItem();
    boolean clearNavBarLeftItem();
    boolean show();
    boolean hide();
    boolean setNavBarBackGroundColor(String color);
    boolean setNavBarPaddingTop(int top);
    boolean showHippyRefresh(String colorful);
    boolean getContentOfUrl(String url, Promise promise);

    /**
     * Status bar state is passed as strings, including the mode, full-screen and transparency
     * values.
     */
    boolean setStatusBarColor(String color);
    boolean setStatusBarMode(String mode);
    boolean setLayoutFullScreen(String fullScreen);
    boolean setNavigationTransparent(String transparent);
    boolean setStatusBarTransparent(String transparent);
    boolean showStatusBar();
    boolean hideStatusBar();
}
