package com.galdanex.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galdanex.activity.base.ComplexBackActivity;

/**
 * The page before a common rebate item, as the super-rebate one: "url", then the item
 * ("itemId", "rate").
 */
public class PrepairForRebateWebViewFragment extends PrepairForRebateSuperWebViewFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		((ComplexBackActivity) getActivity()).setActionBarTitle("淘宝返利");
		return view;
	}
}
