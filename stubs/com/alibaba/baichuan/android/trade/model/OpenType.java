// Stand-in for the shop trade SDK (older generation, not served): how a trade page is opened.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto, Native, H5
}
