/*
 * Wraps a list of MyTaobaoOrderListCellModel rows. getOrderList and getList return the same field,
 * so typed and generic callers share one list.
 */
package com.galdanex.model;

import java.util.List;

/**
 * 我的淘宝订单
 * 
 */
public class MyTaobaoOrderListModel extends BaseModel implements ListEntity{

	private static final long serialVersionUID = 4712487180664490537L;
    private List<MyTaobaoOrderListCellModel> data;

    public List<MyTaobaoOrderListCellModel> getOrderList() {
		return data;
	}

	public void setOrderList(List<MyTaobaoOrderListCellModel> data) {
		this.data = data;
	}

	@Override
	public List<?> getList() {
		
		return data;
	}

}
