/*
 * Holds one super-rebate item parsed from a response. Unlike the read-only models, it has setters
 * for id, commission rate and jump url. A caller can fill or replace those three after parsing
 * while the rest stay as parsed.
 */
package com.data.model;

import java.io.Serializable;

/**
 * One super-rebate item.
 */
public class HuigouV3RebateSuperAuctionModel implements Serializable {
    private int id;
    private String num_iid;
    private String item_title;
    private String pic_url;
    private String zk_price;
    private String commission;
    /**
     * This is a double, while the commission beside it is text; when absent it reads 0.0.
     */
    private double commission_rate;
    private String jump_url;

    public int getId() {
        return id;
    }

    public String getNum_iid() {
        return num_iid;
    }

    public String getItem_title() {
        return item_title;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getZk_price() {
        return zk_price;
    }

    public String getCommission() {
        return commission;
    }

    public double getCommission_rate() {
        return commission_rate;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCommission_rate(double commission_rate) {
        this.commission_rate = commission_rate;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }
}
