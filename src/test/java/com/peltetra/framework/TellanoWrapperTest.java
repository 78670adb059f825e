/*
 * Drives TellanoWrapper as a host game would, on Robolectric. This class serves as both the login
 * callback and the user adapter, so every message that reaches the host lands in the calls queue.
 * Each test starts with a fresh host activity, an uninitialised wrapper and the toolbar flag off.
 * Tests click through the SDK screens by resource name and assert the exact strings queued, with
 * await blocking until one arrives.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;

import com.tellano.R;
import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.FacebookPlatform;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.entity.User;
import com.tellano.event.UserLoginEvent;
import com.tellano.ui.origin.GuestUpgradeEmailStage;
import com.tellano.ui.origin.TouristLoginSuccessStage;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** TellanoWrapper's jobs as the host drives them, through the SDK's screens and the account stand-in. */
public class TellanoWrapperTest extends SdkTestCase implements ILoginCallback, InterfaceUser {
	/** What reached the host (this listener and adapter), in order: "ok 2 {...}", "failed 6 ", "action 18". */
	private final Queue<String> calls = new ConcurrentLinkedQueue<>();
	private final TellanoWrapper wrapper = new TellanoWrapper();
	private Activity host;

	@Override
	public void onSuccessed(int code, String msg) {
		// The three callbacks write distinct prefixes, so one queue keeps them in arrival order.
		// onActionResult puts no space before msg, which gives "action 18".
		calls.add("ok " + code + " " + msg);
	}

	@Override
	public void onFailed(int code, String msg) {
		calls.add("failed " + code + " " + msg);
	}

	@Override
	public void onActionResult(int code, String msg) {
		calls.add("action " + code + msg);
	}

	private String await() throws Exception {
		// Takes the oldest entry, so the asserts read messages in the order they arrived.
		waitFor(() -> !calls.isEmpty());
		return calls.poll();
	}

	@Before
	public void startHost() {
		host = game();
		wrapper.setInited(false);
		// The toolbar flag is static, so it is reset before initSDK can set it from cpInfo.
		TellanoWrapper.isTPShowToolbar = false;
	}

	private void allow(boolean phone, boolean overlay) {
		if (phone) {
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		}
		// The overlay permission is this app's AppOpsManager mode for its uid and package:
		// MODE_ALLOWED grants it and MODE_ERRORED refuses it.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
				overlay ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	private void init() throws Exception {
		allow(true, true);
		wrapper.initSDK(host, new Hashtable<>(), this, this);
		assertEquals("ok 0 ", await());
	}

	private void userLogin() {
		wrapper.userLogin(this);
		// The intent the wrapper started on the host is passed to show before any click.
		show(shadowOf(host).getNextStartedActivity());
	}

	/** The host hears the current user's LoginCallbackDataInfo from the token exchange. */
	private void assertExchanged(String type) throws Exception {
		String answer = await();
		// The expected JSON uses the current user's id, so it holds whatever id the login
		// produced. In these tests user_type is "0" after the fast login and "1" after an account
		// login or an upgrade.
		assertEquals("ok 2 {\"pid\":\"" + controller().getCurrentUser().getUserId() + "\",\"pid_prefix\":\"tellano_\",\"user_type\":\"" + type + "\"}", answer);
	}

	/** Job 1: one init, the toolbar flag from cpInfo, a failed init reported. */
	@Test
	public void initSdkInitsOnce() throws Exception {
		allow(true, true);
		Hashtable<String, String> cpInfo = new Hashtable<>();
		cpInfo.put("tellano_isTPShowToolbar", "true");
		assertTrue(wrapper.initSDK(host, cpInfo, this, this));
		// Both calls return true, yet only one "ok 0 " is queued and nothing follows after idle.
		assertTrue(wrapper.initSDK(host, cpInfo, this, this));
		assertEquals("ok 0 ", await());
		idle();
		assertNull(calls.poll());
		assertTrue(TellanoWrapper.isTPShowToolbar);

		wrapper.setInited(false);
		forgetController();
		// a context without the settings file
		wrapper.initSDK(new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		}, cpInfo, this, this);
		assertEquals("failed 1 ", await());
		assertFalse(wrapper.isInited());
	}

	/** Job 1 without READ_PHONE_STATE: 523, then the overlay 980, its retry dialog, then the init. */
	@Test
	public void withoutPermissionsItAsksFirst() throws Exception {
		allow(false, false);
		wrapper.initSDK(host, new Hashtable<>(), this, this);
		idle();
		assertEquals(523, shadowOf(host).getNextStartedActivityForResult().requestCode);

		allow(true, false);
		// The permission answer is delivered straight to the fragment tagged "990", and the next
		// started request is expected to be the overlay settings screen with code 980.
		host.getFragmentManager().findFragmentByTag("990").onRequestPermissionsResult(523,
				new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });
		IntentForResult overlay = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " 980", overlay.intent.getAction() + " " + overlay.requestCode);

		// A cancelled 980 result while the overlay is still refused shows a retry dialog and
		// reports nothing. A later RESULT_OK, once the overlay is allowed, completes the init.
		PluginWrapper.onActivityResult(980, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(calls.poll());
		allow(true, true);
		PluginWrapper.onActivityResult(980, Activity.RESULT_OK, null);
		assertEquals("ok 0 ", await());
	}

	/** The platform inits once, after the 980 (phone missing: 523 first); a second init keeps the waiting login. */
	@Test
	public void eachMissingPermissionIsAskedBeforeTheInit() throws Exception {
		allow(false, true);
		wrapper.initSDK(host, new Hashtable<>(), this, this);
		idle();
		assertNull(calls.poll());
		allow(true, true);
		host.getFragmentManager().findFragmentByTag("990").onRequestPermissionsResult(523,
				new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });
		// A single "ok 0 " and an empty queue after idle show that the init reports only once.
		PluginWrapper.onActivityResult(980, Activity.RESULT_OK, null);
		assertEquals("ok 0 ", await());
		idle();
		assertNull(calls.poll());

		wrapper.setInited(false);
		host = game();
		allow(true, false);
		wrapper.initSDK(host, new Hashtable<>(), this, this);
		idle();
		// On a new host with only the overlay refused, 980 is the first request started.
		assertEquals(980, shadowOf(host).getNextStartedActivityForResult().requestCode);
		// The login is requested while the init still waits on 980. Once the init reports, the
		// fast login on that screen still completes.
		userLogin();
		allow(true, true);
		PluginWrapper.onActivityResult(980, Activity.RESULT_OK, null);
		assertEquals("ok 0 ", await());
		click("tellano_fast_login");
		land(TouristLoginSuccessStage.class);
		click("tourist_sure_btn");
		assertExchanged("0");
		assertTrue(wrapper.isLogined());
	}

	/** Jobs 2 and 4: registering reaches the adapter; an account login, cancel, a refused token; networkReachable. */
	@Test
	public void registerThenLogIn() throws Exception {
		init();
		account("alice", false);
		assertEquals("action 18", await());
		assertFalse(wrapper.isTourist());
		registerForm("alice", false);
		click("register_register_btn");
		// Each step reaches the adapter as its own action message: one after account and one after
		// the register button.
		assertEquals("action 19", await());
		userLogin();
		click("tellano_fragment_tourist_login");
		assertExchanged("1");
		assertEquals(controller().getCurrentUser().getUserId(), wrapper.getUserID());
		assertEquals("tellano_", wrapper.getUserIDPrefix());
		assertEquals("1", wrapper.getLoginUserType());
		assertTrue(wrapper.isLogined());

		userLogin();
		// Back on the login screen is reported to the host as failure code 6 with an empty
		// message.
		activity.onBackPressed();
		assertEquals("failed 6 ", await());
		// a login without a token: the sign-in service refuses it
		userLogin();
		// A success event is dispatched by hand, bypassing the screens, so only the wrapper's
		// token exchange decides the outcome.
		controller().getEventManager().dispatchEvent(new UserLoginEvent(0, new User("10002", "bob", "", "rayjoy")));
		assertEquals("failed 5 getAccessToken onError", await());
		assertFalse(wrapper.isLogined());

		assertTrue(wrapper.networkReachable(app));
		// Clearing the active network info is enough to make networkReachable return false.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(wrapper.networkReachable(app));
	}

	/** A new guest's 10 logins (the fast login, then its saved account) end at the prompt. */
	private AlertDialog tenGuestLogins() throws Exception {
		// Clears the saved user type first, so each run starts again as a new guest.
		cache().saveUsertype("");
		userLogin();
		click("tellano_fast_login");
		land(TouristLoginSuccessStage.class);
		click("tourist_sure_btn");
		// The fast login is login 1, and the loop makes logins 2 to 10 with the saved account.
		// Each pass first asserts the exchange of the previous login. The tenth login's exchange
		// is held until the prompt is answered.
		for (int i = 2; i <= 10; i++) {
			assertExchanged("0");
			userLogin();
			click("tellano_fragment_tourist_login");
		}
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(calls.poll());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(AlertDialog prompt, int button) {
		prompt.findViewById(button).performClick();
		assertFalse(prompt.isShowing());
	}

	/** Job 3: later -> the token exchange; now -> the upgrade, then the exchange of the account. */
	@Test
	public void tenthGuestLoginPrompts() throws Exception {
		init();
		// "Later" lets the held tenth login finish as a guest exchange.
		answer(tenGuestLogins(), R.id.tv_upgrade_later);
		assertExchanged("0");
		assertTrue(wrapper.isTourist());

		answer(tenGuestLogins(), R.id.tv_upgrade_now);
		Intent upgrade = shadowOf(host).getNextStartedActivity();
		assertEquals("GUEST_UPGRADE_STAGE", upgrade.getStringExtra("IK_REQUEST_STAGE"));
		// The flag is static and screens read it as they build, as RestorePasswordStage does, so
		// it is set before the upgrade screen is shown.
		TellanoController.foreign = true;
		show(upgrade);
		click("tellano_bind_tellano");
		land(GuestUpgradeEmailStage.class);
		// Submitting the upgrade form turns the guest into an account, so the held exchange
		// reports user_type "1".
		submit("guestupgrade_sure_btn", "guestupgrade_username", "upgraded", "guestupgrade_password", "secret1", "guestupgrade_email", "g@mail.cn");
		assertExchanged("1");
	}

	/** Job 5: the lifecycle reaches the platform; destroy releases it. */
	@Test
	public void activityCallbacks() throws Exception {
		init();
		// The manager's private platforms map is reached by reflection to plant a platform that
		// only records each lifecycle call.
		Field platforms = ThirdPlatformManager.class.getDeclaredField("platforms");
		platforms.setAccessible(true);
		((Map<String, ThirdPlatform>) platforms.get(controller().getThirdPlatformManager())).put("Facebook", new FacebookPlatform() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
			public void onActivityStart() { calls.add("start"); }
			public void onActivityStop() { calls.add("stop"); }
			public void onActivityPause() { calls.add("pause"); }
			public void onActivityResume() { calls.add("resume"); }
		});
		PluginWrapper.onActivityResult(7, Activity.RESULT_OK, null);
		PluginWrapper.onStart();
		PluginWrapper.onResume();
		PluginWrapper.onPause();
		PluginWrapper.onStop();
		idle();
		// idle lets the dispatched calls run. The asserted list is the order the planted platform
		// records, which differs from the order of the calls above.
		assertEquals("[result 7, stop, start, resume, pause]", calls.toString());

		PluginWrapper.onDestroy();
		assertNull(TellanoPlatform.getInstance());
	}
}
