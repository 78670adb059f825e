/*
 * Second change-mobile page. It takes the new number and its texted code, adds the old number's
 * code kept by step one, and sends them with the cached account's name and password through
 * BindMobileRequest. Success opens the same bind success page as BindMobileStage, with the number
 * the server returned. Failure shows the server's message.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.network.BindMobileRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

/**
 * 修改绑定的手机号-第二步: the new mobile and its code.
 */
public class ChangeMobileStepTwoStage extends Stage {
	private EditTextWrapper mobileText;
	private EditTextWrapper codeText;

	@Override
	protected void onBack() {
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_change_mobile_two"), null);
		mobileText = field(view, "changemobile_new_mobile");
		codeText = field(view, "changemobile_new_code");

		new SendCodeButton(this, (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "changemobile_new_sendcode_btn")), mobileText);

		view.findViewById(ResourcesUtil.getId(getActivity(), "changemobile_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = mobileText.getText();
				String code = codeText.getText();
				if (!SendCodeButton.validMobile(mobile)) {
					mobileText.alert();
				} else if (!validUsernameBlank(code)) {
					codeText.alert();
				} else {
					UserInfoCache userInfo = TellanoController.getInstance().getUserInfoCache();
					// Read at the moment of sending, so it is whatever step one stored last, and
					// null if step one never stored one.
					String oldCode = ((OriginalLoginActivity) getActivity()).changeMobileStepOneStage.getOldCode();
					// The cached password is passed as stored, with no hashing here, unlike
					// BindMobileStage, which hashes what the user typed.
					new BindMobileRequest(userInfo.getUsername(), userInfo.getPassword(), mobile, code, oldCode) {
						@Override
						protected void onBindMobileFailed(int errorCode, String errorMessage) {
							showErrorMessage(errorMessage);
						}

						@Override
						protected void onBindMobileSuccess(String mobile) {
							Bundle bundle = new Bundle();
							bundle.putString("mobile", mobile);
							((OriginalLoginActivity) getActivity()).toBindEmailSuccess(bundle);
						}
					}.connect();
				}
			}
		});

		backButton(view, "changemobile_new_return_btn");
		return view;
	}
}
