// Stand-in for ActivityRouter's Routers (com.github.mzule.activityrouter): opens a route string
// "scheme://host?k=v&..." by calling the @Router("host") method with the decoded query
// parameters in a Bundle. Returns false when no method handles the host.
package com.github.mzule.activityrouter.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class Routers {
    private static Map<String, Method> routes;

    public static boolean open(Context context, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (routes == null) {
            routes = RouterInit.init();
        }
        Method method = host == null ? null : routes.get(host);
        if (method == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                bundle.putString(key, uri.getQueryParameter(key));
            }
        }
        try {
            method.invoke(null, context, bundle);
        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        }
        return true;
    }
}
