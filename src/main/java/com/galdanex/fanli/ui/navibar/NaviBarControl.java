/*
 * Declares what a page host offers for changing its navigation and status bars. It covers showing
 * or hiding them, the title, and the left, right, more and close items, whose taps come back
 * through XLCallback with the identify passed in. It also covers colors, transparency, full-screen
 * layout and top padding. Several settings arrive as strings, some of them JSON.
 */
package com.galdanex.fanli.ui.navibar;

/**
 * The navigation bar of a page host, as its fragments and pages drive it.
 */
public interface NaviBarControl {
    boolean show();

    boolean hide();

    boolean setNavBarTitle(String title, int color, String smallTitle, int smallColor, String identify, XLCallback f);

    boolean setNavBarLeftItem(CharSequence iconText, int color, float textSize, String identify, XLCallback f);

    boolean setNavBarMoreItem(String jsonString);

    boolean setStatusBarMode(String mode);

    boolean setStatusBarColor(String hex);

    boolean hideStatusBar();

    boolean showStatusBar();

    boolean setNavBarRightOneItem(CharSequence iconText, int color, float textSize, String identify, XLCallback f);

    /**
     * This overload sets the right item from a URL instead of from icon text, color and size.
     */
    boolean setNavBarRightOneItem(String url, String identify, XLCallback f);

    boolean setNavBarRightMoreItem(CharSequence iconText, int color, float textSize, String identify, XLCallback f);

    boolean setNavigationTransparent(String transparent);

    boolean setStatusBarTransparent(String transparent);

    boolean setNavBarCloseItem(CharSequence iconText, int color, float textSize, String identify, XLCallback f);

    boolean setNavBarBackGroundColor(String jsonString);

    boolean clearNavBarLeftItem();

    boolean clearNavBarRightItem();

    boolean clearNavBarMoreItem(String tag);

    boolean setLayoutFullScreen(String jsonString);

    boolean setNavBarPaddingTop(int paddingTop);
}
