/*
 * Callback contract for a PTRequest. The client hands onResponse a PTResult that holds a status
 * code and the JSON data, both fixed once built.
 */
package com.welrano.network;

import com.welrano.utils.PTNotProguard;

import org.json.JSONObject;

/**
 * Hears the result of a PTRequest.
 */
public interface PTResponse extends PTNotProguard {

	void onResponse(PTResult result);

	/**
	 * code 0 is the server's success; see the network clients for the other codes.
	 */
	class PTResult {
		public final int code;
		public final JSONObject data;

		public PTResult(int code, JSONObject data) {
			this.code = code;
			this.data = data;
		}
	}
}
