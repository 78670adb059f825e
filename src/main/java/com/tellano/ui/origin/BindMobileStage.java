/*
 * Binds a mobile number to a guest account. The user enters the account name, its password, the
 * mobile and the code texted to it, and BindMobileRequest sends them. The fields are checked in
 * that order and only the first one that fails is flagged. Success opens the activity's bind
 * success page with the mobile the server returned. Failure shows the server's message and keeps
 * the page.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrano.utils.PTMD5Util;
import com.tellano.network.BindMobileRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

/**
 * 游客绑定手机: username, password, mobile and code.
 */
public class BindMobileStage extends ReturningStage {
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper mobileText;
	private EditTextWrapper codeText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_bind_mobile"), null);

		usernameText = field(view, "bindmobile_username");
		passwordText = field(view, "bindmobile_password");
		mobileText = field(view, "bindmobile_mobile");
		codeText = field(view, "bindmobile_code");
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// Tied to mobileText; ChangeMobileStepOneStage passes null here and overrides getMobile
		// instead.
		new SendCodeButton(this, (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_sendcode_btn")), mobileText);

		view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = usernameText.getText();
				String password = passwordText.getText();
				String mobile = mobileText.getText();
				String code = codeText.getText();

				// The code field gets the same validUsernameBlank check as the username.
				if (!validUsernameBlank(username)) {
					usernameText.alert();
				} else if (!validPassword(password)) {
					passwordText.alert();
				} else if (!SendCodeButton.validMobile(mobile)) {
					mobileText.alert();
				} else if (!validUsernameBlank(code)) {
					codeText.alert();
				} else {
					// The password is hashed here before sending; the last argument, null, is
					// where ChangeMobileStepTwoStage passes the old number's code.
					new BindMobileRequest(username, PTMD5Util.md5(password), mobile, code, null) {
						@Override
						protected void onBindMobileFailed(int errorCode, String errorMessage) {
							showErrorMessage(errorMessage);
						}

						@Override
						protected void onBindMobileSuccess(String mobile) {
							Bundle bundle = new Bundle();
							// This mobile is the callback's argument, which hides the local one
							// read from the field.
							bundle.putString("mobile", mobile);
							((OriginalLoginActivity) getActivity()).toBindEmailSuccess(bundle);
						}
					}.connect();
				}
			}
		});

		backButton(view, "bindmobile_return_btn");
		return view;
	}
}
