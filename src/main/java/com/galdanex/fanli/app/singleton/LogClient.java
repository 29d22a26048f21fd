/*
 * Sends app log records to a remote log store and keeps a debugging WebSocket for a few users.
 * send stamps each record with the time, the caller's fields and device details, and creates the
 * producer client on first use. When fewer than ten minutes remain before the stored expiry, it
 * also asks the app config endpoint for fresh temporary credentials. updateToken applies the keys
 * and expiry from that response to the shared producer config. The WebSocket helpers connect only
 * for two fixed user ids and echo traffic back over the socket.
 */
package com.galdanex.fanli.app.singleton;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galdanex.fanli.app.ApiClientHelper;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.data.api.HuigouV7APPConfigGetAPIService;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.weex.adpater.websocket.XLWebSocketAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.appfram.websocket.IWebSocketAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LogClient {

    private enum Singleton {
        INSTANCE;

        private final LogClient instance;

        private Singleton() {
            instance = new LogClient();
        }

        private LogClient getInstance() {
            return instance;
        }
    }

    public static LogClient getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    /**
     * Project and store names, passed with the endpoint to the producer config in initLogClient.
     */
    private String project = "huigou";

    private String logStore = "huigou_app";

    private LogProducerClient logProducerClient;

    private LogProducerConfig config;

    private static final String endpoint = "http://cn-hangzhou.log.aliyuncs.com";

    /**
     * Credential expiry in epoch millis; it starts at 0, so the first send always requests
     * credentials.
     */
    private long expiration = 0L;


    public void send(Map<String, ?> data){
        long now = System.currentTimeMillis();
        // Example: with 5 minutes left, expiration - now is 300000, below 600000, so a request
        // starts. The request is asynchronous, so this record is queued with the credentials
        // config holds now. Every send in that window starts another request until new credentials
        // arrive.
        if(expiration - now < 1000*60*10){
            requestLatestConfig("1","sls_token",false);
        }
        Log log = new Log();
        log.putContent("current time","" + now/1000);
        // Keys and values are turned into strings by concatenation with "", so a null value is
        // logged as the text null.
        for(String key : data.keySet()){
            log.putContent(""+key,""+data.get(key));
        }
        log.putContent("__uid__",""+ KVConfig.decodeString("uid"));
        log.putContent("__version__",""+ BaseApplication.getPackageInfo().versionName);
        log.putContent("__netWork__",""+ TDevice.getNewWorkType());
        log.putContent("__phoneType__", Build.MODEL);
        log.putContent("__releaseVersion__", Build.VERSION.RELEASE);
        log.putContent("__notificationStatus__",getNotificationType());

        // 首次上报时创建日志客户端
        if(logProducerClient == null){
            initLogClient();
        }
        // If creation failed in initLogClient, the record is dropped and the next send tries
        // again.
        if(logProducerClient == null){
            return;
        }
        logProducerClient.addLog(log,0);
    }

    /**
     * Expects the sls_token object from the config response, holding data.Credentials with key id,
     * secret, ISO-8601 expiry and security token. Any missing part, or any other exception, is
     * caught and printed.
     */
    public void updateToken(JSONObject slsTokenObject){
        try{
            JSONObject Credentials = slsTokenObject.getJSONObject("data").getJSONObject("Credentials");
            String AccessKeyId     = Credentials.getString("AccessKeyId");
            String AccessKeySecret = Credentials.getString("AccessKeySecret");
            String Expiration      = Credentials.getString("Expiration");
            this.expiration        = parseIso8601string(Expiration).getTime();
            String SecurityToken   = Credentials.getString("SecurityToken");
            android.util.Log.e("LogClient", this.expiration+"");
            config.setAccessKeyId(AccessKeyId);
            config.setAccessKeySecret(AccessKeySecret);
            config.resetSecurityToken(AccessKeyId,AccessKeySecret,SecurityToken);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static Date parseIso8601string(String Str) throws ParseException {
        // Example: a 20-character value ending in Z grows to 25 characters with +00:00 at index
        // 19. Dropping index 22 removes the offset's colon to give +0000, which the Z pattern
        // accepts. Shorter input throws IndexOutOfBoundsException, which is rethrown as
        // ParseException.
        String s = Str.replace("Z", "+00:00");
        try {
            s = s.substring(0, 22) + s.substring(23);  // to get rid of the ":"
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Invalid length", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return format.parse(s);
    }


    /**
     * config is assigned before the client is built, so if the client constructor throws, config
     * exists but logProducerClient stays null.
     */
    private void initLogClient(){
        try{
            //初始化config的模版
            // 1.填写参数
            config = new LogProducerConfig(BaseApplication.context(),endpoint,project,logStore);
            // 2.初始化caller
            logProducerClient = new LogProducerClient(config, (resultCode, requestId, errorMessage, logBytes, compressedBytes) -> {
                // The callback only writes the upload outcome, request id, error and byte counts
                // to logcat.
                android.util.Log.d("LogProducerCallback",String.format("%s %s %s %s %s",
                        LogProducerResult.fromInt(resultCode), requestId, errorMessage, logBytes, compressedBytes));
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * include names the config section to return, and an empty value sends nothing; send always
     * asks for sls_token with device_type 1.
     */
    private void requestLatestConfig(String device_type, String include, boolean useHttpDegrade){
        if(StringUtils.isEmpty(include)){
            return ;
        }
        int versionCode     = BaseApplication.getPackageInfo().versionCode;
        Map<String, String> map = new HashMap<String, String>();
        map.put("version_code", "" + versionCode);
        map.put("device_type",  "" + device_type);
        map.put("uid",          "" + KVConfig.decodeString("uid"));
        map.put("include",      include);

        Retrofit retrofit = AppConfig.getRetrofit(useHttpDegrade);

        Call<String> appConfigRequest = retrofit.create(HuigouV7APPConfigGetAPIService.class)
                .getAppConfig(ApiClientHelper.getHeaderMap(), map);

        appConfigRequest.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // device_type is stored as app_environment on any response, even one whose code is
                // not 200.
                KVConfig.encode("app_environment",device_type);
                try{
                    JSONObject respObj = JSONObject.parseObject(response.body());
                    int code = respObj.getIntValue("code");
                    if (code == 200) {
                        // The credentials sit at data.sls_token.data.Credentials in the full
                        // response, because updateToken reads data.Credentials from this object.
                        JSONObject slsTokenObject = respObj.getJSONObject("data").getJSONObject("sls_token");
                        if(slsTokenObject != null){
                            getInstance().updateToken(slsTokenObject);

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only one retry, with the degrade flag; a second failure is dropped, so
                // expiration stays unchanged and the next send asks again.
                if(!useHttpDegrade){
                    requestLatestConfig(device_type,include,true);
                }
            }
        });
    }

    private static String getNotificationType(){
        // Returns one of three fixed labels: granted or not granted from isNotificationEnabled on
        // API 19 and up, and unknown below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean isEnable = isNotificationEnabled(BaseApplication.context());
            if(isEnable){
                return "已授权";
            }else {
                return "未授权";
            }
        }else{
            return "未知";
        }
    }
    public static boolean isNotificationEnabled(Context context) {
        // From KITKAT on, NotificationManagerCompat answers. The reflective AppOps check below
        // runs only on older versions and returns false if any lookup or invoke throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The current debug socket, replaced by each createLogWebSocket call with a non-empty url.
     */
    private XLWebSocketAdapter xlWebSocketAdapter;

    private void createWebSocket(){
        String uid   = KVConfig.decodeString("uid");

        // Only these two uids get a socket; for any other uid nothing is created, so the
        // webSocketLog methods drop their messages.
        if("100001".equals(uid)){
            createLogWebSocket("http://203.0.113.10:9900",null);
        }else if("100002".equals(uid)){
            createLogWebSocket("http://203.0.113.11:9900",null);
        }
    }
    public void createLogWebSocket(String url, IWebSocketAdapter.EventListener listener){

         // Any existing socket is closed with code 4000 and destroyed before a new one is made.
         if(xlWebSocketAdapter != null){
             xlWebSocketAdapter.close(4000,"close for other socket will be created");
             xlWebSocketAdapter.destroy();
         }

         if(!StringUtils.isEmpty(url)){
             xlWebSocketAdapter = new XLWebSocketAdapter();
             xlWebSocketAdapter.connect(url, null, new IWebSocketAdapter.EventListener() {
                 @Override
                 public void onOpen() {
                     if(listener != null){
                         listener.onOpen();
                     }
                     // The wrapper forwards each event to the optional listener, then echoes the
                     // open event and incoming messages back over the same socket with an onOpen:
                     // or onMessage: prefix.
                     xlWebSocketAdapter.send("onOpen:"+url);
                 }

                 @Override
                 public void onMessage(String message) {
                     if(listener != null){
                         listener.onMessage(message);
                     }
                     xlWebSocketAdapter.send("onMessage:"+message);
                 }

                 @Override
                 public void onClose(int closeCode, String reason, boolean recon) {
                     if(listener != null){
                         listener.onClose(closeCode,reason,recon);
                     }
                 }

                 @Override
                 public void onError(String msg) {
                     if(listener != null){
                         listener.onError(msg);
                     }
                 }
             });
         }
    }

    /**
     * The three webSocketLog methods behave the same: they send when a socket exists, otherwise
     * they try to create one and drop this message.
     */
    public void webSocketLogError(String message){
        if(xlWebSocketAdapter != null){
            xlWebSocketAdapter.send(message);
        }else{
            createWebSocket();
        }
    }
    public void webSocketLogDebug(String message){
        if(xlWebSocketAdapter != null){
            xlWebSocketAdapter.send(message);
        }else{
            createWebSocket();
        }
    }
    public void webSocketLogInfo(String message){
        if(xlWebSocketAdapter != null){
            xlWebSocketAdapter.send(message);
        }else{
            createWebSocket();
        }
    }

    /**
     * Page lifecycle events become log records, holding the page id and a fixed pageName, through
     * the normal send path.
     */
    public void onPageCreate(String page){
        HashMap<String, Object> param = new HashMap<>();
        param.put("page", page);
        param.put("pageName", "weex page create");
        getInstance().send(param);
    }
    public void onPageDestroy(String page){
        HashMap<String, Object> param = new HashMap<>();
        param.put("page", page);
        param.put("pageName", "weex page destroy");
        getInstance().send(param);
    }
}
