/*
 * String keys and values shared across the app: flags for hiding the navigation and status bars,
 * template version and type keys with the template type values, Taobao open and commission type
 * keys, the authorization type key with its provider values, and the fields of a callback result
 * object.
 */
package com.galdanex.fanli.weex.util;

public class Constants {
    public static final String _HIDE_NAVI_BAR = "_hide_navi_bar";

    /**
     * 是否隐藏状态栏
     */
    public static final String _HIDE_STATUS_BAR = "_hide_status_bar";

    /**
     * 模板版本
     */
    public static final String _TPL_V = "_tpl_v";

    /**
     * 模板类型
     */
    public static final String TPL_TYPE = "_tpl_type";

    /**
     * 阿里百川模板
     */
    public static final String BAICHUAN_TPL_KEY = "_baichuan_tpl";

    /**
     * weex 模板
     */
    public static final String WEEX_TPL_KEY = "_wx_tpl";

    /**
     * 百川混合模式模板
     */
    public static final String HYBRID_TPL_KEY = "_hybrid_tpl";

    /**
     * native 模板
     */
    public static final String NATIVE_TPL_KEY = "_native_tpl";

    /**
     * WebView  模板
     */
    public static final String WEBVIEW_TPL_KEY = "_webview_tpl";

    /**
     * 淘宝url跳转类型，打开方式
     */
    public static final String OPEN_TYPE = "_open_type";

    /**
     * 淘宝 url 佣金类型
     */
    public static final String COMMISSION_TYPE = "_commission_type";

    /**
     * 授权类型
     */
    public static final String AUTH_TYPE = "authType";
    /**
     * 淘宝授权登录
     */
    public static final String AUTH_TYPE_TAOBAO = "taobao";
    /**
     * 微信授权登录
     */
    public static final String AUTH_TYPE_WECHAT = "wechat";
    /**
     * 人人授权登录
     */
    public static final String AUTH_TYPE_RENREN = "renren";
    /**
     * QQ授权登录
     */
    public static final String AUTH_TYPE_QQ = "qq";

    /**
     * 原生授权手机号后返回的token
     */
    public static final String AUTH_TYPE_PHONE_AUTH_TOKEN = "phoneAuthToken";

    public static final String APP_TYPE = "_app_type";

    /**
     * 回调结果 json，
     * {
     * "result": "success",
     * "data": "..."
     * }
     */
    public static final String CALLBACK_RESULT = "result";
    /**
     * Key of the payload entry in the callback result object whose shape is sketched above
     * CALLBACK_RESULT.
     */
    public static final String CALLBACK_RESULT_DATA = "data";
    /**
     * Key for a message entry in the callback result; the sample shape above does not include it.
     */
    public static final String CALLBACK_RESULT_MSG = "msg";
    /**
     * Value stored under CALLBACK_RESULT when the call succeeded; CALLBACK_RESULT_FAIL below is
     * the value for the failure case.
     */
    public static final String CALLBACK_RESULT_SUCCESS = "success";
    public static final String CALLBACK_RESULT_FAIL = "failed";
}
