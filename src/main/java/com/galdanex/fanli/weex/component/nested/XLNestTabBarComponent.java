/*
 * A Weex virtual component that turns its attributes into a TabLayout. The constructor reads the
 * height and four color strings. getRealView builds a new TabLayout from them on each call,
 * falling back to fixed colors when a string is empty or cannot be parsed. Selecting a tab fires
 * an "onTabSelected" event with the page index. The "titles" prop gathers the strings and hands
 * them to the single registered listener, which XLNestParentListComponent sets to the view pager.
 */
package com.galdanex.fanli.weex.component.nested;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.google.android.material.tabs.TabLayout;
import com.galdanex.fanli.utils.TDevice;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.Component;
import org.apache.weex.dom.WXAttr;
import org.apache.weex.layout.measurefunc.TextContentBoxMeasurement;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXResourceUtils;
import org.apache.weex.utils.WXUtils;
import org.apache.weex.utils.WXViewUtils;

@Component(lazyload = false)
public class XLNestTabBarComponent extends WXVContainer<FrameLayout> {
    public static final String TAG = "XLNestTabBarComponent";

    /**
     * 0 means no height attribute was given; the first getRealView call replaces it with 80dp.
     */
    private int tabBarHeight;
    private String tabBarBackGroundColor;
    private String titleColor;
    private String titleSelectedColor;
    private String indicatorColor;

    public int getTabBarHeight() {
        return tabBarHeight;
    }

    public XLNestTabBarComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        setContentBoxMeasurement(new TextContentBoxMeasurement(this));
        WXAttr attrs = basicComponentData.getAttrs();
        // A non-zero height is converted from Weex units to pixels against the instance viewport
        // width. A zero or missing height leaves 0.
        int height = WXUtils.getInt(attrs.get("height"));
        if (height != 0)
            tabBarHeight = WXViewUtils.getRealPxByWidth2(height,getInstance().getInstanceViewPortWidth());
        // These string defaults apply when an attribute is missing. Because the indicator also
        // defaults to "#666666", the orange fallback in getRealView only applies when a given
        // color fails to parse.
        tabBarBackGroundColor =  WXUtils.getString(attrs.get("background_color"), "#FFFFFF");
        titleColor =  WXUtils.getString(attrs.get("title_color"), "#666666");
        titleSelectedColor =  WXUtils.getString(attrs.get("title_selected_color"), "#666666");
        indicatorColor =  WXUtils.getString(attrs.get("indicator_color"), "#666666");
    }

    @Override
    public TabLayout getRealView() {
        TabLayout tabLayout = new TabLayout(getContext());
        if (tabBarHeight == 0) {
            tabBarHeight = (int) TDevice.dpToPixel(80);
        }

        tabLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabBarHeight));
        int tabBackgroundColor = Color.WHITE;
        if (!TextUtils.isEmpty(tabBarBackGroundColor)) {
            int color = WXResourceUtils.getColor(tabBarBackGroundColor);
            // Integer.MIN_VALUE is the value this code treats as a failed parse, so the default
            // color is kept.
            if (color != Integer.MIN_VALUE) {
                tabBackgroundColor = color;
            }
        }
        tabLayout.setBackgroundColor(tabBackgroundColor);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        int tabTextColor  = 0xFF666666;
        if (!TextUtils.isEmpty(titleColor)) {
            int color = WXResourceUtils.getColor(titleColor);
            if (color != Integer.MIN_VALUE) {
                tabTextColor = color;
            }
        }
        int tabTextSelectedColor  = 0xFF666666;
        if (!TextUtils.isEmpty(titleSelectedColor)) {
            int color = WXResourceUtils.getColor(titleSelectedColor);
            if (color != Integer.MIN_VALUE) {
                tabTextSelectedColor = color;
            }
        }

        // The first argument is the normal text color and the second is the selected one.
        tabLayout.setTabTextColors(tabTextColor, tabTextSelectedColor);

        int indicatorDefaultColor  = 0xFFFF6242;
        if (!TextUtils.isEmpty(indicatorColor)) {
            int color = WXResourceUtils.getColor(indicatorColor);
            if (color != Integer.MIN_VALUE) {
                indicatorDefaultColor = color;
            }
        }
        tabLayout.setSelectedTabIndicatorColor(indicatorDefaultColor);

        // This later call overrides MODE_FIXED set above, so the tabs scroll sideways.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Only selection reaches Weex; unselect and reselect do nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabSelectedCallback(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return tabLayout;
    }


    @Override
    protected FrameLayout initComponentHostView(Context context) {
        return new FrameLayout(context);
    }

    @WXComponentProp(name = "titles")
    public void setTabTitles(JSONArray titles) {
        // A null or empty array is ignored and the listener is not called.
        if (titles != null && titles.size() > 0) {
            ArrayList<String> tabTitleChangedListenerlist = new ArrayList<>();
            for (int i = 0; i < titles.size(); i++) {
                String title = titles.getString(i);
                tabTitleChangedListenerlist.add(title);
            }
            // Titles that arrive before a listener is set are not stored, so they never reach the
            // pager.
            if (onTabTitleChangedListener != null) {
                onTabTitleChangedListener.onTitleChange(tabTitleChangedListenerlist);
            }
        }
    }

    private void onTabSelectedCallback(int page) {
        if (getEvents().contains("onTabSelected")) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("page", page);
            fireEvent("onTabSelected",params);
        }
    }

    /**
     * XLNestViewPagerComponent implements this interface so it can set page titles.
     */
    interface OnTabTitleChangedListener {
        public void onTitleChange(ArrayList<String> list);
    }

    /**
     * Holds one listener at most; each set replaces the one before.
     */
    private OnTabTitleChangedListener onTabTitleChangedListener;

    public void setOnTabTitleChangedListener(OnTabTitleChangedListener onTabTitleChangedListener) {
        this.onTabTitleChangedListener = onTabTitleChangedListener;
    }
    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public boolean isVirtualComponent() {
        return true;
    }
}
