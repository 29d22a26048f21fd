// Stand-in for ActivityRouter's RouterInit, which the real library generates with an annotation
// processor (not served). This hand-written one lists the app class that carries @Router methods
// and collects its annotated static (Context, Bundle) methods by reflection.
package com.github.mzule.activityrouter.router;

import android.content.Context;
import android.os.Bundle;

import com.github.mzule.activityrouter.annotation.Router;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

final class RouterInit {
    private static final String[] ROUTE_CLASSES = {"com.galdanex.fanli.route.Route"};

    private RouterInit() {
    }

    static Map<String, Method> init() {
        Map<String, Method> routes = new HashMap<>();
        for (String name : ROUTE_CLASSES) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Method m : cls.getDeclaredMethods()) {
                Router router = m.getAnnotation(Router.class);
                Class<?>[] p = m.getParameterTypes();
                if (router != null && Modifier.isStatic(m.getModifiers()) && p.length == 2
                        && p[0] == Context.class && p[1] == Bundle.class) {
                    m.setAccessible(true);
                    for (String host : router.value()) {
                        routes.put(host, m);
                    }
                }
            }
        }
        return routes;
    }
}
