/*
 * Shows a list of rebate malls for one category and opens a clicked mall's page on the mall web
 * screen. The category is the BUNDLE_KEY_CATALOG argument plus one. Category 4 is the user's
 * favorites, fetched from /v1/rebate/favorite with a signed uid, while other categories page
 * through /v1/rebate/malls. Each parsed favorites response overwrites the local "user.favormallid"
 * list that FavoriteUtils edits. Clicks require a stored login and pass the mall's ID, URL, name,
 * rate and an ad-blocking script onward.
 */
package com.galdanex.fanli.rebate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.data.ListEntity;
import com.data.model.HuigouV1RebateModel;
import com.data.model.HuigouV1UserAccessModel;
import com.data.response.HuigouV1RebateGetResponse;
import com.google.gson.Gson;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseListFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.rebate.adapter.RebateAdapter;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页分类返利列表
 */
public class RebateFragment extends BaseListFragment {

	protected static final String TAG = RebateFragment.class.getSimpleName();
	
	private static final String CACHE_KEY_PREFIX = "rebate_list";
	private Gson gson = new Gson();
	
	private int size = 0;
	
	//按商城ID注入的js，用于自动关闭页面上的弹层或下载提示
	private HashMap<Integer, String> jsMap = new HashMap<Integer, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each script polls every 100 ms, clicks the matched element and stops polling; the keys
		// are mall IDs looked up in onItemClick.
		jsMap.put(1, "var jj=setInterval(function(){var t=$('#fixedtop div').eq(0).find('img').eq(0);if(t!=null){t.click();clearInterval(jj)}},100);");
		jsMap.put(2, "var jj=setInterval(function(){var t=$('.close-app-download');if(t!=null){t.click();clearInterval(jj)}},100);");
		jsMap.put(485, "var jj=setInterval(function(){var t=$('#closeAppdown');if(t!=null){t.click();clearInterval(jj)}},100);");
		jsMap.put(4, "var jj=setInterval(function(){var t=$('#close_banner');if(t!=null){t.click();clearInterval(jj)}},100);");
		jsMap.put(7, "var jj=setInterval(function(){var t=$('.u-download-close');if(t!=null){t.click();clearInterval(jj)}},100);");
		jsMap.put(15, "var jj=setInterval(function(){var t=$('.show_info .info_close');if(t!=null){t.click();clearInterval(jj)}},100);");
		jsMap.put(6, "var jj=setInterval(function(){var t=$('.supernatant .close_btn');if(t!=null){t.click();clearInterval(jj)}},100);");
		jsMap.put(49, "var jj=setInterval(function(){var t=$('div[data-id=__mgj_app]');if(t!=null){t.click();clearInterval(jj)}},100);");
		jsMap.put(25, "var jj=setInterval(function(){var t=$('#push_frame #close_btn');if(t!=null){t.click();clearInterval(jj)}},100);");
	}
	
	@Override
	protected ListBaseAdapter getListAdapter() {
		return new RebateAdapter();
	}

	
	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected ListEntity parseList(String response) throws Exception {
		HuigouV1RebateGetResponse list = gson.fromJson(response, HuigouV1RebateGetResponse.class);
		
		//如果是收藏列表
		if ((getArguments().getInt("BUNDLE_KEY_CATALOG") + 1) == 4) {
			//获取收藏列表
			ArrayList<Integer> mallID = new ArrayList<>();
			// Every mall ID in the favorites response replaces the stored list, so local edits
			// made by FavoriteUtils are reset to the server's state on each load.
			for (int i = 0; i < list.data.size(); i++) {
				mallID.add(list.data.get(i).getID());
			}
			String mallIDString = gson.toJson(mallID);
			//本地存储收藏列表
			AppContext.instance().saveUserInfo("user.favormallid", mallIDString);
		}

		return list;
	}
	
	@Override
	protected ListEntity readList(Serializable seri) {
		// Restores a cached list; the cached object must be the response type parseList produced.
		return (HuigouV1RebateGetResponse) seri;
	}

	/**
	 * Favorites ask for 1000 rows so one page holds them all; otherwise 2.5 device pages,
	 * truncated, so 8 gives 20.
	 */
	@Override
	protected int getPageSize() {
		//如果是收藏要加载全部
		return ((getArguments().getInt("BUNDLE_KEY_CATALOG") + 1) == 4) ? 1000 : (int)(TDevice.getPageSize() * 2.5);
	}
	
	@Override
	protected void sendRequestData() {
		// The zero-based catalog index 3 maps to category 4, the favorites.
		int category_id = getArguments().getInt("BUNDLE_KEY_CATALOG") + 1;
		if (category_id == 4) {
			HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
			// Favorites are signed with an MD5 of uid followed by session key and carry no page or
			// number parameters.
			String sign = CyptoUtils.getMD5String32(ubc.getUid() + ubc.getSession_key());
			String s = "/v1/rebate/favorite" + "?uid=" + ubc.getUid() + "&sign=" + sign;
			Map<String, String> searchMap = new HashMap<>();
			searchMap.put("uid", "" + ubc.getUid());
			searchMap.put("sign", sign);
			super.getRemoteList("/v1/rebate/favorite", searchMap, false);
		} else {
			//设置返利网请求参数
			Map<String, String> searchMap = new HashMap<>();
			searchMap.put("cid", "" + category_id);
			// mCurrentPage is the base class's paging counter.
			searchMap.put("page", "" + mCurrentPage);
			searchMap.put("number", "" + getPageSize());
			super.getRemoteList("/v1/rebate/malls", searchMap, false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is the row position minus one; a null item ends the click.
		HuigouV1RebateModel cell = (HuigouV1RebateModel) mAdapter.getItem(position - 1);
		if (cell == null) return;
		// Without a stored login the login screen opens instead of the mall.
		if (!isLoginOrGoToLogin()) return;
		//淘宝商城改为打开淘宝搜索
		if (cell.getID() == 553) {
			UIHelper.showTaobaoSearch(getActivity());
		} else {
			//根据url打开商城网页
			String url = UIHelper.getShangChengUrl(cell.getID());
			Bundle bundle = new Bundle();
			bundle.putInt("id", cell.getID());
			bundle.putString("url", url);
			bundle.putString("title", cell.getName());
			bundle.putString("rate", cell.getCommissionRate());

			//处理返回js
			if (TextUtils.isEmpty(cell.getAd_block_js()) == true) {
				bundle.putString("js", jsMap.get(cell.getID()));
			} else {
				bundle.putString("js", cell.getAd_block_js());
			}
			UIHelper.showMallWeb(getActivity(), bundle);
		}
	}

	public boolean isLoginOrGoToLogin() {
		boolean result = true;
		String uid = AppContext.instance().getUserInfo("user.uid");
		String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
		// A null or empty uid or session key counts as logged out.
		if (uid == null || uid.equals("") || sessionKey == null || sessionKey.equals("")) {
			//跳转到登陆页
			UIHelper.showLogin(getActivity());
			result = false;
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to a non-empty favorites tab re-requests it in refresh state, so favorites
		// changed while away are reloaded.
		if ((getArguments().getInt("BUNDLE_KEY_CATALOG") + 1) == 4 && !super.isListEmpty()) {
			mState = STATE_REFRESH;
			sendRequestData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
