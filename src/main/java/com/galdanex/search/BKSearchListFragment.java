/*
 * Shows a paged list of search results, ten per page, for the keyword held by the hosting
 * SearchDetailActivity. A local "com.galdanex.SEARCH" broadcast calls search, which resets paging
 * and calls requestData. sendRequestData builds the query for /v1/rebate/search; the sort depends
 * on the catalog tab index. Responses are parsed with Gson into HuigouV1TaobaoSearchGetResponse,
 * and cached entries are cast back to that same type. Item taps first pass through
 * isLoginOrGoToLogin, which opens the login screen when the user's uid or session key is missing.
 */
package com.galdanex.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.data.ListEntity;
import com.data.model.HuigouV1TaobaoSearchModel;
import com.data.response.HuigouV1TaobaoSearchGetResponse;
import com.google.gson.Gson;
import com.galdanex.activity.SearchDetailActivity;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseListFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.search.adapter.SearchListAdapter;
import com.galdanex.ui.EmptyLayout;
import com.galdanex.utils.UIHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BKSearchListFragment extends BaseListFragment {

	protected static final String TAG = BKSearchListFragment.class.getSimpleName();

	/**
	 * Cache key prefix handed to the base list fragment; SearchListFragment uses the same
	 * "search_list" value.
	 */
	private static final String CACHE_KEY_PREFIX = "search_list";

	private Gson gson = new Gson();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galdanex.SEARCH");
		// Registered here and unregistered in onDestroy with the same mReceiver, so search
		// broadcasts reach this fragment from creation until destruction.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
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
	 * Acts only on the "com.galdanex.SEARCH" action and hands its "keyword" extra to search.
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
	 * Counts successful loads since the last search: search sets it to zero after requesting data,
	 * and each executeOnLoadDataSuccess adds one.
	 */
	private int requsetCount = 0;

	@Override
	public void search(String content) {
		super.search(content);
		// Resets to page 1 and STATE_REFRESH so that the first page replaces the list. The keyword for
		// the request comes from the host activity, not from content.
		mCurrentPage = 1;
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
		return list;
	}

	@Override
	protected ListEntity readList(Serializable seri) {
		return (HuigouV1TaobaoSearchGetResponse) seri;
	}

	@Override
	protected int getPageSize() {
		return 10;
	}

	@Override
	protected void sendRequestData() {
		// The cast requires this fragment to be hosted by SearchDetailActivity; a null or empty
		// keyword sends no request at all.
		String keyword = ((SearchDetailActivity) getActivity()).getSearch();
		if (!TextUtils.isEmpty(keyword)) {
			// A missing BUNDLE_KEY_CATALOG argument reads as 0, so it gets the commissionNum_desc
			// sort; any non-zero value gets credit_desc.
			int index = getArguments().getInt("BUNDLE_KEY_CATALOG");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("page", mCurrentPage);
			map.put("number", getPageSize());
			if (index == 0) {
				map.put("sort", "commissionNum_desc");
			} else {
				map.put("sort", "credit_desc");
			}
			try {
				String q = URLEncoder.encode(keyword, "utf-8");
				// params is the JSON of page, number and sort, for example page 2, number 10 and
				// sort commissionNum_desc on tab 0; only q is URL-encoded here.
				final String params = new JSONObject(map).toString();
				final String fields = "num_iid,title,pic_url,price,discount_price,nick,shop_title,volume,rebate";
				Map<String, String> searchMap = new HashMap<>();
				searchMap.put("q", q);
				searchMap.put("type", "taobao");
				searchMap.put("uid", AppContext.instance().getUserInfo("user.uid") + "");
				searchMap.put("params", params);
				searchMap.put("fields", fields);
				super.getRemoteList("/v1/rebate/search", searchMap, false);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isLoginOrGoToLogin()) {
			HuigouV1TaobaoSearchModel cell = (HuigouV1TaobaoSearchModel) mAdapter.getItem(position - 1);
			String uid = AppContext.instance().getUserInfo("user.uid");
			if (uid == null || uid.equals("")) {
				UIHelper.showLogin(getActivity());
			}
		}
	}

	public boolean isLoginOrGoToLogin() {
		String uid = AppContext.instance().getUserInfo("user.uid");
		String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
		// Returns true only when uid and sessionKey are both non-null and non-empty; otherwise it
		// opens the login screen and returns false.
		if (uid != null && !uid.equals("") && sessionKey != null && !sessionKey.equals("")) {
			return true;
		} else {
			UIHelper.showLogin(getActivity());
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
