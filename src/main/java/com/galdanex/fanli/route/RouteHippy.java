/*
 * Starts one of two Hippy host activities and passes the whole bundle under "extra": pageType
 * hippy_alert opens the alert host, and any other value opens the page host.
 */
package com.galdanex.fanli.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galdanex.fanli.hippy.HippyAlertActivity;
import com.galdanex.fanli.hippy.HippyPageActivity;

public class RouteHippy {

    public static final String K_HIPPY_PAGE = "hippy_page";
    public static final String K_HIPPY_ALERT = "hippy_alert";

    public static void showPage(Context context, String pageType, Bundle bundle) {
        Log.e("RouteHippy", "showPage: " + bundle);
        if (K_HIPPY_ALERT.equals(pageType)) {
            Intent intent = new Intent(context, HippyAlertActivity.class);
            intent.putExtra("extra", bundle);
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context.
            if (!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        }else {
            Intent intent = new Intent(context, HippyPageActivity.class);
            if (!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("extra", bundle);
            context.startActivity(intent);
            // Only the page branch reads _page_transition_animated. Exactly "false" with an
            // Activity context removes the transition, and this override works only when called
            // after startActivity.
            String transition = bundle.getString("_page_transition_animated");
            if ("false".equals(transition) && context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
