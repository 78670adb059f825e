/*
 * Stand-in for the host game framework (not the real one): just enough for TellanoWrapper to
 * compile and run outside the host.
 */
package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.SdkHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;

/**
 * The host's user helpers: the access-token parameters, the token exchange with the host's
 * sign-in service, and the action results reported to the user adapter.
 */
public class UserWrapper {

	public static Hashtable<String, String> getAccessTokenInfo(String sdkServerName, String token, String refreshToken, String pid, String nickname,
			String userType, String customData, String loginTime, String sign, String platformSdkData, String ext1, String ext2, String ext3) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("r_sdkserver_name", nonNull(sdkServerName));
		params.put("r_token", nonNull(token));
		params.put("r_refresh_token", nonNull(refreshToken));
		params.put("r_pid", nonNull(pid));
		params.put("r_nickname", nonNull(nickname));
		params.put("r_userType", nonNull(userType));
		params.put("r_customData", nonNull(customData));
		params.put("r_login_time", nonNull(loginTime));
		params.put("r_sign", nonNull(sign));
		params.put("r_platform_sdk_data", nonNull(platformSdkData));
		params.put("r_ext1", nonNull(ext1));
		params.put("r_ext2", nonNull(ext2));
		params.put("r_ext3", nonNull(ext3));
		return params;
	}

	/**
	 * The host's sign-in service, answering on a background thread from what it got: an error
	 * for an empty token, else {"status":"ok","data":{...}} with the pid and user type that were
	 * sent and the SDK server's name as the pid prefix.
	 */
	public static void getAccessToken(Context context, final Hashtable<String, String> params, final SdkHttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = params.get("r_token");
				if (token == null || token.length() == 0) {
					listener.onError();
					return;
				}
				String response;
				try {
					JSONObject data = new JSONObject();
					data.put("pid", nonNull(params.get("r_pid")));
					data.put("pid_prefix", nonNull(params.get("r_sdkserver_name")) + "_");
					data.put("user_type", nonNull(params.get("r_userType")));
					response = new JSONObject().put("status", "ok").put("data", data).toString();
				} catch (JSONException e) {
					listener.onError();
					return;
				}
				listener.onResponse(response);
			}
		}, "sign-in").start();
	}

	/**
	 * Returns null unless the answer is {"status":"ok","data":{...}} with a pid.
	 */
	public static LoginCallbackDataInfo handlerLoginDataFromServer(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (!"ok".equals(json.optString("status"))) {
				return null;
			}
			JSONObject data = json.getJSONObject("data");
			String pid = data.optString("pid");
			if (pid.length() == 0) {
				return null;
			}
			LoginCallbackDataInfo info = new LoginCallbackDataInfo();
			info.pid = pid;
			info.pid_prefix = data.optString("pid_prefix");
			info.user_type = data.optString("user_type");
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Hands an action result (e.g. 18 registered, 19 register failed) to the user adapter.
	 */
	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		if (adapter != null) {
			adapter.onActionResult(code, msg);
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
