/*
 * Callback that receives the URL string of a clicked image.
 */
package com.galdanex.utils;

public interface OnWebViewImageListener {

	/**
	 * 图片點擊的回調接口
	 * 
	 * @param bigImageUrl
	 */
	public void onImageClick(String bigImageUrl);
}
