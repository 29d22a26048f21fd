/*
 * Defines eight tabs, each holding a position index, a string resource id for its title and the
 * fragment class that shows it; all eight use YouhuiFragment. getTabByIdx turns a stored index
 * back into its tab.
 */
package com.galdanex.fanli.youhui.tab;

import com.galdanex.fanli.R;
import com.galdanex.fanli.youhui.YouhuiFragment;

public enum YouhuiTab {

	ONE(0, R.string.rebate_one,YouhuiFragment.class), TWO(1, R.string.rebate_two,YouhuiFragment.class), THREE(2,
			R.string.rebate_three,YouhuiFragment.class), FOUR(3, R.string.rebate_four,YouhuiFragment.class), FIVE(4,
					R.string.rebate_five,YouhuiFragment.class), SIX(5, R.string.rebate_six,YouhuiFragment.class),SEVEN(6,
							R.string.rebate_seven,YouhuiFragment.class),EIGTH(7,
									R.string.rebate_eigth,YouhuiFragment.class);

	private int idx;
	private int title;
	private Class<?> clz;

	YouhuiTab(int idx, int title,Class<?> clz) {
		this.idx = idx;
		this.clz=clz;
		setTitle(title);
	}

	/**
	 * Scans values() in declaration order; an index that no tab holds, such as 8 or -1, yields ONE
	 * instead of null.
	 */
	public static YouhuiTab getTabByIdx(int idx) {
		for (YouhuiTab tab : YouhuiTab.values()) {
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

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	
}
