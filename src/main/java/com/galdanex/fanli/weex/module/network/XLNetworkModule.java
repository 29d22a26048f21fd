/*
 * Exposes HTTP requests, network facts, DNS lookups and ping to Weex JavaScript, and answers each
 * call through its JSCallback with a map whose "result" is "success" or "failed". The
 * "serialization" request path runs request, then serializationRequest, which merges headers and
 * parameters and sends them through an IApiService built on the Retrofit that AppConfig returns.
 * networkFetchTest builds the same kind of request on its own OkHttp client, whose event listener
 * and final Retrofit callback stream timed stage messages back. Parameters are always merged in
 * one order: utdid first, then the caller's param entries, then URL query names not yet present.
 * Later entries replace earlier ones with the same name.
 */
package com.galdanex.fanli.weex.module.network;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.pdns.DNSResolver;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.galdanex.fanli.app.ApiClientHelper;
import com.galdanex.fanli.app.singleton.AppConfig;
import com.galdanex.fanli.app.singleton.LogClient;
import com.galdanex.fanli.utils.StringUtils;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;
import com.ut.device.UTDevice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import okhttp3.Connection;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Weex module whose JS methods are marked uiThread = false, so Weex calls them off the UI thread.
 * Replies use invoke when only one answer is sent, and invokeAndKeepAlive when several answers
 * follow on the same callback.
 */
public class XLNetworkModule extends WXModule {

    public static final String TAG = "XLNetworkModule";

    /**
     * Expects {"method": ..., "arguments": {...}} and only handles method "serialization", whose
     * inner object goes to serializationRequest. Other method names get a failed reply naming the
     * method. A null arguments object returns with no reply at all.
     */
    @JSMethod(uiThread = false)
    public void request(JSONObject arguments, final JSCallback callback) {
        if (arguments == null) {
            return;
        }

        String method = arguments.getString("method");
        JSONObject param = arguments.getJSONObject("arguments");
        // A missing method or a missing inner object gives one failed reply that shows both
        // values. For example, {"method":"serialization"} replies with msg ending
        // "arguments:null".
        if (method == null || param == null) {
            Map<String, Object> result = new HashMap<>(2);
            result.put("result", "failed");
            result.put("msg", "error：detail message method:" + method
                    + ", arguments:" + param);
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }

        if ("serialization".equals(method)) {
            serializationRequest(param, callback);
        } else if (callback != null) {
            Map<String, Object> result = new HashMap<>(2);
            result.put("result", "failed");
            result.put("msg", "call method error, method:" + method);
            callback.invoke(result);
        }
    }

    /**
     * The inner object carries method, url, optional headers and optional param. The reply arrives
     * asynchronously from Retrofit's enqueue, so this method returns before any answer is sent. An
     * unsupported verb gets an immediate failed reply and no request is made.
     */
    private void serializationRequest(JSONObject param, final JSCallback callback) {
        String method = param.getString("method");
        String url = param.getString("url");
        JSONObject hearders = param.getJSONObject("headers");
        JSONObject params = param.getJSONObject("param");
        // Starts from the app's common headers. Caller headers are put after them, so a caller
        // header with the same name replaces the common one. Values are joined with "", so a null
        // header value is sent as the text "null".
        HashMap<String, String> headersMap = ApiClientHelper.getHeaderMap();
        String path = "";
        if (hearders != null) {
            Set<String> set = hearders.keySet();
            if (set.size() > 0) {
                for (Object key : set) {
                    String keyStr = key.toString();
                    headersMap.put("" + keyStr, "" + hearders.get(keyStr));
                }
            }
        }

        HashMap<String, String> paramsMap = new HashMap<>();
        // utdid goes in first, so a caller param also named utdid replaces it.
        paramsMap.put("utdid", UTDevice.getUtdid(mWXSDKInstance.getContext()));

        if ((params != null)) {
            Set<String> set = params.keySet();
            if (set.size() > 0) {
                for (Object key : set) {
                    String keyStr = key.toString();

                    // Nested objects and arrays are flattened into bracketed names. For example,
                    // key "a" with {"b":1,"c":[2]} gives "a[b]"="1" and "a[c][]"="2". The outer
                    // key "a" itself is not added.
                    if (params.get(keyStr) instanceof JSONObject || params.get(keyStr) instanceof JSONArray) {
                        queryStringPairsFromKeyAndValue(keyStr, params.get(keyStr), paramsMap);
                    } else {
                        // Scalars are stored as text, so true becomes "true" and a null value
                        // becomes "null".
                        paramsMap.put("" + keyStr, "" + params.get(keyStr));
                    }
                }
            }
        }

        Uri uri = Uri.parse(url);
        putUrlQuery(uri, paramsMap);

        if (uri.getPath() != null) {
            path = uri.getPath();
        }

        Call<String> call = null;
        // The verb match ignores case, so "get" and "Get" both choose GET.
        if ("GET".equalsIgnoreCase(method)) {
            call = getService(uri).get(headersMap, path, paramsMap);
        } else if ("POST".equalsIgnoreCase(method)) {
            // The raw param object is sent as the body only when the caller's headers hold the key
            // "Content-Type" with exactly "application/vnd.api+json". That body is not flattened
            // and carries neither utdid nor the URL query. Any other POST sends paramsMap as form
            // fields.
            if (hearders != null && hearders.get("Content-Type") != null && hearders.get("Content-Type").equals("application/vnd.api+json")) {
                call = getService(uri).post(headersMap, path, params);
            } else {
                call = getService(uri).post(headersMap, path, paramsMap);
            }
        } else if ("PUT".equalsIgnoreCase(method)) {
            call = getService(uri).put(headersMap, path, paramsMap);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            call = getService(uri).delete(headersMap, path, paramsMap);
        } else {
            if (callback != null) {
                Map<String, Object> result = new HashMap<>(2);
                result.put("result", "failed");
                result.put("msg", "call request method error, method must be GET、POST、PUT、DELETE");
                callback.invoke(result);
            }
            return;
        }
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (callback != null) {

                    // Retrofit gives a non-null body only for successful responses, so this branch
                    // reports "success". It first tries to parse the text with Gson into a
                    // JSONObject. If parsing throws, for example on a plain-text or array body,
                    // the raw text is sent as both data and msg.
                    if (response.body() != null) {
                        try {
                            JSONObject success = new Gson().fromJson(response.body(), JSONObject.class);
                            Map<String, Object> result = new HashMap<>(4);
                            result.put("result", "success");
                            result.put("data", success);
                            // On this success path, code is sent as text, for example "200". The
                            // failure branch below stores it as a number.
                            result.put("code", "" + response.code());
                            result.put("header", "" + response.headers());
                            callback.invoke(result);

                        } catch (Exception e) {
                            Map<String, Object> result = new HashMap<>(4);
                            result.put("result", "success");
                            result.put("data", response.body());
                            result.put("msg", response.body());
                            result.put("code", "" + response.code());
                            result.put("header", "" + response.headers());
                            callback.invoke(result);
                        }

                    } else {
                        Map<String, Object> result = new HashMap<>(2);
                        result.put("result", "failed");
                        try {
                            // The error body is read here once. If reading throws IOException, the
                            // reply carries only result "failed", with no code or message. With no
                            // error body, a fixed fallback message is used.
                            String errorStr = response.errorBody() != null
                                    ? response.errorBody().string() : "网络错误";
                            result.put("data", errorStr);
                            result.put("msg", errorStr);
                            result.put("code", response.code());
                            result.put("header", "" + response.headers());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        callback.invoke(result);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when no HTTP response arrives, for example on connection loss or
                // timeout. The caller gets the exception message prefixed with "detail message:".
                Map<String, Object> result = new HashMap<>(2);
                result.put("result", "failed");
                result.put("msg", "detail message:" + t.getMessage());
                if (callback != null) {
                    callback.invoke(result);
                }

                // The original inner request object is added only after the callback has been
                // invoked, and the map is then sent to the log client.
                result.put("request", param.toJSONString());

                LogClient.getInstance().send(result);
            }
        });
    }

    /**
     * Recursively turns a JSON value into name/value pairs in keyValues. Objects extend the name
     * with "[name]", arrays append "[]", and scalars end the recursion with their text.
     */
    private void queryStringPairsFromKeyAndValue(String key, Object value, HashMap<String, String> keyValues) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Set<String> set = json.keySet();

            ArrayList<String> propertys = new ArrayList<>(set);
            // Nested keys are visited in sorted order, so the traversal is the same whatever order
            // the JSON object keeps.
            Collections.sort(propertys);

            for (Object nestedKey : propertys) {
                Object nestedValue = json.get(nestedKey);
                // Null members are skipped and add no entry. The same applies to null array
                // elements below.
                if (nestedValue != null) {
                    String tmpKey = nestedKey.toString();
                    // With a null key, nested member names are used without a prefix. For example,
                    // a null key with {"b":1} gives "b"="1".
                    if (key != null) {
                        tmpKey = "" + key + "[" + tmpKey + "]";
                    }
                    queryStringPairsFromKeyAndValue(tmpKey, nestedValue, keyValues);
                }
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;

            // An empty array adds nothing, so the key does not appear at all.
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    Object nestedValue = array.get(i);
                    if (nestedValue != null) {
                        queryStringPairsFromKeyAndValue(key + "[]", nestedValue, keyValues);
                    }
                }
            }
        } else if (value == null || value.equals("null")) {
            keyValues.put(key, "");
        } else {
            keyValues.put(key, "" + value.toString());
        }
    }

    /** The URL's own query goes along too, except names given in param. */
    private void putUrlQuery(Uri uri, HashMap<String, String> paramsMap) {
        // Android's Uri returns decoded names and values. For a name repeated in the query,
        // getQueryParameter returns only its first value.
        for (String name : uri.getQueryParameterNames()) {
            if (!paramsMap.containsKey(name)) {
                paramsMap.put(name, uri.getQueryParameter(name));
            }
        }
    }

    /**
     * The base URL is scheme plus authority, passed through AppConfig.redirect before use. A new
     * service proxy is created on every call from the Retrofit that AppConfig supplies for that
     * base.
     */
    private IApiService getService(Uri uri) {
        String baseUrl = AppConfig.redirect(uri.getScheme() + "://" + uri.getAuthority());
        Retrofit retrofit = AppConfig.getRetrofit(baseUrl, false);
        return retrofit.create(IApiService.class);
    }

    @JSMethod(uiThread = false)
    public void getNetworkInfo(final JSCallback callback) {
        // Values come straight from the utility library. networkType is turned into text through
        // string concatenation, so a null would read "null".
        HashMap<String, Object> info = new HashMap<>();

        info.put("networkType", NetworkUtils.getNetworkType() + "");
        info.put("broadCastIpAddress", NetworkUtils.getBroadcastIpAddress());
        info.put("ipAddressByWifi", NetworkUtils.getIpAddressByWifi());
        info.put("serverAddressByWifi", NetworkUtils.getServerAddressByWifi());
        info.put("networkOperatorName", NetworkUtils.getNetworkOperatorName());
        info.put("SSID", NetworkUtils.getSSID());

        if (callback != null) {
            // Always replies "success", whatever values the lookups return.
            Map<String, Object> result = new HashMap<>(2);
            result.put("result", "success");
            result.put("data", info);
            callback.invoke(result);
        }
    }

    @JSMethod(uiThread = false)
    public void getIpWithHost(JSONObject arguments, final JSCallback callback) {
        Map<String, Object> result = new HashMap<>();
        if (arguments == null) {
            result.put("result", "failed");
            result.put("msg", "arguments 不能为空");
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }

        String host = arguments.getString("host");
        String useHttpDns = arguments.getString("useHttpDns");
        String ipv6 = arguments.getString("ipv6");

        if (host == null) {
            result.put("result", "failed");
            result.put("msg", "host 不能为空");
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }

        Map<String, Object> data = new HashMap<>();
        // Hosts are split on commas without trimming, so "a.com, b.com" looks up " b.com" with its
        // leading space.
        String[] hosts = host.split(",");
        // The HTTP DNS results appear only when useHttpDns is "true", and IPv6 is looked up only
        // inside that branch. For example, host "a.com" with useHttpDns "true" and ipv6 "true"
        // yields ipv6HttpDns, ipHttpDns and ipInet.
        if ("true".equals(useHttpDns)) {

            if ("true".equals(ipv6)) {
                Map<String, String> ipv6HttpDns = new HashMap<>();

                for (String hostChild : hosts) {
                    String[] ips = DNSResolver.getInstance().getIPsV6ByHost(hostChild);
                    // Only the first returned address is kept. Hosts that resolve to nothing are
                    // left out of the map rather than mapped to null.
                    if (ips != null && ips.length > 0) {
                        ipv6HttpDns.put(hostChild, ips[0]);
                    }
                }
                data.put("ipv6HttpDns", ipv6HttpDns);
            }

            Map<String, String> ipHttpDns = new HashMap<>();

            for (String hostChild : hosts) {
                String[] ips = DNSResolver.getInstance().getIPsV4ByHost(hostChild);
                if (ips != null && ips.length > 0) {
                    ipHttpDns.put(hostChild, ips[0]);
                }
            }
            data.put("ipHttpDns", ipHttpDns);
        }

        Map<String, String> ipInet = new HashMap<>();

        // This system lookup runs for every host in every case, so ipInet is always present. Its
        // values are whatever getDomainAddress returns, null included.
        for (String hostChild : hosts) {
            ipInet.put(hostChild, NetworkUtils.getDomainAddress(hostChild));
        }
        data.put("ipInet", ipInet);

        result.put("result", "success");
        result.put("data", data);

        if (callback != null) {
            callback.invoke(result);
        }
    }

    @JSMethod(uiThread = false)
    public void pingWithAddress(JSONObject arguments, final JSCallback callback) {

        if (arguments == null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "arguments 不能为空");
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }

        String ipAddress = arguments.getString("ip");
        int times = 5;
        int timeOut = 2000;

        if (ipAddress == null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "ipAddress 不能为空");
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }

        if (arguments.getString("times") != null) {
            int innerInt = StringUtils.toInt(arguments.getString("times"));
            times = innerInt > 0 ? innerInt : times;
        }

        if (arguments.getString("timeOut") != null) {
            int innerInt = StringUtils.toInt(arguments.getString("timeOut"));
            timeOut = innerInt > 0 ? innerInt : timeOut;
        }

        try {
            // The ping runs asynchronously through the listener. Any exception thrown while
            // building or starting it is only printed, and then the callback receives nothing.
            Ping.onAddress(ipAddress)
                    .setTimeOutMillis(timeOut)
                    .setTimes(times)
                    .doPing(new Ping.PingListener() {

                        @Override
                        public void onResult(PingResult pingResult) {
                            Map<String, String> data = new HashMap<>();
                            // Drops the first character of the address text, which is the slash
                            // InetAddress.toString puts before an address that has no host name.
                            data.put("address", ("" + pingResult.getAddress()).substring(1));
                            data.put("isReachable", pingResult.isReachable ? "true" : "false");
                            if (pingResult.getError() != null) {
                                data.put("error", pingResult.getError());
                            }
                            // The time taken is truncated to whole milliseconds, so 12.7 becomes
                            // "12".
                            data.put("timeTaken", "" + (int) pingResult.getTimeTaken());

                            Map<String, Object> result = new HashMap<>();
                            result.put("result", "success");
                            result.put("data", data);

                            if (callback != null) {
                                // Keep-alive is needed because several per-attempt replies go to
                                // the same callback before onFinished.
                                callback.invokeAndKeepAlive(result);
                            }
                        }

                        @Override
                        public void onFinished(PingStats pingStats) {
                            Map<String, String> data = new HashMap<>();
                            data.put("result", "success");
                            data.put("data", "finish");
                            if (callback != null) {
                                // The plain invoke here is the final message on this callback.
                                callback.invoke(data);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Map<String, String> data = new HashMap<>();
                            data.put("result", "failed");
                            data.put("msg", e.getMessage());
                            if (callback != null) {
                                callback.invoke(data);
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void networkFetchTest(JSONObject arguments, final JSCallback callback) {

        String method = arguments.getString("method");
        String url = arguments.getString("url");
        JSONObject hearders = arguments.getJSONObject("headers");
        JSONObject params = arguments.getJSONObject("param");

        HashMap<String, String> headersMap = ApiClientHelper.getHeaderMap();
        String path = "";
        if (hearders != null) {
            Set<String> set = hearders.keySet();
            if (set.size() > 0) {
                for (Object key : set) {
                    String keyStr = key.toString();
                    headersMap.put("" + keyStr, "" + hearders.get(keyStr));
                }
            }
        }

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("utdid", UTDevice.getUtdid(mWXSDKInstance.getContext()));
        if ((params != null)) {
            Set<String> set = params.keySet();
            if (set.size() > 0) {
                for (Object key : set) {
                    String keyStr = key.toString();
                    // Unlike serializationRequest, nested objects and arrays are not flattened
                    // here. Each one is sent as its own JSON text under the top-level key.
                    paramsMap.put("" + keyStr, "" + params.get(keyStr));
                }
            }
        }

        // Taken before the client and request are built, so every reported time includes that
        // setup.
        final long timeStart = new Date().getTime();
        new HashMap<String, Object>();

        // Reports each stage of the call with the time elapsed since timeStart
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .eventListener(new EventListener() {

                    // Each override calls super and then sends
                    // {"result":"success","data":{"key":<stage>,"timeTaken":<ms>}}. For example, a
                    // DNS stage finishing 37 ms after timeStart sends key "dnsEnd" with timeTaken
                    // "37".
                    public void callStart(okhttp3.Call call) {
                        super.callStart(call);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("start", timeStart));
                        }
                    }

                    public void dnsStart(okhttp3.Call call, String domainName) {
                        super.dnsStart(call, domainName);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("dnsStart", timeStart));
                        }
                    }

                    public void dnsEnd(okhttp3.Call call, String domainName, List<InetAddress> inetAddressList) {
                        super.dnsEnd(call, domainName, inetAddressList);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("dnsEnd", timeStart));
                        }
                    }

                    public void connectStart(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                        super.connectStart(call, inetSocketAddress, proxy);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("connectStart", timeStart));
                        }
                    }

                    public void secureConnectStart(okhttp3.Call call) {
                        super.secureConnectStart(call);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("secureConnectStart", timeStart));
                        }
                    }

                    // Reported only for TLS connections; plain http skips both secure stages.
                    public void secureConnectEnd(okhttp3.Call call, @Nullable Handshake handshake) {
                        super.secureConnectEnd(call, handshake);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("secureConnectEnd", timeStart));
                        }
                    }

                    public void connectEnd(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
                        super.connectEnd(call, inetSocketAddress, proxy, protocol);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("connectEnd", timeStart));
                        }
                    }

                    // OkHttp may try another route after a failed connect, so further connectStart
                    // messages can follow this one.
                    public void connectFailed(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
                        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("connectFailed", timeStart));
                        }
                    }

                    // The client is built per call, so its connection pool starts empty and the
                    // DNS and connect stages are reported for each test.
                    public void connectionAcquired(okhttp3.Call call, Connection connection) {
                        super.connectionAcquired(call, connection);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("connectionAcquired", timeStart));
                        }
                    }

                    public void connectionReleased(okhttp3.Call call, Connection connection) {
                        super.connectionReleased(call, connection);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("connectionReleased", timeStart));
                        }
                    }

                    public void requestHeadersStart(okhttp3.Call call) {
                        super.requestHeadersStart(call);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("requestHeadersStart", timeStart));
                        }
                    }

                    public void requestHeadersEnd(okhttp3.Call call, Request request) {
                        super.requestHeadersEnd(call, request);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("requestHeadersEnd", timeStart));
                        }
                    }

                    public void requestBodyStart(okhttp3.Call call) {
                        super.requestBodyStart(call);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("requestBodyStart", timeStart));
                        }
                    }

                    public void requestBodyEnd(okhttp3.Call call, long byteCount) {
                        super.requestBodyEnd(call, byteCount);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("requestBodyEnd", timeStart));
                        }
                    }

                    public void requestFailed(okhttp3.Call call, IOException ioe) {
                        super.requestFailed(call, ioe);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("requestFailed", timeStart));
                        }
                    }

                    public void responseHeadersStart(okhttp3.Call call) {
                        super.responseHeadersStart(call);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("responseHeadersStart", timeStart));
                        }
                    }

                    public void responseHeadersEnd(okhttp3.Call call, okhttp3.Response response) {
                        super.responseHeadersEnd(call, response);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("responseHeadersEnd", timeStart));
                        }
                    }

                    public void responseBodyStart(okhttp3.Call call) {
                        super.responseBodyStart(call);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("responseBodyStart", timeStart));
                        }
                    }

                    public void responseBodyEnd(okhttp3.Call call, long byteCount) {
                        super.responseBodyEnd(call, byteCount);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("responseBodyEnd", timeStart));
                        }
                    }

                    public void responseFailed(okhttp3.Call call, IOException ioe) {
                        super.responseFailed(call, ioe);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("responseFailed", timeStart));
                        }
                    }

                    // Either callEnd or callFailed closes OkHttp's event sequence. The Retrofit
                    // callback below still sends one more message after it.
                    public void callEnd(okhttp3.Call call) {
                        super.callEnd(call);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("callEnd", timeStart));
                        }
                    }

                    public void callFailed(okhttp3.Call call, IOException ioe) {
                        super.callFailed(call, ioe);

                        if (callback != null) {
                            callback.invokeAndKeepAlive(formatCallMap("callFailed", timeStart));
                        }
                    }

                })
                .dns(new Dns() {
                    @Override
                    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                        if (hostname == null) {
                            throw new UnknownHostException("hostname == null");
                        } else {
                            if (hostname.equals(AppConfig.getApiDomain())) {
                                String ip = AppConfig.getIpWithDomain(hostname);
                                if (ip != null) {
                                    return Arrays.asList(InetAddress.getAllByName(ip));
                                }
                            }
                            // 兜底使用系统的域名解析
                            return Dns.SYSTEM.lookup(hostname);
                        }
                    }
                })
                .build();

        Uri uri = Uri.parse(url);
        putUrlQuery(uri, paramsMap);


        // The host that the custom Dns receives comes from this redirected base URL, not
        // necessarily from the url the caller passed.
        String baseUrl = AppConfig.redirect(uri.getScheme() + "://" + uri.getAuthority());
        if (uri.getPath() != null) {
            path = uri.getPath();
        }

        // The scalars converter is registered before Gson, so the Call<String> responses come back
        // as raw text. A JSONObject body, which scalars does not handle, is written by the Gson
        // converter.
        Retrofit mRetroft = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        final IApiService mService = mRetroft.create(IApiService.class);

        Call<String> call = null;
        // Same verb choice and vnd.api+json body rule as serializationRequest, applied here to the
        // service built on the timing client.
        if ("GET".equalsIgnoreCase(method)) {
            call = mService.get(headersMap, path, paramsMap);
        } else if ("POST".equalsIgnoreCase(method)) {
            if (hearders != null && hearders.get("Content-Type") != null && hearders.get("Content-Type").equals("application/vnd.api+json")) {
                call = mService.post(headersMap, path, params);
            } else {
                call = mService.post(headersMap, path, paramsMap);
            }
        } else if ("PUT".equalsIgnoreCase(method)) {
            call = mService.put(headersMap, path, paramsMap);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            call = mService.delete(headersMap, path, paramsMap);
        } else {
            if (callback != null) {
                Map<String, Object> result = new HashMap<>(2);
                result.put("result", "failed");
                result.put("msg", "call request method error, method must be GET、POST、PUT、DELETE");
                callback.invoke(result);
            }
            return;
        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {

                // Reports the status code, the header text and the body text. For non-2xx
                // responses the body is null and is sent as the text "null".
                if (callback != null) {
                    callback.invokeAndKeepAlive(new HashMap<String, Object>() {
                        {
                            put("result", "success");
                            put("data", new HashMap<String, String>() {
                                {
                                    put("key", "testSuccess");
                                    put("code", response.code() + "");
                                    put("header", response.headers() + "");
                                    put("body", response.body() + "");
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, final Throwable t) {
                if (callback != null) {
                    callback.invokeAndKeepAlive(new HashMap<String, Object>() {
                        {
                            put("result", "success");
                            put("data", new HashMap<String, String>() {
                                {
                                    put("key", "testFail");
                                    put("msg", t.getMessage() + "");
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    /**
     * Builds one stage message with the elapsed time in milliseconds, as text. For example,
     * timeStart 1000 and a current time of 1250 give "250".
     */
    private HashMap<String, Object> formatCallMap(final String key, final long timeStart) {
        return new HashMap<String, Object>() {
            {
                put("result", "success");
                put("data", new HashMap<String, String>() {
                    {
                        put("key", key);
                        put("timeTaken", "" + (new Date().getTime() - timeStart));
                    }
                });
            }
        };
    }


    /**
     * Every endpoint is a relative "{path}" placeholder filled without re-encoding, so the slashes
     * in a path like "/v1/list" stay intact. The path then resolves against the base URL's scheme
     * and authority. Responses are read as String, except for download.
     */
    private interface IApiService {

        @GET("{path}")
        Call<String> get(@HeaderMap HashMap<String, String> headers,
                         @Path(value = "path", encoded = true) String path,
                         @QueryMap HashMap<String, String> params);

        /**
         * Form POST in which each paramsMap entry becomes one form field.
         */
        @FormUrlEncoded
        @POST("{path}")
        Call<String> post(@HeaderMap HashMap<String, String> headers,
                          @Path(value = "path", encoded = true) String path,
                          @FieldMap HashMap<String, String> params);

        /**
         * Selected only for the vnd.api+json case. The JSONObject is written as the request body
         * by whichever converter the Retrofit instance provides for that type.
         */
        @POST("{path}")
        Call<String> post(@HeaderMap HashMap<String, String> headers,
                          @Path(value = "path", encoded = true) String path,
                          @Body JSONObject params);

        @FormUrlEncoded
        @PUT("{path}")
        Call<String> put(@HeaderMap HashMap<String, String> headers,
                         @Path(value = "path", encoded = true) String path,
                         @FieldMap HashMap<String, String> params);

        /**
         * Sent as a form POST carrying fixed headers, one of which sets X-HTTP-Method-Override to
         * DELETE. The server, not the HTTP verb, is left to treat it as a delete.
         */
        @FormUrlEncoded
        @Headers({
                "X-API-KEY:YOUR_API_KEY",
                "X-HTTP-Method-Override:DELETE"
        })
        @POST("{path}")
        Call<String> delete(@HeaderMap HashMap<String, String> headers,
                            @Path(value = "path", encoded = true) String path,
                            @FieldMap Map<String, String> params);

        @GET
        @Streaming
        Call<ResponseBody> download(@HeaderMap HashMap<String, String> headers, @Url String url);

    }

}
