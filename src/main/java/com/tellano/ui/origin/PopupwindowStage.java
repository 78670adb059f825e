/*
 * Shows the user agreement; back returns to the stage the activity holds as lastStage instead of
 * exiting.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.utils.ResourcesUtil;

/**
 * The user agreement; back returns to the activity's lastStage.
 */
public class PopupwindowStage extends Stage {

	@Override
	protected void onBack() {
		OriginalLoginActivity activity = (OriginalLoginActivity) getActivity();
		activity.changeStage(activity.lastStage, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_popupwindow"), null);
		backButton(view, "popupwindow_return_btn");
		return view;
	}
}
