/*
 * Checks platform pieces without a full screen flow. It covers init's result with and without a
 * readable settings asset, ordering, replacement and deletion in DBHelper's saved accounts, and
 * that a handler passed to requestLogin hears a single dispatched login. It also checks that
 * requestUpgrade starts the login activity on the guest upgrade stage.
 */
package com.tellano.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.tellano.SdkTestCase;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.handler.UserUpgradeHandler;
import com.tellano.manager.UserManager;
import com.tellano.ui.origin.OriginalLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EngineTest extends SdkTestCase {

	/** Init reads the settings, gives non-zero without them. */
	@Test
	public void initReadsTheSettingsAndFailsWithoutThem() throws Exception {
		assertFalse(TellanoController.foreign);
		assertFalse(TellanoController.gift);
		// This context returns the system's assets, so the SDK's settings cannot be read and init
		// gives 1 instead of the 0 that startSdk expects.
		Context noSettings = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		assertEquals(1, init(noSettings));
	}

	/** DBHelper: newest first, delete, reuse after cleanup. */
	@Test
	public void savedAccountsNewestFirstDeleteAndReuseAfterCleanup() {
		// Rows are saved with times 100, 300 and 200, then a again at 400. Once c is deleted,
		// newest first gives a (400) then b (300), and a's password is replaced, not duplicated.
		db().insertOrUpdate("a", "md5a", "1", "a", "t", "rayjoy", 100, 1);
		db().insertOrUpdate("b", "md5b", "2", "b", "t", "rayjoy_guest", 300, 1);
		db().insertOrUpdate("c", "md5c", "3", "c", "t", "rayjoy", 200, 1);
		db().insertOrUpdate("a", "md5a2", "1", "a", "t", "rayjoy", 400, 1);
		db().deleteName("c");
		db().cleanup();
		assertArrayEquals(new String[] { "a", "b" }, db().queryAllUserName());
		assertEquals("a", db().queryLastestLoginAccount());
		assertEquals("md5a2", db().queryPasswordByName("a"));
		// A missing name and a null name both give an empty string.
		assertEquals("", db().queryDisplayNameByName("c"));
		assertEquals("", db().queryPasswordByName(null));
	}

	/** A login handler hears its flow once; requestUpgrade opens the upgrade stage. */
	@Test
	public void aLoginHandlerHearsItsFlowOnce() {
		Activity game = game();
		UserManager users = TellanoPlatform.getInstance().getUserManager();
		users.requestLogin(game, listen());
		assertEquals(OriginalLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// The login is reported to the controller and then dispatched by hand once; because the
		// handler appends, a second delivery would show up in heard.
		controller().notifyLoginSuccess("normalLogin", "1", "guest1", "tok", "rayjoy_guest", null, null);
		controller().getEventManager().dispatchEvent(new UserLoginEvent(0, controller().getCurrentUser()));
		assertEquals("rayjoy_guest", heard);
		// The rayjoy_guest user type makes isTourist true and isTellanoAccount false.
		assertTrue(users.isTourist());
		assertFalse(users.isTellanoAccount());

		// The handler's callbacks do nothing, since only the stage named in the started intent is
		// checked.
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
