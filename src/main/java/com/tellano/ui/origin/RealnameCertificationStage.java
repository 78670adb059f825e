package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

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
		realNameText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_name_edittext")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_name_clear")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_name_alert")));
		idNumberText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_idnumber_edittext")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_idnumber_clear")),
		        (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "realname_idnumber_alert")));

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
					new RealnameCertificationRequest(arguments.getString("username"), arguments.getString("password"), realName, idNumber) {
						@Override
						protected void onRealnameCertificationFailed(int errorCode, String errorMessage) {
							showErrorMessage(errorMessage);
						}

						@Override
						protected void onRealnameCertificationSuccess() {
							Bundle bundle = new Bundle();
							bundle.putString("title", RealnameCertificationStage.this.getString(ResourcesUtil.getStringId(getActivity(), "tellano_warning_title")));
							bundle.putString("message", RealnameCertificationStage.this.getString(ResourcesUtil.getStringId(getActivity(), "tellano_realname_success_message")));
							((OriginalLoginActivity) getActivity()).toErrorMessageStage(bundle);
						}
					}.connect();
				}
			}
		});

		view.findViewById(ResourcesUtil.getId(getActivity(), "realname_return_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		return view;
	}
}
