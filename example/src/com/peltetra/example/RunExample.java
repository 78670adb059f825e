/*
 * Drives the example end to end under Robolectric against a local AccountServer. It points the SDK
 * at the server through the tellano.server_address system property, grants a phone-state
 * permission and the overlay app-op, and builds HostGameActivity. It then builds the login screen
 * from the Intent the plug-in started and clicks through the guest login. The main looper is idled
 * by hand, so posted work runs only inside idle and waitFor. The run ends when lastCallback starts
 * with "userLogin", then tears down the game, the server and the property.
 */
package com.peltetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.tellano.stubs.AccountServer;
import com.tellano.ui.origin.OriginalLoginActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example under Robolectric (the Android host here), with the account server stand-in:
 * the host game starts, the plug-in inits and opens the login screen, a player takes the fast
 * (guest) login, and the game hears the login. Not a test: start it with
 * {@code mvn -B -q test -Dtest=RunExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void run() throws Exception {
		AccountServer server = new AccountServer();
		server.start();
		// Set before the activity is built: TellanoController reads "tellano." + key ahead of its
		// settings file and keeps its first settings for later inits.
		System.setProperty("tellano.server_address", server.url());
		System.out.println("example: account stand-in at " + server.url());
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
				AppOpsManager.MODE_ALLOWED);

		System.out.println("example: the host game starts");
		ActivityController<HostGameActivity> game = Robolectric.buildActivity(HostGameActivity.class).setup();
		// Drains the main looper so work posted during setup has run before the started Intent is
		// read.
		idle();
		// Robolectric only records the started Intent, so the login screen is built from it by
		// hand on the next line.
		Intent loginScreen = shadowOf(game.get()).getNextStartedActivity();
		System.out.println("example: the plug-in opened " + loginScreen.getComponent().getShortClassName());
		Activity screen = Robolectric.buildActivity(OriginalLoginActivity.class, loginScreen).setup().get();

		System.out.println("example: the player taps the fast (guest) login");
		view(screen, "tellano_fast_login").performClick();
		// The confirmation button is looked up again each round; it appears once the click's work
		// has run.
		waitFor(() -> view(screen, "tourist_sure_btn") != null);
		System.out.println("example: the player confirms the guest account");
		view(screen, "tourist_sure_btn").performClick();
		// Either onSuccessed or onFailed of the login callback ends the wait, since both print
		// lines starting with "userLogin".
		waitFor(() -> HostGameActivity.lastCallback.startsWith("userLogin"));

		System.out.println("example: the host game closes");
		// Drives pause, stop and destroy, which HostGameActivity passes on to PluginWrapper.
		game.pause().stop().destroy();
		server.stop();
		System.clearProperty("tellano.server_address");
	}

	private View view(Activity activity, String id) {
		// Resolves the view id by its resource name in the app's package, then finds the view by
		// that id in the given activity.
		return activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most about 10 s. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms plus idling make the 10 s limit. If the condition never holds, the
		// loop just ends and the run goes on.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}
}
