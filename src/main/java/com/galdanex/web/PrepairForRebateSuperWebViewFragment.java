/*
 * Loads a caller-supplied URL under a fixed title. It shows an extra button that skips straight to
 * the native item detail, using itemId and rate from the arguments. On every resume it checks
 * login and prompts the user to log in when signed out.
 */
package com.galdanex.web;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.galdanex.ui.dialog.CommonDialog;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

public class PrepairForRebateSuperWebViewFragment extends BaseWebViewFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		((ComplexBackActivity)getActivity()).setActionBarTitle("超级返");
		Bundle bundle = getArguments();
		String url = bundle.getString("url");
		// An empty or missing url leaves the WebView blank. The skip button below still works in
		// that case.
		if (!StringUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
		// The last error button is reused as a skip button. It is registered with this fragment,
		// so its clicks reach onClick below.
		mWebErrorButtonLast.setVisibility(View.VISIBLE);
		mWebErrorButtonLast.setText("跳过此页面，继续查看商品页");
		mWebErrorButtonLast.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// itemId and rate are read from the same arguments bundle that supplied the url. A
			// missing key is passed on as null.
			case R.id.web_error_Btn_last:
				Bundle bundle = getArguments();
				String itemId = bundle.getString("itemId");
				String rate = bundle.getString("rate");
				UIHelper.showTaokeItemDetailByOpenItemId(getActivity(), itemId, rate);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on each resume, not just once. A user who returns still logged out sees the
		// dialog again. The positive button opens the login screen.
		if (!AppContext.instance().isLogin()) {
			CommonDialog dialog = new CommonDialog(getActivity(), R.style.dialog_common);
			dialog.setTitle("温馨提示");
			dialog.setMessage("亲，您还没有登录，请先登录吧");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UIHelper.showLogin(getActivity());
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
