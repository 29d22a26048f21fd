/*
 * A Weex virtual component that shows its "data" list in a two-column staggered grid inside a
 * CategoryView. The constructor reads the cellStyle and dividerAttribute attributes. getRealView
 * builds the view once. It wires load-more scrolling to a "loadmore" Weex event, builds the
 * adapter over mDataList and adds a divider. setData refills that same list in place and notifies
 * the adapter. Because setData reads categoryView, getRealView must have run before data arrives;
 * XLNestViewPagerComponent does this in its addChild.
 */
package com.galdanex.fanli.weex.component.nested;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.fondesa.recyclerviewdivider.StaggeredDividerBuilder;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.weex.component.nested.adapter.ChildRecyclerAdapter;
import com.galdanex.fanli.weex.component.nested.view.CategoryView;

import java.util.ArrayList;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.dom.WXAttr;
import org.apache.weex.layout.measurefunc.TextContentBoxMeasurement;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXUtils;

public class XLNestChildListComponent extends WXVContainer<CategoryView> {
	public static final String TAG = "XLNestChildListComponent";

	/**
	 * The adapter gets this list by reference, so setData clears and refills it rather than
	 * assigning a new list.
	 */
	private ArrayList<Object> mDataList = new ArrayList<>();

	// 列表类型
	private String cellStyle;
	// 分割线设置
	private String dividerAttribute;

	private CategoryView categoryView;

	public XLNestChildListComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
		super(instance, parent, basicComponentData);
		setContentBoxMeasurement(new TextContentBoxMeasurement(this));
		WXAttr attributes = basicComponentData.getAttrs();
		// A missing attribute becomes an empty string. cellStyle is only read when the adapter is
		// built, so it is fixed from then on.
		cellStyle = WXUtils.getString(attributes.get("cellStyle"),"");
		dividerAttribute = WXUtils.getString(attributes.get("dividerAttribute"),"");
	}

	@Override
	public CategoryView getRealView() {
		// Caching makes repeated calls return the same view, without adding a second load-more
		// listener, adapter or divider.
		if (this.categoryView != null) {
			return this.categoryView;
		}
		categoryView = new CategoryView(getContext());
		categoryView.setOnLoadMoreListener(new CategoryView.OnLoadMoreListener() {
			@Override
			public void loadMore() {
				XLNestChildListComponent.this.loadMoreCallback();
			}
		});

		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		categoryView.setLayoutManager(manager);
		ChildRecyclerAdapter adapter = new ChildRecyclerAdapter(mDataList, cellStyle);
		categoryView.setAdapter(adapter);

		// If parsing gives null, the 4dp size and #F2F2F2 color stay. A parsed object replaces the
		// size with its "size" value when that entry is present.
		JSONObject dividerAttributeJsonObj = JSONObject.parseObject(dividerAttribute);
		// The default size is converted from dp, but a "size" entry below is used as given, in
		// pixels. For example, "size": 8 gives 8px.
		int dividerSize = (int) TDevice.dpToPixel(4);
		String dividerColorStr = "#F2F2F2";
		if (null != dividerAttributeJsonObj) {
			// A parsed object without "color" keeps the default gray.
			dividerColorStr = WXUtils.getString( dividerAttributeJsonObj.get("color"), "#F2F2F2");
			if (dividerAttributeJsonObj.containsKey("size")) {
				dividerSize = WXUtils.getInt(dividerAttributeJsonObj.get("size"));
			}
		}
		new StaggeredDividerBuilder(getContext())
				.color(Color.parseColor(dividerColorStr))
				.size(dividerSize, 0)
				.build().addTo(categoryView);
		return categoryView;
	}

	private void loadMoreCallback() {
		// The event only fires when the Weex side registered a "loadmore" handler.
		if (getEvents().contains("loadmore")) {
			fireEvent("loadmore");
		}
	}

	@WXComponentProp(name = "data")
	public void setData(ArrayList<Object> arrayList) {
		mDataList.clear();
 		// A null or empty array leaves the list empty, so the grid is cleared.
 		if (arrayList !=null && arrayList.size() > 0) {
			mDataList.addAll(arrayList);
		}
		// Reading the adapter from categoryView needs getRealView to have created the view first.
		RecyclerView.Adapter adapter = categoryView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected CategoryView initComponentHostView(Context context) {
		// No host view is built here; parents place the view from getRealView themselves.
		return null;
	}

	@Override
	public boolean isVirtualComponent() {
		return true;
	}
}
