package com.data.model;

import com.data.ListEntity;
import java.util.List;

/**
 * A page of marketplace orders (the rows are the list).
 */
public class HuigouV3TaobaoOrdersModal implements ListEntity {
    private List<HuigouV3TaobaoOrderModel> orders;

    @Override
    public List<?> getList() {
        return orders;
    }
}
