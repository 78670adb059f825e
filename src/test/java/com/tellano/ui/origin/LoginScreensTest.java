package com.tellano.ui.origin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellano.R;
import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.network.RegisterRequest;
import com.tellano.ui.anim.RotateAnimation;
import com.tellano.utils.DBHelper;
import com.welrano.utils.PTMD5Util;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens of OriginalLoginActivity, driven through their views against the account
 * server stand-in.
 */
public class LoginScreensTest extends SdkTestCase {
	private OriginalLoginActivity activity;
	/** What the waiting login handler heard: "" until it hears, then "cancel" or the user's type. */
	private String heard;

	private UserLoginHandler handler() {
		heard = "";
		return new UserLoginHandler() {
			@Override
			protected void onLoginSuccess(User user) {
				heard = user.getUserType();
			}

			@Override
			protected void onLoginFailed() {
				heard = "failed";
			}

			@Override
			protected void onUserCancel() {
				heard = "cancel";
			}
		};
	}

	/** Opens the screens at that requested stage (null: the default entry), a handler waiting. */
	private Stage open(String stage, boolean loginSwitch) {
		TellanoController.getInstance().getEventManager().addEventListener(UserLoginEvent.class, handler());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OriginalLoginActivity.class);
		if (stage != null) {
			intent.putExtra(OriginalLoginActivity.IK_REQUEST_STAGE, stage);
		}
		if (loginSwitch) {
			intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", true);
		}
		return show(Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get());
	}

	private Stage show(OriginalLoginActivity opened) {
		activity = opened;
		shadowOf(Looper.getMainLooper()).idle();
		return activity.currentStage;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void login(String username, String password) {
		type(R.id.login_username_edittext, username);
		type(R.id.login_password_edittext, password);
		click(R.id.login_login_btn);
	}

	private boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void register(String username) throws InterruptedException {
		final boolean[] done = { false };
		new RegisterRequest(username, "secret1", username + "@mail.test", null, null) {
			@Override
			protected void onRegisterSuccess(String username, String password, String userId, String displayName) {
				done[0] = true;
			}

			@Override
			protected void onRegisterFailed(int errorCode, String errorMessage) {
			}
		}.connect();
		waitFor(() -> done[0]);
	}

	private DBHelper db() {
		return TellanoController.getInstance().getDBHelper();
	}

	@Test
	public void newUserLogsInAsGuestThroughTheFastLoginScreen() throws InterruptedException {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		TellanoPlatform.getInstance().getUserManager().requestLogin(game, handler());
		assertTrue(show(Robolectric.buildActivity(OriginalLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get())
				instanceof FastLoginStage);

		click(R.id.tellano_fast_login);
		waitFor(() -> activity.currentStage instanceof TouristLoginSuccessStage);
		assertEquals("", heard);
		click(R.id.tourist_sure_btn);
		assertTrue(activity.isFinishing());
		assertEquals("rayjoy_guest", heard);
		String[] saved = db().queryAllUserName();
		assertEquals(1, saved.length);
		assertEquals("rayjoy_guest", db().queryUserTypeByName(saved[0]));
	}

	@Test
	public void savedAccountsPickDeleteAndLogIn() throws InterruptedException {
		register("alice");
		register("bob");
		String md5 = PTMD5Util.md5("secret1");
		db().insertOrUpdate("alice", md5, "1", "alice", "t", "rayjoy", 100, 1);
		db().insertOrUpdate("bob", md5, "2", "bob", "t", "rayjoy", 200, 1);
		db().insertOrUpdate("dave", md5, "3", "dave", "t", "rayjoy", 300, 1);
		TellanoController.getInstance().getUserInfoCache().saveUsertype("rayjoy");

		assertTrue(open(null, false) instanceof TouristLoginStage);
		assertEquals("dave", ((TextView) activity.findViewById(R.id.touris_login_username_edittext)).getText().toString());
		// dave is no account of the server: -104 shows its message, then the login page
		click(R.id.tellano_fragment_tourist_login);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(activity.currentStage instanceof LoginStage);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.currentStage instanceof TouristLoginStage);

		click(R.id.tourist_login_username_clear);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView();
		assertEquals(2, list.getAdapter().getCount());
		View bob = list.getAdapter().getView(0, null, list);
		assertEquals("bob", ((TextView) bob.findViewById(R.id.dropdown_textview)).getText().toString());
		bob.findViewById(R.id.dropdown_delete).performClick();
		assertArrayEquals(new String[] { "dave", "alice" }, db().queryAllUserName());
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		list = (ListView) pop.getContentView();
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		assertFalse(pop.isShowing());
		assertEquals("alice", ((TextView) activity.findViewById(R.id.touris_login_username_edittext)).getText().toString());

		click(R.id.tellano_fragment_tourist_login);
		waitFor(() -> activity.isFinishing());
		assertEquals("rayjoy", heard);
		assertEquals("alice", db().queryLastestLoginAccount());
	}

	@Test
	public void accountLoginChecksItsFieldsAndTellsTheServersMessage() throws InterruptedException {
		register("alice");
		assertTrue(open(OriginalLoginActivity.LOGIN_STAGE, false) instanceof LoginTwoStage);
		assertTrue(visible(R.id.login_stage_close_btn));
		assertFalse(visible(R.id.login_stage_return_btn));
		login("al", "secret1");
		assertTrue(visible(R.id.login_username_alert));
		login("alice", "12345");
		assertTrue(visible(R.id.login_password_alert));
		login("alice", "wrong12");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		login("alice", "secret1");
		waitFor(() -> activity.isFinishing());
		assertEquals("rayjoy", heard);
		assertEquals(PTMD5Util.md5("secret1"), db().queryPasswordByName("alice"));

		assertTrue(open("SWITCH_ACTIVITY", true) instanceof LoginStage);
		login(" ", "secret1");
		assertTrue(visible(R.id.login_username_alert));
		login("alice", "secret1");
		waitFor(() -> activity.isFinishing());
		assertEquals("rayjoy", heard);
		assertTrue(open("SWITCH_ACTIVITY", false) instanceof TouristLoginStage);
	}

	@Test
	public void giftOnTheSecondLoginAndNoneLoginFinishes() throws InterruptedException {
		System.setProperty("tellano.gift", "true");
		TellanoPlatform.init(RuntimeEnvironment.getApplication(), c -> {
		});
		System.clearProperty("tellano.gift");
		register("alice");
		open("SWITCH_ACTIVITY", true);
		login("alice", "secret1");
		waitFor(() -> activity.isFinishing());
		assertEquals("rayjoy", heard);

		assertTrue(open(null, false) instanceof TouristLoginStage);
		click(R.id.tellano_fragment_tourist_login);
		waitFor(() -> activity.currentStage instanceof GetGiftStage);
		assertEquals("", heard);
		click(R.id.getgift_get_btn);
		assertTrue(activity.isFinishing());
		assertEquals("rayjoy", heard);
		assertTrue(TellanoController.getInstance().getUserInfoCache().getClickGetGift());

		TellanoController.getInstance().getUserInfoCache().saveUsertype("");
		TellanoController.getInstance().sendMarkToSP(true);
		open(null, false);
		assertTrue(activity.isFinishing());
		assertEquals(null, activity.currentStage);
	}

	@Test
	public void backOnEachStageAndTheRotatedSwitch() {
		TellanoController.getInstance().getDBHelper().insertOrUpdate("alice", "md5", "1", "alice", "t", "rayjoy", 100, 1);
		TellanoController.getInstance().getUserInfoCache().saveUsertype("rayjoy");
		open(null, false);
		click(R.id.touristlogin_tellano_login);
		assertTrue(activity.currentStage instanceof TouristLoginStage);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.currentStage instanceof LoginStage);
		assertTrue(activity.containerView.getAnimation() instanceof RotateAnimation);
		assertTrue(visible(R.id.login_stage_return_btn));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.currentStage instanceof TouristLoginStage);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("cancel", heard);

		TellanoController.getInstance().getUserInfoCache().saveUsertype("");
		open(null, false);
		click(R.id.tellano_number_login);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.currentStage instanceof LoginTwoStage);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("cancel", heard);

		// a Tellano account needs no upgrade: the error stage, whose button cancels the upgrade too
		final String[] upgrade = { "" };
		TellanoController.getInstance().getEventManager().addEventListener(UserUpgradeEvent.class, e -> upgrade[0] += e.getCode());
		TellanoController.getInstance().notifyNormalLoginSuccess("alice", "md5", "1", "alice", "t", "rayjoy");
		assertTrue(open(OriginalLoginActivity.GUEST_UPGRADE_STAGE, false) instanceof ErrorMessageStage);
		assertEquals("提示", ((TextView) activity.findViewById(R.id.errormessage_title)).getText().toString());
		assertEquals("当前用户无需升级", ((TextView) activity.findViewById(R.id.errormessage_message)).getText().toString());
		click(R.id.errormessage_sure_btn);
		assertTrue(activity.isFinishing());
		assertEquals("cancel", heard);
		assertEquals("2", upgrade[0]);

		// the game's gift request: back reports that login without recording the click
		TellanoController.getInstance().getEventManager().addEventListener(UserLoginEvent.class, handler());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OriginalLoginActivity.class)
				.putExtra(OriginalLoginActivity.IK_REQUEST_STAGE, OriginalLoginActivity.GET_GIFT_STAGE).putExtra("loginType", "normalLogin")
				.putExtra("userId", "7").putExtra("displayName", "guest7").putExtra("loginToken", "t7").putExtra("userType", "rayjoy_guest");
		assertTrue(show(Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get()) instanceof GetGiftStage);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("rayjoy_guest", heard);
		assertEquals("7", TellanoController.getInstance().getCurrentUser().getUserId());
		assertFalse(TellanoController.getInstance().getUserInfoCache().getClickGetGift());
	}
}
