/*
 * Shows HuigouV1TejiaModel items in a grid for one category. sendRequestData turns the catalog
 * argument into a category id and requests a page of /v1/tejia, parseList reads the JSON into a
 * HuigouV1TejiaListResponse, and readList takes the same type back from cache. Tapping an item
 * opens a web page built from its IID, once login details are present.
 */
package com.galdanex.fanli.youhui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.data.ListEntity;
import com.data.model.HuigouV1TejiaModel;
import com.data.response.HuigouV1TejiaListResponse;
import com.google.gson.Gson;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseGridViewFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.youhui.adapter.YouhuiAdapter;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.UIHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class YouhuiFragment extends BaseGridViewFragment {

	protected static final String TAG = YouhuiFragment.class.getSimpleName();
	private static final String CACHE_KEY_PREFIX = "youhui_list";
	private Gson gson = new Gson();
	private int size = 0;
	private TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv = new TextView(getActivity());
	}

	@Override
	protected ListBaseAdapter getListAdapter() {
		return new YouhuiAdapter();
	}

	@Override
	protected String getCacheKeyPrefix() {
		// The key holds no category, so every category shares the same cache prefix.
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected ListEntity parseList(String result) throws Exception {
		HuigouV1TejiaListResponse youhui = gson.fromJson(result, HuigouV1TejiaListResponse.class);
		return youhui;
	}

	@Override
	protected ListEntity readList(Serializable seri) {
		return ((HuigouV1TejiaListResponse) seri);
	}

	@Override
	protected void sendRequestData() {
		int position = getArguments().getInt("BUNDLE_KEY_CATALOG");// 是从0开始的，这里需要1,2,3..
		int category_id = position + 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", category_id + "");
		// page comes from the base class's mCurrentPage and number from TDevice.getPageSize, so
		// each call fetches the current page at the device's page size.
		map.put("page", mCurrentPage + "");
		map.put("number", TDevice.getPageSize() + "");
		super.getRemoteList("/v1/tejia", map, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isLoginOrGoToLogin()) {
			try {
				// Grid positions map straight to adapter items here. Any exception while reading
				// the item or opening the page is caught and dropped, so the tap just has no
				// effect.
				HuigouV1TejiaModel cell = (HuigouV1TejiaModel) mAdapter.getItem(position);
				
				String uid = AppContext.instance().getUserInfo("user.uid");// 有登录信息，才可以去查看
				if (uid != null && !uid.equals("")) {
					String urlString = UIHelper.getTmallUrl(cell.getIID());
					Bundle bundle = new Bundle();
					bundle.putString("url", urlString);
					UIHelper.showNineYuanWeb(getActivity(), bundle);
				}
			} catch (Exception e) {
			}
		}
	}

	public boolean isLoginOrGoToLogin() {
		String uid = AppContext.instance().getUserInfo("user.uid");
		String privateToken = AppContext.instance().getUserInfo("user.sessionKey");
		// Returns true only when both the uid and the session key are non-null and non-empty;
		// otherwise it opens the login screen and returns false.
		if (uid == null || uid.equals("") || privateToken == null || privateToken.equals("")) {
			UIHelper.showLogin(getActivity());
			return false;
		} else {
			return true;
		}
	}
}
