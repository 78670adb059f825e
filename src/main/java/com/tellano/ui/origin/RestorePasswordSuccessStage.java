/*
 * Shows the result of a password reset and leads back to the login screen. onStart picks the
 * wording from the arguments. A non-empty "email" value selects the email hint and shows the
 * address; otherwise the mobile hint and the "mobile" value are used. Back finishes the activity
 * as a cancel, while the confirm button stays in the activity and switches it to login.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.utils.ResourcesUtil;

/**
 * 重置密码成功; leads to the login page.
 */
public class RestorePasswordSuccessStage extends Stage {
	private TextView hintText;
	private TextView messageText;

	@Override
	protected void onBack() {
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_restore_password_success"), null);
		hintText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepasswordsuccess_text"));
		messageText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepasswordsuccess_message"));
		view.findViewById(ResourcesUtil.getId(getActivity(), "restorepasswordsuccess_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).toLogin();
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Example: the bundle from the mobile reset has no "email" key, so getString gives
			// null, isEmpty is true and the mobile branch runs.
			if (!TextUtils.isEmpty(bundle.getString("email"))) {
				hintText.setText(ResourcesUtil.getStringId(getActivity(), "tellano_restore_password_email_hint"));
				messageText.setText(bundle.getString("email"));
			} else {
				hintText.setText(ResourcesUtil.getStringId(getActivity(), "tellano_restore_password_mobile_hint"));
				messageText.setText(bundle.getString("mobile"));
			}
		}
	}
}
