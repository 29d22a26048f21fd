/*
 * Shows the signed-in user's withdrawal requests as a paged list backed by `MyDrawDetailAdapter`.
 * The base list fragment calls `sendRequestData` for each page, `parseList` on each JSON reply,
 * and `readList` when restoring data cached under this prefix. Tapping a row packs its fields into
 * a Bundle and opens a detail screen. `onResume` blocks the screen with a dialog when no user is
 * logged in.
 */
package com.galdanex.my.drawdetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.data.ListEntity;
import com.data.model.HuigouV1DrawDetailModel;
import com.data.model.HuigouV1UserAccessModel;
import com.data.response.HuigouV1DrawDetailGetResponse;
import com.google.gson.Gson;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseListFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.UIHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyDrawDetailFragment extends BaseListFragment {
	private final static String CACHE_KEY_PREFIX = "draw_list";
	protected static final String TAG = MyDrawDetailFragment.class.getSimpleName();
	private Gson gson = new Gson();

	protected int getNoDataTextRes() {
		return R.string.error_view_no_data_draw;
	}

	@Override
	protected int getNoDataButtonTitle() {
		return R.string.error_view_no_data_button_title_course;
	}

	@Override
	protected int getNoDataImageRes() {
		return R.drawable.page_icon_empty_order;
	}

	@Override
	protected ListBaseAdapter getListAdapter() {
		return new MyDrawDetailAdapter();
	}

	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected ListEntity parseList(String response) throws Exception {
		// Gson fills the response type directly, and that object doubles as the ListEntity the
		// base class consumes.
		HuigouV1DrawDetailGetResponse list = gson.fromJson(response, HuigouV1DrawDetailGetResponse.class);
		return list;
	}

	@Override
	protected ListEntity readList(Serializable seri) {
		// The cached object must be a `HuigouV1DrawDetailGetResponse`, or the cast fails.
		return ((HuigouV1DrawDetailGetResponse) seri);
	}

	@Override
	protected int getPageSize() {
		// The result is truncated to an int, so a device value of 7 yields 17 rather than 17.5.
		return (int) (TDevice.getPageSize() * 2.5);
	}

	@Override
	protected void sendRequestData() {
		HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
		String uid = "" + ubc.getUid();
		String sessionKey = ubc.getSession_key();
		String page = "" + mCurrentPage;
		// The MD5 input is uid, page, page size and session key run together, e.g.
		// "42"+"2"+"25"+"k" hashes "42225k". The page size is read twice, and both reads give the
		// same number.
		String sign = CyptoUtils.getMD5String32(uid+page+getPageSize()+sessionKey);

		// 设置参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", "" + uid);
		map.put("page", "" + page);
		map.put("number", "" + getPageSize());
		map.put("sign", sign);
		// The request has the same shape as the bill list's but goes to a different path.
		super.getRemoteList("/v1/application", map, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is lowered by one before the adapter lookup, so list position 1 maps
		// to adapter item 0.
		HuigouV1DrawDetailModel cell = (HuigouV1DrawDetailModel) mAdapter.getItem(position - 1);
		Bundle bundle = new Bundle();
		bundle.putString("alipay", cell.getAlipay());
		bundle.putString("money", cell.getMoney());
		bundle.putString("addtime", cell.getAddtime());
		bundle.putInt("status", cell.getStatus());
		// The Bundle carries the raw fields, not the row's formatted texts, so money is still
		// unscaled and has no added minus.
		bundle.putInt("type", cell.getType());
		UIHelper.showMyDrawDetailCell(getActivity(),bundle);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The dialog is not cancelable. Either button finishes the activity, and the positive one
		// launches login first.
		if(!AppContext.instance().isLogin()){
			new AlertDialog.Builder(getActivity())
			.setTitle("温馨提示")
			.setMessage("亲，你还没有登录，页面显示有误，请先登录再查看")
			.setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UIHelper.showLogin(getActivity());
					getActivity().finish();
				}
			})
			.setNegativeButton("关闭页面", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					getActivity().finish();
				}
			})
			.setCancelable(false)
			.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
