// Stand-in for the Weex SDK (not served): initialisation, the module and component tables, and
// the host's part of a page's script: call a registered module (or component) method by name
// with JSON arguments, as a page would. It runs no JavaScript.
package org.apache.weex;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final String TAG = "WXSDKEngine";
    private static final Map<String, Class<? extends WXModule>> sModules = new LinkedHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new LinkedHashMap<>();
    private static volatile boolean sInit;
    private static InitConfig sConfig;

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        sConfig = config;
        sInit = true;
    }

    public static boolean isInitialized() {
        return sInit;
    }

    public static InitConfig getConfig() {
        return sConfig;
    }

    public static synchronized boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModules.put(moduleName, moduleClass);
        return true;
    }

    public static synchronized boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        sComponents.put(type, componentClass);
        return true;
    }

    static synchronized Class<? extends WXModule> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }

    public static synchronized Map<String, Class<? extends WXModule>> getModules() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sModules));
    }

    public static synchronized Map<String, Class<? extends WXComponent>> getComponents() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sComponents));
    }

    /**
     * Calls method of the module registered as moduleName on the page, as the page's script would.
     * jsonArgs is a JSON array of the arguments that are not callbacks; the method's JSCallback
     * parameters take the given callbacks in order (missing ones log what they get). Returns what
     * the method returns (sync methods). A method marked uiThread runs on the UI thread (at once
     * when called there, else posted).
     */
    public static Object callModuleMethod(WXSDKInstance instance, String moduleName, String methodName, String jsonArgs, JSCallback... callbacks) {
        WXModule module = instance.getModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module registered as " + moduleName);
        }
        return invoke(module, moduleName + "." + methodName, methodName, jsonArgs, callbacks);
    }

    /**
     * Creates a component of the registered type on the page, as the page's markup would, under
     * parent (null: the page's root) with the given attributes and properties.
     */
    public static WXComponent createComponent(WXSDKInstance instance, String type, String ref, Map<String, Object> attrs, WXVContainer parent) {
        Class<? extends WXComponent> clazz;
        synchronized (WXSDKEngine.class) {
            clazz = sComponents.get(type);
        }
        if (clazz == null) {
            throw new IllegalArgumentException("no component registered as " + type);
        }
        BasicComponentData data = new BasicComponentData(ref, type, attrs);
        WXComponent component;
        try {
            Constructor<? extends WXComponent> constructor;
            try {
                constructor = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class);
                component = constructor.newInstance(instance, parent, data);
            } catch (NoSuchMethodException e) {
                constructor = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class, boolean.class, BasicComponentData.class);
                component = constructor.newInstance(instance, parent, false, data);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot create component " + type, e);
        }
        instance.addComponent(component);
        if (parent != null) {
            parent.addChild(component, parent.getChildCount());
        }
        component.createView();
        if (attrs != null) {
            component.updateProperties(attrs);
        }
        return component;
    }

    /** Calls a method of a component, as the page's script would (arguments as for modules). */
    public static Object callComponentMethod(WXComponent component, String methodName, String jsonArgs, JSCallback... callbacks) {
        return invoke(component, component.getRef() + "." + methodName, methodName, jsonArgs, callbacks);
    }

    private static Object invoke(Object target, String label, String methodName, String jsonArgs, JSCallback[] callbacks) {
        JSONArray args = jsonArgs == null || jsonArgs.trim().isEmpty() ? new JSONArray() : JSON.parseArray(jsonArgs);
        Method method = findMethod(target.getClass(), methodName, args.size());
        if (method == null) {
            throw new IllegalArgumentException("no method " + label);
        }
        Type[] types = method.getGenericParameterTypes();
        Class<?>[] classes = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int arg = 0;
        int callback = 0;
        for (int i = 0; i < types.length; i++) {
            if (classes[i] == JSCallback.class) {
                values[i] = callbacks != null && callback < callbacks.length ? callbacks[callback] : new LogCallback(label);
                callback++;
            } else {
                values[i] = convert(arg < args.size() ? args.get(arg) : null, classes[i], types[i]);
                arg++;
            }
        }
        if (method.getAnnotation(JSMethod.class).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> call(method, target, values));
            return null;
        }
        return call(method, target, values);
    }

    private static Object call(Method method, Object target, Object[] values) {
        try {
            return method.invoke(target, values);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The @JSMethod of that name (its alias where set); among several, the one taking that many non-callback arguments. */
    private static Method findMethod(Class<?> clazz, String name, int argCount) {
        Method found = null;
        for (Method method : clazz.getMethods()) {
            JSMethod jsMethod = method.getAnnotation(JSMethod.class);
            if (jsMethod == null || !name.equals(jsMethod.alias().isEmpty() ? method.getName() : jsMethod.alias())) {
                continue;
            }
            int count = 0;
            for (Class<?> type : method.getParameterTypes()) {
                if (type != JSCallback.class) {
                    count++;
                }
            }
            if (found == null || count == argCount) {
                found = method;
            }
        }
        return found;
    }

    private static Object convert(Object value, Class<?> clazz, Type type) {
        if (value == null) {
            return clazz.isPrimitive() ? TypeUtils.cast(0, clazz, ParserConfig.getGlobalInstance()) : null;
        }
        if (clazz == String.class) {
            return value instanceof String ? value : JSON.toJSONString(value);
        }
        if (clazz == Object.class) {
            return value;
        }
        if (value instanceof String && !clazz.isPrimitive() && !Number.class.isAssignableFrom(clazz) && clazz != Boolean.class) {
            value = JSON.parse((String) value);
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    /** A callback for which the caller gave none: logs what the module answers. */
    private static class LogCallback implements JSCallback {
        private final String label;

        LogCallback(String label) {
            this.label = label;
        }

        @Override
        public void invoke(Object data) {
            Log.i(TAG, label + " -> " + JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }
}
