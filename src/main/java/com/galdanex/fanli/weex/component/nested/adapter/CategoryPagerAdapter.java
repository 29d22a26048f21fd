/*
 * Serves a fixed list of prebuilt CategoryView pages to a ViewPager and reuses the same view
 * objects rather than creating new ones. A page is added to the container when it is instantiated
 * and is never removed on destroy. setPrimaryItem tracks the current page so it can tell the old
 * page and the new page that their visibility changed. Tab titles are optional and are set apart
 * from the pages.
 */
package com.galdanex.fanli.weex.component.nested.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.galdanex.fanli.weex.component.nested.view.CategoryView;

import java.util.ArrayList;

public class CategoryPagerAdapter extends PagerAdapter {

    /**
     * Last page passed to setPrimaryItem; null until the first call.
     */
    private CategoryView mCurrentPrimaryItem = null;
    private ArrayList<CategoryView> mViewList;
    private ArrayList<String> tabTitles;

    public CategoryPagerAdapter(ArrayList<CategoryView> viewlist) {
        mViewList = viewlist;
    }

    public ArrayList<String> getTabTitles() {
        return tabTitles;
    }

    public void setTabTitles(ArrayList<String> tabTitles) {
        this.tabTitles = tabTitles;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CategoryView v = mViewList.get(position);
        // destroyItem leaves views attached, so a returning page may still be a child of the
        // container; it is detached first so addView does not receive a view that already has a
        // parent.
        if (container == v.getParent()) {
            container.removeView(v);
        }
        container.addView(v);
        return v;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //不移除view
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        CategoryView v = (CategoryView) object;
        if (v != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.onUserVisibleChange(false);
            }
        }
        // Runs on every call, so the current page can be told true several times in a row.
        v.onUserVisibleChange(true);
        mCurrentPrimaryItem = v;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing list, or one shorter than the page count, gives an empty title; for example,
        // three titles and position 3 give "".
        if (tabTitles == null || tabTitles.size() <= position) {
            return "";
        }
        return tabTitles.get(position);
    }
}
