/*
 * Builds the screen that resets a password by email. The confirm button checks the address and
 * sends a RestorePasswordRequest with only the email set. On success it passes the target to the
 * activity's success stage under the key "email". A link opens the mobile reset, except when
 * TellanoController.foreign is set; then the link is removed from the layout.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.RestorePasswordRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

/**
 * 忘记密码-邮箱重置, with a link to the mobile reset.
 */
public class RestorePasswordStage extends ReturningStage {
	private EditTextWrapper emailText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_restore_password"), null);
		emailText = field(view, "restorepassword_email");

		view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = emailText.getText();
				// An empty or malformed address only marks the field; no request is sent.
				if (!validEmail(email)) {
					emailText.alert();
				} else {
					new RestorePasswordRequest(email, null, null, null) {
						@Override
						protected void onRestorePasswordFailed(int errorCode, String errorMessage) {
							showErrorMessage(errorMessage);
						}

						@Override
						protected void onRestorePasswordSuccess(String target) {
							Bundle bundle = new Bundle();
							bundle.putString("email", target);
							((OriginalLoginActivity) getActivity()).toRestorePasswordSuccess(bundle);
						}
					}.connect();
				}
			}
		});

		View mobileLink = view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_to_mobile_btn"));
		// GONE rather than INVISIBLE, so the hidden link also gives up its space in the layout.
		if (TellanoController.foreign) {
			mobileLink.setVisibility(View.GONE);
		} else {
			mobileLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OriginalLoginActivity) getActivity()).toRestorePasswordByMobile(null);
				}
			});
		}

		backButton(view, "restorepassword_return_btn");
		return view;
	}
}
