/*
 * Builds the screen that resets a password by mobile number. It has three wrapped fields, a
 * SendCodeButton tied to the mobile field, and a confirm button that checks the input and sends a
 * RestorePasswordRequest with the email left null. On success the reset target goes to the
 * activity's success stage under the key "mobile", which RestorePasswordSuccessStage reads. On
 * failure the server's message is shown and the container shakes. Back returns to the previous
 * stage through ReturningStage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.network.RestorePasswordRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

/**
 * 忘记密码-手机号码重置: mobile, code and new password.
 */
public class RestorePasswordByMobileStage extends ReturningStage {
	private EditTextWrapper mobileText;
	private EditTextWrapper codeText;
	private EditTextWrapper passwordText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_restore_password_mobile"), null);
		mobileText = field(view, "restorepassword_mobile");
		codeText = field(view, "restorepassword_code");
		passwordText = field(view, "restorepassword_password");
		// Only the new password is masked; the mobile and code fields keep the input type set in
		// the layout.
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		new SendCodeButton(this, (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_sendcode_btn")), mobileText);

		view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = mobileText.getText();
				String code = codeText.getText();
				String password = passwordText.getText();
				// The checks stop at the first bad field, so only one alert shows per tap. The
				// code only has to be non-blank, not of any fixed length.
				if (!SendCodeButton.validMobile(mobile)) {
					mobileText.alert();
				} else if (!validUsernameBlank(code)) {
					codeText.alert();
				} else if (!validPassword(password)) {
					passwordText.alert();
				} else {
					new RestorePasswordRequest(null, mobile, code, password) {
						@Override
						protected void onRestorePasswordFailed(int errorCode, String errorMessage) {
							showErrorMessage(errorMessage);
						}

						@Override
						protected void onRestorePasswordSuccess(String target) {
							Bundle bundle = new Bundle();
							bundle.putString("mobile", target);
							((OriginalLoginActivity) getActivity()).toRestorePasswordSuccess(bundle);
						}
					}.connect();
				}
			}
		});

		backButton(view, "restorepassword_return_btn");
		return view;
	}
}
