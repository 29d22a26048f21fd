package com.galdanex.fanli.hippy.module.navibar.model;

/**
 * 导航栏标题，与 Weex 导航栏的标题相同
 */
public class Title extends com.galdanex.fanli.weex.module.navibar.model.Title {
}
