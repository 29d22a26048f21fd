package com.galdanex.fanli.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.utils.StringUtils;

/**
 * Opens the third-party shop app ("vipshop://" links) by a plain VIEW intent, behind the
 * leave-app prompt like the other shops.
 */
public class RouteVip {

    public static final String KURL = "url";

    /**
     * The first commit names no SDK for this shop, so there is nothing to initialise: its links
     * open by intent.
     */
    public static void initVipSdk(Context context) {
    }

    /**
     * Only "url" (the link in _tpl) is handled; any other page type does nothing.
     */
    public static void showPage(Context context, String pageType, Bundle bundle) {
        if (!KURL.equals(pageType)) {
            return;
        }
        String url = bundle.getString("_tpl");
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
        if (activityInfo == null) {
            BaseApplication.showCommonToast("当前不支持此应用，请联系客服！", context);
            return;
        }
        if (context instanceof Activity && !"true".equals(bundle.getString("skipAlertActivity"))) {
            String appName = activityInfo.loadLabel(context.getPackageManager()).toString();
            JumpAlertActivity.showJumpAlert((Activity) context, "即将离开惠购网，打开“" + appName + "”", "vip", bundle);
            return;
        }
        context.startActivity(intent);
    }
}
