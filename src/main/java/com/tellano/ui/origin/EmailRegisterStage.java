/*
 * Registration screen taking a username, a password with confirmation and an optional email.
 * onCreateView wires the submit and return buttons and wraps the four fields. It also adds a
 * show-password toggle and an agreement checkbox beside an underlined link to the rules popup.
 * Submit is refused while agreementDeclined is true; otherwise the fields are validated in order
 * and a RegisterRequest is sent. Its callbacks either dispatch a UserRegisterEvent and show the
 * error, or notify the controller and open the success stage with the entered details. Back
 * navigation goes to the stage given through setLastStage, or exits when none was set.
 */
package com.tellano.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.UserRegisterEvent;
import com.tellano.network.RegisterRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;
import com.tellano.utils.VerifyUtil;

public class EmailRegisterStage extends Stage {
	/**
	 * Set only through setLastStage; while it is null, back navigation exits the stage.
	 */
	private Stage lastStage;
	private CheckBoxWrapper showPasswordCheckBox;
	/**
	 * Mirrors the agreement checkbox: the listener copies its checked state here, and while true
	 * the submit button only toasts and shakes.
	 */
	protected boolean agreementDeclined = false;
	/**
	 * Key sent through sendLastTimeLoginKey after a successful registration.
	 */
	protected static final String TELLANO_LOGIN = "TELLANO_LOGIN";
	private TextView rulesTextView;

	private CheckBoxWrapper showRulesCheckBox;

	@Override
	public Stage getLastStage() {
		return this.lastStage;
	}

	@Override
	protected void onBack() {
		((OriginalLoginActivity)getActivity()).changeStage(getLastStage(), false);
		// changeStage is called in both cases, and the exit is added only when no last stage was
		// set.
		if (getLastStage() == null) {
			requestExit(true);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_register_email"), null);
		rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_register_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked first, so a declined agreement blocks submission before any field is
				// validated.
				if (agreementDeclined) {
					TellanoController.getInstance().showToast(TellanoString.please_accept_agreement);
					shake();
					return;
				}
				String username = usernameText.getText().toString();
				String password = passwordText.getText().toString();
				String confirmPassword = confirmPasswordText.getText().toString();
				String email = emailText.getText().toString();
				// Validation stops at the first failing field; e.g. a bad username alerts only
				// that field even when the password is also invalid.
				if (!validUsername(username)) {
					usernameText.alert();
				} else if (!validPassword(password)) {
					passwordText.alert();
				} else {
					// Email is optional: a blank field becomes null for the request, while a
					// non-blank invalid address alerts the field and aborts the submit.
					if (VerifyUtil.notEmpty(email)) {
						if (!validEmail(email)) {
							emailText.alert();
							return;
						}
					} else {
						email = null;
					}
					// The confirmation is compared only after the email passes, and a mismatch
					// shows a message instead of alerting a field.
					if (!password.equals(confirmPassword)) {
						showErrorMessage(TellanoString.password_confirm_incorrect);
					} else {
						// Final copy so the anonymous callback can put the normalized email,
						// possibly null, into the success bundle.
						final String emailHolder = email;
						new RegisterRequest(username, password, email, null, null) {

							@Override
							protected void onRegisterFailed(int errorCode, String errorMessage) {
								// On failure a UserRegisterEvent built with 1 and null is
								// dispatched through the event manager before the error message is
								// shown.
								TellanoController.getInstance().getEventManager().dispatchEvent(new UserRegisterEvent(1, null));
								showErrorMessage(errorMessage);
							}

							@Override
							protected void onRegisterSuccess(String username, String password, String userId, String displayName) {
								// Success shows a loading dialog and notifies the controller,
								// passing the username as both first and third argument. It then
								// hands username, password and email to toRegisterSuccess.
								TellanoController.getInstance().showProgressDialog(TellanoString.network_loading_login);
								TellanoController.getInstance().notifyRegisterSuccess(username, password, username);
								Bundle bundle = new Bundle();
								bundle.putString("username", username);
								bundle.putString("password", password);
								bundle.putString("email", emailHolder);
								TellanoController.getInstance().sendLastTimeLoginKey(TELLANO_LOGIN);
								((OriginalLoginActivity) getActivity()).toRegisterSuccess(bundle);
							}
						}.connect();
					}
				}
			}
		});
		rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_return_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		usernameText = new EditTextWrapper((EditText) rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_username_edittext")), (ImageView) rootView.findViewById(ResourcesUtil
				.getId(getActivity(), "register_username_clear")), (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_username_alert")));
		passwordText = new EditTextWrapper((EditText) rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_password_edittext")), (ImageView) rootView.findViewById(ResourcesUtil
				.getId(getActivity(), "register_password_clear")), (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_password_alert")));
		confirmPasswordText = new EditTextWrapper((EditText) rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_confirm_password_edittext")), (ImageView) rootView
				.findViewById(ResourcesUtil.getId(getActivity(), "register_confirm_password_clear")), (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_confirm_password_alert")));
		emailText = new EditTextWrapper((EditText) rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_email_edittext")), (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(),
				"register_email_clear")), (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_email_alert")));
		// passwordHidden starts true, so both password fields begin masked.
		if (passwordHidden) {
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		showPasswordCheckBox = new CheckBoxWrapper(rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_show_password_layout")), (ImageView) rootView.findViewById(ResourcesUtil.getId(
				getActivity(), "register_show_password_checkbox")), passwordHidden);
		// The listener flips passwordHidden on every change and does not read isChecked; the
		// visible case sets the visible-password variation without TYPE_CLASS_TEXT.
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				passwordHidden = !passwordHidden;
				if (passwordHidden) {
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					confirmPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}

			}
		});
		rulesTextView = (TextView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_tv"));
		// setFlags replaces all of the paint's flags with the underline flag alone.
		rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		rulesTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).toPopupwindowStage();

			}
		});
		// The checkbox starts in the agreementDeclined state, which is false by default.
		showRulesCheckBox = new CheckBoxWrapper(rootView.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_layout")), (ImageView) rootView.findViewById(ResourcesUtil.getId(
				getActivity(), "guest_register_rules_checkbox")), agreementDeclined);
		showRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					agreementDeclined = true;
				} else {
					agreementDeclined = false;
				}
			}
		});
		return rootView;
	}

	protected Boolean isChecked_key = true;
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper confirmPasswordText;
	/**
	 * Shared by the initial setup and the toggle listener; true means masked input.
	 */
	private Boolean passwordHidden = true;
	private EditTextWrapper emailText;
	private int count;

	CountDownTimer timer;

	/**
	 * Stores the stage that onBack returns to and getLastStage reports.
	 */
	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}

}
