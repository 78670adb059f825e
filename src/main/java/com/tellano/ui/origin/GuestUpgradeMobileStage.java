/*
 * Upgrade form for a guest who uses a mobile number: it has a code texted to the number, checks
 * number, code and password in that order, flagging only the first that fails, and hands them to
 * the shared upgrade().
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

/**
 * 游客升级-升级到手机号: the mobile (also the account name), the code texted to it, and a password.
 */
public class GuestUpgradeMobileStage extends GuestUpgradeStage {
	private EditTextWrapper mobileText;
	private EditTextWrapper codeText;
	private EditTextWrapper passwordText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_guest_upgrade_mobile"), null);
		mobileText = field(view, "guestupgrade_mobile");
		codeText = field(view, "guestupgrade_code");
		passwordText = field(view, "guestupgrade_password");
		// The send-code button is tied to the number field.
		new SendCodeButton(this, (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "guestupgrade_sendcode_btn")), mobileText);
		view.findViewById(ResourcesUtil.getId(getActivity(), "guestupgrade_sure_btn")).setOnClickListener(new View.OnClickListener() {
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
					// The number goes in twice, as username and as mobile, and no email is sent;
					// the password goes as typed.
					upgrade(mobile, password, null, mobile, code);
				}
			}
		});
		backButton(view, "guestupgrade_return_btn");
		return view;
	}
}
