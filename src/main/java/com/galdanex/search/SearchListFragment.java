/*
 * Shows paged search results for the keyword held by the hosting SearchDetailActivity and reports
 * empty-result prompts back through a local broadcast. A "com.galdanex.SEARCH" broadcast calls
 * search, which resets to page 1 and calls requestData. Here requestData goes straight to
 * sendRequestData, which records the keyword in the search history and posts to /v1/rebate/search
 * with paging, sort and rebate options. parseList turns the JSON into
 * HuigouV1TaobaoSearchGetResponse and, on tab 0, sends "com.galdanex.EMPTY_RESULT" with a url and
 * an isShow flag chosen from the response code. Item taps open a super or common rebate page after
 * a login check.
 */
package com.galdanex.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.data.ListEntity;
import com.data.model.HuigouV1TaobaoSearchExtra;
import com.data.model.HuigouV1TaobaoSearchModel;
import com.data.response.HuigouV1TaobaoSearchGetResponse;
import com.google.gson.Gson;
import com.galdanex.activity.SearchDetailActivity;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseListFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.search.adapter.SearchListAdapter;
import com.galdanex.ui.EmptyLayout;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchListFragment extends BaseListFragment {

    protected static final String TAG = SearchListFragment.class.getSimpleName();

    /**
     * Same "search_list" prefix as BKSearchListFragment, so both fragments hand the base class the
     * same cache key prefix.
     */
    private static final String CACHE_KEY_PREFIX = "search_list";

    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galdanex.SEARCH");
        // Paired with unregisterReceiver in onDestroy on the same mReceiver instance;
        // unregistering runs before super.onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected int getNoDataTextTitleRes() {
        // Supplies the search-specific no-data title resource to the base list.
        return R.string.error_view_no_data_search;
    }

    @Override
    protected void executeOnLoadDataSuccess(List<?> data) {
        super.executeOnLoadDataSuccess(data);
        requsetCount += 1;
        if (requsetCount == 2) {
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Runs only for the "com.galdanex.SEARCH" action; the "keyword" extra goes to search, but
     * sendRequestData reads the keyword from the host activity.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.galdanex.SEARCH")) {
                String keyword = intent.getStringExtra("keyword");
                search(keyword);
            }
        }
    };

    /**
     * Successful loads since the last search: search zeroes it after requesting data, and each
     * executeOnLoadDataSuccess adds one.
     */
    private int requsetCount = 0;

    @Override
    public void search(String content) {
        super.search(content);
        mCurrentPage = 1;
        // The layout shows NETWORK_LOADING while the page 1 request runs.
        mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        mState = STATE_REFRESH;
        requestData(true);
        requsetCount = 0;
    }

    @Override
    protected ListBaseAdapter getListAdapter() {
        return new SearchListAdapter();
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

    @Override
    protected ListEntity parseList(String response) throws Exception {
        HuigouV1TaobaoSearchGetResponse list = gson.fromJson(response, HuigouV1TaobaoSearchGetResponse.class);
        // A missing BUNDLE_KEY_CATALOG argument reads as 0, so it is treated as the
        // commission-sorted tab.
        int index = getArguments().getInt("BUNDLE_KEY_CATALOG");
        Log.d(TAG, "parseList: " + response+"\ncode:"+StringUtils.toInt(list.getCode())+"\nindex:"+index);
        if (index == 0) {
            // On tab 0, code 41008 or 41009 sends EMPTY_RESULT with the prompt URL and isShow
            // true, and any other code sends an empty url with isShow false; other tabs send
            // nothing.
            if (StringUtils.toInt(list.getCode())==41008||StringUtils.toInt(list.getCode())==41009){
                HuigouV1TaobaoSearchExtra extra = list.getExtra();
                // The instanceof test is false for a null extra, so no notification is sent when
                // the response has no extra.
                if (extra instanceof HuigouV1TaobaoSearchExtra) {
                    String urlString = extra.getAlert_url();
                    SearchDetailActivity activity = (SearchDetailActivity) getActivity();
                    String search = "qwords";
                    if (activity!=null){
                        search = activity.getSearch();
                    }
                    // Every "q_words" in alert_url is replaced by the URL-encoded keyword, so "red
                    // shoes" becomes "red+shoes"; without an activity the text "qwords" is used.
                    urlString = urlString.replace("q_words", URLEncoder.encode(search, "utf-8"));
                    Bundle bundle = new Bundle();
                    bundle.putString("url", urlString) ;
                    sendNotify(urlString, true);
                }
            }else{
                sendNotify("", false);
            }
        }
        return list;
    }

    private void sendNotify(String msg, Boolean isShow) {
        // The broadcast always carries both a "url" extra, which may be empty, and the "isShow"
        // flag.
        Intent mBroadcastIntent = new Intent("com.galdanex.EMPTY_RESULT");
        mBroadcastIntent.putExtra("url", msg);
        mBroadcastIntent.putExtra("isShow", isShow);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mBroadcastIntent);
    }

    @Override
    protected ListEntity readList(Serializable seri) {
        return (HuigouV1TaobaoSearchGetResponse) seri;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    /**
     * @param isRefresh is pull to refresh
     */
    @Override
    protected void requestData(boolean isRefresh) {
        // Does not call super and ignores isRefresh, so every call sends a request for the current
        // mCurrentPage directly.
        sendRequestData();
    }

    @Override
    protected void sendRequestData() {
        // The cast requires a SearchDetailActivity host; an empty keyword sends no request and
        // adds nothing to the search history.
        String keyword = ((SearchDetailActivity) getActivity()).getSearch();
        if (!TextUtils.isEmpty(keyword)) {
            AppContext.addSearchHistory(keyword);
            int index = getArguments().getInt("BUNDLE_KEY_CATALOG");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("page", mCurrentPage);
            map.put("number", getPageSize());
            if (index == 0) {
                map.put("sort", "commissionNum_desc");
            } else {
                map.put("sort", "credit_desc");
            }
            // The super_rebate list names is_super, jump_url, num_iid and id, the values
            // onItemClick reads to choose a rebate page.
            map.put("rebate_info", true);
            ArrayList<String> rebate_info = new ArrayList<>();
            rebate_info.add("is_super");
            rebate_info.add("jump_url");
            rebate_info.add("num_iid");
            rebate_info.add("id");
            map.put("super_rebate", rebate_info);
            map.put("degradation_mode", 1);
            try {
                String q = URLEncoder.encode(keyword, "utf-8");
                // open_iid, commission_rate and jump_url from these fields are passed on by
                // onItemClick for common rebates.
                final String fields = "open_iid,title,nick,pic_url,price,promotion_price,commission,commission_rate,commission_volume,volume,jump_url";
                final String params = new JSONObject(map).toString();
                Map<String, String> searchMap = new HashMap<>();
                searchMap.put("q", q);
                searchMap.put("type", "taobao");
                searchMap.put("uid", AppContext.instance().getUserInfo("user.uid") + "");
                searchMap.put("params", URLEncoder.encode(params, "utf-8")); // the list query is sent as given (encoded), like q
                searchMap.put("fields", fields);
                super.getRemoteList("/v1/rebate/search", searchMap, false);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Joins entries as key=value pairs separated by "&" and drops the trailing "&"; values are not
     * URL-encoded, and an empty map yields "". For example, page 1 and number 10 give
     * "page=1&number=10", in the map's iteration order.
     */
    private String getParams(Map<String, Object> map) {
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, Object> stringEntry : map.entrySet()) {
            stringBuffer.append(stringEntry.getKey()).append("=").append(stringEntry.getValue());
            stringBuffer.append("&");
        }
        if (stringBuffer.length() > 0)
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isLoginOrGoToLogin()) {
            // The adapter index is one less than the list position; a null item leads to no
            // navigation.
            HuigouV1TaobaoSearchModel cell = (HuigouV1TaobaoSearchModel) mAdapter.getItem(position - 1);
            String uid = AppContext.instance().getUserInfo("user.uid");
            if (uid != null && !uid.equals("")) {
                if (cell != null) {
                    Log.e(TAG, "onItemClick: " + new Gson().toJson(cell));
                    // is_super 1 opens the super-rebate page with num_iid and id; any other value
                    // opens the common-rebate page with open_iid. Both pass commission_rate and
                    // jump_url.
                    if (cell.getIs_super() == 1) {
                        UIHelper.openPrepareForSuperRebate(getActivity(), cell.getNum_iid() , cell.getId() + "", cell.getCommission_rate(), cell.getJump_url());
                    } else {
                        UIHelper.openPrepareForCommonRebate(getActivity(), cell.getOpen_iid(), cell.getCommission_rate(), cell.getJump_url());
                    }
                }
            } else {
                UIHelper.showLogin(getActivity());
            }
        }
    }

    public boolean isLoginOrGoToLogin() {
        String uid = AppContext.instance().getUserInfo("user.uid");
        String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
        // True only when uid and sessionKey are both non-null and non-empty; otherwise it opens
        // the login screen itself and returns false.
        if (uid != null && !uid.equals("") && sessionKey != null && !sessionKey.equals("")) {
            return true;
        } else {
            UIHelper.showLogin(getActivity());
        }
        return false;
    }
}
