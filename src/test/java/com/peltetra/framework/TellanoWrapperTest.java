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
import android.app.Fragment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.entity.User;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.UserRegisterEvent;
import com.tellano.manager.ShareManager;
import com.tellano.ui.origin.OriginalLoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * TellanoWrapper as the host framework drives it: init and its permission path, login with the
 * token exchange, the guest upgrade prompt, registration results, the activity callbacks.
 */
public class TellanoWrapperTest extends SdkTestCase {
	/** What the host's listeners heard, in order: "ok 2 ...", "failed 6 ...", "action 18". */
	private final List<String> heard = new ArrayList<String>();
	private final ILoginCallback listener = new ILoginCallback() {
		@Override
		public void onSuccessed(int code, String msg) {
			hear("ok " + code + " " + msg);
		}

		@Override
		public void onFailed(int code, String msg) {
			hear("failed " + code + " " + msg);
		}
	};
	private final InterfaceUser adapter = (code, msg) -> hear("action " + code + msg);
	private Application app;
	private Activity activity;
	private TellanoWrapper wrapper;

	private synchronized void hear(String s) {
		heard.add(s);
	}

	private synchronized String next() {
		return heard.isEmpty() ? null : heard.remove(0);
	}

	private String await() throws InterruptedException {
		waitFor(() -> {
			synchronized (this) {
				return !heard.isEmpty();
			}
		});
		return next();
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
		} else {
			shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		}
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
				overlay ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	private void init() throws InterruptedException {
		allow(true, true);
		wrapper.initSDK(activity, new Hashtable<String, String>(), adapter, listener);
		assertEquals("ok 0 ", await());
	}

	/** userLogin, then what the login screen sends when it ends. */
	private void login(int code, User user) {
		wrapper.userLogin(listener);
		assertEquals(OriginalLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(code, user));
	}

	@Test
	public void initSdkInitsThePlatformOnceAndReportsAFailedInit() throws Exception {
		allow(true, true);
		Hashtable<String, String> cpInfo = new Hashtable<String, String>();
		cpInfo.put("tellano_isTPShowToolbar", "true");
		TellanoPlatform.release();
		assertTrue(wrapper.initSDK(activity, cpInfo, adapter, listener));
		assertTrue(wrapper.initSDK(activity, cpInfo, adapter, listener));
		assertEquals("ok 0 ", await());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next());
		assertTrue(TellanoWrapper.isTPShowToolbar);
		assertTrue(TellanoPlatform.getInstance() != null);

		wrapper.setInited(false);
		ContextWrapper noSettings = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		wrapper.initSDK(noSettings, cpInfo, adapter, listener);
		assertEquals("failed 1 ", await());
		assertFalse(wrapper.isInited());
	}

	@Test
	public void withoutPhoneStateItAsks523ThenTheOverlay980ThenInits() throws Exception {
		allow(false, false);
		wrapper.initSDK(activity, new Hashtable<String, String>(), adapter, listener);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(523, ask.requestCode);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());

		allow(true, false);
		Fragment fragment = activity.getFragmentManager().findFragmentByTag("990");
		fragment.onRequestPermissionsResult(523, new String[] { Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(980, overlay.requestCode);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());

		PluginWrapper.onActivityResult(980, Activity.RESULT_CANCELED, null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(retry.isShowing());
		assertNull(next());

		allow(true, true);
		PluginWrapper.onActivityResult(980, Activity.RESULT_OK, null);
		assertEquals("ok 0 ", await());
	}

	@Test
	public void anAccountLoginEndsInTheTokenExchange() throws Exception {
		init();
		login(0, new User("10001", "alice", "token1", "rayjoy"));
		assertEquals("ok 2 {\"pid\":\"10001\",\"pid_prefix\":\"tellano_\",\"user_type\":\"1\"}", await());
		assertEquals("10001", wrapper.getUserID());
		assertEquals("tellano_", wrapper.getUserIDPrefix());
		assertEquals("1", wrapper.getLoginUserType());
		assertTrue(wrapper.isLogined());

		login(2, null);
		assertEquals("failed 6 ", await());
		login(0, new User("10002", "bob", "", "rayjoy"));
		assertEquals("failed 5 getAccessToken onError", await());
		assertFalse(wrapper.isLogined());
	}

	/** n guest logins of that user id; the last one's answer is left to the caller. */
	private void guestLogins(String userId, int n) throws InterruptedException {
		for (int i = 1; i <= n; i++) {
			login(0, new User(userId, "guest", "token2", "rayjoy_guest"));
			if (i < n) {
				assertEquals("ok 2 {\"pid\":\"" + userId + "\",\"pid_prefix\":\"tellano_\",\"user_type\":\"0\"}", await());
			}
		}
	}

	private void click(AlertDialog dialog, String id) {
		dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theTenthGuestLoginPromptsForAnUpgrade() throws Exception {
		init();
		guestLogins("20001", 10);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertNull(next());
		click(prompt, "tv_upgrade_later");
		assertEquals("ok 2 {\"pid\":\"20001\",\"pid_prefix\":\"tellano_\",\"user_type\":\"0\"}", await());

		guestLogins("20002", 10);
		click(ShadowAlertDialog.getLatestAlertDialog(), "tv_upgrade_now");
		assertEquals("GUEST_UPGRADE_STAGE", shadowOf(activity).getNextStartedActivity().getStringExtra("IK_REQUEST_STAGE"));
		assertEquals("ok 2 {\"pid\":\"20002\",\"pid_prefix\":\"tellano_\",\"user_type\":\"0\"}", await());
	}

	@Test
	public void registrationReachesTheAdapterAndIsTouristTellsAGuest() throws Exception {
		init();
		TellanoController controller = TellanoController.getInstance();
		controller.getEventManager().dispatchEvent(new UserRegisterEvent(1, null));
		assertEquals("action 19", next());
		controller.notifyRegisterSuccess("carol", "md5", "carol");
		assertEquals("action 18", next());

		controller.notifyNormalLoginSuccess("guest", "md5", "30001", "guest", "token3", "rayjoy_guest");
		assertTrue(wrapper.isTourist());
		controller.notifyNormalLoginSuccess("carol", "md5", "30002", "carol", "token4", "rayjoy");
		assertFalse(wrapper.isTourist());

		assertTrue(wrapper.networkReachable(app));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(wrapper.networkReachable(app));
	}

	@Test
	public void activityCallbacksReachThePlatformAndDestroyReleasesIt() throws Exception {
		init();
		final List<String> seen = new ArrayList<String>();
		Field platforms = ThirdPlatformManager.class.getDeclaredField("platforms");
		platforms.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, ThirdPlatform> map = (Map<String, ThirdPlatform>) platforms.get(TellanoController.getInstance().getThirdPlatformManager());
		map.put("Facebook", new ThirdPlatform() {
			@Override
			public int getIconResource() {
				return 0;
			}

			@Override
			public boolean isSupportGoogle() {
				return false;
			}

			@Override
			public void requestLogin(Object extra) {
			}

			@Override
			public void requestBind() {
			}

			@Override
			public void requestShare(ShareManager.ShareRequest request) {
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				seen.add("result " + requestCode);
			}

			@Override
			public void onActivityStart() {
				seen.add("start");
			}

			@Override
			public void onActivityStop() {
				seen.add("stop");
			}

			@Override
			public void onActivityPause() {
				seen.add("pause");
			}

			@Override
			public void onActivityResume() {
				seen.add("resume");
			}
		});
		PluginWrapper.onActivityResult(7, Activity.RESULT_OK, null);
		PluginWrapper.onStart();
		PluginWrapper.onResume();
		PluginWrapper.onPause();
		PluginWrapper.onStop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[result 7, stop, start, resume, pause]", seen.toString());

		PluginWrapper.onDestroy();
		assertNull(TellanoPlatform.getInstance());
	}
}
