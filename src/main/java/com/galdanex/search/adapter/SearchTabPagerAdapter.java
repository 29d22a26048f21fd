/*
 * Builds the search pager's tab fragments from a Bundle holding the tab count, the subtitle array
 * and a map from subtitle to catalog id. For each tab, the constructor reuses a fragment the
 * FragmentManager already holds when its class and catalog argument match. Otherwise it creates
 * one of the tab's class. It then stores the fragment in the fragments array at the tab's own
 * index. Page titles come from the subtitles when they cover every tab, and otherwise from the
 * tab's string resource.
 */
package com.galdanex.search.adapter;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.galdanex.base.BaseTabFragment;
import com.galdanex.search.tab.SearchTab;
import com.galdanex.ui.pagertab.SlidingTabPagerAdapter;
import com.galdanex.utils.StringUtils;

import java.util.List;

public class SearchTabPagerAdapter extends SlidingTabPagerAdapter {
    private int tabLength = 1;
    private String[] mTitle = new String[0];

    /**
     * Maps each subtitle to its catalog id, held as a string. The constructor replaces it with the
     * bundle it is given.
     */
    private Bundle subMap = new Bundle();

    public SearchTabPagerAdapter(FragmentManager fm, Context context, ViewPager pager, Bundle params) {
        super(fm, params.getInt("tabLength"), context.getApplicationContext(), pager);

        tabLength = params.getInt("tabLength");
        mTitle = params.getStringArray("subTitles");
        subMap = params.getBundle("subMap");

        SearchTab[] tabs = SearchTab.values();
        for (int i = 0; i < tabLength; i++) {
            Fragment fragment = null;
            // Fragments the manager already holds are reused by exact class and catalog match. This
            // avoids a second instance of the same tab.
            List<Fragment> list = fm.getFragments();
            // 复用已存在的同类Fragment
            if (list != null) {
                for (Fragment f : list) {
                    if (f.getClass() == tabs[i].getClz() && f.getArguments() != null
                            && f.getArguments().getInt("BUNDLE_KEY_CATALOG")
                            == StringUtils.toInt(i < mTitle.length ? subMap.getString(mTitle[i]) : null)) {
                        fragment = f;
                        break;
                    }
                }
            }
            BaseTabFragment frag = (BaseTabFragment) fragment;
            if (frag == null) {
                try {
                    frag = (BaseTabFragment) tabs[i].getClz().newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // Arguments are set only on a fragment that is not yet added. If setArguments throws,
            // the catalog is merged into the arguments the fragment already holds.
            if (!frag.isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_KEY_CATALOG", StringUtils.toInt(i < mTitle.length ? subMap.getString(mTitle[i]) : null));
                try {
                    frag.setArguments(bundle);
                } catch (Exception e) {
                    frag.getArguments().putAll(bundle);
                }
            }

            fragments[tabs[i].getIdx()] = frag;
        }
    }

    @Override
    public final int getCacheCount() {
        return 1;
    }

    @Override
    public final int getCount() {
        return this.tabLength;
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        CharSequence str = "";
        // Subtitles are used only when there is one per tab. For example, three tabs with two
        // subtitles take all their titles from resources, and a tab with no resource id gets an
        // empty title.
        if (mTitle.length >= tabLength) {
            str = mTitle[i];
        } else {
            SearchTab tab = SearchTab.getTabByIdx(i);
            int id = tab != null ? tab.getTitle() : 0;
            if (id != 0) {
                str = context.getText(id);
            }
        }
        return str;
    }
}
