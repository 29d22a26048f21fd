/*
 * Lists the home pager's tabs, each pairing an index into the pager's fragment array with the
 * fragment class to show; getTabByIdx falls back to ONE when no index matches.
 */
package com.galdanex.home.tab;

import com.galdanex.home.HomeFragment2;

public enum HomeTab {
	ONE(0, HomeFragment2.class);

	private int idx;
	private int title;
	private Class<?> clz;

	private HomeTab(int idx, Class<?> clz) {
		this.idx = idx;
		this.clz = clz;
	}

	public static HomeTab getTabByIdx(int idx) {
		for (HomeTab tab : HomeTab.values()) {
			if (tab.getIdx() == idx) {
				return tab;
			}
		}
		return ONE;
	}

	public Class<?> getClz() {
		return clz;
	}

	public void setClz(Class<?> clz) {
		this.clz = clz;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}
}
