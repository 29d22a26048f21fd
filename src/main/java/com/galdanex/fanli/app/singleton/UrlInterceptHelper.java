/*
 * Keeps URL rules grouped by host and matches URLs against them. updateRule stores each entry's
 * "sub" array and "injectionJs" array under its "host" string. checkUrl and getInjectionJs then
 * look up the URL's host and return the first rule whose "ruleRegex" is found anywhere in the full
 * URL. Before matching, checkUrl asks hasUrlCheckRecently, which remembers when each URL's MD5 was
 * last checked and suppresses a repeat within one second. All callers share one instance obtained
 * through getInstance.
 */
package com.galdanex.fanli.app.singleton;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.algorithm.MD5;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Name: UrlInterceptHelper
 * @Description: 拦截地址管理 单例 延迟加载
 */

public class UrlInterceptHelper {
    public final static String TAG = "UrlInterceptHelper";
    /**
     * Host string mapped to an array of rule objects, each expected to carry a "ruleRegex";
     * checkUrl returns the whole matching object.
     */
    private final JSONObject urlJsonObject = new JSONObject();
    /**
     * Host string mapped to an array of objects that carry a "ruleRegex" and the "js" text that
     * getInjectionJs returns.
     */
    private final JSONObject urlInjectionJsJsonObject = new JSONObject();
    /**
     * MD5 of a URL mapped to the time in milliseconds when that URL last passed the one-second
     * check.
     */
    private HashMap<String, Long> filterMap = new HashMap<>();
    /**
     * The enum constant builds the instance when the enum class is initialized, on the first
     * getInstance call, and JVM class initialization makes that happen only once.
     */
    private enum Singleton {
        INSTANCE;
        private final UrlInterceptHelper instance;
        Singleton(){
            instance = new UrlInterceptHelper();
        }
        private UrlInterceptHelper getInstance(){
            return instance;
        }
    }

    public static UrlInterceptHelper getInstance() {
        return Singleton.INSTANCE.getInstance();
    }
    private UrlInterceptHelper() {}

    public void updateRule(final JSONArray urlInterceptRule) {
        if(urlInterceptRule != null){
            for (Object o : urlInterceptRule) {
                if (o instanceof JSONObject) {
                    JSONObject rule = ((JSONObject) o);
                    String host = rule.getString("host");
                    JSONArray sub = rule.getJSONArray("sub");
                    JSONArray injectionJs = rule.getJSONArray("injectionJs");
                    // Entries without a host are skipped. A host that appears again replaces its
                    // earlier list rather than adding to it, and hosts are never removed.
                    if(host!=null && sub !=null){
                        urlJsonObject.put(host, sub);
                    }
                    if(host!=null && injectionJs !=null){
                        urlInjectionJsJsonObject.put(host, injectionJs);
                    }
                }
            }
        }
    }

    /**
     * 检测一个url 是否满足拦截规则
     * @param url 待检查 url
     * @return  匹配到的规则对象，返回null 认为没有匹配的规则
     */
    public JSONObject checkUrl(String url) {
        // 拦截限制，1秒内不能重复检测同一个url
        if(hasUrlCheckRecently(url)){
            return null;
        }

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Appending "" turns a null host, as from a URL with no authority, into the text "null",
        // so the lookup simply misses unless a rule was stored under that key.
        JSONArray subRules = urlJsonObject.getJSONArray(host + "");
        if (subRules != null && subRules.size() > 0) {
            for (Object o : subRules) {
                if (o instanceof JSONObject) {
                    JSONObject rule = ((JSONObject) o);
                    String ruleRegex = rule.getString("ruleRegex");
                    if(!StringUtils.isEmpty(ruleRegex)){
                        // The pattern is compiled on every call. find() matches anywhere in the
                        // URL, so an unanchored regex also matches substrings, and the first
                        // matching rule in list order wins.
                        Pattern p = Pattern.compile(ruleRegex);
                        Matcher m = p.matcher(url);
                        if (m.find()) {
                            return rule;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断这个url 是否在一段时间内检测过 非线程安全，考虑线程安全问题可以修改
     * @param url url
     * @return 1秒内检测过 返回 true
     */
    public boolean hasUrlCheckRecently(String url) {
        String key = MD5.getMD5(url);
        Long newTime = System.currentTimeMillis();

        // Example: checks at 0, 500 and 1200 ms. The first stores 0; the second returns true
        // without touching the stamp; the third sees 1200 - 0 >= 1000, stores 1200 and returns
        // false.
        if(filterMap.containsKey(key)) {
            if(newTime-filterMap.get(key)<1000){
                return true;
            }else{
                filterMap.put(key, newTime);
            }
        }else{
            // Once more than 500 keys are held, adding a new URL clears every stamp, so a URL
            // checked just before the clear can pass again at once.
            if (filterMap.size() > 500){
                filterMap.clear();
            }
            filterMap.put(key, newTime);
        }
        return false;
    }

    /**
     * 获取与url 匹配的注入js
     * @param url 待检查 url
     * @return 匹配规则的js，没有匹配返回null
     */
    public String getInjectionJs(String url) {
        // Unlike checkUrl, there is no one-second throttle here, so the same URL can be matched
        // any number of times.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        JSONArray injectionJsRules = urlInjectionJsJsonObject.getJSONArray(host + "");
        if (injectionJsRules != null && injectionJsRules.size() > 0) {
            for (Object o : injectionJsRules) {
                if (o instanceof JSONObject) {
                    JSONObject rule = ((JSONObject) o);
                    String ruleRegex = rule.getString("ruleRegex");
                    if(!StringUtils.isEmpty(ruleRegex)){
                        Pattern p = Pattern.compile(ruleRegex);
                        Matcher m = p.matcher(url);
                        if (m.find()) {
                            return rule.getString("js");
                        }
                    }
                }
            }
        }
        return null;
    }

}
