/*
 * Shows the stored Taobao username, Alipay account and cash balance, and submits a cash
 * withdrawal. The two account buttons open editor screens. The submit button posts the whole-yuan
 * part of the locally stored balance, signed with the session key. On a success reply, only the
 * fractional remainder is written back and the views are refreshed from storage.
 */
package com.galdanex.user.account;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.android.volley.toolbox.Volley;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.model.UserBaseCell;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DrawCashFragment extends BaseFragment{
	
	private Button mBtnUserName;
	private Button mBtnAlipay;
	private TextView mTVMoneyAll;
	private Button mBtnSubmit;

	private RequestQueue mQueue;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each fragment owns its own Volley queue. It is stopped in onDestroy, so responses queued
        // after that are not delivered.
        mQueue = Volley.newRequestQueue(getActivity());
    }
	
	@Override
    public void onDestroy() {
        mQueue.stop();
        super.onDestroy();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.draw_cash, container, false);
	    initView(view);
	    return view;
    }
	
	private void initView(View view){
		mBtnUserName = (Button)view.findViewById(R.id.draw_cash_username);
		mBtnAlipay = (Button)view.findViewById(R.id.draw_cash_alipay);
		mTVMoneyAll = (TextView)view.findViewById(R.id.draw_cash_money);
		mBtnSubmit = (Button)view.findViewById(R.id.draw_cash_submit);
		
		mBtnUserName.setOnClickListener(this);
		mBtnAlipay.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}
	
	@Override
    public void onResume() {
	    super.onResume();
	    // Views are refilled on every resume, so changes saved by the username or Alipay editor
	    // screens appear when the user returns.
	    setUserInfo();
    }
	
	private void setUserInfo(){
		String tbUserName = AppContext.instance().getUserInfo("user.tbusername");
		String alipay = AppContext.instance().getUserInfo("user.alipay");
		String userMoney = AppContext.instance().getUserInfo("user.money");
		// The three views are updated only when all three stored values exist. Otherwise they keep
		// whatever text they already had.
		if(tbUserName!=null&&userMoney!=null&&alipay!=null){
			mBtnUserName.setText(tbUserName);
			mBtnAlipay.setText(alipay);
			mTVMoneyAll.setText(userMoney+"元");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.draw_cash_username:
			UIHelper.showChangeTBUserNameFragment(getActivity());
			break;
		case R.id.draw_cash_alipay:
			UIHelper.showChangeAlipayFragment(getActivity());
			break;
		case R.id.draw_cash_submit:
			submit();
			break;
		}
	}
	
	

	public void submit() {
		UserBaseCell ubc = AppContext.instance().getLoginInfo();
		String uid = ubc.getUid()+"";
		String sessionKey = ubc.getSessionKey();

		String userMoney = AppContext.instance().getUserInfo("user.money");
		// The balance is truncated to whole units, so "12.75" is sent as 12.
		int userMoneyInt = (int)StringUtils.toDouble(userMoney);
		// The signature is the MD5 of uid, the type literal, the amount and the session key,
		// concatenated in that order. The values must match the uid, type and money entries put in
		// the map below.
		String sign = CyptoUtils.getMD5String32(uid+"xianjin"+userMoneyInt+sessionKey);
		Map<String,String> map = new HashMap<String,String>();
		map.put("uid", uid);
		map.put("type", "xianjin");
		map.put("money", userMoneyInt+"");
		map.put("sign", sign);
		JsonObjectPostRequest jsonObjectRequest = new JsonObjectPostRequest(BaseApplication.getRetrofit(false).baseUrl().resolve("/v1/application").toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response------------>"+response);
						try {
							if (response.getString("status").equals("success")) {
								// The balance is read again when the response arrives rather than
								// reusing the submitted amount.
								String userMoney = AppContext.instance().getUserInfo("user.money");
								int userMoneyInt = (int)StringUtils.toDouble(userMoney);
								DecimalFormat doubleFarmat = new DecimalFormat("0.00");
								// Only the fraction is kept: for "12.75", 12.75 minus 12 is
								// formatted with two decimals as "0.75" and saved.
								String cashToStore = doubleFarmat.format(StringUtils.toDouble(userMoney)-userMoneyInt);
								AppContext.instance().saveUserInfo("user.money",cashToStore );
								setUserInfo();
							} else if (response.getString("status").equals(
									"error")) {
								AppContext.showToast(""
										+ response.get("msg"));
							}
						} catch (Exception e) {
							AppContext.showToast("更新失败");
						}
						// The wait dialog is hidden after both success and error replies, and also
						// after a parse exception.
						hideWaitDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideWaitDialog();
						AppContext.showToast(R.string.tip_login_error_for_network);
					}
				}, map);
		mQueue.add(jsonObjectRequest);
	}
	
	
}
