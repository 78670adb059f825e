package com.tellano.engine.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.ShareEvent;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.manager.ShareManager;
import com.tellano.network.FastLoginRequest;
import com.tellano.ui.authorize.AuthorizeActivity;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.ui.share.ShareActivity;
import com.tellano.utils.ResourcesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ThirdPlatformTest extends SdkTestCase {
	private final List<ShareEvent> shares = new ArrayList<ShareEvent>();

	private ThirdPlatform facebook() {
		return TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("Facebook");
	}

	private String text(String name) {
		return RuntimeEnvironment.getApplication().getString(ResourcesUtil.getStringId(RuntimeEnvironment.getApplication(), name));
	}

	private <T extends Activity> T started(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WebView webView(AuthorizeActivity page) {
		return (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** Plays the Facebook page: its redirect with the token T. */
	private AuthorizeActivity authorize(String token) {
		AuthorizeActivity page = started(AuthorizeActivity.class);
		assertEquals("Facebook", page.getIntent().getStringExtra("PlatformName"));
		assertTrue(page.getIntent().getStringExtra("AuthorizeURL").contains("client_id=1234567890123456&"));
		WebView web = webView(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success#access_token=" + token + "&expires_in=5183999");
		assertTrue(page.isFinishing());
		return page;
	}

	@Test
	public void loginFromTheLoginScreenMakesTheFacebookUserCurrent() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		final User[] heard = new User[1];
		TellanoPlatform.getInstance().getUserManager().requestLogin(game, new UserLoginHandler() {
			@Override
			protected void onLoginSuccess(User user) {
				heard[0] = user;
			}

			@Override
			protected void onLoginFailed() {
			}

			@Override
			protected void onUserCancel() {
			}
		});
		OriginalLoginActivity login = started(OriginalLoginActivity.class);
		idle();
		ViewGroup icons = (ViewGroup) login.findViewById(ResourcesUtil.getId(login, "chooselogin_tplogin_layout"));
		icons.getChildAt(0).performClick();
		AuthorizeActivity page = started(AuthorizeActivity.class);
		page.onBackPressed();
		idle();
		assertEquals(text("tellano_tp_authorize_cancelled"), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		icons.getChildAt(0).performClick();
		authorize("T1");
		waitFor(() -> heard[0] != null);
		assertEquals("facebook", heard[0].getUserType());
		assertTrue(login.isFinishing());
		assertEquals("facebook", TellanoController.getInstance().getUserInfoCache().getUsertype());
		assertEquals("facebook", TellanoController.getInstance().getDBHelper().queryUserTypeByName(heard[0].getUserId()));
	}

	@Test
	public void bindAddsFacebookToTheGuestsBindings() throws Exception {
		new FastLoginRequest() {
			@Override
			protected void onFastLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
					String userType) {
				TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
			}

			@Override
			protected void onFastLoginFailed(int errorCode, String errorMessage) {
			}
		}.connect();
		waitFor(() -> !TellanoController.getInstance().getUserInfoCache().getTouristUpgradeUserId().isEmpty());
		facebook().requestBind();
		shadowOf(webView(started(AuthorizeActivity.class))).getWebViewClient().onReceivedError(null, -2, "offline", "https://www.facebook.com/");
		idle();
		assertEquals(text("tellano_tp_authorize_failed"), ShadowToast.getTextOfLatestToast());
		facebook().requestBind();
		authorize("T2");
		waitFor(() -> TellanoController.getInstance().getBinding_arr().length() > 0);
		assertEquals("Facebook", TellanoController.getInstance().getBinding_arr().getJSONObject(0).getString("tp_name"));
		assertEquals(text("tellano_tp_bind_success"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharePostsTheEditedMessageAndBackCancels() throws Exception {
		TellanoController.getInstance().getEventManager().addEventListener(ShareEvent.class, e -> shares.add((ShareEvent) e));
		facebook().requestLogin(null);
		authorize("T3");
		waitFor(() -> TellanoController.getInstance().getCurrentUser() != null);

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ShareManager manager = TellanoPlatform.getInstance().getShareManager();
		manager.share(game, "Facebook", new ShareManager.ShareRequest("hello", "Game", "desc", "caption", null));
		ShareActivity screen = started(ShareActivity.class);
		((EditText) screen.findViewById(ResourcesUtil.getId(screen, "tellano_share_edittext"))).setText("hello world");
		screen.findViewById(ResourcesUtil.getId(screen, "tellano_share_sharebtn")).performClick();
		waitFor(() -> shares.size() == 1);
		assertEquals(0, shares.get(0).getCode());
		assertTrue(shares.get(0).getMessage().length() > 0);
		assertEquals("[hello world]", server.posts().toString());

		manager.share(game, "Facebook", new ShareManager.ShareRequest("again", "Game", "desc", "caption", null));
		started(ShareActivity.class).onBackPressed();
		assertEquals(4, shares.get(1).getCode());
		manager.share(game, "VK", new ShareManager.ShareRequest("x", "Game", "desc", "caption", null));
		assertEquals(1, shares.get(2).getCode());
	}

	@Test
	public void lifecycleReachesEveryCreatedPlatform() throws Exception {
		System.setProperty("tellano.third_platforms", "Facebook,GoogleGame,VK");
		TellanoPlatform.init(RuntimeEnvironment.getApplication(), c -> {
		});
		System.clearProperty("tellano.third_platforms");
		ThirdPlatformManager manager = TellanoController.getInstance().getThirdPlatformManager();
		assertEquals("[Facebook]", manager.getEnabledThirdPlatformNames().toString());
		assertNull(manager.getThirdPlatformByName("VK"));

		final List<String> calls = new ArrayList<String>();
		Field field = ThirdPlatformManager.class.getDeclaredField("platforms");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, ThirdPlatform> platforms = (Map<String, ThirdPlatform>) field.get(manager);
		platforms.put("Recorder", new ThirdPlatform() {
			public int getIconResource() {
				return 0;
			}

			public boolean isSupportGoogle() {
				return false;
			}

			public void requestLogin(Object extra) {
			}

			public void requestBind() {
			}

			public void requestShare(ShareManager.ShareRequest request) {
			}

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
		ShareManager.ShareRequest.Holder.sRequest = new ShareManager.ShareRequest("m", "a", "d", "c", null);
		Robolectric.buildActivity(ShareActivity.class).setup().stop();
		TellanoPlatform platform = TellanoPlatform.getInstance();
		platform.onActivityPause();
		platform.onActivityResume();
		platform.onActivityResult(7, Activity.RESULT_OK, null);
		assertEquals("[start, stop, pause, resume, result 7]", calls.toString());
	}
}
