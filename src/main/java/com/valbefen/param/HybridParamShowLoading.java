package com.valbefen.param;

/**
 * When display is false, the text field is not needed.
 */
public class HybridParamShowLoading {
    public boolean display; // 显示
    public String text; // 提示文字
    public int id; // 请求 id
}
