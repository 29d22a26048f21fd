/*
 * Runs the settings screen: it shows the stored user id, the external cache size and the current
 * shop open mode, and sends row clicks to account, cache, help, rating, phone and logout actions.
 * Switching the shop account is a chain of asynchronous callbacks. The trade SDK is initialised
 * and the session logged out. Then an alert leads either to a web login page or, when the shopping
 * app is installed and the system version meets the configured minimum, to an SDK login whose
 * error alerts retry or load a repair page into the layout's WebView. The open-mode row uses the
 * field firstTime, a worker thread and the handler to tell a single tap (an explanation page after
 * one second) from a double tap (toggle the stored mode at once), while AppContext's stored user
 * info is the state every path reads or writes.
 */
package com.galdanex.my.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.baichuan.RecordOrderHelper;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.push.PushHelper;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.UIHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统设置
 */
public class SystemSettingFragment extends BaseFragment {
	/**
	 * Used only as the target WebView for the cart page that repairTaobaoAccountByOpenCart shows
	 * through the trade SDK.
	 */
	private WebView mWebView;
	private TextView mTVCacheSize , mTVTaobaoOpenStype,mTVUid;
	private Button mBtnLogout,mBtnClearCache;

	/**
	 * Time in ms of the last tap counted as a first tap on the open-mode row; 0 means no tap is
	 * pending. It is written on the UI thread and read by the delayed worker thread.
	 */
	private long firstTime = 0;

	/**
	 * Evaluated once when the fragment object is created, so an install or removal while this
	 * instance lives is not noticed.
	 */
	private Boolean isTaobaoAPPInstalled = TDevice.isPackageExist("com.taobao.taobao");



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.system_setting,container,false);
		// 设置标题栏
		((ComplexBackActivity) getActivity()).setActionBarTitle("系统设置");

		initView(view);
		return view;
	}


	private void initView(View view){

		mWebView =(WebView) view.findViewById(R.id.system_ali_baichuan_webview);

		mTVUid = (TextView) view.findViewById(R.id.system_setting_uid);
		String uid = AppContext.instance().getUserInfo("user.uid");
		// With no stored uid the label keeps whatever text the layout gives it.
		if (uid !=null){
			mTVUid.setText(uid);
		}

		view.findViewById(R.id.system_setting_us_phone).setOnClickListener(this);
		mTVCacheSize = (TextView) view.findViewById(R.id.system_setting_cache_size_tv);
		// Only the external cache directory is measured; see getTotalCacheSize.
		mTVCacheSize.setText(getTotalCacheSize(getActivity()));

		// Any stored aliopentype other than native, including none, shows the first label;
		// onResume applies the same mapping.
		String openType = "示例商城";
		if ("native".equals(AppContext.instance().getUserInfo("aliopentype"))) {
			openType = "手机淘宝";
		}

		mTVTaobaoOpenStype = (TextView) view.findViewById(R.id.system_setting_tb_open_stype);
		mTVTaobaoOpenStype.setText(openType);

		view.findViewById(R.id.system_setting_user_info).setOnClickListener(this);
		view.findViewById(R.id.system_setting_clear_cache).setOnClickListener(this);
		view.findViewById(R.id.change_taobao_account).setOnClickListener(this);
		view.findViewById(R.id.system_setting_change_tb_open_stype).setOnClickListener(this);
		view.findViewById(R.id.system_setting_about_us).setOnClickListener(this);
		view.findViewById(R.id.system_setting_course).setOnClickListener(this);
		view.findViewById(R.id.system_setting_rating).setOnClickListener(this);
		mBtnLogout = (Button)view.findViewById(R.id.system_setting_logout);
		mBtnLogout.setOnClickListener(this);
		

		// Only the logout button is hidden for logged-out users; every other row keeps its
		// listener.
		if (!AppContext.instance().isLogin()) {
			mBtnLogout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the stored mode each time the fragment resumes, so the label follows the stored
		// value rather than what initView saw.
		String openType = "示例商城";
		if ("native".equals(AppContext.instance().getUserInfo("aliopentype"))) {
			openType = "手机淘宝";
		}
		mTVTaobaoOpenStype.setText(openType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.system_setting_user_info	:
			    UIHelper.showMyAccountSetting(getActivity());
			    break;
			case R.id.system_setting_us_phone	:
				dialPhone();
				break;
			case R.id.system_setting_clear_cache:
			    // Clears both image-loader caches and the session cookie, then re-measures so the
			    // label shows what is left rather than assuming zero.
			    ImageLoader.getInstance().clearMemoryCache();
			    ImageLoader.getInstance().clearDiskCache();
			    AppContext.clearSessionCookie(getActivity());
			    AppContext.showCommonToast("清除缓存成功",getActivity());
			    mTVCacheSize.setText(getTotalCacheSize(getActivity()));
			    break;
			case R.id.change_taobao_account:
				// Every account-switch path starts from a successful SDK init; on init failure
				// only a toast with the code and message appears.
				AlibcTradeSDK.asyncInit(BaseApplication.context(), new AlibcTradeInitCallback() {
					@Override
					public void onSuccess() {
						// Passing null means no callback, so the branch below does not depend on
						// the logout outcome.
						AlibcLogin.getInstance().logout(null);
						// Without the app installed the web path is the only choice, whatever the
						// system version.
						if (!isTaobaoAPPInstalled){
							AppContext.clearSessionCookie(getActivity());
							showChangeTaobaoAccountWithWebviewPageAlert();
							return;
						}
						if (Build.VERSION.SDK_INT < StringUtils.toInt(AppContext.getUseBaichuanMiniSDkVersion()) ){ //低于 mini sdk 要求的系统版本时使用webview方式换账号，先退出登录，然后跳转登录页授权
							AppContext.clearSessionCookie(getActivity());
							showChangeTaobaoAccountWithWebviewPageAlert();
						}else { //否则使用 mini sdk 方式换账号，先退出登录，再提示到手机淘宝换账号
							showChangeTaobaoAccoutAlert();
						}
					}
					@Override
					public void onFailure(int code, String msg) {
						Toast.makeText(BaseApplication.context(), "初始化异常code:" + code + "message:" + msg, Toast.LENGTH_LONG).show();
					}
				});
			break;
			case R.id.system_setting_change_tb_open_stype:
				long secondTime = System.currentTimeMillis();
				Log.e("system", "onClick: " + secondTime);
				// Double-click detection: a click more than 1000 ms after the last one counts as a
				// first click and schedules a delayed check. A second click within 1000 ms toggles
				// the mode and resets firstTime to 0. For example, after a click at t=0 and one at
				// t=600, the check wakes near t=1000, sees that firstTime no longer holds its
				// click time, and opens nothing.
				if (secondTime - firstTime > 1000) { //两次点击间隔超过一秒，按单击处理
					Toast.makeText(getActivity(),"双击可以直接切换打开方式",Toast.LENGTH_SHORT).show();
					firstTime = secondTime;
					final long clickTime = secondTime;
					// The worker sleeps one second and then checks whether firstTime still holds
					// this tap's time. The result goes to handler as a Message, so the page opens
					// on the handler's thread rather than on this worker.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// If the sleep is interrupted the stack trace is printed and the same
							// test still decides, so an early wake-up fails the elapsed-time part
							// and opens nothing.
							if (firstTime == clickTime && System.currentTimeMillis() - firstTime > 1000) { //一秒内没有第二次点击，打开切换说明页面

								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					}).start();
				} else {
					// Toggle rule: a stored native becomes h5, and any other value, including
					// none, becomes native.
					if ("native".equals(AppContext.instance().getUserInfo("aliopentype"))) {
						UIHelper.changeTaobaoOpenType("h5");
						mTVTaobaoOpenStype.setText("示例商城");
					} else {
						mTVTaobaoOpenStype.setText("手机淘宝");
						UIHelper.changeTaobaoOpenType("native");
					}
					// Resetting firstTime here cancels the pending delayed check and makes the next
					// click count as a first click again.
					firstTime = 0;
				}
				break;
		case R.id.system_setting_about_us:
			UIHelper.showSystemAboutUs(getActivity());
			break;
		case R.id.system_setting_course:
			UIHelper.showTaobaoGuideTutorialWeb(getActivity());
			break;
		case R.id.system_setting_rating:
			UIHelper.gotoMarket(getActivity());
			break;
		case R.id.system_setting_logout:
			logout();
			break;
		}

	}



	/**
	 * Built with no looper argument, so it binds to the looper of the thread that constructs the
	 * fragment. Only what 1 is handled; other messages are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){
				String uid = AppContext.instance().getUserInfo("user.uid");
				String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
				// Plain string concatenation, so a missing uid or session key enters the hash as
				// the text null.
				String sign = CyptoUtils.getMD5String32(uid+sessionKey) ;
				String openType = "h5";
				// The result is native only when the stored value is exactly native; any other
				// value leaves the h5 default.
				if ("native".equals(AppContext.instance().getUserInfo("aliopentype"))) {
					openType = "native";
				}
				if ("h5".equals(AppContext.instance().getUserInfo("aliopentype"))) {
					openType = "h5";
				}
				// Mode, uid and sign are appended directly as query parameters.
				String url = "https://link.example/r/LWukz?openType="+openType+"&uid="+uid+"&sign="+sign;
				UIHelper.showSimpleBackWebview(SystemSettingFragment.this.getActivity(),
						"跟换淘宝打开方式",url);
			}
		}
	};

	/**
	 * The positive button starts changeTaobaoAccount; the negative one only closes the dialog.
	 */
	private void showChangeTaobaoAccoutAlert(){

		String message = "亲，现在已经不能用网页登录淘宝了，需要亲先到 \"淘宝客户端\" 修改淘宝登录账号，再回来授权登录";

		new AlertDialog.Builder(getActivity())
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton("我已修改",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeTaobaoAccount();
					}
				})
				.setNegativeButton("我知道",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void showChangeTaobaoAccountWithWebviewPageAlert(){
		String message = "亲，退出淘宝账号成功，是否继续打开网页进行淘宝登录授权";
		new AlertDialog.Builder(getActivity())
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton("继续授权",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), ComplexBackActivity.class);
						// The target page is chosen by the SimpleBackPage value passed under the
						// BUNDLE_KEY_PAGE extra.
						intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.TAOBAO_LOGIN_WEBVIEW.getValue());
						getActivity().startActivity(intent);
					}
				})
				.setNegativeButton("退出",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining finishes the host activity, leaving the settings screen as
						// well.
						getActivity().finish();
					}
				}).show();
	}


	/**
	 * Runs a second init and a logout whose result decides the next step: success opens the SDK
	 * login, failure shows the repair alert.
	 */
	private void changeTaobaoAccount(){
		AlibcTradeSDK.asyncInit(BaseApplication.context(), new AlibcTradeInitCallback() {
			@Override
			public void onSuccess() {
				AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
					@Override
					public void onSuccess(int code) {
						loginWithTaobao();
					}
					@Override
					public void onFailure(int code, String msg) {
						showLogoutTaobaoErrorAlert();
					}
				});
			}
			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(BaseApplication.context(), "初始化异常code:" + code + "message:" + msg, Toast.LENGTH_LONG).show();
			}
		});

	}

	private void loginWithTaobao(){

		// Shared by changeTaobaoAccount and the retry button in showLoginTaobaoErrorAlert; a retry
		// calls this again without a new init or logout.
		AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
			@Override
			public void onSuccess(int code) {
				AppContext.showCommonToast("更换淘宝账号成功，",getActivity());
				// Stores milliseconds since the epoch as a decimal string.
				String timeNow = ""+new Date().getTime();
				AppContext.instance().saveUserInfo("lastTaobaoLoginTime", timeNow);
				String buyer_id = AlibcLogin.getInstance().getSession().openId;
				// The session openId is uploaded only when it is non-empty.
				if (!StringUtils.isEmpty(buyer_id)) {
					RecordOrderHelper.uploadBuyer_id(buyer_id, false);
				}
			}
			@Override
			public void onFailure(int code, String msg) {
				showLoginTaobaoErrorAlert(code,msg);
			}
		});
	}

	private void showLogoutTaobaoErrorAlert(){
		String message = "亲，退出淘宝账号时出错了，请退出示例商城，稍候重新登录再试试";
		new AlertDialog.Builder(getActivity())
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton("点击修复",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leads to repairTaobaoAccountByOpenCart, which loads the cart page in
						// mWebView.
						repairTaobaoAccountByOpenCart();
					}
				})
				.setNegativeButton("我知道",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	/**
	 * 提示登录淘宝失败
	 * @param code
	 * @param error
	 */
	private void showLoginTaobaoErrorAlert(int code,String error) {
		// Code 10004 is treated as the user cancelling and gets only a short toast, with no retry
		// dialog.
		if (code == 10004) {
			AppContext.showCommonToast("取消了授权",getActivity());
		}else {
			// Any other code shows the SDK's error text and code and offers a retry through
			// loginWithTaobao.
			String message = "亲，淘宝授权登录时出错了，请稍候再试" + error + "code:" + code;
			new AlertDialog.Builder(getActivity())
					.setTitle("温馨提示")
					.setMessage(message)
					.setPositiveButton("再试试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loginWithTaobao();
						}
					})
					.setNegativeButton("我知道", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}
	private void logout(){
		// Local login and user data and the session cookie are cleared first, so the login screen
		// opened below starts with no stored account.
		AppContext.instance().cleanLoginInfo();
		AppContext.instance().cleanUserInfo();
		AppContext.clearSessionCookie(getActivity());
		//解除推送服务对该账号的绑定
		PushHelper.unBindAlias();
		//退出登录
		AppContext.instance().getTencent().logout(getActivity());
		// Both callbacks are empty, and the navigation below does not wait for this logout to
		// report back.
		AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
			@Override
			public void onSuccess(int code) {

			}
			@Override
			public void onFailure(int code, String msg) {

			}
		});
		UIHelper.showLogin(getActivity());
		// Finishing the host activity removes the settings screen from the back stack under the
		// login screen.
		getActivity().finish();
	}

	/**
	 * Counts only the external cache directory, and only when external storage is mounted;
	 * otherwise the size stays 0 and formats as 0KB. The preset "0 MB" is returned only if
	 * something in the try block throws.
	 */
	public static String getTotalCacheSize(Context context) {
		long cacheSize = 0;
		String totalCacheSize = "0 MB";
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cacheSize += getFolderSize(context.getExternalCacheDir());
			}
			totalCacheSize = getFormatSize(cacheSize);
		} catch (Exception e) {
		}

		return totalCacheSize;
	}

	/**
	 * 获取文件夹大小
	 * 
	 * @param file
	 * @return long
	 * @throws Exception
	 */
	public static long getFolderSize(File file) throws Exception {
		// Recursively sums file lengths; directories add only what they contain. A null file or a
		// null listing throws a NullPointerException inside the try, which is printed, and the sum
		// gathered so far at that level is returned (0 for an empty or unreadable directory).
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size += getFolderSize(fileList[i]);
				} else {
					size += fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 格式化单位
	 * 
	 * @param size
	 * @return String
	 */

	public static String getFormatSize(double size) {
		// Divides by 1024 per step and stops at the first unit whose value is below 1. For
		// example, 1,572,864 bytes gives 1536 KB and then 1.5 MB, which prints as 1.50MB. Anything
		// under 1024 bytes returns 0KB with no decimals.
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			String result = "0KB";
			return result;
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString makes rounding work on the shortest decimal text of
			// the value; it is rounded half up to two places.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		// Values of 1024 GB or more are reported in TB, the largest unit, however large the
		// number.
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	/**
	 * Calls onBackPressed before building the dialog. The dialer opens only on the positive
	 * button, and any exception from openDial becomes a toast.
	 */
	private void dialPhone(){
		this.onBackPressed();
		new AlertDialog.Builder(getActivity())
		.setMessage("拨打电话：\n400-000-0000")
		.setPositiveButton("是",new DialogInterface
				.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					TDevice.openDial(getActivity(), "4000000000");
				} catch (Exception e) {
					AppContext.showCommonToast("出错了，您的设备无法拨打电话",getActivity());
				}
			}
		})
		.setNegativeButton("否",null)
		.show();
	}


	/**
	 * 通过在 webview 中打开淘宝购物车页面，重新完成淘宝账号授权
	 */
	public void repairTaobaoAccountByOpenCart(){
		// The ISV code is the uid prefixed with a, and the union id is the uid prefixed with app.
		String uid = AppContext.instance().getUserInfo("user.uid");
		String isv_code = "a"+ uid;
		AlibcBasePage mMyCarsPage = new AlibcMyCartsPage();
		final AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
		String pid = "YOUR_TAOKE_PID";
		String unionId = "app"+uid;
		String extin="";
		final AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(pid,unionId,extin);
		Map<String, String> exParams = new HashMap<>();
		exParams.put("isv_code", isv_code);
		// The same ISV code is set globally on the SDK and also sent per call in exParams.
		AlibcTradeSDK.setISVCode(isv_code);
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("systemSetting", "shouldOverrideUrlLoading: "+url);
				// Returning false lets the WebView load every navigation itself; the URL is only
				// logged.
				boolean overrideUrl = false;
				return overrideUrl;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
				// Shown on each finished page load in this WebView, not once per repair.
				AppContext.showCommonToast("修复成功, 请重新更换淘宝账号",getActivity());
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
		};
		//使用百川提供的webview进行加载
		AlibcTrade.show(getActivity(),mWebView, webViewClient, null, mMyCarsPage, alibcShowParams, alibcTaokeParams, exParams,new AlibcTradeCallback() {
			@Override
			public void onTradeSuccess(AlibcTradeResult tradeResult) {

			}
			@Override
			public void onFailure(int code, String msg) {

			}
		});
	}

}
