/*
 * Serializable record for one item line of an order. It holds text identifiers, a picture URL and
 * title, an int amount, three float money values and three int status fields. Every accessor
 * stores and returns values unchanged with no null defaults or clamping. Strings may therefore be
 * null, and numbers may be zero or negative, exactly as supplied.
 */
package com.data.model;

import java.io.Serializable;

public class HuigouV3TaobaoOrderAuctionInfoModel implements Serializable {

    /**
     * Both identifiers are kept as strings, so no numeric parsing or overflow applies to them.
     */
    private String detail_order_id;
    private String num_iid;
    private String pict_url;
    private String title;
    private int amount;
    /**
     * Float keeps only about seven significant digits, so amounts such as 0.1 are not exact. Sums
     * of pay_price, rebate_money or refund_fee across many items can drift by small fractions.
     */
    private float pay_price;
    private float rebate_money;
    /**
     * These are plain ints with no range check; any integer supplied is kept as is.
     */
    private int is_ju;
    private int is_taoke;
    private float refund_fee;
    private int detail_order_status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPict_url() {
        return pict_url;
    }

    public void setPict_url(String pict_url) {
        this.pict_url = pict_url;
    }

    public String getNum_iid() {
        return num_iid;
    }

    public void setNum_iid(String num_iid) {
        this.num_iid = num_iid;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public float getPay_price() {
        return pay_price;
    }

    public void setPay_price(float pay_price) {
        this.pay_price = pay_price;
    }

    public float getRebate_money() {
        return rebate_money;
    }

    public void setRebate_money(float rebate_money) {
        this.rebate_money = rebate_money;
    }

    public float getRefund_fee() {
        return refund_fee;
    }

    public void setRefund_fee(float refund_fee) {
        this.refund_fee = refund_fee;
    }

    public int getIs_ju() {
        return is_ju;
    }

    public void setIs_ju(int is_ju) {
        this.is_ju = is_ju;
    }

    public int getIs_taoke() {
        return is_taoke;
    }

    public void setIs_taoke(int is_taoke) {
        this.is_taoke = is_taoke;
    }

    public String getDetail_order_id() {
        return detail_order_id;
    }

    public void setDetail_order_id(String detail_order_id) {
        this.detail_order_id = detail_order_id;
    }

    public int getDetail_order_status() {
        return detail_order_status;
    }

    public void setDetail_order_status(int detail_order_status) {
        this.detail_order_status = detail_order_status;
    }
}
