package com.galdanex.search.tab;

import com.galdanex.fanli.R;
import com.galdanex.search.SearchListFragment;

/**
 * Search result tabs: catalog 0 sorts by commission, catalog 1 by seller credit.
 */
public enum SearchTab {
	COMMISSION(0, R.string.search_tab_commission, SearchListFragment.class),
	CREDIT(1, R.string.search_tab_credit, SearchListFragment.class);

	private int idx;
	private int title;
	private Class<?> clz;

	SearchTab(int idx, int title, Class<?> clz) {
		this.idx = idx;
		this.title = title;
		this.clz = clz;
	}

	/** An unknown idx falls back to the first tab. */
	public static SearchTab getTabByIdx(int idx) {
		for (SearchTab tab : values()) {
			if (tab.idx == idx) {
				return tab;
			}
		}
		return COMMISSION;
	}

	public int getIdx() {
		return idx;
	}

	public int getTitle() {
		return title;
	}

	public Class<?> getClz() {
		return clz;
	}
}
