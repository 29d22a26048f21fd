package com.galdanex.fanli.model;

import com.galdanex.fanli.user.HybridRenRenLoginFragment;
import com.galdanex.fanli.web.AliBaichuanWebFragment;
import com.galdanex.fanli.web.SimpleBackWebViewFragment;

/**
 * Pages shown in BaseWebViewActivity. Each has a numeric value, an action bar title string
 * resource (0: none), and the fragment class to show.
 */
public enum SimpleBackPage {
    SIMPLE_BACK_WEBVIEW(44, 0, SimpleBackWebViewFragment.class),
    BAICHUAN_WEBVIEW(58, 0, AliBaichuanWebFragment.class),
    RENREN_LOGIN(100, 0, HybridRenRenLoginFragment.class);

    private int value;
    private int title;
    private Class<?> clz;

    SimpleBackPage(int value, int title, Class<?> clz) {
        this.value = value;
        this.title = title;
        this.clz = clz;
    }

    public int getTitle() {
        return title;
    }

    public Class<?> getClz() {
        return clz;
    }

    public int getValue() {
        return value;
    }

    public static SimpleBackPage getPageByValue(int val) {
        for (SimpleBackPage tab : SimpleBackPage.values()) {
            if (tab.getValue() == val) {
                return tab;
            }
        }
        return null;
    }
}
