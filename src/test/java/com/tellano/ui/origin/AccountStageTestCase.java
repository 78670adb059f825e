package com.tellano.ui.origin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tellano.SdkTestCase;
import com.tellano.engine.controller.TellanoController;
import com.tellano.network.FastLoginRequest;
import com.tellano.utils.ResourcesUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Opens OriginalLoginActivity as the game does and drives the stage shown against the stand-in. */
public abstract class AccountStageTestCase extends SdkTestCase {
	private boolean foreign;
	protected OriginalLoginActivity activity;

	/** The login pages show no third-platform icons here. */
	@BeforeClass
	public static void noThirdPlatforms() {
		System.setProperty("tellano.third_platforms", "");
	}

	@AfterClass
	public static void clearThirdPlatforms() {
		System.clearProperty("tellano.third_platforms");
	}

	@Before
	public void keepForeign() {
		foreign = TellanoController.foreign;
	}

	@After
	public void restoreForeign() {
		TellanoController.foreign = foreign;
	}

	/** Opens the activity with IK_REQUEST_STAGE (SWITCH_ACTIVITY opens the login page). */
	protected void open(boolean foreign, String stage) {
		TellanoController.foreign = foreign;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OriginalLoginActivity.class)
				.putExtra(OriginalLoginActivity.IK_REQUEST_STAGE, stage).putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", true);
		activity = Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
	}

	/** Waits until a stage of exactly that class is shown with its views. */
	protected Stage land(final Class<? extends Stage> stage) throws InterruptedException {
		try {
			waitFor(() -> activity.currentStage != null && activity.currentStage.getClass() == stage && activity.currentStage.getView() != null);
		} catch (AssertionError e) {
			throw new AssertionError(stage.getSimpleName() + " not shown but " + activity.currentStage + "; last toast: " + ShadowToast.getTextOfLatestToast());
		}
		return activity.currentStage;
	}

	protected View find(String id) {
		return activity.currentStage.getView().findViewById(ResourcesUtil.getId(activity, id));
	}

	protected String text(String id) {
		return ((TextView) find(id)).getText().toString();
	}

	protected void type(String id, String text) {
		((TextView) find(id)).setText(text);
	}

	protected void click(String id) {
		find(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void expectToast(final String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the stage's "get code" button and, once it counts down, gives the code the stand-in texted. */
	protected String sendCode(String buttonId, final String mobile) throws InterruptedException {
		click(buttonId);
		waitFor(() -> text(buttonId).equals("60s") && !find(buttonId).isEnabled());
		return server.lastCode(mobile);
	}

	/** A guest logged in as the fast login does: the current user and the guest a bind acts on. */
	protected void guest() throws InterruptedException {
		final boolean[] done = { false };
		new FastLoginRequest() {
			@Override
			protected void onFastLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String userType) {
				TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
				TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
				done[0] = true;
			}

			@Override
			protected void onFastLoginFailed(int errorCode, String errorMessage) {
				fail(errorMessage);
			}
		}.connect();
		waitFor(() -> done[0]);
	}

	/** Registers through the register page, by phone (name is the mobile) or by email (name@mail.cn), and waits for its login. */
	protected void account(final String name, boolean byMobile) throws InterruptedException {
		open(!byMobile, "TELLANO_REGISTER_STAGE");
		land(byMobile ? PhoneRegisterStage.class : EmailRegisterStage.class);
		if (byMobile) {
			type("register_mobile_edittext", name);
			type("register_code_edittext", sendCode("register_sendcode_btn", name));
		} else {
			type("register_username_edittext", name);
			type("register_email_edittext", name + "@mail.cn");
		}
		type("register_password_edittext", "secret1");
		type("register_confirm_password_edittext", "secret1");
		click("register_register_btn");
		land(RegisterSuccessStage.class);
		waitFor(() -> name.equals(TellanoController.getInstance().getUserInfoCache().getUsername()));
	}
}
