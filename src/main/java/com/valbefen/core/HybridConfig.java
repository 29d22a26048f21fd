/*
 * Central constants for the hybrid web bridge, plus four string-keyed lookup tables: icon names to
 * drawable ids, method names to SimpleBackPage values, method names to activity tag names, and tag
 * names to action classes. Each table is a private static HashMap filled by a static initializer
 * when its nested class is first used. After that it is only read through that class's mapping
 * method, so the tables stay fixed at runtime. Keys match exactly and are case-sensitive, so
 * "dialPhone" differs from "dialphone".
 */
package com.valbefen.core;

import com.valbefen.action.HybridActionAjaxDelete;
import com.valbefen.action.HybridActionAjaxGet;
import com.valbefen.action.HybridActionAjaxPost;
import com.valbefen.action.HybridActionAjaxPut;
import com.valbefen.action.HybridActionBack;
import com.valbefen.action.HybridActionClose;
import com.valbefen.action.HybridActionDialPhone;
import com.valbefen.action.HybridActionForward;
import com.valbefen.action.HybridActionLocalStorage;
import com.valbefen.action.HybridActionLogin;
import com.valbefen.action.HybridActionProcessScheme;
import com.valbefen.action.HybridActionShare;
import com.valbefen.action.HybridActionShowHeader;
import com.valbefen.action.HybridActionShowLoading;
import com.valbefen.action.HybridActionUpdateHeader;
import com.valbefen.action.HybridActionUploadImage;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;

import java.util.HashMap;

public class HybridConfig {
    public static final String SCHEME = "hybrid";
    public static final String HYBRID_PRE = "https://huigou.hybrid/";// hybrid 前缀
    public static final String ACTIONPRE = "huigou.hybrid.";
    public static final String JSInterface = "HybridJSInterface";

    public static final String FILE_HYBRID_DATA_PATH = "hybrid_webapp";
    public static final String FILE_HYBRID_DATA_VERSION = "hybrid_data_version";

    public static final String VERSION_HOST = "https://api.hybridapp.example";
    public static final String API_HOST = "api.hybridapp.example";

    public static class IconMapping {
        private static HashMap<String, Integer> mMap = new HashMap<>();

        static {
            mMap.put("back", R.drawable.actionbar_back_icon_normal);
            mMap.put("close", R.drawable.actionbar_close_icon_normal);
        }

        public static int mapping(String icon) {
            // Unknown or null icon names yield -1 rather than null, so callers get a plain int.
            // For example, "back" gives the back drawable id and "menu" gives -1.
            return mMap.containsKey(icon) ? mMap.get(icon) : -1;
        }
    }

    public static class FragmentValueMapping {
        private static HashMap<String, Integer> mMap = new HashMap<>();

        static {
            mMap.put("my_taobao_order_lists", SimpleBackPage.MY_TAOBAO_ORDER.getValue());
            mMap.put("my_mall_order_lists", SimpleBackPage.MY_MALL_ORDER.getValue());
            mMap.put("prepare_for_rebate", SimpleBackPage.PREPAIR_FOR_REBATE_WEBVIEW.getValue());
        }

        public static int mapping(String method) {
            // The Integer from get is auto-unboxed to int, so a null method or one outside the
            // three keys here throws NullPointerException instead of returning a default.
            return mMap.get(method);
        }
    }

    public static class ActivityTagnameMapping {
        private static HashMap<String, String> mMap = new HashMap<>();

        static {
            mMap.put("my_taobao_order_lists", "simple_back_activity");
            mMap.put("my_mall_order_lists", "simple_back_activity");
            mMap.put("prepare_for_rebate", "simple_back_activity");
            mMap.put("baichaun", "baichuan");
        }

        public static String mapping(String method) {
            // Returns null for unmapped names; all three order-page keys share the
            // simple_back_activity tag.
            return mMap.get(method);
        }
    }

    public static class TagnameMapping {
        private static HashMap<String, Class> mMap = new HashMap<>();

        static {
            // The HTTP verb names get, post, put and delete each select their own Ajax action
            // class.
            mMap.put("oldscheme", HybridActionProcessScheme.class);
            mMap.put("forward", HybridActionForward.class);
            mMap.put("showheader", HybridActionShowHeader.class);
            mMap.put("updateheader", HybridActionUpdateHeader.class);
            mMap.put("back", HybridActionBack.class);
            mMap.put("close", HybridActionClose.class);
            mMap.put("showloading", HybridActionShowLoading.class);
            mMap.put("get", HybridActionAjaxGet.class);
            mMap.put("post", HybridActionAjaxPost.class);
            mMap.put("put", HybridActionAjaxPut.class);
            mMap.put("delete", HybridActionAjaxDelete.class);
            mMap.put("login", HybridActionLogin.class);
            mMap.put("share", HybridActionShare.class);
            mMap.put("uploadimage", HybridActionUploadImage.class);
            mMap.put("dialPhone", HybridActionDialPhone.class);
            mMap.put("storage", HybridActionLocalStorage.class);
        }

        /**
         * Returns the action class registered for a tag name, or null when none is; the raw Class
         * type leaves any cast or instantiation to the caller.
         */
        public static Class mapping(String method) {
            return mMap.get(method);
        }
    }
}
