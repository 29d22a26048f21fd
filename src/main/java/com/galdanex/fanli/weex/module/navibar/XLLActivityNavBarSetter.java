/*
 * Exposes JavaScript-callable methods that let a Weex page drive the navigation bar and status bar
 * of the screen hosting it. Every method is marked to run on the UI thread and forwards to the
 * instance context when that context implements IXLLActivityNavBarSetter. Each method reports back
 * through the JSCallback as a map with a "result" key of "success" or "failed"; getContentOfUrl
 * adds a "msg" key. Structured arguments arrive as JSON strings, which Gson turns into NavBar,
 * Title or ButtonItem models; getContentOfUrl parses its options with fastjson instead.
 */
package com.galdanex.fanli.weex.module.navibar;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.weex.module.navibar.model.ButtonItem;
import com.galdanex.fanli.weex.module.navibar.model.NavBar;
import com.galdanex.fanli.weex.module.navibar.model.Title;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

/**
 * The module keeps no state of its own, and every call reads the context again from
 * mWXSDKInstance, so a page that is moved to a different host sees the change on its next call.
 */
public class XLLActivityNavBarSetter extends WXModule {
    private static final String TAG = "XLLActivityNavBarSetter";


    @JSMethod(uiThread = true)
    public void showStatusBar(JSCallback callback) {
        // "success" is reported only when the context can take the call, and "failed" when it
        // cannot; nothing is reported when the callback is null, and invoke lets the callback fire
        // only once.
        Map<String, String> params = new HashMap<>();
        if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
            ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).showStatusBar();
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }

    /**
     * Same contract as showStatusBar, but the context is asked to hide the status bar.
     */
    @JSMethod(uiThread = true)
    public void hideStatusBar(JSCallback callback) {
        Map<String, String> params = new HashMap<>();
        if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
            ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).hideStatusBar();
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }

    /**
     * Shows the bar itself through the context, with the same success or failed reply as the
     * status-bar methods.
     */
    @JSMethod(uiThread = true)
    public void show(JSCallback callback) {
        Map<String, String> params = new HashMap<>();
        if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
            ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).show();
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }

    /**
     * Hides the bar through the context, replying with the same success or failed map.
     */
    @JSMethod(uiThread = true)
    public void hide(JSCallback callback) {
        Map<String, String> params = new HashMap<>();
        if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
            ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).hide();
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }

    /**
     * The fullScreen string is passed on untouched, so the context alone decides which values it
     * accepts.
     */
    @JSMethod(uiThread = true)
    public void setLayoutFullScreen(String fullScreen,JSCallback callback) {
        Map<String, String> params = new HashMap<>();
        if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
            ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setLayoutFullScreen(fullScreen);
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }


    /**
     * Applies a whole bar description in one call: each field of NavBar that is non-null is
     * forwarded in a fixed order (title, top padding, full-screen layout, bar colour, status-bar
     * colour and transparency, navigation transparency, status-bar mode, left item, right item),
     * and fields left null keep their current state.
     */
    @JSMethod(uiThread = true)
    public void setNavBar(String params,JSCallback callback){
        if(!TextUtils.isEmpty(params)) {
            Gson gson = new Gson();
            // Keys missing from the JSON leave the matching NavBar fields null, so a JSON object
            // with only a title changes only the title.
            NavBar navBar = gson.fromJson(params,NavBar.class);
            if(null != navBar) {  //更新
                if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
                    if (null != navBar.getTitle()) {
                        Title t = navBar.getTitle();
                        ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setNavBarTitle(t.getTitle(),
                                t.getColor(), t.getTag(), callback);
                    }
                    if (null != navBar.getPaddingTop()) {
                        // Only a converted value of zero or more is applied, so a negative padding
                        // leaves the current padding as it is.
                        int paddingTop = StringUtils.toInt(navBar.getPaddingTop());
                        if (paddingTop >= 0) {
                            ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setNavBarPaddingTop(paddingTop);
                        }
                    }
                    if (null != navBar.getLayoutFullScreen()) {
                        String fullScreen = navBar.getLayoutFullScreen();
                        if (fullScreen != null) {
                            ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setLayoutFullScreen(fullScreen);
                        }
                    }
                    if (null != navBar.getBackGroundColor()) {
                        String bgColor = navBar.getBackGroundColor();
                        ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setNavBarBackGroundColor(bgColor);
                    }
                    if (null != navBar.getStatusBarColor()) {
                        String statusBarColor = navBar.getStatusBarColor();
                        ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setStatusBarColor(statusBarColor);
                    }
                    if (null != navBar.getStatusBarTransparent()) {
                        ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setStatusBarTransparent(navBar.getStatusBarTransparent());
                    }
                    if (null != navBar.getNavigationTransparent()) {
                        ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setNavigationTransparent(navBar.getNavigationTransparent());
                    }
                    if (null != navBar.getStatusBarModel()) {
                        String mode = navBar.getStatusBarModel();
                        ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setStatusBarMode(mode);
                    }
                    // The same callback goes to the title setter and to both item setters, which
                    // is why the final reply keeps it alive rather than letting it expire.
                    if(null != navBar.getLeftButtonItem()) {
                        ButtonItem buttonItem = navBar.getLeftButtonItem();
                        ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setNavBarLeftItem(buttonItem.getIconFont(),buttonItem.getColor(),
                                buttonItem.getTag(),callback);
                    }
                    if(null != navBar.getRightButtonItem()) {
                        ButtonItem buttonItem = navBar.getRightButtonItem();
                        ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setNavBarRightItem(buttonItem.getIconFont(),buttonItem.getColor(),
                                buttonItem.getTag(),callback);
                    }
                }
            }

        }
        // "success" is sent on every path that reaches here, even when params was empty, parsed to
        // null, or the context does not implement the interface.
        if(null != callback) {
            callback.invokeAndKeepAlive(new HashMap<String, String>() {
                {
                    put("result", "success");
                }
            });
        }

    }

    /**
     * There is no instanceof check here; the cast sits inside the try, so a context that does not
     * implement the interface throws ClassCastException, which is caught and turned into the
     * "failed" reply below.
     */
    @JSMethod(uiThread = true)
    public void setStatusBarMode(String params,JSCallback callback) {
        if(!TextUtils.isEmpty(params)) {
            try {
                ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setStatusBarMode(params);
                if (null != callback) {
                    callback.invoke(new HashMap<String, String>() {
                        {
                            put("result", "success");
                        }
                    });
                }
                // Returning here stops the success path from falling through to the "failed"
                // reply.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when params is empty or when forwarding threw.
        if (null != callback) {
            callback.invoke(new HashMap<String, String>() {
                {
                    put("result", "failed");
                }
            });
        }
    }

    /**
     * Follows the setStatusBarMode pattern: the raw colour string goes to the context, with
     * "success" on return and "failed" on empty input or any exception.
     */
    @JSMethod(uiThread = true)
    public void setStatusBarColor(String params,JSCallback callback) {
        if(!TextUtils.isEmpty(params)) {
            try {
                ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setStatusBarColor(params);
                if (null != callback) {
                    callback.invoke(new HashMap<String, String>() {
                        {
                            put("result", "success");
                        }
                    });
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != callback) {
            callback.invoke(new HashMap<String, String>() {
                {
                    put("result", "failed");
                }
            });
        }
    }

    /**
     * Same try-and-report pattern as setStatusBarColor, aimed at the bar background.
     */
    @JSMethod(uiThread = true)
    public void setNavBarBackGroundColor(String params,JSCallback callback) {
        if(!TextUtils.isEmpty(params)) {
            try {
                ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setNavBarBackGroundColor(params);
                if (null != callback) {
                    callback.invoke(new HashMap<String, String>() {
                        {
                            put("result", "success");
                        }
                    });
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != callback) {
            callback.invoke(new HashMap<String, String>() {
                {
                    put("result", "failed");
                }
            });
        }
    }
    /**
     * Standalone form of the title step in setNavBar; the callback is handed to the context and is
     * then kept alive by the reply.
     */
    @JSMethod(uiThread = true)
    public void setNavBarTitle(String params,JSCallback callback){
        if(!TextUtils.isEmpty(params)) {
            Gson gson = new Gson();
            Title title = gson.fromJson(params,Title.class);
            if(null != title) {  //更新
                if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
                    ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setNavBarTitle(title.getTitle(),
                            title.getColor(),title.getTag(), callback);
                }
            }

        }
        if(null != callback) {
            callback.invokeAndKeepAlive(new HashMap<String, String>() {
                {
                    put("result", "success");
                }
            });
        }
    }

    /**
     * The icon-font string of the item is passed as the item's text; a JSON that parses to null,
     * or a context that does not implement the interface, still yields "success".
     */
    @JSMethod(uiThread = true)
    public void setNavBarRightItem(String params,JSCallback callback) {
        if(!TextUtils.isEmpty(params)) {
            Gson gson = new Gson();
            ButtonItem buttonItem = gson.fromJson(params, ButtonItem.class);
            if (null != buttonItem) {
                String text = buttonItem.getIconFont();
                String textColor = buttonItem.getColor();
                String tag = buttonItem.getTag();
                if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
                    ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setNavBarRightItem(text, textColor, tag,
                            callback);
                }
            }
        }
        if(null != callback) {
            callback.invokeAndKeepAlive(new HashMap<String, String>() {
                {
                    put("result", "success");
                }
            });
        }
    }

    /**
     * params is never read, and "success" is returned whether or not the context could clear the
     * item; unlike clearNavBarLeftItem, the reply uses invoke, so the callback is not kept alive.
     */
    @JSMethod(uiThread = true)
    public void clearNavBarRightItem(String params,JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
            ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).clearNavBarRightItem();
        }
        if(null != callback) {
            callback.invoke(new HashMap<String, String>() {
                {
                    put("result", "success");
                }
            });
        }
    }

    /**
     * Mirror of setNavBarRightItem for the left side, passing the same callback on to the context.
     */
    @JSMethod(uiThread = true)
    public void setNavBarLeftItem(String params,JSCallback callback) {
        if(!TextUtils.isEmpty(params)) {
            Gson gson = new Gson();
            ButtonItem buttonItem = gson.fromJson(params, ButtonItem.class);
            if (null != buttonItem) {
                String text = buttonItem.getIconFont();
                String textColor = buttonItem.getColor();
                String tag = buttonItem.getTag();
                if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
                    ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).setNavBarLeftItem(text, textColor, tag,
                            callback);
                }
            }
        }
        if(null != callback) {
            callback.invokeAndKeepAlive(new HashMap<String, String>() {
                {
                    put("result", "success");
                }
            });
        }
    }

    /**
     * params is not read; the reply keeps the callback alive, which differs from
     * clearNavBarRightItem.
     */
    @JSMethod(uiThread = true)
    public void clearNavBarLeftItem(String params,JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
            ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).clearNavBarLeftItem();
        }
        if(null != callback) {
            callback.invokeAndKeepAlive(new HashMap<String, String>() {
                {
                    put("result", "success");
                }
            });
        }
    }

    /**
     * Does nothing except reply "success" and keep the callback alive; params is ignored and the
     * context is never called.
     */
    @JSMethod(uiThread = true)
    public void setNavBarMoreItem(String params, JSCallback callback) {
        if(null != callback) {
            callback.invokeAndKeepAlive(new HashMap<String, String>() {
                {
                    put("result", "success");
                }
            });
        }
    }
    /**
     * Same reply-only behaviour as setNavBarMoreItem.
     */
    @JSMethod(uiThread = true)
    public void clearNavBarMoreItem(String params, JSCallback callback) {
        if(null != callback) {
            callback.invokeAndKeepAlive(new HashMap<String, String>() {
                {
                    put("result", "success");
                }
            });
        }
    }

    /**
     * Forwards the raw params string only when it is non-empty and the context implements the
     * interface, yet replies "success" in every case.
     */
    @JSMethod(uiThread = true)
    public void showWeexRefresh(String params, JSCallback callback) {
        if (!TextUtils.isEmpty(params) && mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter ) {
            ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).showWeexRefresh(params);
        }
        if (null != callback) {
            callback.invokeAndKeepAlive(new HashMap<String, String>() {
                {
                    put("result", "success");
                }
            });
        }
    }

    /**
     * 获取url中的所有内容
     *
     * @param options JSON，其中 url 为需要获取内容的地址
     */
    @JSMethod(uiThread = true)
    public void getContentOfUrl(String options, final JSCallback callback) {

        // A null options value is rejected before parsing, with a message saying options should
        // not be none.
        if (options == null) {

            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "options should not be none");
                    }
                });
            }

            return;
        }

        // A parse error is caught and printed, and reported as failed.
        try {
            // fastjson parses the options string into a JSON object, from which only the "url" key
            // is read.
            JSONObject jsonObject = JSONObject.parseObject(options);

            String url = jsonObject.getString("url");

            // A missing or empty url stops here with a "failed" reply carrying a message, and the
            // context is never asked.
            if (StringUtils.isEmpty(url)) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "url 不能为空");
                    }
                });
                return;
            }


            // The context receives the callback and is responsible for replying with the content.
            // On any other context failed is replied.
            if (mWXSDKInstance.getContext() instanceof IXLLActivityNavBarSetter) {
                ((IXLLActivityNavBarSetter) (mWXSDKInstance.getContext())).getContentOfUrl(url,callback);
            } else if (callback != null) {
                // Carries the same failure message as the exception path below, so the page cannot
                // tell the two causes apart.
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "getContentOfUrl 失败");
                    }
                });
            }

        } catch (Exception e) {
            // Any exception thrown while parsing or forwarding is printed and reported as "failed"
            // when a callback is present.
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {
                    {
                        put("result", "failed");
                        put("msg", "getContentOfUrl 失败");
                    }
                });
            }
        }


    }

}
