/*
 * Shows the Taobao username, the Alipay account and several reward-point balances, and submits a
 * points withdrawal. Stored balances are scaled by 100 for display. The drawable amount is rounded
 * down to a multiple of 100, and the labels for later release dates are chosen by the current day
 * of the month. Submission posts the truncated unscaled balance with an MD5 signature; on success,
 * the fraction is stored back and the views are recomputed.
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
import com.galdanex.utils.ArithUtils;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.DateUtil;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DrawJifenbaoFragment extends BaseFragment{
	
	private Button mBtnUserName;
	private Button mBtnAlipay;
	private TextView mTVLeiji;
	private TextView mTVNextToDraw;
	private TextView mTVJifenbaoCanDraw;
	private Button mBtnSubmit;

	private RequestQueue mQueue;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue belongs to this fragment and is stopped in onDestroy.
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
	    View view = inflater.inflate(R.layout.draw_jifenbao, container, false);
	    initView(view);
	    return view;
    }
	
	private void initView(View view){
		mBtnUserName = (Button)view.findViewById(R.id.draw_cash_jifenbao_username);
		mBtnAlipay = (Button)view.findViewById(R.id.draw_cash_jifenbao_alipay);
		mTVLeiji = (TextView)view.findViewById(R.id.draw_cash_setting_leiji);
		mTVNextToDraw = (TextView)view.findViewById(R.id.draw_cash_setting_nexttodraw);
		mTVJifenbaoCanDraw = (TextView)view.findViewById(R.id.draw_cash_jifenbao_candraw);
		mBtnSubmit = (Button)view.findViewById(R.id.draw_cash_jifenbao_submit);
		
		mBtnUserName.setOnClickListener(this);
		mBtnAlipay.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		
	}
	
	@Override
    public void onResume() {
	    super.onResume();
	    setUserInfo();
    }
	
	private void setUserInfo(){
		String tbUserName = AppContext.instance().getUserInfo("user.tbusername");
		String alipay = AppContext.instance().getUserInfo("user.alipay");
		String jifenbao = AppContext.instance().getUserInfo("user.jifenbao");
		String amoney = AppContext.instance().getUserInfo("user.amoney");
		String amoney2 = AppContext.instance().getUserInfo("user.amoney2");
		// The name buttons are set only when both values are stored. The balance labels below are
		// recomputed on every call.
		if(tbUserName!=null&&alipay!=null){
			mBtnUserName.setText(tbUserName);
			mBtnAlipay.setText(alipay);
		}
		
		// Each stored value is scaled by 100 for display, so a jifenbao of "3.45" becomes 345.0.
		double jifenbaoDouble = ArithUtils.mul(StringUtils.toDouble(jifenbao), 100.0);
		double amoneyDouble = ArithUtils.mul(StringUtils.toDouble(amoney), 100.0);
		double amoney2Double = ArithUtils.mul(StringUtils.toDouble(amoney2), 100.0);
		
		// The cast binds before the division, so 345.0 becomes 345, then 345/100 is 3, then times
		// 100 is 300. The drawable count is therefore rounded down to a multiple of 100.
		int moneyCanDraw = (int)jifenbaoDouble/100*100;
		mTVJifenbaoCanDraw.setText(moneyCanDraw+"个");
		
		// Days 1 to 14 take the first pair of labels, and day 15 onward takes the second.
		if(StringUtils.toInt(DateUtil.getNow("dd"))<15){
			mTVLeiji.setText("下月1日后可提取: "+(int)amoneyDouble+"个");
			// The second label adds the scaled amoney2 to the leftover below the drawable
			// hundreds. With amoney2 "0.20" and jifenbao "3.45", this gives 20 + (345 - 300) = 65.
			mTVNextToDraw.setText("本月16日后可提取: "+((int)amoney2Double+(int)jifenbaoDouble-moneyCanDraw)+"个");
		}else{
			mTVLeiji.setText("下月16日后可提取: "+(int)amoneyDouble+"个");
			mTVNextToDraw.setText("下月1日后可提取: "+((int)amoney2Double+(int)jifenbaoDouble-moneyCanDraw)+"个");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.draw_cash_jifenbao_username:
			UIHelper.showChangeTBUserNameFragment(getActivity());
			break;
		case R.id.draw_cash_jifenbao_alipay:
			UIHelper.showChangeAlipayFragment(getActivity());
			break;
		case R.id.draw_cash_jifenbao_submit:
			submit();
			break;
		}
	}
	


	public void submit() {
		UserBaseCell ubc = AppContext.instance().getLoginInfo();
		String uid = ubc.getUid()+"";
		String sessionKey = ubc.getSessionKey();

		String userJifenbao = AppContext.instance().getUserInfo("user.jifenbao");
		// The amount sent is the unscaled stored value truncated to an int, so "3.45" is posted as
		// money 3.
		int userJifenbaoInt = (int)StringUtils.toDouble(userJifenbao);
		// The signature concatenates uid, the type literal, the amount and the session key. It
		// must use the same values as the map entries.
		String sign = CyptoUtils.getMD5String32(uid+"jifenbao"+userJifenbaoInt+sessionKey);
		Map<String,String> map = new HashMap<String,String>();
		map.put("uid", uid);
		map.put("type", "jifenbao");
		map.put("money", userJifenbaoInt+"");
		map.put("sign", sign);
		JsonObjectPostRequest jsonObjectRequest = new JsonObjectPostRequest(BaseApplication.getRetrofit(false).baseUrl().resolve("/v1/application").toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response------------>"+response);
						try {
							if (response.getString("status").equals("success")) {
								String userJifenbao = AppContext.instance().getUserInfo("user.jifenbao");
								int userJifenbaoInt = (int)StringUtils.toDouble(userJifenbao);
								DecimalFormat doubleFarmat = new DecimalFormat("0.00");
								// On success, only the fraction is kept: "3.45" is stored as
								// "0.45". setUserInfo then shows 0 drawable and 45 as leftover.
								String jifenbaoToStore = doubleFarmat.format(StringUtils.toDouble(userJifenbao)-userJifenbaoInt);
								AppContext.instance().saveUserInfo("user.jifenbao",jifenbaoToStore );
								setUserInfo();
							} else if (response.getString("status").equals(
									"error")) {
								AppContext.showToast(""
										+ response.get("msg"));
							}
						} catch (Exception e) {
							AppContext.showToast("更新失败");
						}
						// The dialog is hidden for success, error status and parse failure alike.
						// The network-error path hides it separately.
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
