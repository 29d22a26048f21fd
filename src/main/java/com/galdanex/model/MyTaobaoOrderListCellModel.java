package com.galdanex.model;

import java.io.Serializable;

/**
 * One row of the older order list; time is in seconds.
 */
public class MyTaobaoOrderListCellModel implements Serializable {
    private String title;
    private String tradeId;
    private String money;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getTradeId() {
        return tradeId;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
