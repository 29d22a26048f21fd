package com.galdanex.baichuan;

import com.galdanex.app.AppContext;
import com.galdanex.web.SimpleBackWebviewFragment;

/**
 * The marketplace login page, to sign in with another account.
 */
public class ChangeTaobaoAccountWebViewFragmeng extends SimpleBackWebviewFragment {

	@Override
	protected String getUrl() {
		return AppContext.getUseBaichuanMiniSDkTaobaoLoginUrl();
	}
}
