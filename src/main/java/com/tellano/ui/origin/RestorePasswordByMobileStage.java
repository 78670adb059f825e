package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellano.network.RestorePasswordRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

/**
 * 忘记密码-手机号码重置: mobile, code and new password.
 */
public class RestorePasswordByMobileStage extends Stage {
	private Stage lastStage;
	private EditTextWrapper mobileText;
	private EditTextWrapper codeText;
	private EditTextWrapper passwordText;

	@Override
	protected void onBack() {
		if (getLastStage() == null) {
			requestExit(true);
		} else {
			((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_restore_password_mobile"), null);
		mobileText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_mobile_edittext")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_mobile_clear")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_mobile_alert")));
		codeText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_code_edittext")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_code_clear")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_code_alert")));
		passwordText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_password_edittext")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_password_clear")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_password_alert")));
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		new SendCodeButton(this, (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_sendcode_btn"))) {
			@Override
			protected String getMobile() {
				String mobile = mobileText.getText();
				if (!validMobile(mobile)) {
					mobileText.alert();
					return null;
				}
				return mobile;
			}
		};

		view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = mobileText.getText();
				String code = codeText.getText();
				String password = passwordText.getText();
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

		view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_return_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		return view;
	}

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}
}
