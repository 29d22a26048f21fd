/*
 * Caches a JWT for the logged-in user and fetches a new one when it is missing, forced or close to
 * expiry. getToken checks the stored uid and session key, then answers either from the cached
 * token or through fetchToken. fetchToken signs a timestamped request and fills the three cache
 * fields on success. A failed request is retried once with the degrade flag set before the
 * callback gets a network error. An enum holds the single instance, so it is created once on first
 * use.
 */
package com.galdanex.fanli.app.singleton;

import com.google.gson.JsonObject;
import com.galdanex.fanli.app.ApiClientHelper;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.data.api.HuigouV7JwtTokenPostApiService;
import com.galdanex.fanli.utils.CyptoUtils;
import com.galdanex.fanli.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class JwtHelper {


    private enum Singleton {
        INSTANCE;

        private final JwtHelper instance;

        private Singleton() {
            instance = new JwtHelper();
        }

        private JwtHelper getInstance() {
            return instance;
        }
    }

    public static JwtHelper getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    private JwtHelper(){
        token = "";
        validSeconds = 0;
        timeOnGetToken = 0;
    }

    /**
     * The token, its lifetime in seconds from the server, and the wall-clock millis when it was
     * stored. clear resets all three, which makes isTokenValid false for any non-negative
     * compensation.
     */
    private String token;
    private long validSeconds;
    private long timeOnGetToken;

    public void clear(){
        token = "";
        validSeconds = 0;
        timeOnGetToken = 0;
    }

    public void getToken(String reGet ,String compensateSeconds,GetJwtTokenCallback callback){
        String uid   = KVConfig.decodeString("uid");
        String login = KVConfig.decodeString("session_key");
        if(StringUtils.isEmpty(uid) || StringUtils.isEmpty(login)){
            if(callback!=null){
                callback.onFail("未登录");
            }
        }else{
            // reGet must be non-null; the value "true" skips the validity check and always
            // fetches.
            if(reGet.equals("true")){
                fetchToken(false,callback);
            }else if(isTokenValid(compensateSeconds)){
                if(callback!=null){
                    callback.onSuccess(token);
                }
            }else{
                fetchToken(false,callback);
            }
        }
    }

    public boolean isTokenValid(String compensateSeconds) {
        // Example: valid_seconds 604800 with the default margin of 86400 keeps the token for
        // 518400 s after it was stored. When validSeconds is at most the margin, the cached token
        // is never reused and every call fetches.
        long _compensateSeconds = 60 * 60 * 24; // 默认补偿一天
        if(!StringUtils.isEmpty(compensateSeconds)){
            _compensateSeconds = StringUtils.toLong(compensateSeconds);
        }
        long timeNow = new Date().getTime();
        return (timeNow - timeOnGetToken) < 1000 * (validSeconds - _compensateSeconds);
    }

    private void fetchToken(boolean deGrade,GetJwtTokenCallback callback) {
        // The timestamp is in seconds. The sign is the MD5, via CyptoUtils.getMD5String32, of uid,
        // the literal login, the timestamp and the session key, concatenated in that order.
        String timestamp   = ""	+ new Date().getTime() / 1000;
        String     uid   = "" + KVConfig.decodeString("uid");
        String  login    = "" + KVConfig.decodeString("session_key");
        String     sign  = CyptoUtils.getMD5String32(uid + "login" + timestamp + login);

        Map<String,String> bodyMap = new HashMap();
        bodyMap.put("timestamp", timestamp);
        bodyMap.put("uid", uid);
        bodyMap.put("sign", sign);

        final boolean useDegrade = deGrade;

        Retrofit retrofit = AppConfig.getRetrofit(useDegrade);

        Call<JsonObject> getTokenRequest = retrofit.create(HuigouV7JwtTokenPostApiService.class)
                .getToken(ApiClientHelper.getHeaderMap(), bodyMap);

        getTokenRequest.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // A missing body, data object or token key throws here and is reported as a
                    // parse failure. Callbacks run on the main thread through AppConfig's
                    // executor.
                    JsonObject data = response.body().getAsJsonObject("data");
                    if(null != data && data.isJsonObject()){
                        token = data.get("token").getAsString();
                        validSeconds = data.get("valid_seconds").getAsLong();
                        timeOnGetToken = new Date().getTime();
                        if(null != callback){
                            callback.onSuccess(token);
                        }
                    }else{
                       if(null != callback){
                           callback.onFail("token 数据错误， jwt token 格式错误，解析失败");
                       }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(null != callback){
                        callback.onFail("解析数据失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The first failure retries once with deGrade true; a failure on that retry
                // reports a network error.
                if(!useDegrade){
                    fetchToken(true,callback);
                }else{
                    if(null != callback){
                        callback.onFail("网络错误");
                    }
                }
            }
        });

    }


}
