package com.galdanex.ui.pagertab;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager of tab pages: subclasses fill fragments[] (one per tab) and name the tabs. The pager keeps
 * getCacheCount() pages on each side alive.
 */
public abstract class SlidingTabPagerAdapter extends FragmentPagerAdapter {

    protected final Fragment[] fragments;
    protected final Context context;

    public SlidingTabPagerAdapter(FragmentManager fm, int count, Context context, ViewPager viewPager) {
        super(fm);
        this.fragments = new Fragment[count];
        this.context = context;
        viewPager.setOffscreenPageLimit(getCacheCount());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    public abstract int getCacheCount();

    /** The params the tab adapters read: "tabLength", "subTitles", and "subMap" from title to tab index. */
    public static Bundle tabParams(String[] titles) {
        Bundle subMap = new Bundle();
        for (int i = 0; i < titles.length; i++) {
            subMap.putString(titles[i], String.valueOf(i));
        }
        Bundle params = new Bundle();
        params.putInt("tabLength", titles.length);
        params.putStringArray("subTitles", titles);
        params.putBundle("subMap", subMap);
        return params;
    }
}
