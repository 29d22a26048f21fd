// Stand-in for the Weex SDK (not served): a component holding child components.
package org.apache.weex.ui.component;

import android.view.ViewGroup;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;

import java.util.ArrayList;
import java.util.List;

public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {
    protected List<WXComponent> mChildren = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public void addChild(WXComponent child, int index) {
        mChildren.add(Math.min(Math.max(index, 0), mChildren.size()), child);
    }

    /** The engine makes and places the view of the child at index after addChild. */
    public void createChildViewAt(int index) {
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public WXComponent getChild(int index) {
        return mChildren.get(index);
    }

    @Override
    public ViewGroup getRealView() {
        return getHostView();
    }
}
