package com.galdanex.fanli.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdanex.fanli.activity.BaseWebViewActivity;
import com.galdanex.fanli.model.SimpleBackPage;

/**
 * Opens web pages in BaseWebViewActivity, passing the whole route bundle through as the page
 * arguments (_tpl, _title, should_check_url, _hide_navigator, _white_list, _black_filter,
 * rightButton).
 */
public class RouteWebview {

    public static void showPage(Context context, String pageType, Bundle bundle) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra(BaseWebViewActivity.BUNDLE_KEY_PAGE, SimpleBackPage.SIMPLE_BACK_WEBVIEW.getValue());
        intent.putExtra("BUNDLE_KEY_ARGS", bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if ("false".equals(bundle.getString("_page_transition_animated")) && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
