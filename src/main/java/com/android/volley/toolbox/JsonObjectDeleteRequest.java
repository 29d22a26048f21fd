/*
 * Performs a delete against a server that reads the method from a header. The request goes out as
 * a POST carrying the form parameters, and an override header asks the server to treat it as
 * DELETE. The JSON object reply is parsed into a JSONObject for the listener, and decoding or JSON
 * failures reach the error listener as a ParseError.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectDeleteRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mMap;

	public JsonObjectDeleteRequest(String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map map) {
		// The wire verb is POST; the delete meaning comes only from the override header built in
		// getHeaders.
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A new map is built on every call, so these two entries are the only headers this request
		// supplies.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-API-KEY", "YOUR_API_KEY");
		headers.put("X-HTTP-Method-Override", "DELETE");
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		// Prints the raw body with the platform default charset. The parse below decodes with the
		// header charset, so the printed text can differ from what is parsed.
		System.out.print("response----------->" + new String(response.data)
				+ "\n");
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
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
