/*
 * Registers an account under a mobile number: the number doubles as username, a code is texted to
 * it, and the password is typed twice. The register button first requires the agreement flag to be
 * clear, then checks number, code, password and confirmation in that order; when all pass,
 * RegisterRequest sends them. Two checkbox wrappers keep their state in fields: passwordHidden
 * masks both password boxes and agreementDeclined holds the agreement choice. The underlined rules
 * text opens the agreement page.
 */
package com.tellano.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.UserRegisterEvent;
import com.tellano.network.RegisterRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;

/**
 * 手机注册: the mobile as username, a texted code, then RegisterRequest.
 */
public class PhoneRegisterStage extends ReturningStage {
	/**
	 * Sent as the last-time login key after a successful registration.
	 */
	protected static final String TELLANO_LOGIN = "TELLANO_LOGIN";
	private EditTextWrapper mobileText;
	private EditTextWrapper codeText;
	private EditTextWrapper passwordText;
	private EditTextWrapper confirmPasswordText;
	/** true: the password is hidden. */
	private boolean passwordHidden = true;
	/** true: the agreement is not accepted. */
	protected boolean agreementDeclined = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_register_phone"), null);
		mobileText = field(rootView, "register_mobile");
		codeText = field(rootView, "register_code");
		passwordText = field(rootView, "register_password");
		confirmPasswordText = field(rootView, "register_confirm_password");

		new SendCodeButton(this, (TextView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_sendcode_btn")), mobileText);

		rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_register_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked before any field is read: while the flag is set the user gets a toast
				// and a shake, and nothing is sent.
				if (agreementDeclined) {
					TellanoController.getInstance().showToast(TellanoString.please_accept_agreement);
					shake();
					return;
				}
				// final because the success callback below puts it in the bundle.
				final String mobile = mobileText.getText();
				String code = codeText.getText();
				String password = passwordText.getText();
				String confirmPassword = confirmPasswordText.getText();
				if (!SendCodeButton.validMobile(mobile)) {
					mobileText.alert();
				} else if (!validUsernameBlank(code)) {
					codeText.alert();
				} else if (!validPassword(password)) {
					passwordText.alert();
				} else if (!password.equals(confirmPassword)) {
					showErrorMessage(TellanoString.password_confirm_incorrect);
				} else {
					// The number is passed as both username and mobile, with no email.
					new RegisterRequest(mobile, password, null, mobile, code) {

						@Override
						protected void onRegisterFailed(int errorCode, String errorMessage) {
							// A failure is also announced as a UserRegisterEvent with code 1 and
							// no user, before the message shows.
							TellanoController.getInstance().getEventManager().dispatchEvent(new UserRegisterEvent(1, null));
							showErrorMessage(errorMessage);
						}

						@Override
						protected void onRegisterSuccess(String username, String password, String userId, String displayName) {
							TellanoController.getInstance().showProgressDialog(TellanoString.network_loading_login);
							TellanoController.getInstance().notifyRegisterSuccess(username, password, username);
							Bundle bundle = new Bundle();
							bundle.putString("username", username);
							bundle.putString("password", password);
							// The bundle holds the callback's username and password but the mobile
							// read from the field.
							bundle.putString("mobile", mobile);
							TellanoController.getInstance().sendLastTimeLoginKey(TELLANO_LOGIN);
							((OriginalLoginActivity) getActivity()).toRegisterSuccess(bundle);
						}
					}.connect();
				}
			}
		});
		backButton(rootView, "register_return_btn");

		// Runs on every view creation: when the field is true both boxes are masked, and when it
		// is false they keep the layout's input type.
		if (passwordHidden) {
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		CheckBoxWrapper showPasswordCheckBox = new CheckBoxWrapper(rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_show_password_layout")), (ImageView) rootView
				.findViewById(ResourcesUtil.getId(getActivity(), "register_show_password_checkbox")), passwordHidden);
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				passwordHidden = isChecked;
				// Checked masks both boxes and unchecked shows them; the text class bit is kept in
				// both cases.
				int type = isChecked ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				passwordText.setInputType(InputType.TYPE_CLASS_TEXT | type);
				confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | type);
			}
		});

		TextView rulesTextView = (TextView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_tv"));
		// setFlags replaces the paint's flags with the underline flag alone rather than adding it
		// to them.
		rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		rulesTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).toPopupwindowStage();
			}
		});
		CheckBoxWrapper showRulesCheckBox = new CheckBoxWrapper(rootView.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_layout")), (ImageView) rootView
				.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_checkbox")), agreementDeclined);
		showRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The box's checked state is stored as it is; while it is true the register button
				// refuses.
				agreementDeclined = isChecked;
			}
		});
		return rootView;
	}
}
