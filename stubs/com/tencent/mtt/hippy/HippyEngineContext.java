// Stand-in for the Hippy engine SDK (not served): what modules see of their engine: the host
// context and adapters, the native modules (built on first call) and the event channel to the page.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.modules.nativemodules.network.NetworkModule;
import com.tencent.renderer.component.image.ImageDataHolder;
import com.tencent.renderer.component.image.ImageDecoderAdapter;
import com.tencent.vfs.VfsManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HippyEngineContext {

    public static class GlobalConfigs {
        private final HippyEngine.EngineInitParams params;

        GlobalConfigs(HippyEngine.EngineInitParams params) {
            this.params = params;
        }

        public Context getContext() {
            return params.context;
        }

        public HippyHttpAdapter getHttpAdapter() {
            return params.httpAdapter;
        }
    }

    public class ModuleManager {
        private final Map<String, Class<? extends HippyNativeModuleBase>> classes = new HashMap<>();
        private final Map<String, HippyNativeModuleBase> modules = new LinkedHashMap<>();

        void add(Class<? extends HippyNativeModuleBase> cls) {
            HippyNativeModule annotation = cls.getAnnotation(HippyNativeModule.class);
            classes.put(annotation != null && !annotation.name().isEmpty() ? annotation.name() : cls.getSimpleName(), cls);
        }

        @SuppressWarnings("unchecked")
        public <T> T getJavaScriptModule(Class<T> cls) {
            // Any class but EventDispatcher gives null in this stub, unlike the Hippy SDK, whose
            // module manager builds and caches a proxy for each JavaScript module interface asked
            // for.
            return cls == EventDispatcher.class ? (T) eventDispatcher : null;
        }

        /** The module registered under this name, built on first use; null if none. */
        public synchronized HippyNativeModuleBase getNativeModule(String name) {
            HippyNativeModuleBase module = modules.get(name);
            Class<? extends HippyNativeModuleBase> cls = classes.get(name);
            if (module == null && cls != null) {
                try {
                    module = cls.getConstructor(HippyEngineContext.class).newInstance(HippyEngineContext.this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create module " + name, e);
                }
                modules.put(name, module);
            }
            return module;
        }

        synchronized void destroy() {
            for (HippyNativeModuleBase module : modules.values()) {
                module.destroy();
            }
            modules.clear();
        }
    }

    private final HippyEngine engine;
    private final GlobalConfigs globalConfigs;
    private final ModuleManager moduleManager = new ModuleManager();
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final VfsManager vfsManager;

    HippyEngineContext(HippyEngine engine, HippyEngine.EngineInitParams params) {
        this.engine = engine;
        this.globalConfigs = new GlobalConfigs(params);
        this.vfsManager = new VfsManager(params.processors);
        moduleManager.add(NetworkModule.class);
        if (params.providers != null) {
            for (HippyAPIProvider provider : params.providers) {
                for (Class<? extends HippyNativeModuleBase> cls : provider.getNativeModules()) {
                    moduleManager.add(cls);
                }
            }
        }
    }

    public GlobalConfigs getGlobalConfigs() {
        return globalConfigs;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public VfsManager getVfsManager() {
        return vfsManager;
    }

    public int getEngineId() {
        return engine.getEngineId();
    }

    /** An image view's load: fetch its src through the VFS processors, then decode it. */
    public void loadImage(Map<String, Object> props, ImageCallback callback) {
        Object src = props.get("src");
        vfsManager.fetchResourceAsync(src == null ? null : src.toString(),
                holder -> callback.onImageLoaded(decodeImage(holder.getBytes(), props)));
    }

    public interface ImageCallback {
        void onImageLoaded(ImageDataHolder image);
    }

    ImageDataHolder decodeImage(byte[] data, Map<String, Object> props) {
        ImageDataHolder holder = new ImageDataHolder();
        BitmapFactory.Options options = new BitmapFactory.Options();
        ImageDecoderAdapter adapter = engine.params.imageDecoderAdapter;
        if ((adapter == null || !adapter.preDecode(data, props, holder, options)) && data != null) {
            holder.setBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options));
        }
        if (adapter != null) {
            adapter.afterDecode(props, holder, options);
        }
        return holder;
    }
}
