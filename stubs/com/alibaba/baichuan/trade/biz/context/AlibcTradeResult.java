// Stand-in for the shop trade SDK (older generation, not served): a trade result with its paid and failed order ids.
package com.alibaba.baichuan.trade.biz.context;

import java.util.ArrayList;
import java.util.List;

public class AlibcTradeResult {

    public AlibcResultType resultType;
    public PayResult payResult = new PayResult();

    public static class PayResult {
        public List<Long> paySuccessOrders = new ArrayList<>();
        public List<Long> payFailedOrders = new ArrayList<>();
    }
}
