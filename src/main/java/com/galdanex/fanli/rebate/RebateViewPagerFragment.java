/*
 * Builds a pager of RebateFragment pages, one per RebateTab value, and tells each page its catalog
 * through the "BUNDLE_KEY_CATALOG" argument.
 */
package com.galdanex.fanli.rebate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.fanli.rebate.tab.RebateTab;

/**
 * The rebate malls, one tab per RebateTab (catalog = the tab's idx).
 */
public class RebateViewPagerFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_old_viewpager, container, false);
		ViewPager pager = view.findViewById(R.id.viewpager);
		// The child fragment manager ties the tab pages to this fragment; the adapter calls
		// getItem only for a position that has no fragment yet.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The position is looked up as an idx, so the tabs' idx values must run from 0 to
				// n-1 for every position to find a tab.
				RebateTab tab = RebateTab.getTabByIdx(position);
				Fragment fragment = new RebateFragment();
				Bundle args = new Bundle();
				args.putInt("BUNDLE_KEY_CATALOG", tab.getIdx());
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				// One page per enum value.
				return RebateTab.values().length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(RebateTab.getTabByIdx(position).getTitle());
			}
		});
		return view;
	}
}
