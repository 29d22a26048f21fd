/*
 * Sends a form-encoded POST through Volley and parses the reply body into a JSONObject. The
 * parameter map given to the constructor becomes the body via getParams. Parse results go to the
 * listener, and decoding or JSON failures go to the error listener as a ParseError.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mMap;

	public JsonObjectPostRequest(String url,
			Response.Listener<JSONObject> listener,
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
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		// Prints the raw body with the default charset before the header-based decode, for
		// inspection only.
		System.out.print("response----------->" + new String(response.data)
				+ "\n");
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Cache headers from the response decide how Volley may cache this entry.
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
