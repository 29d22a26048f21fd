// Stand-in for the shop trade SDK (older generation, not served): kind of trade result.
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPECART, TYPEPAY
}
