package com.tellano.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Base of the SDK's login activity: keeps the fragment manager the stages are shown with.
 */
public class LoginActivity extends Activity {

	protected FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getFragmentManager();
	}
}
