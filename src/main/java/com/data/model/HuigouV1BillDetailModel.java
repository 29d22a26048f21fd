package com.data.model;

import java.io.Serializable;

/**
 * One bill entry. Type 0 is rebate cash, any other type points; addtime is in seconds.
 */
public class HuigouV1BillDetailModel implements Serializable {
    private int type;
    private String event;
    private String memo;
    private String money;
    private String addtime;

    public int getType() {
        return type;
    }

    public String getEvent() {
        return event;
    }

    public String getMemo() {
        return memo;
    }

    public String getMoney() {
        return money;
    }

    public String getAddTime() {
        return addtime;
    }
}
