/*
 * Shows rebate search results as a list. search stores the query and either loads at once or,
 * before the view exists, flags a load for view creation. sendRequestData sends the URL-encoded
 * query to /v1/rebate/search, parseList turns the JSON into a HuigouV1RebateGetResponse, and
 * readList takes the same type back from a cached Serializable. Tapping a row opens the mall web
 * page for that rebate, but only when login details are present.
 */
package com.galdanex.fanli.rebate.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.data.ListEntity;
import com.data.model.HuigouV1RebateModel;
import com.data.response.HuigouV1RebateGetResponse;
import com.google.gson.Gson;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseListFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.ui.EmptyLayout;
import com.galdanex.utils.UIHelper;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RebateSearchFragment extends BaseListFragment {

	protected static final String TAG = RebateSearchFragment.class.getSimpleName();
	private static final String CACHE_KEY_PREFIX = "search_list";
	private static final String SEARCH_SCREEN = "search_screen";
	private Gson gson = new Gson();
	private String mCatalog;
	private String mSearch;
	private boolean mRquestDataIfCreated = false;// 是否在视图创建时触发请求

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mCatalog = args.getString("BUNDLE_KEY_CATALOG");
		}
	}

	@Override
	protected int getNoDataTextTitleRes() {
		return R.string.error_view_no_data_mall;
	}

	@Override
	public void search(String content) {
		super.search(content);

		mSearch = content;
		// A non-null mErrorLayout is taken as the sign that the view exists; otherwise the request
		// waits, and requestDataIfViewCreated reports the flag set below.
		if (mErrorLayout != null) {
			mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
			mState = STATE_REFRESH;
			requestData(true);
		} else {
			mRquestDataIfCreated = true;
		}
	}

	@Override
	protected boolean requestDataIfViewCreated() {
		return mRquestDataIfCreated;
	}

	@Override
	protected ListBaseAdapter getListAdapter() {
		return new RebateSearchAdapter();
	}

	@Override
	protected String getCacheKeyPrefix() {
		// Both catalog and query go into the key, so each search caches apart: catalog "2" with
		// query "shoes" gives "search_list2shoes", and a null field appears as the text "null".
		return CACHE_KEY_PREFIX + mCatalog + mSearch;
	}

	@Override
	protected ListEntity parseList(String result) throws Exception {
		HuigouV1RebateGetResponse rebate = gson.fromJson(result, HuigouV1RebateGetResponse.class);
		return rebate;
	}

	@Override
	protected ListEntity readList(Serializable seri) {
		return ((HuigouV1RebateGetResponse) seri);
	}

	@Override
	protected int getPageSize() {
		return 1000;
	}

	@Override
	protected void sendRequestData() {
		String q = URLEncoder.encode(mSearch);
		Map<String, String> searchMap = new HashMap<String, String>();
		searchMap.put("q", "" + q);
		super.getRemoteList("/v1/rebate/search", searchMap, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isLoginOrGoToLogin()) {
			// The list index runs one ahead of the adapter index, so tapping position 1 reads
			// adapter item 0.
			HuigouV1RebateModel cell = (HuigouV1RebateModel) mAdapter.getItem(position - 1);// 头部添加了header
			
			Context context = view.getContext();
			String url = UIHelper.getShangChengUrl(cell.getID());
			Bundle bundle = new Bundle();
			bundle.putInt("id", cell.getID());
			bundle.putString("url", url);
			bundle.putString("title", cell.getName());
			bundle.putString("rate", cell.getCommissionRate());
			UIHelper.showMallWeb(context, bundle);
		}
	}

	public boolean isLoginOrGoToLogin() {
		String uid = AppContext.instance().getUserInfo("user.uid");
		String privateToken = AppContext.instance().getUserInfo("user.sessionKey");
		// Both the uid and the session key must be non-null and non-empty; if either check fails,
		// the login screen opens and the caller does nothing further.
		if (uid == null || uid.equals("") || privateToken == null || privateToken.equals("")) {
			UIHelper.showLogin(getActivity());
			return false;
		} else {
			return true;
		}
	}
}
