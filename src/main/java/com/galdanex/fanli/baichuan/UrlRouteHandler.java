package com.galdanex.fanli.baichuan;

import android.content.Context;

import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.galdanex.fanli.route.Route;

public class UrlRouteHandler implements AlibcNavigateCenter.IUrlNavigate {
    @Override
    public boolean openUrl(Context context,String url) {
        if(url.startsWith("huigou://")) {
            Route.routeString(context, url, true);
            return true;
        }else{
            return false;
        }

    }
}
