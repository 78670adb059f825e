/*
 * Sets up every Robolectric test that needs a running SDK. Before each test it starts an
 * AccountServer, points the server and graph addresses at it through system properties and
 * initialises the platform, expecting code 0; after each test it stops the servers, cleans up the
 * database helper and clears those properties. Screen helpers (stage, find, type, click) all read
 * the activity that show() sets, so show() or open() must run first. Request helpers go through
 * send(), whose wait ends only when a callback writes the shared reply field. Every wait runs
 * through waitFor(), which idles the main looper so posted work can run.
 */
package com.tellano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.entity.User;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.network.FastLoginRequest;
import com.tellano.network.LoginRequest;
import com.tellano.network.RegisterRequest;
import com.tellano.network.TellanoRequest;
import com.tellano.stubs.AccountServer;
import com.tellano.ui.origin.EmailRegisterStage;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.ui.origin.PhoneRegisterStage;
import com.tellano.ui.origin.RegisterSuccessStage;
import com.tellano.ui.origin.Stage;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account server stand-in on 127.0.0.1, the SDK initialised against it, and helpers to drive its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected AccountServer server;
	protected OriginalLoginActivity activity;
	/** What the login handlers heard: the user's type, "failed" or "cancel". */
	protected String heard = "";
	/** What a request's callback said. */
	protected String reply;
	/**
	 * Set only by serve(); stopSdk() stops it only when serve() created one.
	 */
	private HttpServer http;

	@Before
	public void startSdk() throws Exception {
		server = new AccountServer();
		server.start();
		// Both addresses are set before init() below builds the controller that every helper
		// reaches; the graph address is the same server under graph/.
		System.setProperty("tellano.server_address", server.url());
		System.setProperty("tellano.graph_address", server.url() + "graph/");
		// init() returns the code its callback gave; EngineTest shows it is 1 when the settings
		// asset cannot be read.
		assertEquals(0, init(app));
	}

	/** Forgets the live controller (a test's own), then inits the platform with the context; its code. */
	protected static int init(Context context) throws Exception {
		// Clearing the singleton first keeps init from finding the controller left by the previous
		// test or by an earlier init in the same test.
		forgetController();
		// The one-element array lets the lambda write the result; if the callback has not run by
		// the time init returns, -1 is returned.
		int[] code = { -1 };
		TellanoPlatform.init(context, c -> code[0] = c);
		return code[0];
	}

	protected static void forgetController() throws Exception {
		// Reflection on the private static field instance; it relies on the field keeping that
		// name.
		Field live = TellanoController.class.getDeclaredField("instance");
		live.setAccessible(true);
		live.set(null, null);
	}

	@After
	public void stopSdk() {
		server.stop();
		if (http != null) {
			http.stop(0);
		}
		// Guarded for a null controller; EngineTest shows the helper stays usable after cleanup().
		if (controller() != null) {
			controller().getDBHelper().cleanup();
		}
		System.clearProperty("tellano.server_address");
		System.clearProperty("tellano.graph_address");
	}

	/** Runs the main looper until the condition holds, up to about 10 s. */
	protected void waitFor(BooleanSupplier condition) throws Exception {
		// At most 500 rounds of a 20 ms sleep plus a looper idle, about 10 s; the condition is
		// tested before each round, so one that already holds costs no sleep.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		// Tested once more, so a condition that became true on the last idle still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Serves the handler on 127.0.0.1 until the test ends; its address. */
	protected String serve(HttpHandler handler) {
		try {
			// Port 0 lets the system pick a free port, which is read back below to build the
			// returned address.
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		http.createContext("/", handler);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	protected static Activity game() {
		// A plain activity plays the game that calls the SDK; setup() takes it through create,
		// start and resume.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected static TellanoController controller() {
		return TellanoController.getInstance();
	}

	protected static DBHelper db() {
		return controller().getDBHelper();
	}

	protected static UserInfoCache cache() {
		return controller().getUserInfoCache();
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper, so posted work completes before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected UserLoginHandler listen() {
		// Cleared so each new handler starts with an empty record.
		heard = "";
		return new UserLoginHandler() {
			@Override
			protected void onLoginSuccess(User user) {
				heard += user.getUserType();
			}

			@Override
			protected void onLoginFailed() {
				heard += "failed";
			}

			@Override
			protected void onUserCancel() {
				heard += "cancel";
			}
		};
	}

	/** Opens the login screens with the intent, a login handler waiting; the stage shown. */
	protected Stage show(Intent intent) {
		// The handler is registered before the activity is built, so a result reported during
		// setup is still heard.
		controller().getEventManager().addEventListener(UserLoginEvent.class, listen());
		activity = Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
		idle();
		return stage();
	}

	/** The game's intent for that stage (null: the default entry; SWITCH_ACTIVITY: the login page). */
	protected Intent intent(boolean foreign, String stage) {
		// The flag is static on the controller, so setting it here affects whatever reads it next.
		// registerForm relies on this: false gives PhoneRegisterStage, true gives
		// EmailRegisterStage.
		TellanoController.foreign = foreign;
		return new Intent(app, OriginalLoginActivity.class).putExtra("IK_REQUEST_STAGE", stage).putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", true);
	}

	protected Stage open(boolean foreign, String stage) {
		return show(intent(foreign, stage));
	}

	protected Stage stage() {
		// The shown stage is the fragment in the container; this is null until one is attached.
		return (Stage) activity.getFragmentManager().findFragmentById(R.id.tellano_fragment_container);
	}

	/** Waits until a stage of exactly that class is shown. */
	protected Stage land(Class<? extends Stage> type) throws Exception {
		// The stage must be exactly this class, not a subclass, and must have its view, so find()
		// works right after.
		waitFor(() -> stage() != null && stage().getClass() == type && stage().getView() != null);
		return stage();
	}

	protected View find(String id) {
		// Ids are resolved by name through ResourcesUtil against the current stage's view, which
		// land() guarantees exists.
		return stage().getView().findViewById(ResourcesUtil.getId(activity, id));
	}

	protected String text(String id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** Types into the field named without its "_edittext" suffix. */
	protected void type(String field, String text) {
		((TextView) find(field + "_edittext")).setText(text);
	}

	protected void click(String id) {
		find(id).performClick();
		idle();
	}

	/** Types each field/text pair, then clicks the button. */
	protected void submit(String button, String... fieldsAndTexts) {
		// Arguments are read two at a time: submit("b", "x", "1", "y", "2") types 1 into
		// x_edittext and 2 into y_edittext, then clicks b.
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			type(fieldsAndTexts[i], fieldsAndTexts[i + 1]);
		}
		click(button);
	}

	protected void expectToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the "get code" button and, once it counts down, gives the code the stand-in texted. */
	protected String sendCode(String button, String mobile) throws Exception {
		click(button);
		// The button showing 60s while disabled means the countdown started after the code
		// request; by then the server has a code stored for that mobile.
		waitFor(() -> text(button).equals("60s") && !find(button).isEnabled());
		return server.lastCode(mobile);
	}

	/** A guest logged in by fast login: the current user and the guest a bind or upgrade acts on. */
	protected void guest() throws Exception {
		// The guest is made both the current user and the upgrade target. reply is set last, so
		// send() returns only after both notifications are done.
		assertEquals("ok", send(new FastLoginRequest() {
			@Override
			protected void onFastLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String userType) {
				controller().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
				controller().notifyGuestUpgradeSuccessInformation(userId, loginToken);
				reply = "ok";
			}

			@Override
			protected void onFastLoginFailed(int errorCode, String errorMessage) {
				reply = errorMessage;
			}
		}));
	}

	/** Sends a request whose callbacks set reply; what they said. */
	protected String send(TellanoRequest request) throws Exception {
		// Cleared first so a reply left by an earlier request cannot end the wait at once.
		reply = "";
		request.connect();
		waitFor(() -> !reply.isEmpty());
		return reply;
	}

	/** Registers with "secret1": "ok name md5 displayName" or "code message". */
	protected String register(String username) throws Exception {
		return send(new RegisterRequest(username, "secret1", username + "@mail.cn", null, null) {
			@Override
			protected void onRegisterSuccess(String username, String password, String userId, String displayName) {
				reply = "ok " + username + " " + password + " " + displayName;
			}

			@Override
			protected void onRegisterFailed(int errorCode, String errorMessage) {
				reply = errorCode + " " + errorMessage;
			}
		});
	}

	/** LoginRequest: "ok name md5 displayName type" or "code message". */
	protected String loginRequest(String username, String md5) throws Exception {
		return send(new LoginRequest(username, md5) {
			@Override
			protected void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String userType) {
				// The success reply keeps the argument order, so tests can compare it with one
				// string built from the expected values.
				reply = "ok " + username + " " + password + " " + displayName + " " + userType;
			}

			@Override
			protected void onLoginFailed(int code, String msg) {
				reply = code + " " + msg;
			}
		});
	}

	/** Fills the register page by phone (name is the mobile, with the texted code) or by email (name@mail.cn). */
	protected void registerForm(String name, boolean byMobile) throws Exception {
		// Phone registration opens with foreign false and email with foreign true; landing on the
		// expected class confirms the flag chose that page.
		open(!byMobile, "TELLANO_REGISTER_STAGE");
		land(byMobile ? PhoneRegisterStage.class : EmailRegisterStage.class);
		if (byMobile) {
			type("register_mobile", name);
			// The mobile is typed before sendCode clicks the button, so the code is requested for
			// that number.
			type("register_code", sendCode("register_sendcode_btn", name));
		} else {
			type("register_username", name);
			type("register_email", name + "@mail.cn");
		}
		type("register_password", "secret1");
		type("register_confirm_password", "secret1");
	}

	/** Registers through the register page and waits for its login. */
	protected void account(String name, boolean byMobile) throws Exception {
		registerForm(name, byMobile);
		click("register_register_btn");
		land(RegisterSuccessStage.class);
		// Reaching the success stage is not enough. The wait goes on until the user cache holds
		// the new name, which shows the login that follows registration has finished.
		waitFor(() -> name.equals(cache().getUsername()));
	}
}
