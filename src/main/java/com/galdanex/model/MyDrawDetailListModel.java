/*
 * Wraps a list of MyDrawDetailListCellModel rows. getOrderList and getList return the same field,
 * so typed and generic callers see one list.
 */
package com.galdanex.model;

import java.util.List;

/**
 * 兑换详情历史记录
 * 
 */
public class MyDrawDetailListModel extends BaseModel implements ListEntity{

	private static final long serialVersionUID = 4712487180664490537L;
    private List<MyDrawDetailListCellModel> data;
    
    public List<MyDrawDetailListCellModel> getOrderList() {
		return data;
	}
	
	public void setOrderList(List<MyDrawDetailListCellModel> data) {
		this.data = data;
	}

	@Override
	public List<?> getList() {
		return data;
	}
}
