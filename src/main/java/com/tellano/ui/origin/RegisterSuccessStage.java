/*
 * Shows the screen after a successful registration. onCreateView inflates the layout, and onStart
 * fills the username line from the argument bundle, so the arguments must be set before the stage
 * starts. Both ways out finish the login activity through requestExit: back reports a cancel,
 * while the confirm button reports success with the current user.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.utils.ResourcesUtil;

/**
 * 注册成功: shows the account; its button exits with success.
 */
public class RegisterSuccessStage extends Stage {
	private TextView usernameText;

	@Override
	protected void onBack() {
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_register_success"), null);
		usernameText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "registersuccess_username_text"));
		view.findViewById(ResourcesUtil.getId(getActivity(), "registersuccess_sure_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestExit(false);
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// With no arguments the text keeps the value from the layout.
			usernameText.setText(getString(ResourcesUtil.getStringId(getActivity(), "tellano_register_success_hint"), bundle.getString("username")));
		}
	}
}
