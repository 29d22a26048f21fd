/*
 * A Weex virtual component that shows XLNestChildListComponent children as pages of a ViewPager.
 * getRealView creates the pager and a CategoryPagerAdapter over viewList. addChild then appends
 * each child's CategoryView and refreshes the adapter, so getRealView must run before children are
 * added. currentPage follows page selection and fires "onPageSelected". The outer recycler adapter
 * reads currentPage through getCurrentChildRecyclerView. Outer scrolling calls
 * scrollAllChildRecyclerViewToTop, and tab titles arrive through onTitleChange.
 */
package com.galdanex.fanli.weex.component.nested;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.galdanex.fanli.weex.component.nested.adapter.CategoryPagerAdapter;
import com.galdanex.fanli.weex.component.nested.adapter.ParentRecyclerAdapter;
import com.galdanex.fanli.weex.component.nested.view.CategoryView;
import com.galdanex.fanli.weex.component.nested.view.ChildRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.Component;
import org.apache.weex.layout.measurefunc.TextContentBoxMeasurement;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;

@Component(lazyload = false)
public class XLNestViewPagerComponent extends WXVContainer<FrameLayout>
        implements ParentRecyclerAdapter.OnGetCurrentChildRecyclerViewListener, XLNestTabBarComponent.OnTabTitleChangedListener {
    public final static String TAG = "XLNestViewPagerComponent";
    private ViewPager mViewPager;
    /**
     * Shared with the pager adapter by reference. Its order is the page order, and its pages are
     * also used as ChildRecyclerView.
     */
    private ArrayList<CategoryView> viewList = new ArrayList<>();
    /**
     * 0 until a page is selected, and kept in step with the pager in onPageSelected and addChild.
     */
    private int currentPage = 0;
    private CategoryPagerAdapter categoryPagerAdapter;

    public XLNestViewPagerComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        setContentBoxMeasurement(new TextContentBoxMeasurement(this));
    }

    @Override
    public ViewPager getRealView() {
        // Each call replaces mViewPager and the adapter, leaving earlier instances without
        // updates.
        mViewPager = new ViewPager(getContext());
        mViewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                onPageSelectedCallback(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        categoryPagerAdapter = new CategoryPagerAdapter(viewList);
        mViewPager.setAdapter(categoryPagerAdapter);
        return mViewPager;
    }


    @Override
    protected FrameLayout initComponentHostView(Context context) {
        return new FrameLayout(context);
    }

    @Override
    public void createChildViewAt(int index) {
        // addChild below places the children's views itself.
    }

    @Override
    public void addChild(WXComponent child, int index) {
        super.addChild(child, index);
        // Other child types only go through super.addChild and get no page.
        if (child instanceof XLNestChildListComponent) {
            XLNestChildListComponent xlNestViewPagerComponent =  ((XLNestChildListComponent) child);
            xlNestViewPagerComponent.createView();
            CategoryView categoryView = xlNestViewPagerComponent.getRealView();
            viewList.add(categoryView);
            categoryPagerAdapter.notifyDataSetChanged();
            // Reads the pager's index back and sets it again after the data change, so the pager
            // stays on the same page. For example, it stays on 0 while pages are appended.
            currentPage = mViewPager.getCurrentItem();
            mViewPager.setCurrentItem(currentPage);
        }
    }


    private void onPageSelectedCallback(int page) {
        if (getEvents().contains("onPageSelected")) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("page", page);
            fireEvent("onPageSelected",params);
        }
    }
    public void scrollAllChildRecyclerViewToTop() {
        for (ChildRecyclerView view : viewList) {
            // Only lists that are not already at the top are scrolled, so lists already at the top
            // are left alone.
            if (!view.isOnRecyclerViewTop()) {
                view.scrollToPosition(0);
            }
        }
    }

    @Override
    public ChildRecyclerView getCurrentChildRecyclerView() {
        // Returns null when there are no pages or the index is past the end, for example
        // currentPage 2 with two pages.
        if (viewList.isEmpty() || (currentPage >= viewList.size())) {
            return null;
        }
        return viewList.get(currentPage);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onTitleChange(ArrayList<String> list) {
        categoryPagerAdapter.setTabTitles(list);
        // The notify lets the linked TabLayout rebuild its tabs from the adapter's new titles.
        categoryPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isVirtualComponent() {
        return true;
    }
}
