package com.galdanex.base;

/**
 * A page shown in one tab of a pager (see ui.pagertab.SlidingTabPagerAdapter).
 */
public class BaseTabFragment extends BaseFragment {
}
