/*
 * Hosts a page in the shared web view and replaces its navigation handler with one that sends some
 * links to the app router instead of loading them. It reads url, title and a comma-separated
 * trackStrings value from the arguments. A link whose URL contains any track string, or carries an
 * id or itemId query parameter, is routed to the baichuan route. Because the base handler is
 * replaced outright, the base black filter and URL-intercept checks do not run here.
 */
package com.galdanex.fanli.web;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StringUtils;

public class AliBaichuanWebFragment extends BaseWebViewFragment {


    /**
     * Substrings split from the "trackStrings" argument, untrimmed; stays null when the argument
     * is absent, so no link is matched by substring.
     */
    private String[] trackStrings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before loadUrl, since the base onCreateView creates the web view that loadUrl
        // uses.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        String url = bundle.getString("url");
        String title = bundle.getString("title");
        if (title != null) {
            setNavBarTitle(title, 0, null, 0, "title", null);
        }
        if (bundle.getString("trackStrings") != null) {
            trackStrings = bundle.getString("trackStrings").split(",");
        }
        if (!StringUtils.isEmpty(url)) {
            loadUrl(url);
        }
        return rootView;
    }


    @Override
    protected WebViewClient getWeviewClient() {
        return new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean rtn = super.shouldOverrideUrlLoading(view, url);
                Log.e(TAG, "shouldOverrideUrlLoading: " + url);
                if (url.startsWith("http")) {


                    if (trackStrings != null) {
                        for (String track : trackStrings) {
                            if (url.contains(track)) {
                                Route.routeString(getActivity(), "huigou://baichuan?_tpl=" + Uri.encode(url) + "&_tpl_type=url", true);
                                return true;
                            }
                        }
                    }
                    Uri uri = Uri.parse(url);

                    // When both parameters are present, itemId wins: "...?id=5&itemId=7" routes
                    // with _tpl=7. When neither is present, rtn is returned and the WebView loads
                    // the link itself.
                    String itemIDParam = uri.getQueryParameter("id");
                    String itemIdParam = uri.getQueryParameter("itemId");
                    if (itemIdParam != null || itemIDParam != null) {
                        Route.routeString(getActivity(), "huigou://baichuan?_tpl=" + (itemIdParam != null ? itemIdParam : itemIDParam) + "&_tpl_type=itemid", true);
                        return true;
                    }

                } else {
                    Uri uri = Uri.parse(url);
                    // Non-http schemes are blocked unless the scheme is in the configured
                    // URL-scheme white list, in which case loading proceeds.
                    rtn = !KVConfig.getUrlSchemeWhiteList().contains(uri.getScheme());
                }
                return rtn;
            }
        };
    }
}
