package com.galdanex.web;

/**
 * Help for fixing the payout account.
 */
public class AlipayRepairHelpWebViewFragment extends SimpleBackWebviewFragment {

	@Override
	protected String getUrl() {
		return "http://m.v3.rebate.example/help/alipay";
	}
}
