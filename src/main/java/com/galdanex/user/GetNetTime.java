/*
 * Fetches the server time with a GET to /v1/system/time, resolved against the application's base
 * URL. A "success" status stores the data string under "user.systemtime" through AppContext. An
 * "error" status toasts the server's msg, a parse exception toasts a generic failure, and a
 * network error toasts a string resource.
 */
package com.galdanex.user;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.fanli.R;

import org.json.JSONObject;

public class GetNetTime{
	
	private Activity activity;
	private RequestQueue mQueue;
	
	public GetNetTime(Activity act){
		this.activity = act;
	}
	
	public void getNetTime() {
		// The queue is created on the first call and reused by later calls on the same instance.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(activity);
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, BaseApplication.getRetrofit(false).baseUrl().resolve("/v1/system/time").toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The status string picks the branch. Any other value leaves stored
							// data untouched and shows nothing.
							if (response.getString("status").equals("success")) {
								if(response.getString("data")!=null){
									AppContext.instance().saveUserInfo("user.systemtime", response.getString("data"));
								}
							} else if (response.getString("status").equals("error")) {
								AppContext.showToast(""+ response.get("msg"));
							}
						} catch (Exception e) {
							AppContext.showToast("更新失败");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppContext.showToast(R.string.tip_login_error_for_network);
					}
				});
		mQueue.add(jsonObjectRequest);	
	   
	}

}
