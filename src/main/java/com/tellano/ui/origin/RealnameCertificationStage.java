/*
 * Sends a real name and an ID number for the account named in its arguments. Both are trimmed and
 * checked, and only the first failing field is flagged. Success shows ErrorMessageStage with the
 * warning title and the realname success message from the string resources.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.network.RealnameCertificationRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

/**
 * 实名认证: name and ID number for the account in the "username"/"password" arguments.
 */
public class RealnameCertificationStage extends Stage {
	private EditTextWrapper realNameText;
	private EditTextWrapper idNumberText;

	@Override
	protected void onBack() {
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_realname_certification"), null);
		realNameText = field(view, "realname_name");
		idNumberText = field(view, "realname_idnumber");

		view.findViewById(ResourcesUtil.getId(getActivity(), "realname_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String realName = realNameText.getText().trim();
				String idNumber = idNumberText.getText().trim();
				if (!validUsernameBlank(realName)) {
					realNameText.alert();
				} else if (!idNumber.matches("\\d{15}|\\d{17}[\\dXx]")) {
					idNumberText.alert();
				} else {
					Bundle arguments = getArguments();
					// The arguments' username and password go as they are, with no hashing here.
					new RealnameCertificationRequest(arguments.getString("username"), arguments.getString("password"), realName, idNumber) {
						@Override
						protected void onRealnameCertificationFailed(int errorCode, String errorMessage) {
							showErrorMessage(errorMessage);
						}

						@Override
						protected void onRealnameCertificationSuccess() {
							Bundle bundle = new Bundle();
							// RealnameCertificationStage.this is needed because, inside the
							// request's callback, this is the request rather than the fragment.
							bundle.putString("title", RealnameCertificationStage.this.getString(ResourcesUtil.getStringId(getActivity(), "tellano_warning_title")));
							bundle.putString("message", RealnameCertificationStage.this.getString(ResourcesUtil.getStringId(getActivity(), "tellano_realname_success_message")));
							((OriginalLoginActivity) getActivity()).toErrorMessageStage(bundle);
						}
					}.connect();
				}
			}
		});

		backButton(view, "realname_return_btn");
		return view;
	}
}
