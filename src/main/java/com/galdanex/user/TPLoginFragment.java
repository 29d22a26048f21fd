/*
 * Runs a third-party web login in a WebView. It loads the URL passed as "tpUrl", titles the screen
 * by the provider found in that URL, and intercepts the redirect that comes back to the same URL
 * carrying a "code=" parameter. From that redirect it takes the path and code and sends them to
 * the web-login endpoint. It returns the response JSON to the calling activity with result code
 * 1000, saves the account on success, and retries once with the alternate Retrofit instance when
 * the call fails.
 */
package com.galdanex.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.data.api.HuigouV1WebLoginGetAPIService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.response.HuigouV1UserAccessGetResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.utils.TLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TPLoginFragment extends BaseFragment {
	protected static final String TAG = TPLoginFragment.class.getSimpleName();
	private Gson gson = new Gson();
	private PullToRefreshWebView tpWebView;
	private String urlString = "";
	private HuigouV1UserAccessModel userBaseCell;

	protected int getLayoutId() {
		return R.layout.user_tp_login;
	}
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment needs arguments that contain "tpUrl"; shouldOverrideUrlLoading also matches
		// redirects against this value.
		urlString = getArguments().getString("tpUrl");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(getLayoutId(), container, false);
		initView(view);
		
		return view;
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(View view) {
		tpWebView = (PullToRefreshWebView) view.findViewById(R.id.tp_webview);
		WebView webView = tpWebView.getRefreshableView();
		webView.setWebViewClient(webClient);
		// The title is chosen by substring match and set through a cast, so the host must be a
		// ComplexBackActivity whenever the URL contains "qq" or "renren".
		if(urlString.contains("qq")){
			((ComplexBackActivity)getActivity()).setActionBarTitle("QQ登录");
		}else if(urlString.contains("renren")){
			((ComplexBackActivity)getActivity()).setActionBarTitle("人人登录");
		}
		webView.loadUrl(urlString);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for the provider's login page; form data is not saved.
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
	}

    WebViewClient webClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load the matched redirect itself, because
			// the code is handed to getUserBaseInfo instead.
			boolean back=false;
			  System.out.print("----is shouldOverrideUrlLoading running--------");
				// intercept the redirect carrying the authorization code
				if(url.contains(urlString) && url.contains("code=")){
					view.stopLoading();
					getUserBaseInfo(url,false);
					back = true;
				}
			return back;
		}
		
	};
	/**
	 * The parameter urlString shadows the field, so inside this method it is the intercepted
	 * redirect URL, and that URL is what TLog reports.
	 */
	public void getUserBaseInfo(final String urlString,boolean useHttpDegrade) {
		int baseUrlEnd = urlString.indexOf("/", urlString.indexOf("://") + 3);
		int pnthEnd = urlString.indexOf("?", baseUrlEnd);
		int codeStart = urlString.indexOf("?code=") >= 0 ? urlString.indexOf("?code=") + 6 : urlString.indexOf("&code=") + 6;
		int codeEnd = urlString.indexOf("&", codeStart);

		String baseUrl = urlString.substring(0, baseUrlEnd);
		String path = urlString.substring(baseUrlEnd, pnthEnd);
		String code = codeEnd < 0 ? urlString.substring(codeStart) : urlString.substring(codeStart, codeEnd);
		Log.d("getUserBaseInfo", "getUserBaseInfo: baseUrl:"+baseUrl+"\npath:"+path+"\ncode:"+code);
		final Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
		HuigouV1WebLoginGetAPIService apiService = retrofit.create(HuigouV1WebLoginGetAPIService.class);
		final Call<JsonObject> call = apiService.login(ApiClientHelper.getUserAgent(),path,code);
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				Log.d(TAG, "onResponse: "+response.raw());
				// The raw body is returned to the caller and finish is requested before parsing,
				// so the result is delivered whatever the parse outcome.
				Intent mIntent = new Intent();
				mIntent.putExtra("data", gson.toJson(response.body()));
				getActivity().setResult(1000, mIntent);
				getActivity().finish();

				try {
					// On "success" the account is saved and the user is bound through
					// RecommendCombineHelper; on "error" the server msg is shown, and a parse
					// exception shows a data-transfer toast and is logged.
					HuigouV1UserAccessGetResponse res = gson.fromJson(response.body(), HuigouV1UserAccessGetResponse.class);
					if("success".equals(res.getStatus())){
						userBaseCell = res.data;
						AppContext.instance().saveLoginInfo(userBaseCell);
						new RecommendCombineHelper().bindUser(false);
						getActivity().finish();
					}else if("error".equals(res.getStatus())){
						AppContext.showCommonToast(res.getMsg()+"",getActivity());
					}
				}catch (Exception e){
					AppContext.showCommonToast(R.string.error_data_trans,getActivity());

					TLog.tractError("登录失败", "TPLogin",urlString,"message:数据解析失败" + " \n\nresponse:"+String.valueOf(response.body()) + "" + "\n\nexception:" + e.toString());
				}
				hideWaitDialog();
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				// The first failure retries once with getRetrofit(true); a second failure shows
				// the throwable's message.
				if(!useHttpDegrade){
					getUserBaseInfo(urlString,true);
				}else {
					hideWaitDialog();
					AppContext.showCommonToast(""+t.getMessage(),getActivity());
				}
			}
		});
	}
}
