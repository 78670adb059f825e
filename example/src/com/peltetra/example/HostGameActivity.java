/*
 * Acts as a sample game that hosts the Tellano plug-in. onCreate hands initSDK a settings table,
 * the user adapter and an init callback. Only that callback's success starts userLogin, so login
 * never runs when init fails. Every callback goes through say, which prints the line and records
 * it in lastCallback for a runner polling from outside. The lifecycle overrides pass each Activity
 * event on to PluginWrapper: start, resume and results after the framework's own step, and pause,
 * stop and destroy before it.
 */
package com.peltetra.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltetra.framework.ILoginCallback;
import com.peltetra.framework.InterfaceUser;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.TellanoWrapper;

import java.util.Hashtable;

/**
 * A host game's Activity doing the host's part: it inits the Tellano plug-in with a cpInfo, logs
 * in once init succeeded, forwards its lifecycle (start, resume, pause, stop, destroy, results) through PluginWrapper and prints each callback.
 */
public class HostGameActivity extends Activity {
	/** The last callback printed, for the runner to wait on. */
	static volatile String lastCallback = "";

	private final TellanoWrapper tellano = TellanoWrapper.getInstance();

	/**
	 * Overwrites lastCallback each time, so a reader only ever sees the newest line. Because the
	 * field is volatile, a thread polling it sees the write.
	 */
	private static void say(String line) {
		System.out.println(line);
		lastCallback = line;
	}

	private final InterfaceUser userAdapter = new InterfaceUser() {
		@Override
		public void onActionResult(int code, String msg) {
			say("user adapter: onActionResult(" + code + ", \"" + msg + "\")");
		}
	};

	private final ILoginCallback loginCallback = new ILoginCallback() {
		@Override
		public void onSuccessed(int code, String msg) {
			// Reads the user id, type and guest flag from the wrapper at success time, after the
			// login has finished.
			say("userLogin: onSuccessed(" + code + ", " + msg + ") user " + tellano.getUserIDWithPrefix() + ", type "
					+ tellano.getLoginUserType() + ", guest " + tellano.isTourist());
		}

		@Override
		public void onFailed(int code, String msg) {
			say("userLogin: onFailed(" + code + ", \"" + msg + "\")");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Hashtable<String, String> cpInfo = new Hashtable<String, String>();
		cpInfo.put("tellano_isTPShowToolbar", "false");
		tellano.initSDK(this, cpInfo, userAdapter, new ILoginCallback() {
			@Override
			public void onSuccessed(int code, String msg) {
				say("initSDK: onSuccessed(" + code + ", \"" + msg + "\")");
				// Chained here rather than in onCreate, so login starts only after init reported
				// success.
				tellano.userLogin(loginCallback);
			}

			@Override
			public void onFailed(int code, String msg) {
				say("initSDK: onFailed(" + code + ", \"" + msg + "\")");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		PluginWrapper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginWrapper.onResume();
	}

	@Override
	protected void onPause() {
		PluginWrapper.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		PluginWrapper.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		PluginWrapper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}
}
