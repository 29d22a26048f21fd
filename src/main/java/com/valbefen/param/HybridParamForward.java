/*
 * Page-forward request fields; defaults are PUSH animation, navigation bar shown and current page
 * kept open.
 */
package com.valbefen.param;

import java.util.HashMap;

public class HybridParamForward {
    public String topage; // 页面
    public HashMap<String, String> param; // 参数
    public HybridParamType type; // 页面类型
    public HybridParamAnimation animate = HybridParamAnimation.PUSH; // 转场动画
    public boolean hasnavgation = true; // 是否显示标题栏
    public boolean closecurrentpage = false;   //是否关闭当前view
}
