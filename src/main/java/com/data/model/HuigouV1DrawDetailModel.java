package com.data.model;

import java.io.Serializable;

/**
 * One withdrawal record. Type 0 is cash, any other type points; addtime is in seconds.
 */
public class HuigouV1DrawDetailModel implements Serializable {
    private int type;
    private int status;
    private String money;
    private String alipay;
    private String addtime;

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getMoney() {
        return money;
    }

    public String getAlipay() {
        return alipay;
    }

    public String getAddtime() {
        return addtime;
    }
}
