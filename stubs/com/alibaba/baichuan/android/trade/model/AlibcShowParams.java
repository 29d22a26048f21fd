// Stand-in for the shop trade SDK (older generation, not served): display options of a trade page.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private final OpenType openType;
    private final boolean needPush;

    public AlibcShowParams(OpenType openType, boolean needPush) {
        this.openType = openType;
        this.needPush = needPush;
    }
}
