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
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.tellano.R;
import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.entity.User;
import com.tellano.event.UserLoginEvent;
import com.tellano.manager.ShareManager;
import com.tellano.ui.origin.OriginalLoginActivity;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** TellanoWrapper's jobs as the host framework drives them, through the SDK's screens and the account stand-in. */
public class TellanoWrapperTest extends SdkTestCase implements ILoginCallback, InterfaceUser {
	/** What the host (this listener and user adapter) heard, in order: "ok 2 {...}", "failed 6 ", "action 18". */
	private final Queue<String> heard = new ConcurrentLinkedQueue<String>();
	private Application app;
	private Activity activity;
	private TellanoWrapper wrapper;
	private OriginalLoginActivity screen;

	@Override
	public void onSuccessed(int code, String msg) {
		heard.add("ok " + code + " " + msg);
	}

	@Override
	public void onFailed(int code, String msg) {
		heard.add("failed " + code + " " + msg);
	}

	@Override
	public void onActionResult(int code, String msg) {
		heard.add("action " + code + msg);
	}

	private String await() throws InterruptedException {
		waitFor(() -> !heard.isEmpty());
		return heard.poll();
	}

	@Before
	public void startHost() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		wrapper = new TellanoWrapper();
		wrapper.setInited(false);
		TellanoWrapper.isTPShowToolbar = false;
	}

	private void allow(boolean phone, boolean overlay) {
		if (phone) {
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		}
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
				overlay ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	private void init() throws InterruptedException {
		allow(true, true);
		wrapper.initSDK(activity, new Hashtable<String, String>(), this, this);
		assertEquals("ok 0 ", await());
	}

	private void open(Intent intent) {
		screen = Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void userLogin() {
		wrapper.userLogin(this);
		open(shadowOf(activity).getNextStartedActivity());
	}

	private void type(int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host hears the LoginCallbackDataInfo text of the current user from the token exchange. */
	private void assertExchanged(String type) throws InterruptedException {
		String answer = await();
		String pid = TellanoController.getInstance().getCurrentUser().getUserId();
		assertEquals("ok 2 {\"pid\":\"" + pid + "\",\"pid_prefix\":\"tellano_\",\"user_type\":\"" + type + "\"}", answer);
	}

	@Test
	public void initSdkInitsThePlatformOnceAndReportsAFailedInit() throws Exception {
		allow(true, true);
		Hashtable<String, String> cpInfo = new Hashtable<String, String>();
		cpInfo.put("tellano_isTPShowToolbar", "true");
		assertTrue(wrapper.initSDK(activity, cpInfo, this, this));
		assertTrue(wrapper.initSDK(activity, cpInfo, this, this));
		assertEquals("ok 0 ", await());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(heard.poll());
		assertTrue(TellanoWrapper.isTPShowToolbar);

		wrapper.setInited(false);
		ContextWrapper noSettings = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		wrapper.initSDK(noSettings, cpInfo, this, this);
		assertEquals("failed 1 ", await());
		assertFalse(wrapper.isInited());
	}

	@Test
	public void withoutPhoneStateItAsks523ThenTheOverlay980ThenInits() throws Exception {
		allow(false, false);
		wrapper.initSDK(activity, new Hashtable<String, String>(), this, this);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(523, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		allow(true, false);
		activity.getFragmentManager().findFragmentByTag("990").onRequestPermissionsResult(523,
				new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });
		IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " 980", overlay.intent.getAction() + " " + overlay.requestCode);

		PluginWrapper.onActivityResult(980, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(heard.poll());
		allow(true, true);
		PluginWrapper.onActivityResult(980, Activity.RESULT_OK, null);
		assertEquals("ok 0 ", await());
	}

	private void register(String name) {
		open(new Intent(app, OriginalLoginActivity.class).putExtra("IK_REQUEST_STAGE", "TELLANO_REGISTER_STAGE"));
		type(R.id.register_username_edittext, name);
		type(R.id.register_email_edittext, name + "@mail.test");
		type(R.id.register_password_edittext, "secret1");
		type(R.id.register_confirm_password_edittext, "secret1");
		click(R.id.register_register_btn);
	}

	@Test
	public void registrationReachesTheAdapterAndAnAccountLoginEndsInTheTokenExchange() throws Exception {
		init();
		TellanoController.foreign = true;
		register("alice");
		assertEquals("action 18", await());
		waitFor(() -> TellanoController.getInstance().getCurrentUser() != null);
		assertFalse(wrapper.isTourist());
		register("alice");
		assertEquals("action 19", await());
		// the saved account's login
		userLogin();
		click(R.id.tellano_fragment_tourist_login);
		assertExchanged("1");
		assertEquals(TellanoController.getInstance().getCurrentUser().getUserId(), wrapper.getUserID());
		assertEquals("tellano_", wrapper.getUserIDPrefix());
		assertEquals("1", wrapper.getLoginUserType());
		assertTrue(wrapper.isLogined());

		userLogin();
		screen.onBackPressed();
		assertEquals("failed 6 ", await());
		// an account server answer without a token: the sign-in service refuses it
		userLogin();
		TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(0, new User("10002", "bob", "", "rayjoy")));
		assertEquals("failed 5 getAccessToken onError", await());
		assertFalse(wrapper.isLogined());

		assertTrue(wrapper.networkReachable(app));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(wrapper.networkReachable(app));
	}

	/** A new guest's 10 logins (the fast login, then its saved account) end at the prompt. */
	private AlertDialog tenGuestLogins() throws InterruptedException {
		TellanoController.getInstance().getUserInfoCache().saveUsertype("");
		userLogin();
		click(R.id.tellano_fast_login);
		waitFor(() -> screen.findViewById(R.id.tourist_sure_btn) != null);
		click(R.id.tourist_sure_btn);
		for (int i = 2; i <= 10; i++) {
			assertExchanged("0");
			userLogin();
			click(R.id.tellano_fragment_tourist_login);
		}
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(heard.poll());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int id) {
		dialog.findViewById(id).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theTenthGuestLoginPromptsForAnUpgrade() throws Exception {
		init();
		click(tenGuestLogins(), R.id.tv_upgrade_later);
		assertExchanged("0");
		assertTrue(wrapper.isTourist());

		click(tenGuestLogins(), R.id.tv_upgrade_now);
		assertEquals("GUEST_UPGRADE_STAGE", shadowOf(activity).getNextStartedActivity().getStringExtra("IK_REQUEST_STAGE"));
		assertExchanged("0");
	}

	@Test
	public void activityCallbacksReachThePlatformAndDestroyReleasesIt() throws Exception {
		init();
		Field platforms = ThirdPlatformManager.class.getDeclaredField("platforms");
		platforms.setAccessible(true);
		((Map<String, ThirdPlatform>) platforms.get(TellanoController.getInstance().getThirdPlatformManager())).put("Facebook", new ThirdPlatform() {
			public int getIconResource() { return 0; }
			public boolean isSupportGoogle() { return false; }
			public void requestLogin(Object extra) { }
			public void requestBind() { }
			public void requestShare(ShareManager.ShareRequest request) { }
			public void onActivityResult(int requestCode, int resultCode, Intent data) { heard.add("result " + requestCode); }
			public void onActivityStart() { heard.add("start"); }
			public void onActivityStop() { heard.add("stop"); }
			public void onActivityPause() { heard.add("pause"); }
			public void onActivityResume() { heard.add("resume"); }
		});
		PluginWrapper.onActivityResult(7, Activity.RESULT_OK, null);
		PluginWrapper.onStart();
		PluginWrapper.onResume();
		PluginWrapper.onPause();
		PluginWrapper.onStop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[result 7, stop, start, resume, pause]", heard.toString());

		PluginWrapper.onDestroy();
		assertNull(TellanoPlatform.getInstance());
	}
}
