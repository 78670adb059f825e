/*
 * Shows a title and a message taken from its arguments. The sure button is wired as a back button,
 * so it and back both leave through onBack with a cancelled exit.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.utils.ResourcesUtil;

/**
 * 错误信息显示: arguments "title" and "message"; its button and back exit (cancelled).
 */
public class ErrorMessageStage extends Stage {

	private TextView titleText;
	private TextView messageText;

	@Override
	protected void onBack() {
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_error_message"), null);
		titleText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "errormessage_title"));
		messageText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "errormessage_message"));
		backButton(view, "errormessage_sure_btn");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The texts are set on every start, after onCreateView has found the views; without
		// arguments the layout's own texts stay.
		Bundle bundle = getArguments();
		if (bundle != null) {
			titleText.setText(bundle.getString("title"));
			messageText.setText(bundle.getString("message"));
		}
	}
}
