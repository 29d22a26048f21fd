package com.data.model;

import java.io.Serializable;

/**
 * One rebate mall: id, name, logo, commission rate and the script that hides its ads.
 */
public class HuigouV1RebateModel implements Serializable {
    private int id;
    private String name;
    private String logo;
    private String commission_rate;
    private String ad_block_js;

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getCommissionRate() {
        return commission_rate;
    }

    public String getAd_block_js() {
        return ad_block_js;
    }
}
