/*
 * Covers the guest upgrade. Each test makes the current user a guest and asks UserManager for an
 * upgrade from a game activity. The handler appends what it hears to heard. OriginalLoginActivity
 * is then built from the intent that request started. From ChooseUpgradeStage the tests follow the
 * mobile or email form to success, or follow the reminders back. At the end they check which
 * account the cache and database hold.
 */
package com.tellano.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.handler.UserUpgradeHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The guest upgrade, opened by UserManager.requestUpgrade; heard: what its handler heard. */
public class GuestUpgradeTest extends SdkTestCase {

	/**
	 * Returns the first stage shown. The foreign flag is set before the activity is built, and it
	 * picks the form tellano_bind_tellano leads to: email when true, mobile when false.
	 */
	private Stage upgrade(boolean foreign) {
		Activity game = game();
		TellanoPlatform.getInstance().getUserManager().requestUpgrade(game, new UserUpgradeHandler() {
			@Override
			protected void onUpgradeSuccess(User user) {
				// Appends the new account's user type, so a success reads "rayjoy" in heard.
				heard += user.getUserType();
			}

			@Override
			protected void onUpgradeFailed() {
				// Appends "failed"; the taken-name test expects nothing here, since heard stays
				// "".
				heard += "failed";
			}

			@Override
			protected void onUserCancel() {
				// Appends "cancel", which the close button must produce.
				heard += "cancel";
			}
		});
		TellanoController.foreign = foreign;
		// Builds the activity from the intent the upgrade request started on the game activity.
		activity = Robolectric.buildActivity(OriginalLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Lets the first stage settle before it is returned.
		idle();
		return stage();
	}

	/** Job 1: the buttons follow the settings (Facebook only); close cancels; an account needs none. */
	@Test
	public void aGuestChoosesTheWay() throws Exception {
		guest();
		assertEquals(ChooseUpgradeStage.class, upgrade(false).getClass());
		// Facebook is on and Google is off, as the settings give them.
		assertEquals(View.VISIBLE, find("tellano_bind_facebook").getVisibility());
		assertEquals(View.GONE, find("tellano_bind_googlegame").getVisibility());
		assertEquals(View.VISIBLE, find("tellano_bind_tellano").getVisibility());
		click("choose_upgrade_stage_close_btn");
		assertEquals("cancel", heard);
		assertTrue(activity.isFinishing());

		// A normal account is logged in, so the same request lands on ErrorMessageStage.
		controller().notifyNormalLoginSuccess("alice", "md5", "1", "alice", "tok", "rayjoy");
		assertEquals(ErrorMessageStage.class, upgrade(false).getClass());
	}

	/** Job 2 by mobile: the account takes the guest's place; the success page exits. */
	@Test
	public void upgradeToAMobileAccount() throws Exception {
		guest();
		String guest = cache().getUsername();
		// The guest is saved with type rayjoy_guest, so the upgrade can be seen clearing that
		// type.
		db().insertOrUpdate(guest, "md5", "1", guest, "tok", "rayjoy_guest", 1, 1);
		upgrade(false);
		click("tellano_bind_tellano");
		land(GuestUpgradeMobileStage.class);
		type("guestupgrade_mobile", "13800138000");
		submit("guestupgrade_sure_btn", "guestupgrade_code", sendCode("guestupgrade_sendcode_btn", "13800138000"), "guestupgrade_password", "secret1");
		land(TouristUpgradeSuccessStage.class);
		assertEquals("rayjoy", heard);
		assertTrue(TellanoPlatform.getInstance().getUserManager().isTellanoAccount());
		assertEquals("13800138000", cache().getUsername());
		assertEquals("rayjoy", cache().getUsertype());
		assertEquals("rayjoy", db().queryUserTypeByName("13800138000"));
		// The guest's row keeps no user type once the mobile account takes its place.
		assertEquals("", db().queryUserTypeByName(guest));
		click("tourist_sure_btn");
		assertTrue(activity.isFinishing());
	}

	/** Job 2 by email: a taken name only gets the server's message; return goes back; the retry is heard. */
	@Test
	public void aTakenNameFailsAndTheRetryIsHeard() throws Exception {
		// "taken" already exists on the server, so the email form's first submit fails.
		register("taken");
		guest();
		Stage choose = upgrade(true);
		click("tellano_bind_tellano");
		land(GuestUpgradeEmailStage.class);
		submit("guestupgrade_sure_btn", "guestupgrade_username", "taken", "guestupgrade_password", "secret1", "guestupgrade_email", "guest@mail.com");
		expectToast("用户名已被注册");
		// The failure is only a toast: the handler hears nothing and the user stays a guest.
		assertEquals("", heard);
		assertTrue(TellanoPlatform.getInstance().getUserManager().isTourist());
		click("guestupgrade_return_btn");
		// Return brings back the very ChooseUpgradeStage instance, not a new one.
		assertSame(choose, land(ChooseUpgradeStage.class));
		click("tellano_bind_tellano");
		land(GuestUpgradeEmailStage.class);
		submit("guestupgrade_sure_btn", "guestupgrade_username", "free", "guestupgrade_password", "secret1", "guestupgrade_email", "guest@mail.com");
		land(TouristUpgradeSuccessStage.class);
		assertEquals("rayjoy", heard);
	}

	/** Job 3: the reminder, and the login page's one, return to the stage that opened them. */
	@Test
	public void remindersReturn() throws Exception {
		guest();
		Stage choose = upgrade(false);
		click("tellano_bind_facebook");
		// The reminder is told which third party was chosen through its tpName argument.
		assertEquals("Facebook", land(UpgradeRemindingStage.class).getArguments().getString("tpName"));
		click("upgrade_reminding_return");
		assertSame(choose, land(ChooseUpgradeStage.class));

		// The login page's first third-party button opens its own reminder, whose return gives
		// back the same LoginTwoStage.
		open(false, "LOGIN_STAGE");
		Stage login = land(LoginTwoStage.class);
		((ViewGroup) find("login_tplogin_layout")).getChildAt(0).performClick();
		land(SwichtRemindingStage.class);
		click("upgrade_reminding_return");
		assertSame(login, land(LoginTwoStage.class));
	}
}
