/*
 * Builds the fragments for a sliding tab pager from a Bundle carrying tabLength, subTitles and
 * subMap. It reuses a fragment the FragmentManager already holds when its class and catalog
 * argument match, and creates one otherwise. Each new fragment gets a BUNDLE_KEY_CATALOG argument
 * parsed from the subMap entry keyed by its title and is stored at its tab's index.
 */
package com.galdanex.my.tborder.adapter;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.galdanex.base.BaseTabFragment;
import com.galdanex.my.tborder.tab.MyTaobaoOrderTab;
import com.galdanex.ui.pagertab.SlidingTabPagerAdapter;
import com.galdanex.utils.StringUtils;

import java.util.List;

/**
 * Description:用于管理每个tab中的列表页面的viewPager
 */
public class MyTaobaoOrderPagerAdapter extends SlidingTabPagerAdapter {

    //默认tabs总数
    private int tabLength = 1;
    private String[] mTitle = new String[0];
    private Bundle subMap = new Bundle();

    public MyTaobaoOrderPagerAdapter(FragmentManager fm,
                                     Context context,
                                     ViewPager viewPager,
                                     Bundle bundle) {
        // Tab i is paired with the i-th MyTaobaoOrderTab constant, so tabLength must not exceed
        // the number of constants.
        super(fm, bundle.getInt("tabLength"), context.getApplicationContext(), viewPager);
        tabLength = bundle.getInt("tabLength");
        mTitle = bundle.getStringArray("subTitles");
        subMap = bundle.getBundle("subMap");
        MyTaobaoOrderTab[] tabs = MyTaobaoOrderTab.values();
        for (int i = 0; i < tabLength; i++) {
            Fragment fragment = null;
            List<Fragment> oldFragments = fm.getFragments();
            if (oldFragments != null) {
                // reuse an already existing fragment of this tab's class
                for (Fragment fg : oldFragments) {
                    // Reuse needs the same class and the same catalog this tab would receive; a
                    // tab with no title passes null to toInt.
                    if (fg != null && fg.getClass() == tabs[i].getClz() && fg.getArguments() != null
                            && fg.getArguments().getInt("BUNDLE_KEY_CATALOG")
                            == StringUtils.toInt(i < mTitle.length ? subMap.getString(mTitle[i]) : null)) {
                        fragment = fg;
                        break;
                    }
                }
            }
            BaseTabFragment tabFragment = (BaseTabFragment) fragment;
            if (tabFragment == null) {
                try { tabFragment = (BaseTabFragment) tabs[i].getClz().newInstance(); } catch (InstantiationException e) { e.printStackTrace(); } catch (IllegalAccessException e) { e.printStackTrace(); }
            }
            // Arguments are set only on fragments not yet added; if setArguments throws, the
            // values are merged into the existing arguments instead.
            if (!tabFragment.isAdded()) {
                Bundle argsBundle = new Bundle();
                argsBundle.putInt("BUNDLE_KEY_CATALOG", StringUtils.toInt(i < mTitle.length ? subMap.getString(mTitle[i]) : null));
                try { tabFragment.setArguments(argsBundle); } catch (Exception e) { tabFragment.getArguments().putAll(argsBundle); }
            }
            fragments[tabs[i].getIdx()] = tabFragment;
        }
    }

    @Override
    final public int getCacheCount() {
        return 1;
    }

    @Override
    final public int getCount() {
        return tabLength;
    }

    @Override
    final public CharSequence getPageTitle(int position) {
        CharSequence str = "";
        // Bundle titles are used only when there is at least one per tab; otherwise the tab's
        // string resource is used, and an unknown index or id 0 gives an empty title.
        if (mTitle.length >= tabLength){
            str = mTitle[position];
        }
        else {
            MyTaobaoOrderTab tab = MyTaobaoOrderTab.getTabByIdx(position);
            int strId = tab != null ? tab.getTitle() : 0;
            if (strId != 0) {
                str = context.getText(strId);
            }
        }
        return str;
    }
}
