package com.galdanex.fanli.weex.component.nested.view.cells;

/**
 * 刷新cell数据
 */
public interface CellViewInterface {
    /**
     * 刷新view数据
     */
    void updateViewData(Object data);
}
