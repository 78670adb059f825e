package com.tellano.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.tellano.SdkTestCase;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserUpgradeHandler;
import com.tellano.manager.UserManager;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EngineTest extends SdkTestCase {

	@Test
	public void initReadsTheSettingsAndFailsWithoutThem() {
		assertFalse(TellanoController.foreign);
		assertFalse(TellanoController.gift);
		assertEquals(server.url(), TellanoController.getInstance().getServerAddress());
		assertEquals("[Facebook]", TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames().toString());

		final int[] code = { -1 };
		System.setProperty("tellano.gift", "true");
		TellanoPlatform.init(RuntimeEnvironment.getApplication(), c -> code[0] = c);
		System.clearProperty("tellano.gift");
		assertEquals(0, code[0]);
		assertTrue(TellanoController.gift);

		Context noSettings = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		TellanoPlatform.init(noSettings, c -> code[0] = c);
		assertEquals(1, code[0]);
	}

	@Test
	public void savedAccountsNewestFirstDeleteAndReuseAfterCleanup() {
		DBHelper db = TellanoController.getInstance().getDBHelper();
		db.insertOrUpdate("a", "md5a", "1", "a", "t", "rayjoy", 100, 1);
		db.insertOrUpdate("b", "md5b", "2", "b", "t", "rayjoy_guest", 300, 1);
		db.insertOrUpdate("c", "md5c", "3", "c", "t", "rayjoy", 200, 1);
		assertArrayEquals(new String[] { "b", "c", "a" }, db.queryAllUserName());
		db.insertOrUpdate("a", "md5a2", "1", "a", "t", "rayjoy", 400, 1);
		db.deleteName("c");
		db.cleanup();
		assertArrayEquals(new String[] { "a", "b" }, db.queryAllUserName());
		assertEquals("a", db.queryLastestLoginAccount());
		assertEquals("md5a2", db.queryPasswordByName("a"));
		assertEquals("rayjoy_guest", db.queryUserTypeByName("b"));
		assertEquals("", db.queryDisplayNameByName("c"));
		assertEquals("", db.queryPasswordByName(null));
	}

	@Test
	public void aLoginHandlerHearsItsFlowOnce() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		UserManager users = TellanoPlatform.getInstance().getUserManager();
		final int[] successes = { 0 };
		users.requestLogin(game, new UserLoginHandler() {
			@Override
			protected void onLoginSuccess(User user) {
				successes[0]++;
			}

			@Override
			protected void onLoginFailed() {
			}

			@Override
			protected void onUserCancel() {
			}
		});
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(OriginalLoginActivity.class.getName(), opened.getComponent().getClassName());

		TellanoController.getInstance().notifyLoginSuccess("normalLogin", "1", "guest1", "tok", "rayjoy_guest", null, null);
		TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(0, TellanoController.getInstance().getCurrentUser()));
		assertEquals(1, successes[0]);
		assertTrue(users.isTourist());
		assertFalse(users.isTellanoAccount());

		users.requestUpgrade(game, new UserUpgradeHandler() {
			@Override
			protected void onUpgradeSuccess(User user) {
			}

			@Override
			protected void onUpgradeFailed() {
			}

			@Override
			protected void onUserCancel() {
			}
		});
		assertEquals("GUEST_UPGRADE_STAGE", shadowOf(game).getNextStartedActivity().getStringExtra("IK_REQUEST_STAGE"));
	}
}
