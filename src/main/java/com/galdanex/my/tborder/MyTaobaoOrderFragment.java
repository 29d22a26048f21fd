/*
 * Gives the base list fragment what it needs for one order-state tab: the adapter, cache key, JSON
 * parsing, cache reading and the signed page request. The state comes from the fragment's
 * arguments and goes into both the cache key and the request, so each tab caches and loads on its
 * own.
 */
package com.galdanex.my.tborder;

import com.data.ListEntity;
import com.data.model.HuigouV1UserAccessModel;
import com.data.model.HuigouV3TaobaoOrdersModal;
import com.data.response.HuigouV3TaobaoOrderGetResponse;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseListFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.my.tborder.adapter.MyTaobaoOrderAdapter;
import com.galdanex.utils.CyptoUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One tab of the marketplace orders: the orders in state BUNDLE_KEY_CATALOG, a page at a time,
 * signed like the other member lists.
 */
public class MyTaobaoOrderFragment extends BaseListFragment {

	@Override
	protected ListBaseAdapter getListAdapter() {
		return new MyTaobaoOrderAdapter();
	}

	@Override
	protected String getCacheKeyPrefix() {
		// Requires arguments; for example, state 2 gives the key "taobao_order_2".
		return "taobao_order_" + getArguments().getInt("BUNDLE_KEY_CATALOG");
	}

	@Override
	protected ListEntity parseList(String response) throws Exception {
		return new Gson().fromJson(response, HuigouV3TaobaoOrderGetResponse.class).data;
	}

	@Override
	protected ListEntity readList(Serializable seri) {
		return (HuigouV3TaobaoOrdersModal) seri;
	}

	@Override
	protected void sendRequestData() {
		HuigouV1UserAccessModel login = AppContext.instance().getLoginInfo();
		if (!AppContext.instance().isLogin()) {
			// Without a login, the base class is told the load succeeded with no data, and no
			// request is sent.
			executeOnLoadDataSuccess(null);
			return;
		}
		String uid = "" + login.getUid();
		String status = "" + getArguments().getInt("BUNDLE_KEY_CATALOG");
		Map<String, String> map = new HashMap<>();
		map.put("uid", uid);
		map.put("status", status);
		map.put("page", "" + mCurrentPage);
		map.put("number", "" + getPageSize());
		// The sign is CyptoUtils.getMD5String32 of uid, state, page, page size and session key
		// joined in that order. Example: uid 42, state 1, page 0 and size 20 hash "4210020"
		// followed by the key.
		map.put("sign", CyptoUtils.getMD5String32(uid + status + mCurrentPage + getPageSize() + login.getSession_key()));
		getRemoteList("/v3/taobao/orders", map, false);
	}
}
