/*
 * Wraps a list of MyMallOrderListCellModel rows. getOrderList and the ListEntity getList both
 * return the same field.
 */
package com.galdanex.model;

import java.util.List;

/**
 * 我的商城订单
 * 
 */
public class MyMallOrderListModel extends BaseModel implements ListEntity{

	private static final long serialVersionUID = 4712487180664490537L;
    private List<MyMallOrderListCellModel> data;

    public List<MyMallOrderListCellModel> getOrderList() {
		return data;
	}

	public void setOrderList(List<MyMallOrderListCellModel> data) {
		this.data = data;
	}

	@Override
	public List<?> getList() {
		
		return data;
	}
}
