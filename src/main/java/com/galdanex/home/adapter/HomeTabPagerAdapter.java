/*
 * Builds the home pager's tab fragments from the arguments Bundle, which supplies the tab count
 * and the title array. For each tab index it takes the matching HomeTab class and reuses a
 * fragment of that class already held by the FragmentManager, or creates one by reflection. It
 * passes the fragment its catalog index and stores it in the inherited fragments array at the
 * tab's idx. getCount and getPageTitle then answer the pager from that count and title array.
 */
package com.galdanex.home.adapter;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.galdanex.base.BaseTabFragment;
import com.galdanex.home.tab.HomeTab;
import com.galdanex.ui.pagertab.SlidingTabPagerAdapter;

import java.util.List;

@SuppressWarnings("deprecation")
public class HomeTabPagerAdapter extends SlidingTabPagerAdapter {
	private int tabLength = 1;

	private String[] mTitle = new String[] {};

	public HomeTabPagerAdapter(FragmentManager fm, Context context,
			ViewPager viewpager, Bundle args) {
		super(fm, args.getInt("tabLength"), context.getApplicationContext(),
				viewpager);
		tabLength = args.getInt("tabLength");
		mTitle = args.getStringArray("subTitles");
		HomeTab[] tabs = HomeTab.values();
		// tabLength must not exceed the number of HomeTab constants, since tabs[i] is read for
		// every i below it.
		for (int i = 0; i < tabLength; i++) {
			Fragment fragment = null;
			List<Fragment> fs = fm.getFragments();
			if (fs != null) {
				// reuse a fragment of this tab's class that the manager already holds
				for (Fragment f : fs) {
					if (f.getClass() == tabs[i].getClz()) {
						fragment = f;
						break;
					}
				}
			}
			BaseTabFragment bf = (BaseTabFragment) fragment;
			if (bf == null) {
				try {
					bf = (BaseTabFragment) tabs[i].getClz().newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			// Arguments are set only on a fragment that is not yet added; if setArguments throws,
			// the catalog index is merged into the fragment's existing arguments instead.
			if (!bf.isAdded()) {
				Bundle bundle = new Bundle();
				bundle.putInt("BUNDLE_KEY_CATALOG", i);
				try {
					bf.setArguments(bundle);
				} catch (Exception e) {
					bf.getArguments().putAll(bundle);
				}
			}
			fragments[tabs[i].getIdx()] = bf;
		}

	}

	@Override
	public final CharSequence getPageTitle(int pos) {
		// subTitles must hold at least tabLength entries.
		return mTitle[pos];
	}

	@Override
	public final int getCount() {
		return tabLength;
	}

	@Override
	public final int getCacheCount() {
		return 1;
	}

}
