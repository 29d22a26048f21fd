/*
 * Shows a four-slide intro carousel, each slide an AppIntroPage inflated from its own layout, with
 * a fade transition and the skip and done buttons hidden, so the user leaves only through the last
 * slide's buttons or once login is seen.
 */
package com.galdanex.appintro;

import android.graphics.Color;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.galdanex.fanli.R;
import com.galdanex.utils.StatusBarCompat;

public class APPIntroductionActivity extends AppIntro {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.compat(this, 0xFFFFFF);

		addSlide(AppIntroPage.newInstance(R.layout.app_intro_first));
		addSlide(AppIntroPage.newInstance(R.layout.app_intro_second));
		addSlide(AppIntroPage.newInstance(R.layout.app_intro_third));
		addSlide(AppIntroPage.newInstance(R.layout.app_intro_fourth));

		// Override bar/separator color.
		setBarColor(Color.parseColor("#00000000"));
		setSeparatorColor(Color.parseColor("#00000000"));

		// The first color is for the current slide's dot, the second for all other dots.
		setIndicatorColor(Color.parseColor("#FE3637"), Color.parseColor("#AAAAAA"));
		// Hide Skip/Done button.
		showSkipButton(false);
		setProgressButtonEnabled(false);

		setFadeAnimation();
	}
}
