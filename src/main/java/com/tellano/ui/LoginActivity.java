/*
 * Makes this activity the controller's active context while it is in front and hands subclasses
 * the fragment manager they show stages with.
 */
package com.tellano.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.tellano.engine.controller.TellanoController;

/**
 * Base of the SDK's login activity: keeps the fragment manager the stages are shown with, and is
 * the controller's active context while it is shown.
 */
public class LoginActivity extends Activity {

	protected FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getFragmentManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, not only on create, so coming back from another screen makes this
		// the active context again.
		TellanoController.getInstance().setActiveContext(this);
	}

	@Override
	protected void onDestroy() {
		// another SDK screen may have been resumed since
		if (TellanoController.getInstance().getActiveContext() == this) {
			TellanoController.getInstance().setActiveContext(null);
		}
		super.onDestroy();
	}
}
