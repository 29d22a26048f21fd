package com.galdanex.fanli.hippy.module.navibar.model;

/**
 * 导航栏按钮，与 Weex 导航栏的按钮相同
 */
public class ButtonItem extends com.galdanex.fanli.weex.module.navibar.model.ButtonItem {
}
