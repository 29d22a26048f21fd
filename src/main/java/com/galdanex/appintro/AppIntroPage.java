/*
 * Fragment for one intro slide: newInstance stores a layout id in the arguments, onCreate reads it
 * back and onCreateView inflates it. Only the slide using the fourth layout gets click handlers,
 * one opening login and one opening a tutorial page that also records a showGuide property. Each
 * time any slide resumes while the user is logged in, it closes the host activity with a fade.
 */
package com.galdanex.appintro;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.galdanex.utils.UIHelper;

public class AppIntroPage extends Fragment {

	private static final String ARG_LAYOUT_RES_ID = "layoutResId";

	private int layoutResId;

	public static AppIntroPage newInstance(int layoutResId) {
		AppIntroPage sampleSlide = new AppIntroPage();

		Bundle args = new Bundle();
		args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
		// If setArguments throws, the layout id is merged into the arguments bundle the fragment
		// already holds instead.
		try {
			sampleSlide.setArguments(args);
		} catch (Exception e) {
			sampleSlide.getArguments().putAll(args);
		}
		return sampleSlide;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
			layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(layoutResId, container, false);
		//如果是最后一页，实例化事件
		if (layoutResId == R.layout.app_intro_fourth) {
			view.findViewById(R.id.appintro_login_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.showLogin(getActivity());
				}
			});

			view.findViewById(R.id.appintro_tutorial_button)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showTaobaoGuideTutorialWeb(getActivity());
						AppContext.instance()
							.setProperty("showGuide", "1");
					}
				});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back here after a successful login from the last slide
		// closes the whole intro at once.
		if (AppContext.instance()
			.isLogin()) {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.fading_in, R.anim.fading_out);
		}
	}
}
