/*
 * Builds the Retrofit clients used for API calls against a fixed API host, and checks whether the
 * system resolver agrees with HTTP DNS for that host. getRetrofit(Boolean) prefixes the host with
 * https and passes it through redirect, so a system property can point every request at another
 * server, then hands it to the two-argument overload. isLocalDnsSpoofing compares the system DNS
 * answers with the last address stored in KVConfig and with the HTTP DNS cache, refreshing the
 * stored address as it goes.
 */
package com.galdanex.fanli.app.singleton;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.pdns.DNSResolver;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.utils.StringUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AppConfig {

    public static final String TAG = "AppConfig";

    /**
     * Returns the resolver's IPv4 address for the domain, or null when it has none.
     */
    public static String getIpWithDomain(String domain){
        String IP = DNSResolver.getInstance().getIPV4ByHost(domain);
        if(null != IP){
            return IP;
        }
        return null;
    }

    public static Retrofit getRetrofit(Boolean useHttpDegrade){
        return getRetrofit(redirect("https://"+getApiDomain()),useHttpDegrade);
    }

    /**
     * With the setting "fanli.server" (the host's replacement server, e.g. http://127.0.0.1:8080),
     * the url's scheme and host are replaced by it; without it the url is returned as given.
     */
    public static String redirect(String url){
        String server = System.getProperty("fanli.server");
        if(StringUtils.isEmpty(server) || url == null){
            return url;
        }
        int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
        return server + (hostEnd < 0 ? "" : url.substring(hostEnd));
    }

    /**
     * Each call builds a fresh OkHttpClient and Retrofit; an empty base url yields null instead of
     * a client.
     */
    public static Retrofit getRetrofit(String domain, Boolean useHttpDegrade){
        if(StringUtils.isEmpty(domain)){
            return null;
        }
        OkHttpClient httpClient = new OkHttpClient.Builder().build();
        // Retrofit tries converters in the order they were added, so String bodies go to the
        // scalars converter and JsonObject bodies fall through to Gson.
        return new Retrofit.Builder()
                .baseUrl(domain)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient)
                // answers on the main thread, as Retrofit does on a device
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }


    /**
     * Returns false when the system resolver's answers contain either the stored last-good address
     * or the first cached HTTP DNS address. It returns true otherwise, including when the system
     * lookup throws or HTTP DNS has no cached result.
     */
    public static boolean isLocalDnsSpoofing() {
        String domain = getApiDomain();
        // 上一次正确可用的解析结果
        String dnsCache = KVConfig.decodeString(domain);
        ArrayList<String> aliListLookupIps = new ArrayList<>();
        try {
            // 使用本地DNS解析
            List<InetAddress> preResolveList = Dns.SYSTEM.lookup(domain);
            for (InetAddress address : preResolveList) {
                if (!address.getHostAddress().isEmpty()) {
                    aliListLookupIps.add(address.getHostAddress());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // 使用上一次保存的解析结果对比是否在本地DNS返回结果内
        if (aliListLookupIps.contains(dnsCache)){
            return false;
        }
        String[] ips;
        //使用httpdns解析
        ips = DNSResolver.getInstance().getIpsByHostFromCache(domain,true);
        if (ips != null && ips.length > 0) {
            String ip = ips[0];
            // A bracketed entry, as IPv6 literals may be written, is unwrapped so it can be
            // compared with the plain addresses from the system lookup. It is stored before the
            // comparison, so it becomes the next call's reference even on a mismatch.
            if (ip.startsWith("[") && ip.endsWith("]")) {
                ip = ip.substring(1, ip.length() - 1);
            }
            // 更新上一次正确可用的解析结果
            KVConfig.encode(domain,ip);
            // 使用httpdns解析结果对比是否在本地DNS返回结果内
            if (aliListLookupIps.contains(ip)){
                return false;
            }
        }
        return true;
    }
    public static String getApiDomain(){
       return "api.tbxzs.cn";
    }

}
