package com.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of marketplace orders.
 */
public class HuigouV3TaobaoOrdersModal implements Serializable {
    private List<HuigouV3TaobaoOrderModel> orders;

    public List<HuigouV3TaobaoOrderModel> getOrders() {
        return orders;
    }
}
