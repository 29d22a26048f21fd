package com.galdanex.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galdanex.activity.base.ComplexBackActivity;

/**
 * A rebate mall's page: loads its "url" under its "title"; the mall's "js" hides its ads.
 */
public class MallWebViewFragment extends BaseControlledWebViewFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			((ComplexBackActivity) getActivity()).setActionBarTitle(args.getString("title"));
			mWebView.loadUrl(args.getString("url"));
		}
		return view;
	}
}
