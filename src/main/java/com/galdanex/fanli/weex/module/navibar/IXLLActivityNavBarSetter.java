/*
 * Declares navigation-bar and status-bar operations for a Weex-hosted activity, plus a URL content
 * fetch; every method returns a boolean, and those taking a JSCallback can answer JavaScript
 * asynchronously.
 */
package com.galdanex.fanli.weex.module.navibar;

import org.apache.weex.bridge.JSCallback;

public interface IXLLActivityNavBarSetter {

    /**
     * Flags such as transparency and full-screen arrive as strings, not booleans.
     */
    boolean setNavigationTransparent(String transparent);

    boolean setNavBarBackGroundColor(String color);

    boolean setNavBarTitle(String title, String color, String tag, JSCallback jsCallback);

    boolean setNavBarLeftItem(String iconText, String color, String tag, JSCallback jsCallback);

    boolean setNavBarRightItem(String iconText, String color, String tag, JSCallback jsCallback);

    boolean clearNavBarLeftItem();

    boolean clearNavBarRightItem();

    boolean setNavBarMoreItem(String options);

    boolean clearNavBarMoreItem(String options);

    boolean hide();

    boolean show();

    boolean setLayoutFullScreen(String fullScreen);

    /**
     * Padding is the only int-typed argument here.
     */
    boolean setNavBarPaddingTop(int paddingTop);

    boolean setStatusBarTransparent(String transparent);

    boolean setStatusBarColor(String color);

    boolean setStatusBarMode(String mode);

    boolean showWeexRefresh(String showWeexRefresh);

    boolean hideStatusBar();

    boolean showStatusBar();

    /**
     * Results come back through the callback, separately from the boolean return.
     */
    boolean getContentOfUrl(String url, JSCallback jsCallback);

}
