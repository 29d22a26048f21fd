/*
 * Builds the order pager. Tab titles come from a string array resource and reach the adapter as a
 * Bundle. The pager then moves to the tab named in the arguments.
 */
package com.galdanex.my.tborder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.galdanex.base.BaseFragment;
import com.galdanex.ui.pagertab.SlidingTabPagerAdapter;
import com.galdanex.fanli.R;
import com.galdanex.my.tborder.adapter.MyTaobaoOrderPagerAdapter;

/**
 * The marketplace orders, one tab per order state; opens on the tab "currentItem".
 */
public class MyTaobaoOrderPagerFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_old_viewpager, container, false);
		Bundle params = SlidingTabPagerAdapter.tabParams(getResources().getStringArray(R.array.taobao_order_tab_titles));
		ViewPager pager = view.findViewById(R.id.viewpager);
		pager.setAdapter(new MyTaobaoOrderPagerAdapter(getChildFragmentManager(), getActivity(), pager, params));
		// The tab is chosen only after setAdapter, because ViewPager ignores a current item while
		// it has no adapter. A missing "currentItem" key reads as 0, the first tab.
		if (getArguments() != null) {
			pager.setCurrentItem(getArguments().getInt("currentItem"));
		}
		return view;
	}
}
