/*
 * Gathers a server call's form fields, sends them to the server address plus a path, and turns the
 * answer into one of two callbacks. A subclass's constructor names the path and adds its fields.
 * connect() copies them into a fresh PTRequest and posts the answer to the main thread. There
 * deliver() calls onResult for code 0 and onError for any other code, with the text message()
 * picks. A JSONException from onResult is reported as onError with code 6.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.TellanoString;
import com.welrano.network.PTRequest;
import com.welrano.network.PTResponse;
import com.welrano.utils.PTMD5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the account server requests: each names its path on the server, sends with connect()
 * and reports through its subclass's callbacks, on the main thread.
 */
public abstract class TellanoRequest {
	protected final String path;
	/**
	 * Insertion order is kept, so fields go out in the order they were added; adding a key again
	 * replaces its value but keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * path: relative to the settings' server_address, e.g. "user/login".
	 */
	protected TellanoRequest(String path) {
		this.path = path;
	}

	protected void addParam(String key, String value) {
		params.put(key, value);
	}

	protected static String md5(String password) {
		// A null password becomes the empty string rather than being hashed.
		return password == null ? "" : PTMD5Util.md5(password);
	}

	/**
	 * Keeps the answer's binding list as the current user's bound third platforms.
	 */
	protected static void keepBinding(JSONObject data) {
		TellanoController.getInstance().setBinding_arr(data.optJSONArray("binding"));
	}

	/**
	 * POSTs the form to the server; the answer reaches onResult or onError on the main thread.
	 */
	public void connect() {
		// Plain concatenation: no separator is put between the server address and the path.
		PTRequest request = new PTRequest(TellanoController.getInstance().getServerAddress() + path);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			request.addParam(entry.getKey(), entry.getValue());
		}
		request.setResponse(new PTResponse() {
			@Override
			public void onResponse(final PTResult result) {
				TellanoController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						deliver(result);
					}
				});
			}
		});
		// Each call builds a new request from the current fields, so calling connect twice sends
		// twice.
		request.connect();
	}

	private void deliver(PTResponse.PTResult result) {
		// An answer without data gets an empty object, so message() and onResult can read from it;
		// an onResult that requires a field then fails with code 6.
		JSONObject data = result.data != null ? result.data : new JSONObject();
		if (result.code != 0) {
			onError(result.code, message(result.code, data));
			return;
		}
		try {
			onResult(data);
		} catch (JSONException e) {
			onError(6, TellanoString.network_data_error);
		}
	}

	private static String message(int code, JSONObject data) {
		switch (code) {
			case 1:
				return TellanoString.network_unavailable;
			case 2:
				return TellanoString.network_timeout;
			case 4:
				return TellanoString.network_server_error;
			case 5:
				return TellanoString.network_failed;
			case 6:
				return TellanoString.network_data_error;
			default:
				// Any other code, such as a negative server ret or 3, uses the answer's msg: code
				// -2 with {"msg":"x"} gives "x", and with no msg it gives network_failed.
				return data.optString("msg", TellanoString.network_failed);
		}
	}

	/**
	 * The server's success (ret 0) with its data.
	 */
	protected abstract void onResult(JSONObject data) throws JSONException;

	/**
	 * The server's error (negative ret, its data.msg) or the network client's (1, 2, 4, 5, 6).
	 */
	protected abstract void onError(int code, String message);
}
