// Stand-in for the JD Kepler SDK's extra page parameters (com.kepler.jd.sdk.bean.KeplerAttachParameter).
package com.kepler.jd.sdk.bean;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeplerAttachParameter {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void putKeplerAttachParameter(String key, String value) {
        params.put(key, value);
    }

    /** The url with the parameters added to its query. */
    public String appendTo(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }
}
