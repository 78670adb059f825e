/*
 * Upgrade form for a guest who picks a username, a password and an email. The fields are checked
 * in that order and only the first that fails is flagged; when all pass, the shared upgrade()
 * sends them.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

/**
 * 游客升级-升级到邮箱: username, password and email.
 */
public class GuestUpgradeEmailStage extends GuestUpgradeStage {
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper emailText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_guest_upgrade_email"), null);
		usernameText = field(view, "guestupgrade_username");
		passwordText = field(view, "guestupgrade_password");
		emailText = field(view, "guestupgrade_email");

		view.findViewById(ResourcesUtil.getId(getActivity(), "guestupgrade_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = usernameText.getText();
				String password = passwordText.getText();
				String email = emailText.getText();
				// The username gets validUsername, not the validUsernameBlank check the other
				// forms use for codes.
				if (!validUsername(username)) {
					usernameText.alert();
				} else if (!validPassword(password)) {
					passwordText.alert();
				} else if (!validEmail(email)) {
					emailText.alert();
				} else {
					// No mobile and no code: this is the email form of the upgrade request.
					upgrade(username, password, email, null, null);
				}
			}
		});
		backButton(view, "guestupgrade_return_btn");
		return view;
	}
}
