/*
 * Stand-in for the host game framework (not the real one): just enough for TellanoWrapper to
 * compile and run outside the host.
 */
package com.peltetra.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The host activity's lifecycle, as PluginWrapper forwards it to a plug-in.
 */
public interface IActivityCallback {

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onBackPressed();

	void onConfigurationChanged(Configuration newConfig);

	void onCreate(Bundle savedInstanceState);

	void onDestroy();

	void onNewIntent(Intent intent);

	void onPause();

	void onRestart();

	void onResume();

	void onSaveInstanceState(Bundle outState);

	void onStart();

	void onStop();

	void onWindowFocusChanged(boolean hasFocus);
}
