/*
 * Screen for changing the signed-in user's password. onCreateView inflates the layout by resource
 * name, wraps the three password fields in EditTextWrapper and wires the submit and return
 * buttons. On submit the values are checked in order: old password, then new password, then that
 * the confirmation matches. Only when all three pass is a ChangePasswordRequest built and
 * connected. Its callbacks either show the error message or report the new password's MD5 to
 * TellanoController and open the message stage through OriginalLoginActivity.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welrano.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.network.ChangePasswordRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;

public class ChangePasswordStage extends Stage {

	/**
	 * Back navigation exits the stage through requestExit(true), and the return button routes here
	 * too.
	 */
	protected void onBack() {
		requestExit(true);
	}
	/**
	 * Assigned near the end of onCreateView, after the listeners are attached; the click handler
	 * reads them only when a click arrives, by which time they are set.
	 */
	private EditTextWrapper oldPasswordText;
	private EditTextWrapper newPasswordText;
	private EditTextWrapper confirmNewPasswordText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_change_password"), null);
		rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_register_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPassword = oldPasswordText.getText().toString();
				String newPassword = newPasswordText.getText().toString();
				String confirmNewPassword = confirmNewPasswordText.getText().toString();
				// Checks stop at the first failure, so only one field alerts per click; e.g. an
				// invalid old password alerts that field even if the new one is also invalid.
				if (!validPassword(oldPassword)) {
					oldPasswordText.alert();
				} else if (!validPassword(newPassword)) {
					newPasswordText.alert();
				} else if (!newPassword.equals(confirmNewPassword)) {
					showErrorMessage(TellanoString.password_confirm_incorrect);
				} else {
					// The username comes from the cached user info and the old password is sent as
					// its MD5 digest, while the new password is passed as entered.
					ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(TellanoController.getInstance().getUserInfoCache().getUsername(), PTMD5Util.md5(oldPassword), newPassword) {

					        @Override
					        protected void onChangePasswordFailed(int code, String message) {
					            showErrorMessage(message);
					        }

					        @Override
					        protected void onChangePasswordSuccess() {
					            // The controller receives the MD5 of the new password, the same
					            // digest form in which the old password was sent.
					            TellanoController.getInstance().notifyChangePasswordSuccess(PTMD5Util.md5(newPassword));
					            Bundle bundle = new Bundle();
					            // The bundle goes to toErrorMessageStage under the keys title and
					            // message, and the message carries the new password itself.
					            bundle.putString("title", "密码重置成功，请牢记新密码:");
					            bundle.putString("message", newPassword);
					            ((OriginalLoginActivity) getActivity()).toErrorMessageStage(bundle);
					        }
					    };
                      // connect() starts the request; exactly one of the two callbacks above is
                      // expected to report its outcome.
                      changePasswordRequest.connect();

				}
			}
		});
		rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_return_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// Each wrapper pairs an edit field with its clear and alert icons, all looked up by
		// resource name.
		oldPasswordText = new EditTextWrapper((EditText) rootView.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_oldpassword_edittext")), (ImageView) rootView.findViewById(ResourcesUtil
				.getId(getActivity(), "changepassword_oldpassword_clear")), (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_oldpassword_alert")));
		newPasswordText = new EditTextWrapper((EditText) rootView.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_newpassword_edittext")), (ImageView) rootView.findViewById(ResourcesUtil
				.getId(getActivity(), "changepassword_newpassword_clear")), (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_newpassword_alert")));
		confirmNewPasswordText = new EditTextWrapper((EditText) rootView.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_confirmnewpassword_edittext")), (ImageView) rootView
				.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_confirmnewpassword_clear")), (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(),
				"changepassword_confirmnewpassword_alert")));
		return rootView;
	}
}
