/*
 * Runs the sign-up screen, where the user enters a mobile number, an SMS code and a password.
 * Tapping the get-code link sends the mobile number with an MD5 signature. It then starts a
 * background thread that posts a once-a-second countdown to countBackHander, which relabels the
 * link and re-enables it when the countdown ends. Submitting checks the fields, shows a wait
 * dialog and posts the registration. Both requests retry once on a degraded Retrofit instance
 * before reporting failure. onDestroy stops the countdown thread and drops queued messages, so no
 * view update arrives after teardown.
 */
package com.galdanex.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.data.api.HuigouV1RegistePostAPIService;
import com.data.api.HuigouV1SMSVerifyCodeGetAPIService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.response.HuigouV1SMSVerifyCodeGetResponse;
import com.data.response.HuigouV1UserAccessGetResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.SimpleTextWatcher;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.TLog;
import com.galdanex.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/*
    * 用户注册
    * */
public class RegisteFragment extends BaseFragment implements View.OnClickListener {
	protected static final String TAG = RegisteFragment.class.getSimpleName();
	/**
	 * One shared Gson instance that maps the JSON body of both callbacks onto their response
	 * classes.
	 */
	private Gson gson = new Gson();
	private Button mBtnRegiste;
	private EditText mEtMobile;
	private EditText mEtPassword;
	private TextView mTVCountBack;
	private TextView mTVGetVerifyCode;
	private EditText mEtVerifyCode;
	private View mIvClearMobile;
	private View mIvClearVerifyCode;
	private View mIvClearPassword;
	/**
	 * Holds the account returned by a successful registration until it is saved as login info.
	 */
	private HuigouV1UserAccessModel userBaseCell;
	/**
	 * mMobile, mVerifyCode and mPassword are snapshots of the raw field text, taken at submit time
	 * and handed to RegisteMethod.
	 */
	private String mMobile;
	private String mVerifyCode;
	private String mPassword;
	/**
	 * The most recent countdown thread. The get-code link stays unclickable while a countdown
	 * runs, so normally only one thread is running.
	 */
	private Thread mCountBackThread;

	protected int getLayoutId() {
		return R.layout.user_registe;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Interrupting makes the thread's sleep throw, and its loop then returns. Removing all
		// messages discards countdown updates that are already queued.
		if (mCountBackThread != null) {
			mCountBackThread.interrupt();
		}
		countBackHander.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		return view;
	}

	/**
	 * The three watchers show each field's clear icon only while that field has text. Every
	 * clickable view routes to onClick.
	 */
	private void initViews(View view) {
		mEtMobile = (EditText) view.findViewById(R.id.registe_et_mobile);
		mEtMobile.addTextChangedListener(mMobileWatcher);
		mEtVerifyCode = (EditText) view.findViewById(R.id.registe_et_verifycode);
		mEtVerifyCode.addTextChangedListener(mVerifyCodeWatcher);
		mEtPassword = (EditText) view.findViewById(R.id.registe_et_password);
		mEtPassword.addTextChangedListener(mPassswordWatcher);

		mIvClearMobile = view.findViewById(R.id.registe_iv_clear_mobile);
		mIvClearMobile.setOnClickListener(this);
		mIvClearVerifyCode = view.findViewById(R.id.registe_iv_clear_verifycode);
		mIvClearVerifyCode.setOnClickListener(this);
		mIvClearPassword = view.findViewById(R.id.registe_iv_clear_password);
		mIvClearPassword.setOnClickListener(this);

		mBtnRegiste = (Button) view.findViewById(R.id.registe_submit_btn);
		mBtnRegiste.setOnClickListener(this);
		mTVCountBack = (TextView) view.findViewById(R.id.registe_tv_count_back);
		mTVGetVerifyCode = (TextView) view.findViewById(R.id.registe_tv_get_verifycode);
		mTVGetVerifyCode.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.registe_iv_clear_mobile:
				mEtMobile.getText().clear();
				mEtMobile.requestFocus();
				break;
			case R.id.registe_iv_clear_verifycode:
				mEtVerifyCode.getText().clear();
				mEtVerifyCode.requestFocus();
				break;
			case R.id.registe_tv_get_verifycode:
				// The number is trimmed here, so a number made only of spaces counts as empty. The
				// empty case breaks out before the countdown starts.
				if (!StringUtils.isEmpty(mEtMobile.getText().toString().trim())) {
					getVerifyCode(mEtMobile.getText().toString().trim(), false);
				} else {
					AppContext.showCommonToast("手机号不能为空", getActivity());
					break;
				}
				// Stays unclickable until the handler receives the message with time 1.
				mTVGetVerifyCode.setClickable(false);
				mCountBackThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Worked case: i runs from 29 down to 1, giving 29 messages one second
						// apart. The handler shows 29 through 2, and the message with 1 resets the
						// link, about 28 seconds after the tap.
						for (int i = 29; i > 0; i--) {
							Bundle bundle = new Bundle();
							bundle.putInt("time", i);
							Message msg = new Message();
							msg.setData(bundle);
							countBackHander.sendMessage(msg);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
						}
					}
				});
				mCountBackThread.start();
				break;
			case R.id.registe_iv_clear_password:
				mEtPassword.getText().clear();
				mEtPassword.requestFocus();
				break;
			case R.id.registe_submit_btn:
				handleRegiste();
				break;
			default:
				break;
		}
	}

	/**
	 * Runs only after validation passes. The wait dialog shown here is hidden only by
	 * RegisteMethod's callbacks, including after a retry.
	 */
	private void handleRegiste() {
		if (prepareForRegiste()) {
			mMobile = mEtMobile.getText().toString();
			mVerifyCode = mEtVerifyCode.getText().toString();
			mPassword = mEtPassword.getText().toString();
			showWaitDialog(R.string.in_submitting);
			RegisteMethod(mMobile, mVerifyCode, mPassword, false);
		}
	}

	/**
	 * Checks run in a fixed order: connectivity, then mobile, code and password. The first failure
	 * shows a toast, focuses that field and returns false. Unlike the get-code path, nothing is
	 * trimmed, so "  " passes.
	 */
	private boolean prepareForRegiste() {
		if (!TDevice.hasInternet()) {
			AppContext.showToastShort(R.string.tip_no_internet);
			return false;
		}
		String mobile = mEtMobile.getText().toString();
		String VerifyCode = mEtVerifyCode.getText().toString();
		String pwd = mEtPassword.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			AppContext.showToastShort(R.string.please_input_mobile);
			mEtMobile.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(VerifyCode)) {
			AppContext.showToastShort(R.string.please_input_verifycode);
			mEtVerifyCode.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(pwd)) {
			AppContext.showToastShort(R.string.tip_please_input_password);
			mEtPassword.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * The sign is the 32-character MD5 of the mobile number joined with the fixed mix string.
	 * Callers pass false, and true is used only by the retry in onFailure.
	 */
	public void getVerifyCode(String mobile, boolean useHttpDegrade) {
		//手机号+混淆字符串做md5签名
		String mixString = "YOUR_SIGN_SALT";

		String sign = CyptoUtils.getMD5String32(mobile + mixString);

        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("sign", sign);

		// useHttpDegrade picks which Retrofit instance BaseApplication supplies for this attempt.
		Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
		HuigouV1SMSVerifyCodeGetAPIService apiService = retrofit.create(HuigouV1SMSVerifyCodeGetAPIService.class);
		Call<JsonObject> call = apiService.getVerifyCode(ApiClientHelper.getUserAgent(), map);
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				try {
					// A null body gives a null result, so getStatus throws and the catch block
					// reports the request map and raw body through TLog. A status other than
					// "success" or "error" shows nothing.
					HuigouV1SMSVerifyCodeGetResponse result = gson.fromJson(response.body(), HuigouV1SMSVerifyCodeGetResponse.class);
					if("success".equals(result.getStatus())) {
						AppContext.showCommonToast("验证码已发送", getActivity());
					} else if ("error".equals(result.getStatus())) {
						AppContext.showCommonToast("" + result.getMsg(), getActivity());
					}
				} catch (Exception e) {
					AppContext.showCommonToast("解析返回数据失败，请稍后重试，或联系客服", getActivity());
					//抓取错误信息
					TLog.tractError("获取验证码失败",
							"/v1/sms/verify_code",
							new Gson().toJson(map),
							"message:数据解析失败 \n\nresponse:" + String.valueOf(response.body()) + "\n\nexception:" + e.toString());
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				// 首次失败时降级重试
				if(!useHttpDegrade) {
					// Only one retry happens: the degraded call's own failure reaches the else
					// branch and shows the throwable's message. The countdown already started is
					// not affected.
					getVerifyCode(mobile, true);
				} else {
					AppContext.showCommonToast(t.getMessage(), getActivity());
				}
			}
		});
	}

	private void RegisteMethod(String mMobile, String mVerifyCode, String mPassword, boolean useHttpDegrade) {
        // This map mirrors the request only for error reports, with the password masked. The real
        // password goes to registe as its own argument.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mMobile);
        map.put("verify_code", mVerifyCode);
        // 该map仅用于错误上报，不记录明文密码
        map.put("password", "******");
		Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
		HuigouV1RegistePostAPIService apiService = retrofit.create(HuigouV1RegistePostAPIService.class);
		Call<JsonObject> call = apiService.registe(ApiClientHelper.getUserAgent(), mMobile, mVerifyCode, mPassword);
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				try {
					HuigouV1UserAccessGetResponse result = gson.fromJson(response.body(), HuigouV1UserAccessGetResponse.class);
					// On success the account is saved and bound to recommendations. The
					// improve-info screen then opens and the host activity finishes.
					if ("success".equals(result.getStatus().toString())) {
						userBaseCell = result.data;
						AppContext.instance().saveLoginInfo(userBaseCell);
						RecommendCombineHelper recommendHelper = new RecommendCombineHelper();
                        recommendHelper.bindUser(false);
                        //跳转完善信息
						UIHelper.showImproveUserInfo(getActivity());
						getActivity().finish();
					} else if (result.getMsg().toString().contains("该手机号已存在")) {
						new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage(result.getMsg().toString()).setPositiveButton("找回密码", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UIHelper.showResetPassword(getActivity());
								getActivity().finish();
							}
						}).setNegativeButton("取消", null).show();
					} else {
						AppContext.showCommonToast(result.getMsg().toString(), getActivity());
					}
				} catch (Exception e) {
					// The catch block hides the dialog, and the hideWaitDialog after the try also
					// runs on every response path.
					hideWaitDialog();
					AppContext.showCommonToast("解析返回数据错误，请稍候尝试或联系客服", getActivity());
					//抓取错误信息
					TLog.tractError("注册失败",
							"/v1/member", new Gson().toJson(map),
							"message:数据解析失败 \n\nresponse:" + String.valueOf(response.body()) + "\n\nexception:" + e.toString());
				}
				hideWaitDialog();
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {

				// Retries once with the same three values while the wait dialog stays up. Only a
				// failure of the degraded call hides the dialog and shows the error.
				if (!useHttpDegrade) {
					RegisteMethod(mMobile, mVerifyCode, mPassword, true);
				} else {
					hideWaitDialog();
					AppContext.showCommonToast("2131231241" + t.getMessage(), getActivity());
				}
			}
		});
	}


	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the fragment. This lets the countdown thread drive view updates there. If
	 * either view is null, a failure toast is shown instead.
	 */
	private Handler countBackHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(mTVCountBack!=null && mTVGetVerifyCode!=null) {
				// A time above 1 shows the seconds next to the fixed label. A time of 1 restores
				// clickability and the original label.
				if (msg.getData().getInt("time") > 1) {
					mTVCountBack.setText("" + msg.getData().getInt("time"));
					mTVGetVerifyCode.setText("秒后重发");
				} else {
					mTVGetVerifyCode.setClickable(true);
					mTVCountBack.setText("");
					mTVGetVerifyCode.setText("获取验证码");
				}
			} else {
				AppContext.showCommonToast("获取验证码失败", getActivity());
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Sets the clear icon to GONE when the field is empty and VISIBLE otherwise. Clearing through
	 * onClick also fires this, which hides the icon again.
	 */
	private TextWatcher mMobileWatcher = new SimpleTextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mIvClearMobile.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		}
	};

	private TextWatcher mVerifyCodeWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mIvClearVerifyCode.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		}
	};

	private TextWatcher mPassswordWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mIvClearPassword.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		}
	};
}
