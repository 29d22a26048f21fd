/*
 * Defines eight order tabs, each pairing a position index with a string resource for its title and
 * the fragment class to show. Every tab uses the same fragment class. getTabByIdx maps a position
 * back to its tab. The setters change fields on the enum constants, which are single shared
 * instances for the whole process.
 */
package com.galdanex.my.tborder.tab;

import com.galdanex.fanli.R;
import com.galdanex.my.tborder.MyTaobaoOrderFragment;

public enum MyTaobaoOrderTab {

        ONE(0, R.string.rebate_one, MyTaobaoOrderFragment.class),
        TWO(1, R.string.rebate_two, MyTaobaoOrderFragment.class),
        THREE(2, R.string.rebate_three, MyTaobaoOrderFragment.class),
        FOUR(3, R.string.rebate_four, MyTaobaoOrderFragment.class),
        FIVE(4, R.string.rebate_five, MyTaobaoOrderFragment.class),
        SIX((5), R.string.rebate_six, MyTaobaoOrderFragment.class),
        SEVEN(6, R.string.rebate_seven, MyTaobaoOrderFragment.class),
	EIGTH(7, R.string.rebate_eigth, MyTaobaoOrderFragment.class);

	private MyTaobaoOrderTab(int idx, int title, Class<?> clz) {
		this.idx = idx;
		this.clz = clz;
		setTitle(title);
	}

	/**
	 * Scans the tabs in declaration order and compares the idx field, not ordinal(), so a setIdx
	 * call changes which tab a position resolves to.
	 */
	public static MyTaobaoOrderTab getTabByIdx(int idx) {
		for (MyTaobaoOrderTab tab : MyTaobaoOrderTab.values())
			if (tab.getIdx() == idx)
				return tab;
		// An index with no match, such as -1 or 8, falls back to ONE instead of null.
		return ONE;
	}

	/**
	 * @return the clz
	 */
	public Class<?> getClz() {
		return clz;
	}

	/**
	 * @param clz
	 *            the clz to set
	 */
	public void setClz(Class<?> clz) {
		this.clz = clz;
	}

	/**
	 * @return the idx
	 */
	public int getIdx() {
		return idx;
	}

	/**
	 * @param idx
	 *            the idx to set
	 */
	public void setIdx(int idx) {
		this.idx = idx;
	}

	/**
	 * @return the title
	 */
	public int getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(int title) {
		this.title = title;
	}

	private int idx;
	private int title;
	private Class<?> clz;

}
