package com.galdanex.web;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.utils.CyptoUtils;

/**
 * Opens the invite-friends page. Its URL carries the uid and a signature made by
 * CyptoUtils.getMD5String32 over the uid followed by the session key.
 */
public class RecommendWebViewFragment extends BaseWebViewFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		((ComplexBackActivity)getActivity()).setActionBarTitle("推荐好友");
		String uid = AppContext.instance().getUserInfo("user.uid");
		String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
		// The uid and session key are joined with no separator before hashing. For example, "7"
		// and "ab" hash "7ab".
		String sign = CyptoUtils.getMD5String32(uid + sessionKey);
		String url = "https://m.v3.rebate.example/task/invite?uid="+uid+"&sign=" + sign;
		mWebView.loadUrl(url);
		return view;
	}
}
