package com.tellano.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.handler.UserUpgradeHandler;
import com.tellano.network.FastLoginRequest;
import com.tellano.utils.ResourcesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The guest upgrade, started by UserManager.requestUpgrade for a guest of the account stand-in.
 */
public class GuestUpgradeTest extends SdkTestCase {
	/** What the upgrade handler heard, "" until it hears. */
	private String heard = "";
	private String guest;
	private OriginalLoginActivity activity;

	/** A new guest, logged in as the fast-login stage does it. */
	private void loginGuest() throws InterruptedException {
		guest = null;
		new FastLoginRequest() {
			@Override
			protected void onFastLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
					String userType) {
				TellanoController controller = TellanoController.getInstance();
				controller.notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
				controller.notifyGuestUpgradeSuccessInformation(userId, loginToken);
				controller.getDBHelper().insertOrUpdate(username, password, userId, displayName, loginToken, userType, 1, 1);
				guest = username;
			}

			@Override
			protected void onFastLoginFailed(int errorCode, String errorMessage) {
			}
		}.connect();
		waitFor(() -> guest != null);
	}

	private void requestUpgrade() throws InterruptedException {
		heard = "";
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		TellanoPlatform.getInstance().getUserManager().requestUpgrade(game, new UserUpgradeHandler() {
			@Override
			protected void onUpgradeSuccess(User user) {
				heard = "success " + user.getUserType();
			}

			@Override
			protected void onUpgradeFailed() {
				heard = "failed";
			}

			@Override
			protected void onUserCancel() {
				heard = "cancel";
			}
		});
		activity = Robolectric.buildActivity(OriginalLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View find(String id) {
		return activity.currentStage.getView().findViewById(ResourcesUtil.getId(activity, id));
	}

	private void type(String id, String text) {
		((EditText) find(id)).setText(text);
	}

	private void click(String id) {
		find(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aGuestChoosesTheWayAndCanLeave_anAccountNeedsNoUpgrade() throws Exception {
		loginGuest();
		requestUpgrade();
		assertSame(activity.chooseupgradestage, activity.currentStage);
		// the settings enable Facebook only: no Google, nothing bound yet
		assertEquals(View.VISIBLE, find("tellano_bind_facebook").getVisibility());
		assertEquals(View.GONE, find("tellano_bind_googlegame").getVisibility());
		assertEquals(View.VISIBLE, find("tellano_bind_tellano").getVisibility());
		click("choose_upgrade_stage_close_btn");
		assertEquals("cancel", heard);
		assertTrue(activity.isFinishing());

		TellanoController.getInstance().notifyNormalLoginSuccess("alice", "md5", "1", "alice", "tok", "rayjoy");
		requestUpgrade();
		assertSame(activity.errorMessageStage, activity.currentStage);
	}

	@Test
	public void theGuestUpgradesToAMobileAccount() throws Exception {
		loginGuest();
		requestUpgrade();
		click("tellano_bind_tellano");
		assertSame(activity.guestUpgradeMobileStage, activity.currentStage);
		type("guestupgrade_mobile_edittext", "13800138000");
		click("guestupgrade_sendcode_btn");
		waitFor(() -> server.lastCode("13800138000") != null);
		type("guestupgrade_code_edittext", server.lastCode("13800138000"));
		type("guestupgrade_password_edittext", "secret1");
		click("guestupgrade_sure_btn");
		waitFor(() -> !heard.isEmpty());
		assertEquals("success rayjoy", heard);

		TellanoController controller = TellanoController.getInstance();
		assertTrue(TellanoPlatform.getInstance().getUserManager().isTellanoAccount());
		assertEquals("13800138000", controller.getUserInfoCache().getUsername());
		assertEquals("rayjoy", controller.getUserInfoCache().getUsertype());
		assertEquals("rayjoy", controller.getDBHelper().queryUserTypeByName("13800138000"));
		assertEquals("", controller.getDBHelper().queryUserTypeByName(guest));
		waitFor(() -> activity.currentStage instanceof TouristUpgradeSuccessStage);
		click("tourist_sure_btn");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTakenNameFailsWithTheServersMessage_returnGoesBack() throws Exception {
		loginGuest();
		String taken = guest;
		loginGuest();
		TellanoController.foreign = true;
		try {
			requestUpgrade();
			click("tellano_bind_tellano");
			assertSame(activity.guestUpgradeEmailStage, activity.currentStage);
			type("guestupgrade_username_edittext", taken);
			type("guestupgrade_password_edittext", "secret1");
			type("guestupgrade_email_edittext", "guest@mail.com");
			click("guestupgrade_sure_btn");
			waitFor(() -> !heard.isEmpty());
			assertEquals("failed", heard);
			assertEquals("用户名已被注册", ShadowToast.getTextOfLatestToast());
			assertTrue(TellanoPlatform.getInstance().getUserManager().isTourist());
			click("guestupgrade_return_btn");
			waitFor(() -> activity.currentStage == activity.chooseupgradestage);
		} finally {
			TellanoController.foreign = false;
		}
	}

	@Test
	public void theReminderOfAThirdPlatformReturnsToTheStageThatOpenedIt() throws Exception {
		loginGuest();
		requestUpgrade();
		click("tellano_bind_facebook");
		waitFor(() -> activity.currentStage == activity.upgraderemindingstage);
		assertEquals("Facebook", activity.currentStage.getArguments().getString("tpName"));
		click("upgrade_reminding_return");
		waitFor(() -> activity.currentStage == activity.chooseupgradestage);

		// a login page's third-party icon opens the same reminder under its other name
		activity = Robolectric.buildActivity(OriginalLoginActivity.class,
				new Intent(activity, OriginalLoginActivity.class).putExtra("IK_REQUEST_STAGE", "LOGIN_STAGE")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) find("login_tplogin_layout")).getChildAt(0).performClick();
		waitFor(() -> activity.currentStage == activity.swichtremindingstage);
		click("upgrade_reminding_return");
		waitFor(() -> activity.currentStage == activity.logintwostage);
	}
}
