// Stand-in for dsbridge's DWebView (wendu.dsbridge): a WebView that keeps native objects under a
// namespace and lets a page call their @JavascriptInterface methods as "namespace.method" with
// one argument. A method is sync, (Object) returning its result, or async,
// (Object, CompletionHandler). call(..) is the host-side entry (tests, start command); pages reach
// the same dispatch through the JavaScript interface "_dsbridge":
//   _dsbridge.call(name, JSON.stringify({data: arg, cb: "globalFunctionName"}))
// returns JSON {"code":0,"data":result} (code -1 and "msg" on error); each result (async ones
// as they complete) is also passed to window[cb](JSON string) when cb is given.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addJavascriptInterface(new PageBridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    public void evaluateJavascript(final String script) {
        post(() -> super.evaluateJavascript(script, null));
    }

    /**
     * Calls "namespace.method" with arg as a page's script would. Returns a sync method's result
     * (also handed to onResult); an async method's results go to onResult, and null is returned.
     */
    public Object call(String name, Object arg, final CompletionHandler<Object> onResult) throws Exception {
        int dot = name.lastIndexOf('.');
        String namespace = dot < 0 ? "" : name.substring(0, dot);
        String methodName = name.substring(dot + 1);
        Object target = javaScriptNamespaceInterfaces.get(namespace);
        if (target == null) {
            throw new NoSuchMethodException("no object under namespace \"" + namespace + "\"");
        }
        try {
            Method async = target.getClass().getMethod(methodName, Object.class, CompletionHandler.class);
            if (async.isAnnotationPresent(JavascriptInterface.class)) {
                async.invoke(target, arg, onResult != null ? onResult : new CompletionHandler<Object>() {
                    public void complete(Object retValue) { }
                    public void complete() { }
                    public void setProgressData(Object value) { }
                });
                return null;
            }
        } catch (NoSuchMethodException ignored) {
            // try the sync form
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
        Method sync = target.getClass().getMethod(methodName, Object.class);
        if (!sync.isAnnotationPresent(JavascriptInterface.class)) {
            throw new NoSuchMethodException(name + " is not a @JavascriptInterface method");
        }
        Object result;
        try {
            result = sync.invoke(target, arg);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
        if (onResult != null) {
            onResult.complete(result);
        }
        return result;
    }

    private static Exception unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        return cause instanceof Exception ? (Exception) cause : e;
    }

    private static String reply(int code, String key, Object value) {
        try {
            return new JSONObject().put("code", code).put(key, JSONObject.wrap(value)).toString();
        } catch (Exception e) {
            return "{\"code\":-1}";
        }
    }

    private class PageBridge {
        @JavascriptInterface
        public String call(String name, String argJson) {
            try {
                JSONObject args = new JSONObject(argJson == null ? "{}" : argJson);
                final String cb = args.optString("cb", null);
                Object data = args.opt("data");
                // the app's methods take objects as JSON text
                data = data == JSONObject.NULL ? null : data instanceof JSONObject || data instanceof JSONArray ? data.toString() : data;
                Object result = DWebView.this.call(name, data, new CompletionHandler<Object>() {
                    public void complete(Object retValue) { send(retValue); }
                    public void complete() { send(null); }
                    public void setProgressData(Object value) { send(value); }

                    private void send(Object value) {
                        if (cb != null) {
                            evaluateJavascript("window[" + JSONObject.quote(cb) + "]("
                                    + JSONObject.quote(reply(0, "data", value)) + ");");
                        }
                    }
                });
                return reply(0, "data", result);
            } catch (Exception e) {
                return reply(-1, "msg", String.valueOf(e.getMessage()));
            }
        }
    }
}
