package com.galdanex.model;

import java.util.List;

/**
 * 打折信息列表
 * 
 */
public class YouhuiListModel extends BaseModel implements ListEntity{

	private static final long serialVersionUID = 1788266020039829544L;
    private List<YouhuiCellModel> data;
    
    public List<YouhuiCellModel> getData() {
		return data;
	}

	public void setData(List<YouhuiCellModel> data) {
		this.data = data;
	}

	@Override
	public List<?> getList() {
		return data;
	}
}
