/*
 * Maps native paths to route entries and dispatches them through Route. At construction the map is
 * loaded from the bundled scheme.json asset and then from the scheme cached by KVConfig, so cached
 * entries replace bundled ones with the same key. updateSchemeMap clears the map and loads a new
 * set. updateMap also records the highest weex_version it sees in KVConfig.
 */
package com.galdanex.fanli.app.singleton;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.MediaUtils;
import com.galdanex.fanli.utils.StringUtils;

import java.util.HashMap;

public class RouteMapper {

    private enum Singleton {
        INSTANCE;

        private final RouteMapper instance;

        private Singleton() {
            instance = new RouteMapper();
        }

        private RouteMapper getInstance() {
            return instance;
        }
    }

    public static RouteMapper getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    /**
     * Runs on the first getInstance call through the enum holder, so BaseApplication's context and
     * KVConfig must be usable by then.
     */
    private RouteMapper(){
        updateMap(JSONObject.parseObject(MediaUtils.assetFile2Str(BaseApplication.context(), "json/scheme.json")));
        String json = KVConfig.getDispatchScheme();
        if(!StringUtils.isEmpty(json)){
            JSONObject cache = JSONObject.parseObject(json);
            updateMap(cache);
        }
    }

    private final HashMap<String,JSONObject>  mMap = new HashMap<>();

    /**
     * Returns false when the path has no entry, the entry has no route key, or Route throws;
     * otherwise it returns routeString's result.
     */
    public Boolean disPatch(String path, Context context, boolean fromJS){
        JSONObject extra = mapping(path);
        if(extra == null){
            return false;
        }
        try{
            if(extra.containsKey("route") ){
                String route = extra.getString("route");
                return Route.routeString(context, route, fromJS);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public String getRouteString(String path, Context context){
        JSONObject extra = mapping(path);
        if(extra == null){
            return null;
        }
        try{
            if(extra.containsKey("route")){
                String route = extra.getString("route");
                if(route != null){
                    return route;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys use '-' where the data had '/', so a native_path of a/b is found only as a-b.
     */
    public JSONObject mapping(String path){
        return  mMap.get(path);
    }

    public void updateSchemeMap(JSONObject jsonObj){
        mMap.clear();
        updateMap(jsonObj);
    }
    private void updateMap(JSONObject jsonObj){
        if(jsonObj == null){
            return;
        }
        Object data = jsonObj.get("data");
        if(data instanceof JSONArray){
            JSONArray array = (JSONArray)data;
            // Entries without native_path are not mapped but still count toward latest. An empty
            // array stores 0, and a data field that is not an array stores nothing.
            int latest = 0;
            for (int i = 0; i < array.size(); i++) {
                JSONObject currentObj = (JSONObject) array.get(i);
                String nativePath = currentObj.getString("native_path");
                if(nativePath != null){
                    nativePath = nativePath.replace("/", "-");
                    mMap.put(nativePath,currentObj);
                }
                latest = Math.max(currentObj.getIntValue("weex_version"), latest);
            }
            KVConfig.encode("weex_online_version",""+latest);
        }

    }

}
