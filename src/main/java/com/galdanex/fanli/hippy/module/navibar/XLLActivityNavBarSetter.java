/*
 * Exposes a Hippy native module that lets script code drive the hosting Activity's status bar,
 * navigation bar title, side buttons, colours, full-screen layout, refresh view and URL content
 * loading. Each call checks whether the Activity captured at construction implements
 * IXLLActivityNavBarSetter and, if so, forwards to it. Results go back through the Promise via
 * CallBackUtil. Single-field calls parse their JSON argument with fastjson and report an error
 * when the Activity lacks the interface. Structured calls map JSON into NavBar, Title or
 * ButtonItem with Gson and, like the clear calls, report success even when nothing was forwarded.
 */
package com.galdanex.fanli.hippy.module.navibar;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.galdanex.fanli.hippy.module.navibar.model.ButtonItem;
import com.galdanex.fanli.hippy.module.navibar.model.NavBar;
import com.galdanex.fanli.hippy.module.navibar.model.Title;
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered with the Hippy engine under the script-visible name xllNavigationBarModule; each
 * HippyMethod name below is the method name script code invokes.
 */
@HippyNativeModule(name = "xllNavigationBarModule")
public class XLLActivityNavBarSetter extends HippyNativeModuleBase {
    private static final String TAG = "XLLActivityNavBarSetter";

    /**
     * The hosting Activity, fixed for the life of the module; every method tests it against
     * IXLLActivityNavBarSetter before forwarding, so an Activity without that interface makes each
     * call a no-op or an error.
     */
    private Activity mActivity;
    public XLLActivityNavBarSetter(HippyEngineContext context) {
        super(context);
        // The cast assumes the engine's global context is an Activity; any other Context type
        // throws ClassCastException here and the module cannot be created.
        mActivity =(Activity) context.getGlobalConfigs().getContext();
    }

    /**
     * This and the next three argument-less calls share one pattern: success only when the
     * Activity implements the interface, otherwise an error message naming the call.
     */
    @HippyMethod(name = "showStatusBar")
    public void showStatusBar(Promise promise) {
        if(mActivity instanceof IXLLActivityNavBarSetter){
            ((IXLLActivityNavBarSetter)mActivity).showStatusBar();
            CallBackUtil.callbackWithSuccess(mContext, promise);
        }else{
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "showStatusBar 失败");
        }
    }


    @HippyMethod(name = "hideStatusBar")
    public void hideStatusBar(Promise promise) {
        if(mActivity instanceof IXLLActivityNavBarSetter){
            ((IXLLActivityNavBarSetter)mActivity).hideStatusBar();
            CallBackUtil.callbackWithSuccess(mContext, promise);
        }else{
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "hideStatusBar 失败");
        }
    }


    @HippyMethod(name = "show")
    public void show(Promise promise) {
        if(mActivity instanceof IXLLActivityNavBarSetter){
            ((IXLLActivityNavBarSetter)mActivity).show();
            CallBackUtil.callbackWithSuccess(mContext, promise);
        }else{
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "show 失败");
        }
    }


    @HippyMethod(name = "hide")
    public void hide(Promise promise) {
        if(mActivity instanceof IXLLActivityNavBarSetter){
            ((IXLLActivityNavBarSetter)mActivity).hide();
            CallBackUtil.callbackWithSuccess(mContext, promise);
        }else{
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "hide 失败");
        }
    }

    @HippyMethod(name = "setLayoutFullScreen")
    public void setLayoutFullScreen(String param, Promise promise) {
        // Null or empty input is rejected before parsing, so parseObject below always receives
        // non-empty text.
        if(param == null || StringUtils.isEmpty(param)){
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "参数错误");
            return;
        }
        JSONObject jsonObject = JSONObject.parseObject(param);
        // fastjson's getString turns non-string values into text, so {"fullScreen":true} yields
        // "true"; a missing key yields null, which is forwarded to the Activity unchanged.
        String fullScreen = jsonObject.getString("fullScreen");



        Map<String, Object> result = new HashMap<>();

        if(mActivity instanceof IXLLActivityNavBarSetter){
            ((IXLLActivityNavBarSetter)mActivity).setLayoutFullScreen(fullScreen);
            CallBackUtil.callbackWithSuccess(mContext, promise);
        }else{
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "setLayoutFullScreen 失败");
        }
    }

    /**
     * Applies a whole NavBar description in one call: each field Gson filled is forwarded in a
     * fixed order, and absent fields leave the corresponding bar setting as it was.
     */
    @HippyMethod(name = "setNavBar")
    public void setNavBar(String param, Promise promise) {
        if(param == null || StringUtils.isEmpty(param)){
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "参数错误");
            return;
        }
        if (!TextUtils.isEmpty(param)) {
            // Gson matches JSON keys to NavBar field names; keys that match nothing are ignored,
            // and fields with no matching key stay null and are skipped below.
            NavBar navBar = new Gson().fromJson(param, NavBar.class);
            if (navBar != null) {
                if(mActivity instanceof IXLLActivityNavBarSetter){
                    //设置标题信息
                    if (navBar.getTitle() != null) {
                        // The title and both button setters receive the same promise that is also
                        // completed with success at the end of this method.
                        Title title = navBar.getTitle();
                        ((IXLLActivityNavBarSetter)mActivity).setNavBarTitle(title.getTitle(), title.getColor(), title.getTag(), promise);
                    }

                    //设置PaddingTop
                    if (navBar.getPaddingTop() != null) {
                        // Only a parsed value of zero or more is applied; if toInt yields -5, the
                        // padding is left unchanged.
                        int paddingTop = StringUtils.toInt(navBar.getPaddingTop());
                        if (paddingTop >= 0) {
                            ((IXLLActivityNavBarSetter) mActivity).setNavBarPaddingTop(paddingTop);
                        }
                    }

                    //设置是否全屏
                    if (navBar.getLayoutFullScreen() != null) {
                        String fullScreen = navBar.getLayoutFullScreen();
                        if(fullScreen != null){
                            ((IXLLActivityNavBarSetter)mActivity).setLayoutFullScreen(fullScreen);
                        }
                    }

                    //设置导航栏背景色
                    if (navBar.getBackGroundColor() != null) {
                        String bgColor = navBar.getBackGroundColor();
                        ((IXLLActivityNavBarSetter)mActivity).setNavBarBackGroundColor(bgColor);
                    }

                    //设置statusBarColor(状态颜色)
                    if (navBar.getStatusBarColor() != null) {
                        String statusBarColor = navBar.getStatusBarColor();
                        ((IXLLActivityNavBarSetter)mActivity).setStatusBarColor(statusBarColor);
                    }

                    //设置statusBarTransparent(状态栏是否透明)
                    if (navBar.getStatusBarTransparent() != null) {
                        ((IXLLActivityNavBarSetter)mActivity).setStatusBarTransparent(navBar.getStatusBarTransparent());
                    }

                    //设置navigationTransparent(底部导航栏是否透明)
                    if (navBar.getNavigationTransparent() != null) {
                        ((IXLLActivityNavBarSetter)mActivity).setNavigationTransparent(navBar.getNavigationTransparent());
                    }

                    //设置状态字体颜色
                    if (navBar.getStatusBarModel() != null) {
                        String model = navBar.getStatusBarModel();
                        ((IXLLActivityNavBarSetter)mActivity).setStatusBarMode(model);
                    }

                    //设置左Item
                    if (navBar.getLeftButtonItem() != null) {
                        ButtonItem leftButton = navBar.getLeftButtonItem();
                        ((IXLLActivityNavBarSetter)mActivity).setNavBarLeftItem(leftButton.getIconFont(), leftButton.getColor(), leftButton.getTag(), promise);
                    }

                    //设置右Item
                    if (navBar.getRightButtonItem() != null) {
                        ButtonItem rightButton = navBar.getRightButtonItem();
                        ((IXLLActivityNavBarSetter)mActivity).setNavBarRightItem(rightButton.getIconFont(), rightButton.getColor(), rightButton.getTag(), promise);
                    }
                }
            }
        }
        // Reached for any non-empty input, including when Gson produced no object or the Activity
        // lacks the interface, so script code gets success in those cases too.
        CallBackUtil.callbackWithSuccess(mContext, promise);
    }
    /**
     *     设置状态字体颜色
     * */
    @HippyMethod(name = "setStatusBarMode")
    public void setStatusBarMode(String param, Promise promise) {
        if(param == null || StringUtils.isEmpty(param)){
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "参数错误");
            return;
        }

        JSONObject jsonObject = JSONObject.parseObject(param);
        // The key here is "mode", while setNavBar reads the same setting from the NavBar field
        // behind getStatusBarModel.
        String model = jsonObject.getString("mode");
        // A missing or empty mode fails with the same message as a missing interface, so the
        // caller cannot tell the two apart.
        if (TextUtils.isEmpty(model)) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "setStatusBarMode 失败");
            return ;
        }

        if(mActivity instanceof IXLLActivityNavBarSetter){
            ((IXLLActivityNavBarSetter)mActivity).setStatusBarMode(model);
            CallBackUtil.callbackWithSuccess(mContext, promise);
        }else{
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "setStatusBarMode 失败");
        }
    }

    @HippyMethod(name = "setStatusBarColor")
    public void setStatusBarColor(String param, Promise promise) {
        if(param == null || StringUtils.isEmpty(param)){
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "参数错误");
            return;
        }

        JSONObject jsonObject = JSONObject.parseObject(param);
        // Only the "color" key is read; its text is passed to the Activity unvalidated, so colour
        // parsing is left to the Activity.
        String color = jsonObject.getString("color");
        if (TextUtils.isEmpty(color)) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "setStatusBarColor 失败");
            return ;
        }

        if(mActivity instanceof IXLLActivityNavBarSetter){
            ((IXLLActivityNavBarSetter)mActivity).setStatusBarColor(color);
            CallBackUtil.callbackWithSuccess(mContext, promise);
        }else{
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "setStatusBarColor 失败");
        }

    }

    @HippyMethod(name = "setNavBarBackGroundColor")
    public void setNavBarBackGroundColor(String param, Promise promise) {
        if(param == null || StringUtils.isEmpty(param)){
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "参数错误");
            return;
        }

        JSONObject jsonObject = JSONObject.parseObject(param);
        // Uses the same "color" key as setStatusBarColor but targets the navigation bar background
        // instead of the status bar.
        String color = jsonObject.getString("color");
        if (TextUtils.isEmpty(color)) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "setNavBarBackGroundColor 失败");
            return ;
        }

        if(mActivity instanceof IXLLActivityNavBarSetter){
            ((IXLLActivityNavBarSetter)mActivity).setNavBarBackGroundColor(color);
            CallBackUtil.callbackWithSuccess(mContext, promise);
        }else{
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "setNavBarBackGroundColor 失败");
        }

    }
    @HippyMethod(name = "setNavBarTitle")
    public void setNavBarTitle(String param, Promise promise) {
        // Unlike the fastjson-based calls, empty input is not an error here: it skips forwarding
        // and still reports success.
        if (!TextUtils.isEmpty(param)) {
            // Title carries title text, colour and tag; all three are forwarded together, so a
            // missing field reaches the Activity as null.
            Title title = new Gson().fromJson(param, Title.class);
            if (title != null) {
                if(mActivity instanceof IXLLActivityNavBarSetter){
                    ((IXLLActivityNavBarSetter)mActivity).setNavBarTitle(title.getTitle(), title.getColor(), title.getTag(), promise);
                }
            }
        }
        // Success is reported whether or not the title was forwarded.
        CallBackUtil.callbackWithSuccess(mContext, promise);
    }


    @HippyMethod(name = "setNavBarRightItem")
    public void setNavBarRightItem(String param, Promise promise) {
        if (!TextUtils.isEmpty(param)) {
            // The button's iconFont value is passed as the displayed text argument, alongside its
            // colour and tag.
            ButtonItem item = new Gson().fromJson(param, ButtonItem.class);
            if (item != null) {
                String text = item.getIconFont();
                String color = item.getColor();
                String tag = item.getTag();

                if(mActivity instanceof IXLLActivityNavBarSetter){
                    ((IXLLActivityNavBarSetter)mActivity).setNavBarRightItem(text, color, tag, promise);
                }
            }

        }
        // Reported unconditionally, matching setNavBarTitle.
        CallBackUtil.callbackWithSuccess(mContext, promise);
    }

    @HippyMethod(name = "clearNavBarRightItem")
    public void clearNavBarRightItem(String param, Promise promise) {
        // The param argument is ignored; the right item is cleared whenever the Activity
        // implements the interface.
        if(mActivity instanceof IXLLActivityNavBarSetter){
            ((IXLLActivityNavBarSetter)mActivity).clearNavBarRightItem();
        }
        CallBackUtil.callbackWithSuccess(mContext, promise);
    }

    @HippyMethod(name = "setNavBarLeftItem")
    public void setNavBarLeftItem(String param, Promise promise) {
        if (!TextUtils.isEmpty(param)) {
            // Same ButtonItem mapping as the right-side call, forwarded to the left-side setter.
            ButtonItem item = new Gson().fromJson(param, ButtonItem.class);
            if (item != null) {
                String text = item.getIconFont();
                String color = item.getColor();
                String tag = item.getTag();

                if(mActivity instanceof IXLLActivityNavBarSetter){
                    ((IXLLActivityNavBarSetter)mActivity).setNavBarLeftItem(text, color, tag, promise);
                }
            }

        }
        CallBackUtil.callbackWithSuccess(mContext, promise);
    }

    @HippyMethod(name = "clearNavBarLeftItem")
    public void clearNavBarLeftItem(String param, Promise promise) {
        // Like clearNavBarRightItem, param is unused and success is always reported.
        if(mActivity instanceof IXLLActivityNavBarSetter){
            ((IXLLActivityNavBarSetter)mActivity).clearNavBarLeftItem();
        }
        CallBackUtil.callbackWithSuccess(mContext, promise);
    }

    @HippyMethod(name = "showHippyRefresh")
    public void showHippyRefresh(String param, Promise promise) {

        if (!TextUtils.isEmpty(param)) {

            // The raw param string is forwarded unparsed, so its format is whatever the Activity's
            // showHippyRefresh expects.
            if(mActivity instanceof IXLLActivityNavBarSetter){
                ((IXLLActivityNavBarSetter)mActivity).showHippyRefresh(param);
            }

        }
        CallBackUtil.callbackWithSuccess(mContext, promise);
    }

    @HippyMethod(name = "getContentOfUrl")
    public void getContentOfUrl(String param, Promise promise) {
        // Only null is rejected up front; malformed or empty text falls to parseObject inside the
        // try block.
        if(param == null){
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "options should not be none");
            return;
        }

        // The try covers parsing and the forwarded call, so an exception thrown synchronously by
        // the Activity's getContentOfUrl also becomes an error result.
        try {
            JSONObject jsonObject = JSONObject.parseObject(param);
            String url = jsonObject.getString("url");
            // A missing "url" key yields null from getString and is treated the same as an empty
            // string.
            if(StringUtils.isEmpty(url)){
                CallBackUtil.callbackWithErrorMessage(mContext, promise, "url 不能为空");
                return;
            }

            // On the success path the promise is handed to the Activity. When the Activity
            // lacks the interface, an error is returned here.
            if(mActivity instanceof IXLLActivityNavBarSetter){
                ((IXLLActivityNavBarSetter)mActivity).getContentOfUrl(url, promise);
            }else{
                CallBackUtil.callbackWithErrorMessage(mContext, promise, "getContentOfUrl 失败");
            }

        } catch (Exception e) {
            // A parse failure is printed and returned as an error.
            e.printStackTrace();
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "getContentOfUrl 失败");
        }

    }
}
