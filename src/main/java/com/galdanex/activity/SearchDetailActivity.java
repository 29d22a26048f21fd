/*
 * Hosts the keyword box and a pager of result tabs. The activity does not query anything itself:
 * it relays the keyword outward and reacts to the fallback reports that come back. The keyword and
 * the fallback url sit in fields, so getSearch and a click on the notice read the latest values.
 */
package com.galdanex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.galdanex.base.BaseActivity;
import com.galdanex.ui.pagertab.SlidingTabPagerAdapter;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.search.adapter.SearchTabPagerAdapter;
import com.galdanex.activity.base.ComplexBackActivity;

/**
 * Marketplace search: a keyword box over the result tabs. A search is broadcast to the tabs
 * ("com.galdanex.SEARCH" with "keyword"); when a tab reports that the search fell back
 * ("com.galdanex.EMPTY_RESULT" with "url" and "isShow"), a notice opens the fallback page.
 */
public class SearchDetailActivity extends BaseActivity {

    public static final String EXTRA_TYPE = "search_type";
    public static final int TYPE_TAOBAO = 0;
    public static final int TYPE_COUPON = 1;
    public static final int TYPE_SUPER_REBATE = 2;

    private EditText mSearchEdit;
    private TextView mNotice;
    private String mSearch;
    private String mFallbackUrl;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The url is stored even when isShow is false, so each report replaces any older
            // fallback.
            mFallbackUrl = intent.getStringExtra("url");
            // A report without isShow counts as false and hides the notice.
            mNotice.setVisibility(intent.getBooleanExtra("isShow", false) ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_old_search_detail;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mSearchEdit = findViewById(R.id.search_edit);
        mNotice = findViewById(R.id.search_notice);
        // Reads mFallbackUrl at click time, so the page opens the url from the most recent report,
        // or null if none has arrived.
        mNotice.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putString("url", mFallbackUrl);
            Intent intent = new Intent(this, ComplexBackActivity.class);
            intent.putExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, SimpleBackPage.TAOBAO_SEARCH_DEGRADATION_WEBVIEW.getValue());
            intent.putExtra("BUNDLE_KEY_ARGS", args);
            startActivity(intent);
        });
        // The keyword is trimmed, and an empty box still broadcasts an empty keyword.
        findViewById(R.id.search_button).setOnClickListener(v -> search(mSearchEdit.getText().toString().trim()));

        Bundle params = SlidingTabPagerAdapter.tabParams(getResources().getStringArray(R.array.search_tab_titles));
        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(new SearchTabPagerAdapter(getSupportFragmentManager(), this, pager, params));
        // The receiver is registered last, after mNotice is found, so a report cannot reach a null
        // view.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("com.galdanex.EMPTY_RESULT"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops reports from arriving once the views are gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void search(String keyword) {
        // mSearch is set before the broadcast, so a tab that reads getSearch when the broadcast
        // arrives sees the new keyword.
        mSearch = keyword;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.galdanex.SEARCH").putExtra("keyword", keyword));
    }

    /** The keyword being searched, or null before the first search. */
    public String getSearch() {
        return mSearch;
    }
}
