/*
 * First of the two change-mobile pages: it shows the bound number masked, has a code texted to it,
 * and keeps the entered code for the second page. The number comes from the arguments in onStart,
 * and the send-code button gets no field but reads that number through getMobile. The next button
 * stores the code and moves on only when it passes validUsernameBlank. ChangeMobileStepTwoStage
 * reads the code back through the activity's changeMobileStepOneStage, so that instance must be
 * the one shown.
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
 * 修改绑定的手机号-第一步: a code texted to the bound mobile (argument "mobile").
 */
public class ChangeMobileStepOneStage extends Stage {
	private String mobile;
	/** The code texted to the bound mobile; ChangeMobileStepTwoStage sends it with the new one. */
	private String oldCode;
	private TextView mobileText;
	private EditTextWrapper codeText;

	@Override
	protected void onBack() {
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_change_mobile_one"), null);
		mobileText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "changemobile_old_mobile_text"));
		codeText = field(view, "changemobile_old_code");

		new SendCodeButton(this, (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "changemobile_old_sendcode_btn")), null) {
			@Override
			protected String getMobile() {
				return mobile;
			}
		};

		view.findViewById(ResourcesUtil.getId(getActivity(), "changemobile_next_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeText.getText();
				if (!validUsernameBlank(code)) {
					codeText.alert();
				} else {
					oldCode = code;
					((OriginalLoginActivity) getActivity()).toChangeMobileStepTwoStage();
				}
			}
		});

		backButton(view, "changemobile_old_return_btn");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = getArguments();
		if (bundle != null) {
			mobile = bundle.getString("mobile");
		}
		// Only the first three and the last four digits show.
		if (mobile != null && mobile.length() > 7) {
			// For example, 12345678901 shows as 123****8901; a number of seven characters or fewer
			// shows whole.
			mobileText.setText(mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
		} else {
			mobileText.setText(mobile);
		}
	}

	String getOldCode() {
		return oldCode;
	}
}
