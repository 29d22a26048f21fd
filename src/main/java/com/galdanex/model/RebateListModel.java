/*
 * Wraps a list of RebateCellModel entries. getData and the ListEntity getList both return that one
 * field.
 */
package com.galdanex.model;

import java.util.List;

/**
 * 打折信息列表
 * 
 */
public class RebateListModel extends BaseModel implements ListEntity{

	private static final long serialVersionUID = 1788263020039829544L;
    private List<RebateCellModel> data;
    
    public List<RebateCellModel> getData() {
		return data;
	}

	public void setData(List<RebateCellModel> data) {
		this.data = data;
	}

	@Override
	public List<?> getList() {
		return data;
	}
}
