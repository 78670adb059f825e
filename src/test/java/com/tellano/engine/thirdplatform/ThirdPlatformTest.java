/*
 * Drives the Facebook and VK flows against the AccountServer. Activities the SDK starts are taken
 * from the shadow application and built by hand. The authorise page is played by handing its
 * WebViewClient a redirect or an error. Results are read from the login handler, the controller's
 * binding array, toasts and recorded ShareEvents. The last test enables platforms through a system
 * property, re-inits, and puts a recording platform into the manager's private map to see which
 * lifecycle calls reach it.
 */
package com.tellano.engine.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.tellano.R;
import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.event.ShareEvent;
import com.tellano.manager.ShareManager;
import com.tellano.stubs.VKSignIn;
import com.tellano.ui.authorize.AuthorizeActivity;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.ui.origin.UpgradeRemindingStage;
import com.tellano.ui.share.ShareActivity;
import com.tellano.utils.ResourcesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Facebook login and bind, sharing, lifecycle forwarding. */
public class ThirdPlatformTest extends SdkTestCase {
	/**
	 * Every ShareEvent in arrival order, so the sharing test can check each call's code by index.
	 */
	private final List<ShareEvent> shares = new ArrayList<ShareEvent>();

	/**
	 * Reads a string resource by name, so toast assertions follow the app's own texts.
	 */
	private String string(String name) {
		return app.getString(ResourcesUtil.getStringId(app, name));
	}

	private <T extends Activity> T started(Class<T> type) {
		// Robolectric only records starts, so the next started intent is checked for the expected
		// class and that activity is built from it here.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ShareManager.ShareRequest request(String message) {
		return new ShareManager.ShareRequest(message, "Game", "desc", "caption", null);
	}

	private WebView webView(AuthorizeActivity page) {
		// The web view is the first child of the first child of the content view.
		return (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** Plays the Facebook page: its redirect with these parameters. */
	private AuthorizeActivity authorize(String parameters) {
		AuthorizeActivity page = started(AuthorizeActivity.class);
		assertEquals("Facebook", page.getIntent().getStringExtra("PlatformName"));
		// The trailing & makes the check match the whole client_id value, not a prefix of a longer
		// one.
		assertTrue(page.getIntent().getStringExtra("AuthorizeURL").contains("client_id=1234567890123456&"));
		WebView web = webView(page);
		// Parameters follow the #, so tests can put them in any order. After this redirect the
		// page must finish.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success#" + parameters);
		assertTrue(page.isFinishing());
		return page;
	}

	/** Job 1; back on the page: the user is told and stays. */
	@Test
	public void loginFromTheLoginScreenMakesTheFacebookUserCurrent() throws Exception {
		Activity game = game();
		TellanoPlatform.getInstance().getUserManager().requestLogin(game, listen());
		OriginalLoginActivity login = started(OriginalLoginActivity.class);
		idle();
		ViewGroup icons = (ViewGroup) login.findViewById(ResourcesUtil.getId(login, "chooselogin_tplogin_layout"));
		// The first icon in the third-party row is Facebook; VK's is the second, as
		// vkLogsInFromTheFastLoginPage uses.
		icons.getChildAt(0).performClick();
		AuthorizeActivity page = started(AuthorizeActivity.class);
		// Back on the authorise page cancels: a toast is shown and the login screen stays open for
		// another try.
		page.onBackPressed();
		idle();
		assertEquals(string("tellano_tp_authorize_cancelled"), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		icons.getChildAt(0).performClick();
		authorize("access_token=T1&expires_in=5183999");
		waitFor(() -> !heard.isEmpty());
		assertEquals("facebook", heard);
		assertTrue(login.isFinishing());
		// nothing saved, so the next login is the fast-login page's icon again
		String userId = controller().getCurrentUser().getUserId();
		// Logging in again with the same token must give back the user id recorded above.
		TellanoPlatform.getInstance().getUserManager().requestLogin(game, listen());
		login = started(OriginalLoginActivity.class);
		idle();
		((ViewGroup) login.findViewById(ResourcesUtil.getId(login, "chooselogin_tplogin_layout"))).getChildAt(0).performClick();
		authorize("access_token=T1&expires_in=5183999");
		waitFor(() -> !heard.isEmpty());
		assertEquals(userId, controller().getCurrentUser().getUserId());
	}

	/** Job 2; a page error: the user is told, nothing is bound. */
	@Test
	public void bindFromTheUpgradeReminderAddsFacebookToTheGuest() throws Exception {
		// A guest must be current before the upgrade page has anyone to bind Facebook to.
		guest();
		open(false, "GUEST_UPGRADE_STAGE");
		click("tellano_bind_facebook");
		land(UpgradeRemindingStage.class);
		click("upgrade_sure_btn");
		// The error arrives with a null view. The failure is reported by toast, and the reminder
		// stays so the sure button can be clicked again.
		shadowOf(webView(started(AuthorizeActivity.class))).getWebViewClient().onReceivedError(null, -2, "offline", "https://www.facebook.com/");
		idle();
		assertEquals(string("tellano_tp_authorize_failed"), ShadowToast.getTextOfLatestToast());
		click("upgrade_sure_btn");
		authorize("access_token=T2&expires_in=5183999");
		// The bind is done once the controller's binding array has an entry, and its first entry
		// names the platform.
		waitFor(() -> controller().getBinding_arr().length() > 0);
		assertEquals("Facebook", controller().getBinding_arr().getJSONObject(0).getString("tp_name"));
		assertEquals(string("tellano_tp_bind_success"), ShadowToast.getTextOfLatestToast());
	}

	/** Job 3, signing in first; back cancels, an uncreated platform fails. */
	@Test
	public void sharePostsTheEditedMessageAndBackCancels() throws Exception {
		// Registered before any share, so every event from this test is recorded.
		controller().getEventManager().addEventListener(ShareEvent.class, e -> shares.add((ShareEvent) e));
		Activity game = game();
		ShareManager manager = TellanoPlatform.getInstance().getShareManager();
		manager.share(game, "Facebook", request("hello"));
		ShareActivity screen = started(ShareActivity.class);
		((EditText) screen.findViewById(ResourcesUtil.getId(screen, "tellano_share_edittext"))).setText("hello world");
		screen.findViewById(ResourcesUtil.getId(screen, "tellano_share_sharebtn")).performClick();
		// no token held yet: the Facebook page first; the token may come last
		authorize("expires_in=5183999&access_token=T3");
		waitFor(() -> shares.size() == 1);
		assertEquals(0, shares.get(0).getCode());
		assertTrue(shares.get(0).getMessage().length() > 0);
		// The server recorded exactly one post, holding the edited text rather than the requested
		// hello.
		assertEquals("[hello world]", server.posts().toString());

		manager.share(game, "Facebook", request("again"));
		// a page recreated by a configuration change keeps its request
		ActivityController<ShareActivity> again = Robolectric.buildActivity(ShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().recreate();
		// Back on the recreated page reports code 4. A share to GoogleGame, which is not created,
		// reports code 1 without opening a page.
		again.get().onBackPressed();
		assertEquals(4, shares.get(1).getCode());
		manager.share(game, "GoogleGame", request("x"));
		assertEquals(1, shares.get(2).getCode());
		// VK posts from the share page with no authorise step, and VKSignIn.posts() holds the wall
		// text.
		manager.share(game, "VK", request("on the wall"));
		started(ShareActivity.class).findViewById(R.id.tellano_share_sharebtn).performClick();
		assertEquals(0, shares.get(3).getCode());
		assertTrue(shares.get(3).getMessage().length() > 0);
		assertTrue(VKSignIn.posts().contains("on the wall"));
	}

	/** VK's icon on the fast-login page logs a VK user in. */
	@Test
	public void vkLogsInFromTheFastLoginPage() throws Exception {
		// A null intent opens the default entry, the fast-login page.
		show(null);
		((ViewGroup) find("chooselogin_tplogin_layout")).getChildAt(1).performClick();
		waitFor(() -> !heard.isEmpty());
		assertEquals("vk", heard);
		assertTrue(activity.isFinishing());
	}

	/** A guest binds VK from the upgrade page, which then hides VK. */
	@Test
	public void aGuestBindsVk() throws Exception {
		guest();
		open(false, "GUEST_UPGRADE_STAGE");
		click("tellano_bind_vk");
		land(UpgradeRemindingStage.class);
		click("upgrade_sure_btn");
		// Null is tested before length here, so the array is read only once it exists.
		waitFor(() -> controller().getBinding_arr() != null && controller().getBinding_arr().length() > 0);
		assertEquals("VK", controller().getBinding_arr().getJSONObject(0).getString("tp_name"));
		// Reopening the upgrade page after the bind must hide the VK button.
		open(false, "GUEST_UPGRADE_STAGE");
		assertEquals(View.GONE, find("tellano_bind_vk").getVisibility());
	}

	/** Job 4; only Facebook and VK are created of the enabled names. */
	@Test
	public void lifecycleReachesEveryCreatedPlatform() throws Exception {
		// The property is set only around init, so other tests keep the default list. GoogleGame
		// is named but is not among the created platforms.
		System.setProperty("tellano.third_platforms", "Facebook,GoogleGame,VK");
		init(app);
		System.clearProperty("tellano.third_platforms");
		ThirdPlatformManager manager = controller().getThirdPlatformManager();
		assertEquals("[Facebook, VK]", manager.getEnabledThirdPlatformNames().toString());

		List<String> calls = new ArrayList<String>();
		// A FacebookPlatform subclass that records its calls is put into the manager's private
		// platforms map under an extra key, so calls sent to every created platform reach it.
		Field field = ThirdPlatformManager.class.getDeclaredField("platforms");
		field.setAccessible(true);
		Map<String, ThirdPlatform> platforms = (Map<String, ThirdPlatform>) field.get(manager);
		platforms.put("Recorder", new FacebookPlatform() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				calls.add("result " + requestCode);
			}

			public void onActivityStart() {
				calls.add("start");
			}

			public void onActivityStop() {
				calls.add("stop");
			}

			public void onActivityPause() {
				calls.add("pause");
			}

			public void onActivityResume() {
				calls.add("resume");
			}
		});
		ShareManager.ShareRequest.Holder.sRequest = request("m");
		// A request is put in the static holder before ShareActivity is built without an intent;
		// its setup and stop give the start and stop entries.
		Robolectric.buildActivity(ShareActivity.class).setup().stop();
		TellanoPlatform platform = TellanoPlatform.getInstance();
		platform.onActivityPause();
		platform.onActivityResume();
		platform.onActivityResult(7, Activity.RESULT_OK, null);
		// The order matters: start and stop come from the activity, then pause, resume and the
		// result with request code 7 come through the platform.
		assertEquals("[start, stop, pause, resume, result 7]", calls.toString());
	}
}
