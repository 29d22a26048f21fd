/*
 * Carries one search result row as the server returns it, and the getters keep the underscores of
 * the response keys. Nothing here sets a field, so an absent key leaves null for the strings and 0
 * for id and is_super.
 */
package com.data.model;

import java.io.Serializable;

/**
 * One search result; is_super is 1 for a super-rebate item.
 */
public class HuigouV1TaobaoSearchModel implements Serializable {
    private int id;
    private String num_iid;
    private String open_iid;
    private String title;
    private String pic_url;
    private String nick;
    /**
     * Price, volume and rate stay as text and are parsed, if at all, by callers.
     */
    private String promotion_price;
    private String volume;
    private String commission_rate;
    private int is_super;
    private String jump_url;

    public int getId() {
        return id;
    }

    public String getNum_iid() {
        return num_iid;
    }

    public String getOpen_iid() {
        return open_iid;
    }

    public String getTitle() {
        return title;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getNick() {
        return nick;
    }

    public String getPromotion_price() {
        return promotion_price;
    }

    public String getVolume() {
        return volume;
    }

    public String getCommission_rate() {
        return commission_rate;
    }

    public int getIs_super() {
        return is_super;
    }

    public String getJump_url() {
        return jump_url;
    }
}
