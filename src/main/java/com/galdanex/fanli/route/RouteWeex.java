package com.galdanex.fanli.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdanex.fanli.weex.WXAlertActivity;
import com.galdanex.fanli.weex.WXPageActivity;

/**
 * Opens Weex screens, passing the whole route bundle through as the "extra" extra.
 */
public class RouteWeex {

    public static final String K_WEEX_PAGE = "weex_page";
    public static final String K_WEEX_ALERT = "weex_alert";

    public static void showPage(Context context, String pageType, Bundle bundle) {
        // "weex_alert" opens the alert activity; any other pageType, including null, a full page.
        Intent intent = new Intent(context, K_WEEX_ALERT.equals(pageType) ? WXAlertActivity.class : WXPageActivity.class);
        intent.putExtra("extra", bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Only full pages started from an Activity, and only when the value is exactly "false".
        if (!K_WEEX_ALERT.equals(pageType) && "false".equals(bundle.getString("_page_transition_animated"))
                && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
