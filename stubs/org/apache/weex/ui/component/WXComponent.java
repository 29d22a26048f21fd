// Stand-in for the Weex SDK (not served): base of native components. The engine lays nothing
// out; a component's view is made by createView and its properties set through its
// @WXComponentProp setters.
package org.apache.weex.ui.component;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.layout.measurefunc.TextContentBoxMeasurement;
import org.apache.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mBasicComponentData;
    /** Events the page listens to on this component. */
    private final Set<String> mEvents = new HashSet<>();
    private T mHost;

    /**
     * The isLazy argument is ignored in this stub, while Weex keeps it and puts off making the
     * view of a lazy component.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mBasicComponentData = basicComponentData;
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, false, basicComponentData);
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public String getRef() {
        return mBasicComponentData.mRef;
    }

    public Set<String> getEvents() {
        return mEvents;
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }

    /**
     * This stub fires the event and returns at once, while Weex's fireEventWait blocks until the
     * page answers or a timeout passes.
     */
    public void fireEventWait(String type, Map<String, Object> params) {
        fireEvent(type, params);
    }

    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    public T getHostView() {
        return mHost;
    }

    public View getRealView() {
        return mHost;
    }

    public boolean isVirtualComponent() {
        return false;
    }

    /**
     * The measurement is dropped in this stub, while Weex passes it to its layout engine to size
     * text content.
     */
    public void setContentBoxMeasurement(TextContentBoxMeasurement contentBoxMeasurement) {
    }

    /** Sets each given property through the setter marked with its name. */
    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            for (Method method : getClass().getMethods()) {
                WXComponentProp annotation = method.getAnnotation(WXComponentProp.class);
                if (annotation != null && annotation.name().equals(prop.getKey()) && method.getParameterTypes().length == 1) {
                    try {
                        Object value = TypeUtils.cast(prop.getValue(), method.getGenericParameterTypes()[0], ParserConfig.getGlobalInstance());
                        method.invoke(this, value);
                    } catch (Exception e) {
                        Log.e("WXComponent", "property " + prop.getKey(), e);
                    }
                }
            }
        }
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    /**
     * Nothing is released in this stub, while Weex's destroy frees the component's view and
     * listeners.
     */
    public void destroy() {
    }
}
