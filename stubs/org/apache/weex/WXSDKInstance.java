// Stand-in for the Weex SDK (not served): one page. It runs no script: render hands the host a
// plain container view for the bundle and reports success (or an exception when there is no
// bundle). Modules are made per page on first call; components exist when a host creates them
// (WXSDKEngine.createComponent).
package org.apache.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import org.apache.weex.common.Destroyable;
import org.apache.weex.common.WXModule;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.ui.component.NestedContainer;
import org.apache.weex.ui.component.WXComponent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final String TAG = "WXSDKInstance";
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private final Context mContext;
    private final String mInstanceId;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final Map<String, WXComponent> mComponents = new LinkedHashMap<>();
    private IWXRenderListener mRenderListener;
    private WXComponent mRootComponent;
    private String mBundleUrl;
    private boolean mDestroyed;

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.getAndIncrement());
        WXSDKManager.getInstance().add(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        Object bundleUrl = options == null ? null : options.get("bundleUrl");
        mBundleUrl = bundleUrl == null ? pageName : bundleUrl.toString();
        mUiHandler.post(() -> {
            if (mDestroyed || mRenderListener == null) {
                return;
            }
            if (template == null || template.isEmpty()) {
                mRenderListener.onException(this, "-1", "no bundle for " + mBundleUrl);
                return;
            }
            FrameLayout root = new FrameLayout(mContext);
            root.setContentDescription("weex:" + mBundleUrl);
            mRenderListener.onViewCreated(this, root);
            // A view that was just created and never laid out reports 0 for both width and height,
            // so the listener always gets 0 by 0 here, where the SDK reports the size of the
            // rendered page.
            mRenderListener.onRenderSuccess(this, root.getWidth(), root.getHeight());
        });
    }

    /**
     * Always 750 in this stub; the SDK's instance starts at that default but lets a host change
     * the viewport width.
     */
    public int getInstanceViewPortWidth() {
        return 750;
    }

    /** The module registered under name, made for this page on first use. */
    public WXModule getModule(String name) {
        WXModule module = mModules.get(name);
        if (module == null) {
            Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(name);
            if (clazz == null) {
                return null;
            }
            try {
                module = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create module " + name, e);
            }
            module.mWXSDKInstance = this;
            mModules.put(name, module);
        }
        return module;
    }

    void addComponent(WXComponent component) {
        mComponents.put(component.getRef(), component);
        if (component.getParent() == null) {
            mRootComponent = component;
        }
    }

    public WXComponent getComponent(String ref) {
        return ref == null ? null : mComponents.get(ref);
    }

    public WXComponent getRootComponent() {
        return mRootComponent;
    }

    /** An event of a component: the page's handlers would get it; here it is logged. */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
        Log.i(TAG, "event " + type + " ref=" + ref + " " + params);
    }

    /**
     * Only logged; the SDK would hand the event to the page's script listeners registered under
     * that name.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.i(TAG, "global event " + eventName + " " + params);
    }

    /**
     * An empty body here, while the SDK passes the start on to the page's modules and components.
     */
    public void onActivityStart() {
    }

    /**
     * Only components hear of resume, pause and stop in this stub; the SDK also tells the page's
     * modules.
     */
    public void onActivityResume() {
        for (WXComponent component : mComponents.values()) {
            component.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXComponent component : mComponents.values()) {
            component.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXComponent component : mComponents.values()) {
            component.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : mModules.values()) {
            module.onActivityDestroy();
        }
        for (WXComponent component : mComponents.values()) {
            component.onActivityDestroy();
        }
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : mModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : mModules.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        for (WXModule module : mModules.values()) {
            if (module instanceof Destroyable) {
                ((Destroyable) module).destroy();
            }
        }
        for (WXComponent component : mComponents.values()) {
            component.destroy();
        }
        mModules.clear();
        mComponents.clear();
        mRootComponent = null;
        WXSDKManager.getInstance().remove(this);
    }
}
