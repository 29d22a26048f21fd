// Stand-in for the Hippy engine SDK (not served). It runs no JavaScript: it reports itself
// initialised, keeps the native modules its providers supply under their @HippyNativeModule
// names, "loads" a module by handing the app a plain container view, and lets the host call a
// module method by name with JSON arguments as a page's script would (invoke).
package com.tencent.mtt.hippy;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.tencent.mtt.hippy.adapter.DefaultLogAdapter;
import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.renderer.component.image.ImageDecoderAdapter;
import com.tencent.vfs.Processor;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each engine takes the next id from a process-wide counter and stays in the live list from create
 * until destroyEngine; invoke needs initEngine to have run first.
 */
public class HippyEngine {

    public enum EngineInitStatus {STATUS_OK, STATUS_WRONG_STATE}

    public enum ModuleLoadStatus {STATUS_OK, STATUS_ENGINE_UNINIT, STATUS_BUNDLE_NOT_FOUND}

    public interface EngineListener {
        void onInitEngineCompleted(EngineInitStatus statusCode, String msg);
    }

    public interface ModuleListener {
        void onLoadCompleted(ModuleLoadStatus statusCode, String msg);

        void onFirstViewAdded();

        boolean onJsException(com.tencent.mtt.hippy.common.HippyJsException exception);

        void onFirstContentfulPaint();
    }

    public interface BackPressHandler {
        void handleBackPress();
    }

    public static class EngineInitParams {
        public Context context;
        public String debugServerHost;
        public boolean debugMode;
        public boolean enableLog;
        public DefaultLogAdapter logAdapter;
        public String codeCacheTag;
        public String coreJSFilePath;
        public String coreJSAssetsPath;
        public HippyExceptionHandlerAdapter exceptionHandler;
        public List<HippyAPIProvider> providers;
        public boolean enableTurbo;
        public ImageDecoderAdapter imageDecoderAdapter;
        public HippyHttpAdapter httpAdapter;
        public List<Processor> processors;
    }

    public static class ModuleLoadParams {
        public Context context;
        public String componentName;
        public String codeCacheTag;
        public String jsAssetsPath;
        public String jsFilePath;
        public HippyMap jsParams;
    }

    private static final List<HippyEngine> LIVE = new ArrayList<>();
    private static int lastId;

    final EngineInitParams params;
    private final int engineId;
    private HippyEngineContext engineContext;
    private ModuleLoadParams loadedModule;
    private boolean destroyed;

    private HippyEngine(EngineInitParams params) {
        this.params = params;
        synchronized (LIVE) {
            this.engineId = ++lastId;
            LIVE.add(this);
        }
    }

    public static HippyEngine create(EngineInitParams params) {
        return new HippyEngine(params);
    }

    /** Engines created and not yet destroyed, oldest first. */
    public static List<HippyEngine> liveEngines() {
        synchronized (LIVE) {
            return new ArrayList<>(LIVE);
        }
    }

    public void initEngine(EngineListener listener) {
        if (destroyed || params.context == null) {
            listener.onInitEngineCompleted(EngineInitStatus.STATUS_WRONG_STATE, "engine destroyed or no context");
            return;
        }
        if (engineContext == null) {
            engineContext = new HippyEngineContext(this, params);
        }
        listener.onInitEngineCompleted(EngineInitStatus.STATUS_OK, "");
    }

    /** Hands back a plain container as the module's root view; the bundle is only checked to exist. */
    public ViewGroup loadModule(ModuleLoadParams loadParams, ModuleListener listener) {
        FrameLayout rootView = new FrameLayout(loadParams.context);
        if (engineContext == null) {
            listener.onLoadCompleted(ModuleLoadStatus.STATUS_ENGINE_UNINIT, "engine not initialised");
            return rootView;
        }
        loadedModule = loadParams;
        if (!bundleExists(loadParams)) {
            listener.onLoadCompleted(ModuleLoadStatus.STATUS_BUNDLE_NOT_FOUND,
                    "no bundle at " + (loadParams.jsFilePath != null ? loadParams.jsFilePath : loadParams.jsAssetsPath));
            return rootView;
        }
        listener.onLoadCompleted(ModuleLoadStatus.STATUS_OK, null);
        listener.onFirstViewAdded();
        listener.onFirstContentfulPaint();
        return rootView;
    }

    private static boolean bundleExists(ModuleLoadParams p) {
        if (p.jsFilePath != null) {
            return new File(p.jsFilePath).length() > 0;
        }
        try (InputStream in = p.context.getAssets().open(p.jsAssetsPath)) {
            return in.read() >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The last module loaded (component name, bundle path, start parameters). */
    public ModuleLoadParams getLoadedModule() {
        return loadedModule;
    }

    public void destroyEngine() {
        destroyed = true;
        if (engineContext != null) {
            engineContext.getModuleManager().destroy();
        }
        if (params.imageDecoderAdapter != null) {
            params.imageDecoderAdapter.destroyIfNeeded();
        }
        if (params.httpAdapter != null) {
            params.httpAdapter.destroyIfNeed();
        }
        synchronized (LIVE) {
            LIVE.remove(this);
        }
    }

    /**
     * Empty here, while the real engine passes resume and pause on to its running instance.
     */
    public void onEngineResume() {
    }

    public void onEnginePause() {
    }

    /** No script is there to take the back key: not handled, the handler is not kept. */
    public boolean onBackPressed(BackPressHandler handler) {
        return false;
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }

    public int getEngineId() {
        return engineId;
    }

    /**
     * Calls a native module method as a page's script would: argsJson is a JSON array of the
     * script's arguments (objects arrive as String JSON, HippyMap or a bean as the method takes
     * them); a Promise parameter gets a new PromiseImpl. Returns the value of a sync method, else
     * the promise (read it with PromiseImpl.getValue()).
     */
    public static Object invoke(HippyEngine engine, String moduleName, String methodName, String argsJson) {
        HippyEngineContext context = engine.getEngineContext();
        if (context == null) {
            throw new IllegalStateException("engine not initialised");
        }
        HippyNativeModuleBase module = context.getModuleManager().getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        Method method = findMethod(module.getClass(), methodName);
        JSONArray args = argsJson == null || argsJson.trim().isEmpty() ? new JSONArray() : JSON.parseArray(argsJson);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        PromiseImpl promise = null;
        int next = 0;
        // Promise parameters take no slot in argsJson. For example, a method taking (String,
        // Promise, int) with ["a",3] gets "a", a new promise and 3. A missing argument becomes
        // null, or zero or false for a primitive.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                values[i] = promise = new PromiseImpl();
            } else {
                values[i] = convert(next < args.size() ? args.get(next) : null, types[i]);
                next++;
            }
        }
        try {
            Object result = method.invoke(module, values);
            return method.getAnnotation(HippyMethod.class).isSync() ? result : promise;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (engine.params.exceptionHandler != null && cause instanceof Exception) {
                engine.params.exceptionHandler.handleNativeException((Exception) cause, true);
            }
            throw new RuntimeException(moduleName + "." + methodName + " failed", cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method findMethod(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            HippyMethod annotation = m.getAnnotation(HippyMethod.class);
            // An empty annotation name falls back to the Java method name, and the first match
            // found wins.
            if (annotation != null && name.equals(annotation.name().isEmpty() ? m.getName() : annotation.name())) {
                return m;
            }
        }
        throw new IllegalArgumentException("no method " + name + " in " + cls.getName());
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            // A JSON object or number passed to a String parameter arrives as its JSON text.
            return value == null || value instanceof String ? value : JSON.toJSONString(value);
        }
        if (type == HippyMap.class) {
            return toHippyMap(value);
        }
        if (value == null && type.isPrimitive()) {
            return type == boolean.class ? Boolean.FALSE : TypeUtils.cast(0, type, ParserConfig.getGlobalInstance());
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    private static HippyMap toHippyMap(Object value) {
        // Anything but a JSON object gives null; nested objects become nested HippyMaps, and
        // arrays stay fastjson JSONArrays.
        if (!(value instanceof JSONObject)) {
            return null;
        }
        HippyMap map = new HippyMap();
        for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
            Object v = e.getValue();
            map.pushObject(e.getKey(), v instanceof JSONObject ? toHippyMap(v) : v);
        }
        return map;
    }
}
