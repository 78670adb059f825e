/*
 * Drives the login screens of OriginalLoginActivity through their views. The tests start from
 * saved accounts, the cached user type and the intent's stage name, and check which stage shows
 * first. Taps, toasts and back presses then move between the stages, and each test checks what the
 * listener heard and what the database keeps. Most tests seed the database or cache, call open,
 * then act on named views.
 */
package com.tellano.ui.origin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellano.R;
import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.ui.anim.RotateAnimation;
import com.welrano.utils.PTMD5Util;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The login screens of OriginalLoginActivity, driven through their views against the stand-in. */
public class LoginScreensTest extends SdkTestCase {

	/**
	 * Types both fields of the account login form and presses its login button.
	 */
	private void login(String username, String password) {
		submit("login_login_btn", "login_username", username, "login_password", password);
	}

	private boolean visible(String id) {
		return find(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The saved-accounts drop-down is the content of the latest popup window.
	 */
	private ListView dropDown() {
		return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** Job 1. */
	@Test
	public void newUserLogsInAsGuestThroughTheFastLoginScreen() throws Exception {
		Activity game = game();
		// requestLogin starts the activity from the game; building it with that intent is what a
		// real launch would do.
		TellanoPlatform.getInstance().getUserManager().requestLogin(game, listen());
		activity = Robolectric.buildActivity(OriginalLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// With no saved account the fast login screen comes first.
		land(FastLoginStage.class);
		click("tellano_fast_login");
		land(TouristLoginSuccessStage.class);
		// The guest success page reports nothing until its button is pressed.
		assertEquals("", heard);
		click("tourist_sure_btn");
		assertTrue(activity.isFinishing());
		assertEquals("rayjoy_guest", heard);
		// Exactly one account, of the guest type, is saved.
		String[] saved = db().queryAllUserName();
		assertEquals(1, saved.length);
		assertEquals("rayjoy_guest", db().queryUserTypeByName(saved[0]));
	}

	/** Job 2: -104 moves to the login page; the drop-down picks and deletes; the stored name and MD5 log in. */
	@Test
	public void savedAccountsPickDeleteAndLogIn() throws Exception {
		// Only alice exists on the server; bob and dave are in the database alone, each with its
		// own MD5, number and display name.
		register("alice");
		String md5 = PTMD5Util.md5("secret1");
		db().insertOrUpdate("alice", md5, "1", "Alice A", "t", "rayjoy", 100, 1);
		db().insertOrUpdate("bob", md5, "2", "bob", "t", "rayjoy", 200, 1);
		db().insertOrUpdate("dave", md5, "3", "dave", "t", "rayjoy", 300, 1);
		cache().saveUsertype("rayjoy");

		// With the user type cached, the tourist screen opens on the first saved name, dave.
		assertTrue(open(false, null) instanceof TouristLoginStage);
		assertEquals("dave", text("touris_login_username_edittext"));
		// dave is unknown to the server, so the toast shows. After 600 ms on the main looper the
		// stage switches to LoginStage.
		click("tellano_fragment_tourist_login");
		expectToast("用户名或密码错误");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(activity.currentStage instanceof LoginStage);
		// Back from there returns to the tourist screen.
		activity.onBackPressed();
		idle();
		assertTrue(activity.currentStage instanceof TouristLoginStage);

		// The clear button opens the drop-down of the other saved names, bob then alice.
		click("tourist_login_username_clear");
		ListView list = dropDown();
		assertEquals(2, list.getCount());
		View bob = list.getAdapter().getView(0, null, list);
		assertEquals("bob", ((TextView) bob.findViewById(R.id.dropdown_textview)).getText().toString());
		// Deleting bob removes him from the database, and the reopened list has only alice.
		bob.findViewById(R.id.dropdown_delete).performClick();
		assertArrayEquals(new String[] { "dave", "alice" }, db().queryAllUserName());
		list = dropDown();
		assertEquals(1, list.getCount());
		// Picking an entry closes the popup and shows its display name, not the account name.
		list.getAdapter().getView(0, null, list).performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals("Alice A", text("touris_login_username_edittext"));

		// The login uses alice's stored name and MD5 without typing a password, and she becomes
		// the latest login.
		click("tellano_fragment_tourist_login");
		waitFor(() -> activity.isFinishing());
		assertEquals("rayjoy", heard);
		assertEquals("alice", db().queryLastestLoginAccount());
	}

	/** Job 3: a bad name or short password only alerts; a wrong password gets the server's message. */
	@Test
	public void accountLoginChecksItsFieldsAndTellsTheServersMessage() throws Exception {
		register("alice");
		// Opened straight on the account page, there is a close button and no return button.
		assertTrue(open(false, "LOGIN_STAGE") instanceof LoginTwoStage);
		assertTrue(visible("login_stage_close_btn"));
		assertFalse(visible("login_stage_return_btn"));
		// These inputs fail the local name and password checks, so only the alerts appear.
		login("al", "secret1");
		assertTrue(visible("login_username_alert"));
		login("alice", "12345");
		assertTrue(visible("login_password_alert"));
		// A wrong password reaches the server, whose message is shown while the activity stays
		// open.
		login("alice", "wrong12");
		expectToast("用户名或密码错误");
		assertFalse(activity.isFinishing());
		login("alice", "secret1");
		waitFor(() -> activity.isFinishing());
		assertEquals("rayjoy", heard);
		// A successful login stores the MD5 of the typed password.
		assertEquals(PTMD5Util.md5("secret1"), db().queryPasswordByName("alice"));

		assertTrue(open(false, "SWITCH_ACTIVITY") instanceof LoginStage);
		// The same stage name opens the tourist screen instead when the extra is false.
		assertTrue(show(intent(false, "SWITCH_ACTIVITY").putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", false)) instanceof TouristLoginStage);
	}

	/** Not foreign, the account page's middle link reads and binds by mobile. */
	@Test
	public void accountPageBindLinkFollowsTheSetting() throws Exception {
		open(false, "LOGIN_STAGE");
		// Not foreign, so the link reads as the mobile bind and leads to BindMobileStage.
		assertEquals(app.getString(R.string.tellano_bind_mobile_text), text("login_to_bindemail_btn"));
		click("login_to_bindemail_btn");
		land(BindMobileStage.class);
	}

	/** Job 4: with gift on, the 2nd login's gift button; none-login just finishes. */
	@Test
	public void giftOnTheSecondLoginAndNoneLoginFinishes() throws Exception {
		// The property is read only during init, so clearing it afterwards leaves the gift on.
		System.setProperty("tellano.gift", "true");
		init(app);
		System.clearProperty("tellano.gift");
		register("alice");
		open(false, "SWITCH_ACTIVITY");
		login("alice", "secret1");
		waitFor(() -> activity.isFinishing());

		// The second login goes to the gift page, and its button reports the login and records the
		// click.
		assertTrue(open(false, null) instanceof TouristLoginStage);
		click("tellano_fragment_tourist_login");
		land(GetGiftStage.class);
		assertEquals("", heard);
		click("getgift_get_btn");
		assertTrue(activity.isFinishing());
		assertEquals("rayjoy", heard);
		assertTrue(cache().getClickGetGift());

		// With no user type and the mark set, the activity finishes at once and sets no stage.
		cache().saveUsertype("");
		controller().sendMarkToSP(true);
		open(false, null);
		assertTrue(activity.isFinishing());
		assertNull(activity.currentStage);
	}

	/** Job 5: the rotated switch, back on each stage, the error stage's button. */
	@Test
	public void backOnEachStageAndTheRotatedSwitch() throws Exception {
		db().insertOrUpdate("alice", "md5", "1", "alice", "t", "rayjoy", 100, 1);
		cache().saveUsertype("rayjoy");
		open(false, null);
		// The switch does not change the stage at once. After idle the stage is LoginStage, with a
		// RotateAnimation on the container.
		find("touristlogin_tellano_login").performClick();
		assertTrue(activity.currentStage instanceof TouristLoginStage);
		idle();
		assertTrue(activity.currentStage instanceof LoginStage);
		assertTrue(activity.containerView.getAnimation() instanceof RotateAnimation);
		assertTrue(visible("login_stage_return_btn"));
		activity.onBackPressed();
		idle();
		assertTrue(activity.currentStage instanceof TouristLoginStage);
		// Back on the tourist screen finishes and reports "cancel".
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("cancel", heard);

		cache().saveUsertype("");
		open(false, null);
		// With no user type the number login leads to the account page; back there cancels too.
		click("tellano_number_login");
		land(LoginTwoStage.class);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("cancel", heard);

		// an account needs no upgrade: the error stage, whose button cancels the upgrade too
		String[] upgrade = { "" };
		// Collects the code of each upgrade event.
		controller().getEventManager().addEventListener(UserUpgradeEvent.class, e -> upgrade[0] += e.getCode());
		controller().notifyNormalLoginSuccess("alice", "md5", "1", "alice", "t", "rayjoy");
		assertTrue(open(false, "GUEST_UPGRADE_STAGE") instanceof ErrorMessageStage);
		assertEquals("当前用户无需升级", text("errormessage_message"));
		click("errormessage_sure_btn");
		assertTrue(activity.isFinishing());
		assertEquals("cancel", heard);
		// The upgrade is reported as cancelled with code 2.
		assertEquals("2", upgrade[0]);
	}
}
