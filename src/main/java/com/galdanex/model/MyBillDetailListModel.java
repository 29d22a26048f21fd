/*
 * Wraps the bill detail rows. getBuyList and getList return the same field, so the typed accessor
 * and the generic ListEntity view share one list.
 */
package com.galdanex.model;

import java.util.List;

/**
 * 我的账目明细历史记录
 * 
 */
public class MyBillDetailListModel extends BaseModel implements ListEntity {

	private static final long serialVersionUID = -1764825048501569818L;
	
	private List<MyBillDetailListCellModel> data;
	
	public List<MyBillDetailListCellModel> getBuyList() {
		return data;
	}

	public void setBuyList(List<MyBillDetailListCellModel> buy) {
		this.data = buy;
	}

	@Override
	public List<?> getList() {
		return data;
	}
	


}
