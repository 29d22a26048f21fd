/*
 * Shows the signed-in user's bill history as a paged list. The base list fragment drives loading:
 * it calls `sendRequestData` for each page, `parseList` to turn the JSON reply into a list entity,
 * and `readList` to restore one cached under this prefix. Rows are drawn by `MyBillDetailAdapter`.
 * `onResume` blocks the screen with a dialog when no user is logged in.
 */
package com.galdanex.my.billdetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.data.ListEntity;
import com.data.model.HuigouV1UserAccessModel;
import com.data.response.HuigouV1BillDetailGetResponse;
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

public class MyBillDetailFragment extends BaseListFragment {
	private final static String CACHE_KEY_PREFIX = "bill_list";
	protected static final String TAG = MyBillDetailFragment.class.getSimpleName();
	private Gson gson = new Gson();

	protected int getNoDataTextRes() {
		return R.string.error_view_no_data_bill;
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
		return new MyBillDetailAdapter();
	}

	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected ListEntity parseList(String response) throws Exception {
		// Gson maps the whole reply onto the response type, which is itself the ListEntity
		// returned to the base class.
		HuigouV1BillDetailGetResponse list = gson.fromJson(response, HuigouV1BillDetailGetResponse.class);
		return list;
	}

	@Override
	protected ListEntity readList(Serializable seri) {
		// The cached object must be a `HuigouV1BillDetailGetResponse`; any other type fails the
		// cast.
		return ((HuigouV1BillDetailGetResponse) seri);
	}

	@Override
	protected int getPageSize() {
		// The page size is 2.5 times the device value, cut down to an int: 10 gives 25, and 7
		// gives 17 because 17.5 is truncated.
		return (int) (TDevice.getPageSize() * 2.5);
	}

	@Override
	protected void sendRequestData() {
		HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
		String uid = "" + ubc.getUid();
		String sessionKey = ubc.getSession_key();
		String page = "" + mCurrentPage;
		// The signature is the MD5 of uid, page, page size and session key joined with no
		// separator. For example, uid 42, page 1, size 25 and key "k" hash the text "42125k". The
		// same uid, page and size are sent below as parameters.
		String sign = CyptoUtils.getMD5String32(uid+page+getPageSize()+sessionKey);

		// 设置参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", "" + uid);
		map.put("page", "" + page);
		map.put("number", "" + getPageSize());
		map.put("sign", sign);
		super.getRemoteList("/v1/bill", map, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	
	@Override
	public void onResume() {
		super.onResume();
		// The dialog cannot be dismissed by back or an outside touch. Both buttons finish the
		// hosting activity, and the positive one opens the login screen first.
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
