/*
 * Shows a paged grid of items from /v1/tejia/juanpi for the category given in the fragment
 * arguments, cached under its own prefix by the base class. Item clicks need a logged-in user and
 * open the item's detail page by its iid.
 */
package com.galdanex.home;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.data.ListEntity;
import com.data.model.HuigouV1JuanpiModel;
import com.data.response.HuigouV1JuanpiGetResponse;
import com.google.gson.Gson;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseGridViewFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.home.adapter.TejiaAdapter;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.UIHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HomeFragment1 extends BaseGridViewFragment {
	private static final String CACHE_KEY_PREFIX = "home1_list";
    private Gson gson = new Gson();
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view  = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	protected ListBaseAdapter getListAdapter() {
		return new TejiaAdapter();
	}

	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected ListEntity parseList(String response) throws Exception {
		HuigouV1JuanpiGetResponse list= gson.fromJson(response, HuigouV1JuanpiGetResponse.class);
		return list;
	}


	@Override
	protected ListEntity readList(Serializable seri) {
		return (HuigouV1JuanpiGetResponse) seri;
	}

	@Override
	protected void sendRequestData(){
		  // Needs a non-null arguments Bundle; a missing BUNDLE_KEY_CATALOG key reads as 0 and is
		  // sent as cid 0.
		  int index =getArguments().getInt("BUNDLE_KEY_CATALOG");
	      // Limits the response to the listed item fields.
	      String fields = "iid,title,image,price,original_price,description,free_shipping,is_tmall";
	      Map<String, String> map = new HashMap<>();              													
	      map.put("cid", "" + index);
	      map.put("page", "" + mCurrentPage);
	      // The page size comes from TDevice, unlike the fixed size used on the home list.
	      map.put("number", "" + TDevice.getPageSize());    
	      map.put("fields",fields);
	      super.getRemoteList("/v1/tejia/juanpi", map, false);
    	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The grid position is used as the adapter index as-is, with no header offset.
		HuigouV1JuanpiModel cell=(HuigouV1JuanpiModel)mAdapter.getItem(position);
		if(cell!=null&&isLoginOrGoToLogin()){
			String uid = AppContext.instance().getUserInfo("user.uid");
			if (uid == null || uid.equals("")) {
				UIHelper.showLogin(getActivity());
			} else {
				UIHelper.showTaokeItemDetailByOpenItemId(getActivity(),""+cell.getIid(),"0");
			}
		}
	}

	
	
	/**
	 * Same check as on the home screen: it returns false and opens login unless both uid and
	 * sessionKey are non-empty.
	 */
	public boolean isLoginOrGoToLogin() {
		boolean b = true;
		String uid = AppContext.instance().getUserInfo("user.uid");
		String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
		if (uid == null || uid.equals("") || sessionKey == null || sessionKey.equals("")) {
				b = false;
				UIHelper.showLogin(getActivity());
		}
		return b;
	}
}
