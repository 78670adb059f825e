package com.tellano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.stubs.AccountServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the SDK tests: the account server stand-in runs on 127.0.0.1, the settings point at it,
 * and TellanoPlatform is initialised with the application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	protected AccountServer server;

	@Before
	public void startSdk() throws Exception {
		server = new AccountServer();
		server.start();
		System.setProperty("tellano.server_address", server.url());
		System.setProperty("tellano.graph_address", server.url() + "graph/");
		final int[] code = { -1 };
		TellanoPlatform.init(RuntimeEnvironment.getApplication(), c -> code[0] = c);
		assertEquals(0, code[0]);
	}

	@After
	public void stopSdk() {
		server.stop();
		TellanoController.getInstance().getDBHelper().cleanup();
		System.clearProperty("tellano.server_address");
		System.clearProperty("tellano.graph_address");
	}

	/** Runs the main looper until the condition holds; fails after about 10 s. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
