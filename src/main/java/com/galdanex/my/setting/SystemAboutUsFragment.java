/*
 * Inflates the about screen and fills its version line with the app name, a space and the
 * installed package's version name. These are read each time the view is created.
 */
package com.galdanex.my.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galdanex.app.AppContext;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;

/**
 * About the app: its name and version.
 */
public class SystemAboutUsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.system_about_us, container, false);
		((TextView) view.findViewById(R.id.about_us_version)).setText(
				AppContext.getAPPName() + " " + AppContext.instance().getPackageInfo().versionName);
		return view;
	}
}
