/*
 * Defines eight rebate tabs, and each one holds a position index, a title string resource and the
 * fragment class to show, which is RebateFragment for every tab.
 */
package com.galdanex.fanli.rebate.tab;

import com.galdanex.fanli.R;
import com.galdanex.fanli.rebate.RebateFragment;

/**
 * 返利Tab
 * 
 */
public enum RebateTab {
	ONE(0, R.string.rebate_one, RebateFragment.class),
	TWO(1, R.string.rebate_two, RebateFragment.class),
	THREE(2, R.string.rebate_three, RebateFragment.class),
	FOUR(3, R.string.rebate_four, RebateFragment.class),
	FIVE(4, R.string.rebate_five, RebateFragment.class),
	SIX(5, R.string.rebate_six, RebateFragment.class),
	SEVEN(6, R.string.rebate_seven, RebateFragment.class),
	EIGTH(7, R.string.rebate_eigth, RebateFragment.class);

	private int idx;
	private Class<?> clz;
	private int title;

	/**
	 * The setters below change the single shared constant, so a change is seen by every user of
	 * that tab.
	 */
	private RebateTab(int idx, int title, Class<?> clz) {
		this.idx = idx;
		this.clz = clz;
		setTitle(title);
	}

	/**
	 * Scans values() in order; an index that matches no tab, such as 9 or -1, falls back to ONE.
	 */
	public static RebateTab getTabByIdx(int idx) {
		for (RebateTab tab : values()) {
			if (tab.getIdx() == idx)
				return tab;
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
