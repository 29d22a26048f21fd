/*
 * Reports a purchase order id or a buyer id for the logged-in user to the server through Retrofit.
 * Each request is signed with the MD5 string from CyptoUtils of uid, the reported id and the
 * session key joined in that order, sent asynchronously, and its response is only logged. A failed
 * request is sent once more through the Retrofit instance obtained with the degrade flag set.
 */
package com.galdanex.baichuan;

import android.util.Log;

import com.data.api.HuigouV3MemberBuyerAPIService;
import com.data.api.HuigouV3RecordTradeAPIService;
import com.data.response.HuigouV3BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.utils.CyptoUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 上传订单ID、BuyerId
 */
public class RecordOrderHelper {

	/**
	 * 上传交易号order_id
	 */
	public static void uploadOrder_id(
		String isv_code,
		String order_id,
		String num_iids,
		boolean useHttpDegrade) {

		String uid = AppContext.instance()
			.getUserInfo("user.uid");
		String sessionKey = AppContext.instance()
			.getUserInfo("user.sessionKey");
		// For uid "7", order "99" and session key "k", the hashed string is "799k".
		String needString = uid + order_id + sessionKey;
		String sign = CyptoUtils.getMD5String32(needString);

		Map<String, String> map = new HashMap<>();
		map.put("uid", uid);
		map.put("order_id", order_id);
		// A null item id is sent as an empty string; the other fields go in as they are.
		map.put("num_iids", num_iids == null ? "" : num_iids);
		map.put("isv_code", isv_code);
		map.put("sign", sign);

		Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
		//持有网络服务代理
		HuigouV3RecordTradeAPIService apiService = retrofit.create(HuigouV3RecordTradeAPIService.class);
		Call<JsonObject> call = apiService.upload(ApiClientHelper.getUserAgent(), map);
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// Parse errors, including a null body that leaves mode null, are swallowed; the
				// result never reaches the caller.
				try {
					HuigouV3BaseResponse mode =
						new Gson().fromJson(response.body(), HuigouV3BaseResponse.class);
					Log.d(
						"RecordTrade",
						"onResponse: " + mode.code + "\n" + "msg:" + mode.msg);
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				//失败时以降级方式重试一次
				if (!useHttpDegrade) {
					uploadOrder_id(isv_code, order_id, num_iids, true);
				}
			}
		});
	}

	/**
	 * 上传买家ID
	 */
	public static void uploadBuyer_id(String buyer_id, boolean useHttpDegrade) {

		String uid = AppContext.instance()
			.getUserInfo("user.uid");
		String sessionKey = AppContext.instance()
			.getUserInfo("user.sessionKey");
		// Signed like orders, with the buyer id in place of the order id.
		String needString = uid + buyer_id + sessionKey;
		String sign = CyptoUtils.getMD5String32(needString);

		Map<String, String> map = new HashMap<>();
		map.put("uid", uid);
		map.put("buyer_id", buyer_id);
		map.put("sign", sign);

		Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
		//持有网络服务代理
		HuigouV3MemberBuyerAPIService apiService = retrofit.create(HuigouV3MemberBuyerAPIService.class);
		Call<JsonObject> call = apiService.upload(ApiClientHelper.getUserAgent(), map);
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				try {
					HuigouV3BaseResponse mode =
						new Gson().fromJson(response.body(), HuigouV3BaseResponse.class);
					Log.d(
						"RecordTrade",
						"onResponse: " + mode.code + "\n" + "msg:" + mode.msg);
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				//失败时以降级方式重试一次
				if (!useHttpDegrade) {
					uploadBuyer_id(buyer_id, true);
				}
			}
		});
	}

}
