/*
 * Places a single RebateSearchFragment under a search box and feeds it each keyword the button
 * submits.
 */
package com.galdanex.fanli.rebate.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;

/**
 * Mall search: a keyword box over the mall results; each search goes to the results page.
 */
public class RebateSearchViewPagerFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_old_rebate_search, container, false);
		final EditText edit = view.findViewById(R.id.search_edit);
		final RebateSearchFragment results = new RebateSearchFragment();
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_CATALOG", "0");
		results.setArguments(args);
		// A new results fragment replaces whatever is in the container each time the view is
		// created.
		getChildFragmentManager().beginTransaction().replace(R.id.container, results).commit();
		// The keyword is trimmed before results.search gets it; an empty box still calls search,
		// with an empty string.
		view.findViewById(R.id.search_button).setOnClickListener(v -> results.search(edit.getText().toString().trim()));
		return view;
	}
}
