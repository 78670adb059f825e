/*
 * A form stage for binding an email to an account, with username, password and email fields, each
 * wrapped with clear and alert icons. The confirm button checks the three inputs in order and
 * alerts only the first one that fails. When all pass, it sends a BindEmailRequest whose success
 * callback stores the email in TellanoController and hands username, password and email to
 * OriginalLoginActivity.toBindEmailSuccess. The return button and onBack go to the stage given
 * through setLastStage, and onStart pre-fills the credentials passed in as arguments.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.BindEmailRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

public class BindEmailStage extends Stage {
	String TouristLoginStage = "TouristLoginStage";
	String LoginStage = "LoginStage";
	String LoginTwoStage = "LoginTwoStage";
	protected static final String LASTSTAGE = "LASTSTAGE";
	protected static final String LastStage_KEY = "LastStage_KEY";
	String lastStage_TAG;
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper emailText;

	private CheckBoxWrapper showPasswordCheckBox;
	/**
	 * True while the password field masks its text; it starts masked, and each checkbox change
	 * flips it.
	 */
	private Boolean passwordHidden = true;

	/**
	 * The stage to return to; it stays null until setLastStage is called.
	 */
	private Stage lastStage;

	/**
	 * Switches the host activity back to the stored stage, so the cast needs that host to be an
	 * OriginalLoginActivity.
	 */
	@Override
	protected void onBack() {
		((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_bind_email"), null);

		usernameText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_username_edittext")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_username_clear")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_username_alert")));

		passwordText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_password_edittext")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_password_clear")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_password_alert")));

		emailText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_email_edittext")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_email_clear")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_email_alert")));

		view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read at tap time and kept final so the request callbacks below can
				// put them in the result bundle.
				final String username = usernameText.getText().toString();
				final String password = passwordText.getText().toString();
				final String email = emailText.getText().toString();

				// Only the first failing check alerts, so a username error hides password and
				// email errors until it is fixed.
				if (!validUsernameBlank(username)) {
					usernameText.alert();
				} else if (!validPassword(password)) {
					passwordText.alert();
				} else if (!validEmail(email)) {
					emailText.alert();
				} else {
					// The request reports back through these overrides: failure shows its message
					// in this stage, and success moves on to the confirmation stage.
					BindEmailRequest bindEmailRequest = new BindEmailRequest(username, password, email) {
						@Override
						protected void onBindEmailFailed(int errorCode, String errorMessage) {
							BindEmailStage.this.showErrorMessage(errorMessage);
						}

						@Override
						protected void onBindEmailSuccess(String email) {
							// The email that is saved and forwarded is the one the success
							// callback receives, which shadows the typed value.
							TellanoController.getInstance().saveEmail(email);
							Bundle bundle = new Bundle();
							bundle.putString("username", username);
							bundle.putString("password", password);
							bundle.putString("email", email);
							((OriginalLoginActivity) BindEmailStage.this.getActivity()).toBindEmailSuccess(bundle);
						}
					};

					bindEmailRequest.connect();
				}
			}
		});

		view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_return_btn")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBack();
			}
		});

		// Applies the masked state before the checkbox is built with the same starting value, so
		// field and box agree.
		if (passwordHidden) {
			passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		showPasswordCheckBox = new CheckBoxWrapper(view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_show_password_layout")), (ImageView) view.findViewById(ResourcesUtil
		        .getId(getActivity(), "bindemail_show_password_checkbox")), passwordHidden);

		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change event flips the field without reading isChecked, then sets the input
				// type to match.
				passwordHidden = !passwordHidden;
				if (passwordHidden) {
					passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				} else {
					passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The empty defaults survive only when there are no arguments, which fills both fields
		// with empty text; with arguments, a missing key gives null and skips the fill.
		String username = "";
		String password = "";
		Bundle arguments = getArguments();
		if (arguments != null) {
			username = arguments.getString("username");
			password = arguments.getString("password");
		}

		if (username != null && password != null) {
			usernameText.setText(username);
			passwordText.setText(password);

			usernameText.postInvalidate();
			passwordText.postInvalidate();
		}
	}

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	public void setLastStage(Stage stage) {
		lastStage = stage;
	}
}
