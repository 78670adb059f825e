/*
 * Holds one HTTP request: its address, method, parameters, response listener and an interrupt
 * flag. connect sends the request through a new PTNetworkClientHttpClientImpl each time.
 */
package com.welrano.network;

import com.welrano.utils.PTNotProguard;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: address, method ("POST" by default, or "GET"), parameters and the listener.
 */
public class PTRequest implements PTNotProguard {
	private String requestAddress;
	private String requestMethod = "POST";
	private Map<String, String> paramMap = new HashMap<String, String>();
	private PTResponse response;
	/**
	 * volatile, so a flag set on the caller's thread is seen by the client's background thread.
	 */
	private volatile boolean interrupted = false;

	public PTRequest(String requestAddress) {
		this.requestAddress = requestAddress;
	}

	public String getRequestAddress() {
		return requestAddress;
	}

	public void setRequestAddress(String requestAddress) {
		this.requestAddress = requestAddress;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public void addParam(String key, String value) {
		// A null value is stored as "", so addParam never puts null into the map. For example,
		// addParam("code", null) stores "code" -> "".
		paramMap.put(key, value == null ? "" : value);
	}

	public PTResponse getResponse() {
		return response;
	}

	public void setResponse(PTResponse response) {
		this.response = response;
	}

	public void interrupt() {
		interrupted = true;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Sends this request through a client of its own.
	 */
	public void connect() {
		new PTNetworkClientHttpClientImpl().connect(this);
	}
}
