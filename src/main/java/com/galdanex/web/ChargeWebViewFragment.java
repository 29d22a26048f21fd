/*
 * Opens a fixed rebate URL with the user's uid appended straight onto its end. Because the URL
 * ends in unid=app, a uid of 42 gives unid=app42. It replaces the action bar title set by the
 * parent with the same text.
 */
package com.galdanex.web;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;

public class ChargeWebViewFragment extends BaseControlledWebViewFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		((ComplexBackActivity)getActivity()).setActionBarTitle("淘宝返利");
		String url = "https://rebate.example/r/t8ew?pid=PID_PLACEHOLDER&backHiddenFlag=1&unid=app";
		String uid = AppContext.instance().getUserInfo("user.uid");
		mWebView.loadUrl(url + uid);
		return view;
	}
}
