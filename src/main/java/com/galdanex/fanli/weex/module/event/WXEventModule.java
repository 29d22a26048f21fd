package com.galdanex.fanli.weex.module.event;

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
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")) {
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
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }
}
