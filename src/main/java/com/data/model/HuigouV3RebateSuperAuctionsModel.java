/*
 * Wraps a list of HuigouV3RebateSuperAuctionModel so it can be handled as a ListEntity. getList
 * returns the same auctions reference as getAuctions, which is null until set.
 */
package com.data.model;

import com.data.ListEntity;

import java.util.List;

public class HuigouV3RebateSuperAuctionsModel implements ListEntity {

    private List<HuigouV3RebateSuperAuctionModel> auctions;

    public List<HuigouV3RebateSuperAuctionModel> getAuctions() {
        return auctions;
    }

    public void setAuctions(List<HuigouV3RebateSuperAuctionModel> auctions) {
        this.auctions = auctions;
    }

    @Override
    public List<?> getList() {
        return auctions;
    }

}
