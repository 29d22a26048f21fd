/*
 * Sends a form-encoded POST through Volley and turns the reply body into a JSONArray for the
 * caller's listener. The constructor stores the listener and the parameter map. Volley reads the
 * map through getParams to build the body, parses the bytes in parseNetworkResponse, and passes a
 * successful result to deliverResponse.
 */
package com.android.volley.toolbox;

import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayPostRequest extends Request<JSONArray> {
	private Response.Listener<JSONArray> mListener;
	private LruCache lrucache;
	/**
	 * Form parameters for the body. Volley builds the body from whatever getParams returns, so a
	 * null map means no body is sent.
	 */
	private Map<String, String> mMap;

	public JsonArrayPostRequest(String url,
			Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener, Map map) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the bytes with the charset named in the response headers.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Passing the cache headers lets Volley decide whether and how long this reply can be
			// cached.
			return Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failure kinds become a ParseError, so the error listener gets them and
			// mListener is never called.
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		mListener.onResponse(response);
	}
}
