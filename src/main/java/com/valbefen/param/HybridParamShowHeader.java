package com.valbefen.param;

/**
 * Both flags default to false when unset, so the header is hidden without animation.
 */
public class HybridParamShowHeader {
    public boolean display; // 显示
    public boolean animate; // 动画
    public int id; // 请求 id
}
