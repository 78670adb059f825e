/*
 * Last page of a login: it reports the login carried in its arguments to the controller and exits
 * with success. This happens whether the user presses the gift button or goes back; only the
 * button first saves that the gift was clicked.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.ResourcesUtil;

/**
 * 领取礼包: arguments loginType/userId/displayName/loginToken/userType. Its button records the
 * click, reports the login and exits with success; back does the same without recording it.
 */
public class GetGiftStage extends Stage {

	@Override
	protected void onBack() {
		finishLogin();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_get_gift"), null);
		view.findViewById(ResourcesUtil.getId(getActivity(), "getgift_get_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved before finishLogin, so the flag is set even when the arguments name no
				// user.
				TellanoController.getInstance().getUserInfoCache().saveClickGetGift(true);
				finishLogin();
			}
		});
		return view;
	}

	/**
	 * Reports the login the arguments tell of (when they name a user), then exits with success.
	 */
	private void finishLogin() {
		Bundle bundle = getArguments();
		// With no arguments or an empty userId nothing is reported, but the stage still exits with
		// success.
		if (bundle != null && !TextUtils.isEmpty(bundle.getString("userId"))) {
			TellanoController.getInstance().notifyLoginSuccess(bundle.getString("loginType"), bundle.getString("userId"),
					bundle.getString("displayName"), bundle.getString("loginToken"), bundle.getString("userType"), null, null);
		}
		requestExit(false);
	}
}
