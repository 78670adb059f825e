/*
 * A confirmation stage shown after a binding succeeds; it displays the bound email or mobile
 * number from its arguments, and its confirm button dispatches a UserLoginEvent with code 1 before
 * leaving through onBack.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.UserLoginEvent;
import com.tellano.utils.ResourcesUtil;

public class BindEmailSuccessStage extends Stage {
	protected static final String LastStage_KEY = "LastStage_KEY";
	BindEmailStage bindemailstage = new BindEmailStage();
	String TouristLoginStage = "TouristLoginStage";
	String LoginStage = "LoginStage";
	String LoginTwoStage = "LoginTwoStage";
	Bundle bundle = new Bundle();

	private TextView messageText;

	private String email;
	private TextView hintText;

	@Override
	protected void onBack() {
		// Back leaves through requestExit(true) rather than returning to an earlier stage.
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_bind_email_success"), null);
		// bindemailsuccess_sure_btn
		view.findViewById(ResourcesUtil.getId(getActivity(), "bindemailsuccess_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The login event goes out before the stage exits.
				TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
				onBack();
			}
		});

		messageText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemailsuccess_message"));
		hintText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemailsuccess_text"));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Email takes priority when both keys are present; when neither is present, the
			// layout's own texts stay.
			if (!TextUtils.isEmpty(arguments.getString("email"))) {
				hintText.setText(ResourcesUtil.getStringId(getActivity(), "tellano_bind_email_success_hint"));
				email = arguments.getString("email");
				messageText.setText(email);
			} else if (!TextUtils.isEmpty(arguments.getString("mobile"))) {
				hintText.setText(ResourcesUtil.getStringId(getActivity(), "tellano_bind_mobile_success_hint"));
				String mobile = arguments.getString("mobile");
				messageText.setText(mobile);
			}

		}
	}
}
