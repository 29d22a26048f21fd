// Stand-in for the shop trade SDK (older generation, not served): a trade page; only a plain URL page
// has an address the stand-in can load.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {

    /** The address to load in a web view, or null when only the shop service knows it. */
    public String getUrl() {
        return null;
    }
}
