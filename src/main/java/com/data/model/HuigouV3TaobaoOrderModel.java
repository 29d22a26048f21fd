/*
 * Holds one marketplace order and its item list as parsed from a response; all of its fields are
 * read-only.
 */
package com.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * One marketplace order with its items; times are in seconds.
 */
public class HuigouV3TaobaoOrderModel implements Serializable {
    private String order_id;
    private int order_status;
    private String create_time;
    private String confirm_time;
    /**
     * The times are text, so callers convert them before comparing or formatting.
     */
    private String rebate_avaliable_time;
    private List<HuigouV3TaobaoOrderAuctionInfoModel> auction_infos;

    public String getOrder_id() {
        return order_id;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getConfirm_time() {
        return confirm_time;
    }

    public String getRebate_avaliable_time() {
        return rebate_avaliable_time;
    }

    /**
     * Returns the field as parsed, which is null when the key was absent, so check it before
     * iterating.
     */
    public List<HuigouV3TaobaoOrderAuctionInfoModel> getAuction_infos() {
        return auction_infos;
    }
}
