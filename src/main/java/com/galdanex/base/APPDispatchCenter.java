/*
 * Keeps an in-memory table from route keys to JSON route entries and uses it to open a matching
 * screen. The constructor fills the table first from the bundled scheme.json asset and then from a
 * scheme string stored by AppContext, so stored entries replace bundled ones with the same key.
 * setMapping can merge more entries later. disPatch looks up a key, starts either a hybrid web
 * activity or a WebView page, and reports whether anything was launched.
 */
package com.galdanex.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valbefen.ui.HybridWebViewActivity;
import com.valbefen.utils.ActivityUtil;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.utils.MediaUtils;
import com.galdanex.utils.StringUtils;

import java.util.HashMap;

public class APPDispatchCenter {

    private static APPDispatchCenter instance = null;


    /**
     * Synchronized so concurrent first calls share one instance. The constructor is public, so
     * separate instances with their own tables can also be created.
     */
    public synchronized static APPDispatchCenter getInstance() {
        if (instance == null) {
            instance = new APPDispatchCenter();
        }
        return instance;
    }

    public APPDispatchCenter() {

        //firstly update from local
        String localSchemeString = MediaUtils.assetFile2Str(BaseApplication.context(), "scheme.json");
        updateDisPatchmap(localSchemeString);
        //then update from online
        String onlineSaveSchemeString = AppContext.getDiapatchScheme();
        if (!StringUtils.isEmpty(onlineSaveSchemeString)) {
            updateDisPatchmap(onlineSaveSchemeString);
        }
    }


    /**
     * hybrid_path is tried before jsbridge_webview_path, so an entry with both opens the hybrid
     * page. For a scheme with no entry, mapping returns null, each catch absorbs the failure, and
     * the method returns false.
     */
    public Boolean disPatch(String scheme, Context context) {
        JsonObject jsonObject = this.mapping(scheme);
        Log.e("disPatch", "disPatch: " + scheme + "\n jsonObject:" + jsonObject);
        try {
            if (jsonObject.get("hybrid_path") != null) {
                String url = jsonObject.get("hybrid_path").getAsString();
                if (!StringUtils.isEmpty(url)) {
                    // Relative paths are joined to the fixed web base; absolute http or https URLs
                    // pass through unchanged.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://m.app.example/" + url;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_extra_key_topage", url);
                    bundle.putBoolean("intent_extra_key_hasnavgation", true);
                    ActivityUtil.toSimpleActivity(context, HybridWebViewActivity.class, null, bundle);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (jsonObject.get("jsbridge_webview_path") != null) {
                String url = jsonObject.get("jsbridge_webview_path").getAsString();
                if (!StringUtils.isEmpty(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    Intent intent = new Intent(context, ComplexBackActivity.class);
                    intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.SIMPLE_BACK_WEBVIEW.getValue());
                    intent.putExtra("BUNDLE_KEY_ARGS", bundle);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private final HashMap<String, JsonObject> mMap = new HashMap<>();


    /**
     * The key must already be in dash form, as updateDisPatchmap stores it.
     */
    public JsonObject mapping(String url) {
        return mMap.get(url);
    }

    public void setMapping(String dispatchJSONToString) {
        updateDisPatchmap(dispatchJSONToString);
    }

    /**
     * Expects an object with a data array. Each element with a native_path is stored under that
     * path with slashes turned into dashes; for example, "goods/detail" becomes "goods-detail". A
     * later put overwrites an earlier entry with the same key, and nothing is ever removed. A
     * parse error stops the loop but keeps the entries added before it.
     */
    private void updateDisPatchmap(String dispatchJSONToString) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(dispatchJSONToString).getAsJsonObject();
            JsonArray array = jsonObject.getAsJsonArray("data");

            for (int i = 0; i < array.size(); i++) {
                JsonObject json = array.get(i).getAsJsonObject();
                JsonElement pages = json.get("native_path");
                if (pages != null) {
                    String keyUrl = pages.getAsString().replace("/", "-");
                    mMap.put(keyUrl, json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
