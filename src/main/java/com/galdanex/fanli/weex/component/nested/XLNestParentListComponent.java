/*
 * A Weex container that builds a nested-scrolling page. A pull-to-refresh layout wraps a
 * ParentRecyclerView whose adapter shows two rows, a header row backed by headerView and a body
 * row backed by bodyViewContainer. addChild sends each Weex child to a place by its type. A tab
 * bar goes into tabBarContainer at the top of the body. A view pager goes below it with a top
 * margin of the tab bar height and is linked to the tabs. Any other non-virtual child goes into
 * the header. Scroll events of the outer list fan out to listeners added through
 * addOnScrollListener. The tab bar must be added before the view pager for linking and the margin
 * to happen.
 */
package com.galdanex.fanli.weex.component.nested;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galdanex.fanli.weex.component.nested.adapter.ParentRecyclerAdapter;
import com.galdanex.fanli.weex.component.nested.view.ParentRecyclerView;
import com.galdanex.fanli.weex.component.nested.view.StoreSwipeRefreshLayout;

import java.util.ArrayList;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.layout.measurefunc.TextContentBoxMeasurement;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;

public class XLNestParentListComponent extends WXVContainer<FrameLayout> {
	public static final String TAG = "XLNestParentListComponent";

	private FrameLayout headerView;
	private FrameLayout tabBarContainer;
	private FrameLayout bodyViewContainer;

	private StoreSwipeRefreshLayout storeSwipeRefreshLayout;
	private ParentRecyclerAdapter parentRecyclerAdapter;

	/**
	 * Only ever holds the two row markers set by refresh. The adapter reads it by reference.
	 */
	private ArrayList<Object> mDataList = new ArrayList<>();

	/**
	 * Created on the first addOnScrollListener call; while null, scroll events are not forwarded.
	 */
	private ArrayList<RecyclerView.OnScrollListener> mScrollListeners;
	/**
	 * Last scroll state of the outer list. onScrolled uses it to skip forwarding while idle.
	 */
	private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private int mTabLayoutHeight;
	private XLNestTabBarComponent xlNestTabBarComponent;


	public XLNestParentListComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
		super(instance, parent, basicComponentData);
		setContentBoxMeasurement(new TextContentBoxMeasurement(this));
	}

	@Override
	protected FrameLayout initComponentHostView(Context context) {

		headerView = new FrameLayout(getContext());
		headerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		tabBarContainer = new FrameLayout(getContext());
		tabBarContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		bodyViewContainer = new FrameLayout(context);
		bodyViewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The tab bar container is added first. The view pager is added later to the same
		// FrameLayout and offset by its top margin, so it starts below the tabs.
		bodyViewContainer.addView(tabBarContainer);

		ParentRecyclerView parentRecyclerView = new ParentRecyclerView(context);
		parentRecyclerView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		parentRecyclerView.initLayoutManager(context);
		// The two containers go to the adapter so it can show them as the header and body rows.
		parentRecyclerAdapter = new ParentRecyclerAdapter(mDataList, headerView, bodyViewContainer);
		parentRecyclerView.setAdapter(parentRecyclerAdapter);
		parentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (mScrollListeners != null) {
					//倒序遍历
					for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
						mScrollListeners.get(i).onScrollStateChanged(recyclerView, newState);
					}
				}
				scrollState = newState;
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Scroll callbacks reach listeners only while the list is dragging or settling,
				// not when it is idle.
				if (scrollState == RecyclerView.SCROLL_STATE_IDLE || mScrollListeners == null) {
					return;
				}
				//倒序遍历
				for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
					mScrollListeners.get(i).onScrolled(recyclerView, dx, dy);
				}
			}
		});
		storeSwipeRefreshLayout = new StoreSwipeRefreshLayout(context);
		storeSwipeRefreshLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
		storeSwipeRefreshLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		storeSwipeRefreshLayout.setColorSchemeColors(Color.RED);
		// refresh() stops the spinner right away, and then the Weex side is told through the
		// "refresh" event.
		storeSwipeRefreshLayout.setOnRefreshListener(() -> {
			refresh();
			onCallWeexRefresh();
		});
		storeSwipeRefreshLayout.addView(parentRecyclerView);
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.addView(storeSwipeRefreshLayout);
		// Fills in the two rows before the view is returned, so the header and body appear at
		// once.
		refresh();
		return frameLayout;
	}


	private void refresh() {
		mDataList.clear();
		mDataList.add("header");
		mDataList.add("body");
		parentRecyclerAdapter.notifyDataSetChanged();
		storeSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * There is no matching remove, so listeners stay for the component's lifetime.
	 */
	public void addOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
		if (mScrollListeners == null) {
			mScrollListeners = new ArrayList<>();
		}
		mScrollListeners.add(scrollListener);
	}

	@Override
	public ViewGroup getRealView() {
		// Weex treats the refresh layout as the real view, not the outer FrameLayout returned by
		// initComponentHostView.
		return storeSwipeRefreshLayout;
	}


	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void createChildViewAt(int index) {
		// addChild below places the children's views itself.
	}

	@Override
	public void addChild(WXComponent component, int index) {
		// super keeps Weex's child bookkeeping. Views are placed only below, because
		// createChildViewAt does nothing.
		super.addChild(component, index);
		if (component instanceof XLNestTabBarComponent) {
			xlNestTabBarComponent = (XLNestTabBarComponent) component;
			xlNestTabBarComponent.createView();
			// The tab bar's getRealView builds a new TabLayout on every call. This instance is the
			// one shown and later linked to the pager.
			mTabLayout = (TabLayout) xlNestTabBarComponent.getRealView();
			//将「mTabLayout」添加到「tabBarContainer」上
			tabBarContainer.addView( mTabLayout);
			// Read after getRealView, because getRealView fills in the 80dp default when no height
			// attribute was given.
			mTabLayoutHeight = xlNestTabBarComponent.getTabBarHeight();
		} else if (component instanceof XLNestViewPagerComponent) {
			XLNestViewPagerComponent viewPagerComponent = (XLNestViewPagerComponent) component;
			viewPagerComponent.createView();

			// 父列表滚动时，将所有子列表滚回顶部
			addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// On every forwarded scroll step of the outer list, each child list not at its
					// top is sent back to its first item.
					viewPagerComponent.scrollAllChildRecyclerViewToTop();
				}
			});
			// The pager's getRealView also creates a new ViewPager and adapter on each call.
			// Children added later go to the adapter of this call.
			mViewPager = (ViewPager) viewPagerComponent.getRealView();
			// 将 viewPagerComponent 添加到 bodyViewContainer 容器中去
			bodyViewContainer.addView(mViewPager);

			// 关联 tabLayout 和 viewPager
			if (mTabLayout != null) {
				mTabLayout.setupWithViewPager(mViewPager);
			}

			// 设置 viewPager 的 MarginTop
			if (xlNestTabBarComponent != null) {
				xlNestTabBarComponent.setOnTabTitleChangedListener(viewPagerComponent);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
				// For example, a tab bar height of 240px puts the pager's top at 240px inside
				// bodyViewContainer, just under the tabs.
				if (xlNestTabBarComponent.getTabBarHeight() > 0) {
					layoutParams.setMargins(0, xlNestTabBarComponent.getTabBarHeight(), 0, 0);
				}
			}

			if (parentRecyclerAdapter != null) {
				// Lets the outer adapter ask the pager for the child list on the current page.
				parentRecyclerAdapter.setGetCurrentChildRecyclerViewListener(viewPagerComponent);
			}
		} else {
			component.createView();

			// Virtual children such as the tab bar, the pager and the child lists have no host
			// view to put in the header.
			if (!component.isVirtualComponent()) {
				headerView.addView(component.getHostView());
			}
		}
	}

	private void onCallWeexRefresh() {
		// The event only fires when the Weex side registered a "refresh" handler.
		if (getEvents().contains("refresh")) {
			fireEvent("refresh", null);
		}
	}

}
