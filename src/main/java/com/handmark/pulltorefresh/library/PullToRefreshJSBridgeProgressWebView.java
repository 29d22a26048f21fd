/*
 * Pull-to-refresh container around a BridgeWebView: a vertical pull reloads the page, and the
 * refresh state ends when loading reaches 100 percent. Every constructor installs the shared
 * reload listener and an instance chrome client. That client drives the bridge view's progress
 * display and forwards progress and titles to an optional external listener. Pull readiness comes
 * from the scroll position against the scaled content height. Saved state also carries the web
 * view's own state, and the other public methods pass straight through to the wrapped view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.jsbridge.BridgeHandler;
import com.handmark.pulltorefresh.library.jsbridge.BridgeWebView;

public class PullToRefreshJSBridgeProgressWebView extends PullToRefreshBase<BridgeWebView> {
    /**
     * Optional listener, which may be null. It is read on each callback, so it can be set or
     * replaced at any time.
     */
    private PullToRefreshJSBridgeWebChromeClient pullToRefreshJSBridgeWebChromeClient;

    public PullToRefreshJSBridgeWebChromeClient getPullToRefreshJSBridgeWebChromeClient() {
        return pullToRefreshJSBridgeWebChromeClient;
    }

    public void setPullToRefreshJSBridgeWebChromeClient(PullToRefreshJSBridgeWebChromeClient pullToRefreshJSBridgeWebChromeClient) {
        this.pullToRefreshJSBridgeWebChromeClient = pullToRefreshJSBridgeWebChromeClient;
    }

    public PullToRefreshJSBridgeProgressWebView(Context context) {
        super(context);
        // Field initializers run after super() returns, so defaultWebChromeClient is already built
        // when this line runs.
        setOnRefreshListener(defaultOnRefreshListener);
        mRefreshableView.setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshJSBridgeProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(defaultOnRefreshListener);
        mRefreshableView.setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshJSBridgeProgressWebView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        setOnRefreshListener(defaultOnRefreshListener);
        mRefreshableView.setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshJSBridgeProgressWebView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
        setOnRefreshListener(defaultOnRefreshListener);
        mRefreshableView.setWebChromeClient(defaultWebChromeClient);
    }

    @Override
    public final PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    @Override
    protected BridgeWebView createRefreshableView(final Context context, final AttributeSet attrs) {
        // A fixed id lets Android's view-state saving match this view when state is restored.
        BridgeWebView webView = new BridgeWebView(context, attrs);
        webView.setId(R.id.webview);
        return webView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Pulling down to start a refresh is allowed only when the page is scrolled fully to the
        // top.
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // getContentHeight is scaled to pixels and floored. For example, content 1000 at scale 1.5
        // gives 1500; with a view height of 800, pulling from the end is allowed once scrollY
        // reaches 700.
        final double contentHeight = Math.floor(mRefreshableView.getContentHeight() * mRefreshableView.getScale());
        final int webViewHeight = mRefreshableView.getHeight();

        return mRefreshableView.getScrollY() >= (contentHeight - webViewHeight);
    }

    @Override
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        super.onPtrRestoreInstanceState(savedInstanceState);
        // The web view's history is kept in the same bundle, after the base class's own state.
        mRefreshableView.restoreState(savedInstanceState);
    }

    @Override
    protected void onPtrSaveInstanceState(Bundle saveInstanceState) {
        super.onPtrSaveInstanceState(saveInstanceState);
        mRefreshableView.saveState(saveInstanceState);
    }

    /**
     * This WebView subclass reports overscroll to OverscrollHelper with fixed threshold and scale
     * constants.
     */
    final class InternalWebViewSDK9 extends WebView {
        static final float OVERSCROLL_SCALE_FACTOR = 1.5f;
        static final int OVERSCROLL_FUZZY_THRESHOLD = 2;

        public InternalWebViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                       boolean isTouchEvent) {
            // The superclass result is returned unchanged, and OverscrollHelper is called only
            // after it has run.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(PullToRefreshJSBridgeProgressWebView.this, deltaX, scrollX, deltaY, scrollY,
                    getScrollRange(), OVERSCROLL_FUZZY_THRESHOLD, OVERSCROLL_SCALE_FACTOR, isTouchEvent);

            return returnValue;
        }

        /**
         * The range is the scaled content height of mRefreshableView minus this view's height
         * without vertical padding, floored at 0. For example, 1500 against 820 with 10 and 10
         * padding gives 700, and content shorter than the view gives 0.
         */
        private int getScrollRange() {
            return (int) Math.max(0.0, Math.floor(mRefreshableView.getContentHeight()
                    * mRefreshableView.getScale())
                    - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }

    }

    private final WebChromeClient defaultWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Reaching 100 ends any refresh in progress. After that, every progress value still
            // goes to the bridge view and then to the external listener.
            if (newProgress == 100) {
                onRefreshComplete();
            }
            mRefreshableView.progressWebViewProgressChanged(newProgress);
            if (pullToRefreshJSBridgeWebChromeClient != null) {
                pullToRefreshJSBridgeWebChromeClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            // Titles go only to the external listener, if one is set.
            if (pullToRefreshJSBridgeWebChromeClient != null) {
                pullToRefreshJSBridgeWebChromeClient.onReceivedTitle(webView, s);
            }
        }
    };

    /**
     * This listener is static and shared by all instances. It holds no state and reloads whichever
     * view raised the refresh.
     */
    private static final OnRefreshListener<BridgeWebView> defaultOnRefreshListener = new OnRefreshListener<BridgeWebView>() {

        @Override
        public void onRefresh(PullToRefreshBase<BridgeWebView> refreshView) {
            refreshView.getRefreshableView().reload();
        }
    };

    public interface PullToRefreshJSBridgeWebChromeClient {
        void onProgressChanged(WebView webView, int progress);

        void onReceivedTitle(WebView webView, String s);
    }

    /**
     * These methods pass straight through to the wrapped BridgeWebView.
     */
    public boolean canGoBack() {
        return mRefreshableView.canGoBack();
    }

    public void stopLoading() {
        mRefreshableView.stopLoading();
    }

    public void goBack() {
        mRefreshableView.goBack();
    }

    public WebSettings getSettings() {
        return mRefreshableView.getSettings();
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        mRefreshableView.setWebViewClient(webViewClient);
    }

    /**
     * Registers webCallBack with the bridge under the given name.
     */
    public void registerHandler(String message, BridgeHandler webCallBack) {
        mRefreshableView.registerHandler(message, webCallBack);
    }

    public void loadUrl(String url) {
        mRefreshableView.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mRefreshableView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

}
