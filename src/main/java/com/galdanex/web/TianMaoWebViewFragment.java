/*
 * Opens a fixed click-through link under its own title, with the user's uid appended straight onto
 * the URL. The URL ends in unid=app, so a uid of 42 gives unid=app42.
 */
package com.galdanex.web;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;

public class TianMaoWebViewFragment extends BaseWebViewFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		((ComplexBackActivity)getActivity()).setActionBarTitle("天猫超市");
		String url = "http://s.click.taobao.com/t?e=m%3D2%26s%3DWqSmCO09GYUcQipKwQzePCperVdZeJvipRe%2F8jaAHci5VBFTL4hn2UcEg%2F3n89Mv%2B24pk81cuapuJueU0nDc58lgYhaOhIAwdi4EB21iuuZgeY3EmBvc7b0CYBEjBf0rIVFkxK%2FClrA8BV7Lcq9vdhb3kPS3do6KXaMPXfzA%2Fl0%3D&unid=app";
		// The uid is read once, when the view is created. It is not refreshed if the user logs in
		// later while this fragment is still alive.
		String uid = AppContext.instance().getUserInfo("user.uid");
		mWebView.loadUrl(url+uid);
		return view;
	}
}
