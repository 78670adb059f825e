/*
 * Ties a TextView to sending a code and to a 60-second countdown. A tap reads the mobile field,
 * disables the button and sends a SendCodeRequest. On success it shows a toast and starts the
 * timer; each tick replaces the label with the seconds left, and onFinish restores the saved label
 * and enables the button again. On failure the button is enabled at once and the error is shown
 * through the owning stage.
 */
package com.tellano.ui.origin;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.SendCodeRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

/**
 * The "get code" button of the mobile stages: a tap texts a code (SendCodeRequest) to the mobile
 * in its mobile field, then the button counts 60 s down before it sends again.
 */
class SendCodeButton extends CountDownTimer implements View.OnClickListener {
	private final Stage stage;
	private final TextView button;
	private final CharSequence text;
	private final EditTextWrapper mobileText;

	SendCodeButton(Stage stage, TextView button, EditTextWrapper mobileText) {
		super(60000, 1000);
		this.stage = stage;
		this.button = button;
		this.mobileText = mobileText;
		// The label is saved before any tick overwrites it, so onFinish can put it back.
		this.text = button.getText();
		button.setOnClickListener(this);
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	static boolean validMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/**
	 * The mobile to text, or null when the mobile field is not a mobile (then it shows its alert).
	 */
	protected String getMobile() {
		String mobile = mobileText.getText();
		if (!validMobile(mobile)) {
			mobileText.alert();
			return null;
		}
		return mobile;
	}

	@Override
	public void onClick(View v) {
		String mobile = getMobile();
		if (mobile == null) {
			return;
		}
		// Disabled before the request goes out, so further taps cannot send again while it is in
		// flight.
		button.setEnabled(false);
		new SendCodeRequest(mobile) {

			@Override
			protected void onSendCodeSuccess() {
				TellanoController.getInstance().showToast(button.getResources().getString(ResourcesUtil.getStringId(button.getContext(), "tellano_code_sent")));
				SendCodeButton.this.start();
			}

			@Override
			protected void onSendCodeFailed(int code, String msg) {
				button.setEnabled(true);
				stage.showErrorMessage(msg);
			}
		}.connect();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Rounds up. For example, 59,400 ms left gives (59400 + 999) / 1000 = 60, shown as "60s",
		// and 1 ms gives "1s".
		button.setText((millisUntilFinished + 999) / 1000 + "s");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
