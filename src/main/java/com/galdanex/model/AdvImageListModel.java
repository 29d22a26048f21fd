/*
 * Wraps a list of AdvImageListCellModel entries. getData and getList return the same field, so
 * typed callers and generic ListEntity code share one list.
 */
package com.galdanex.model;

import java.util.List;

/**
 * 首页头部广告
 * 
 */
public class AdvImageListModel extends BaseModel implements
		ListEntity {
	private static final long serialVersionUID = 5000936595035593422L;

	private List<AdvImageListCellModel> data;

	public List<AdvImageListCellModel> getData() {
		return data;
	}

	public void setData(List<AdvImageListCellModel> data) {
		this.data = data;
	}

	@Override
	public List<?> getList() {
		return data;
	}


}
