package com.data.model;

import java.io.Serializable;

/**
 * One mall order: -1 invalid, 2 settled, other values not yet settled; time is in seconds.
 */
public class HuigouV1MallOrderModel implements Serializable {
    private int status;
    private String name;
    private String order_sn;
    private String money;
    private String time;

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getOrderSn() {
        return order_sn;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
