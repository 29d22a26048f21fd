/*
 * Opens a URL requested by script code. http, https and file URLs load in the app's own Weex page
 * activity; any other scheme is handed to the system as ACTION_VIEW. An empty URL is ignored, and
 * so is a URL that no installed app can open; neither case sends anything back to the caller.
 */
package com.galdanex.fanli.weex.module.event;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdanex.fanli.weex.WXPageActivity;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;

public class WXEventModule extends WXModule {

    @JSMethod
    public void openURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), WXPageActivity.class);
            intent.setData(uri);
            // WXPageActivity reads its bundle URL from the "extra" bundle's _tpl
            Bundle extra = new Bundle();
            extra.putString("_tpl", url);
            intent.putExtra("extra", extra);
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            try {
                mWXSDKInstance.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No handler exists; since openURL has no callback, the request is silently
                // dropped.
                return;
            }
        }
    }
}
