package com.tellano.network;

import static org.junit.Assert.assertEquals;

import com.tellano.SdkTestCase;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.UserRegisterEvent;
import com.tellano.utils.TellanoString;
import com.welrano.utils.PTMD5Util;

import org.junit.Test;

/**
 * The seven first-commit account requests against the account server stand-in, through their
 * main-thread callbacks.
 */
public class AccountRequestsTest extends SdkTestCase {
	/** What the last callback said, "" until one comes. */
	private String heard = "";

	private void send(TellanoRequest request) throws InterruptedException {
		heard = "";
		request.connect();
		waitFor(() -> !heard.isEmpty());
	}

	private String register(String username, String email, String mobile, String code) throws InterruptedException {
		send(new RegisterRequest(username, "secret1", email, mobile, code) {
			@Override
			protected void onRegisterSuccess(String username, String password, String userId, String displayName) {
				heard = "ok " + username + " " + password + " " + displayName;
			}

			@Override
			protected void onRegisterFailed(int errorCode, String errorMessage) {
				heard = errorCode + " " + errorMessage;
			}
		});
		return heard;
	}

	private String login(String username, String md5) throws InterruptedException {
		send(new LoginRequest(username, md5) {
			@Override
			protected void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
					String userType) {
				heard = "ok " + username + " " + password + " " + displayName + " " + userType;
			}

			@Override
			protected void onLoginFailed(int code, String msg) {
				heard = code + " " + msg;
			}
		});
		return heard;
	}

	private String getMobile(String username) throws InterruptedException {
		send(new GetUserMobileRequest(username, PTMD5Util.md5("secret1")) {
			@Override
			protected void onGetUserMobileSuccess(String mobile) {
				heard = "ok " + mobile;
			}

			@Override
			protected void onGetUserMobileFailed(int errorCode, String errorMsg) {
				heard = errorCode + " " + errorMsg;
			}
		});
		return heard;
	}

	@Test
	public void registerLogsInThroughTheControllerAndAWrongPasswordGets104() throws Exception {
		final String md5 = PTMD5Util.md5("secret1");
		assertEquals("ok alice " + md5 + " alice", register("alice", "alice@mail.com", null, null));
		assertEquals("-102 用户名已被注册", register("alice", "a2@mail.com", null, null));

		final User[] registered = new User[1];
		TellanoController controller = TellanoController.getInstance();
		controller.getEventManager().addEventListener(UserRegisterEvent.class, e -> registered[0] = ((UserRegisterEvent) e).getUser());
		controller.notifyRegisterSuccess("alice", md5, "alice");
		waitFor(() -> controller.getCurrentUser() != null);
		assertEquals("alice", registered[0].getDisplayName());
		assertEquals("rayjoy", controller.getCurrentUser().getUserType());
		assertEquals(md5, controller.getUserInfoCache().getPassword());
		assertEquals(md5, controller.getDBHelper().queryPasswordByName("alice"));

		assertEquals("-104 用户名或密码错误", login("alice", PTMD5Util.md5("wrong")));
		assertEquals("-104 用户名或密码错误", login("nobody", md5));
		server.stop();
		assertEquals("5 " + TellanoString.network_failed, login("alice", md5));
	}

	@Test
	public void fastLoginGuestLogsInWithItsStoredMd5AndBindsAnEmail() throws Exception {
		final String[] guest = new String[4];
		send(new FastLoginRequest() {
			@Override
			protected void onFastLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
					String userType) {
				guest[0] = username;
				guest[1] = password;
				TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
				heard = userType;
			}

			@Override
			protected void onFastLoginFailed(int errorCode, String errorMessage) {
				heard = errorCode + " " + errorMessage;
			}
		});
		assertEquals("rayjoy_guest", heard);
		assertEquals(32, guest[1].length());
		assertEquals("ok " + guest[0] + " " + guest[1] + " " + guest[0] + " rayjoy_guest", login(guest[0], guest[1]));

		send(new BindEmailRequest("bob", "secret1", "bob@mail.com") {
			@Override
			protected void onBindEmailSuccess(String email) {
				heard = "ok " + email;
			}

			@Override
			protected void onBindEmailFailed(int errorCode, String errorMessage) {
				heard = errorCode + " " + errorMessage;
			}
		});
		assertEquals("ok bob@mail.com", heard);
		assertEquals("ok bob " + PTMD5Util.md5("secret1") + " bob rayjoy", login("bob", PTMD5Util.md5("secret1")));
	}

	@Test
	public void changePasswordThenTheOldMd5Fails() throws Exception {
		register("carol", "carol@mail.com", null, null);
		send(new ChangePasswordRequest("carol", PTMD5Util.md5("secret1"), "newpass2") {
			@Override
			protected void onChangePasswordSuccess() {
				heard = "ok";
			}

			@Override
			protected void onChangePasswordFailed(int code, String message) {
				heard = code + " " + message;
			}
		});
		assertEquals("ok", heard);
		assertEquals("-104 用户名或密码错误", login("carol", PTMD5Util.md5("secret1")));
		assertEquals("ok carol " + PTMD5Util.md5("newpass2") + " carol rayjoy", login("carol", PTMD5Util.md5("newpass2")));
	}

	@Test
	public void getMobileOfAMobileAccountAndIsIdentification() throws Exception {
		send(new SendCodeRequest("13800000001") {
			@Override
			protected void onSendCodeSuccess() {
				heard = "ok";
			}

			@Override
			protected void onSendCodeFailed(int code, String msg) {
				heard = code + " " + msg;
			}
		});
		assertEquals("-105 验证码错误", register("13800000001", null, "13800000001", "000000x"));
		register("13800000001", null, "13800000001", server.lastCode("13800000001"));
		assertEquals("ok 13800000001", getMobile("13800000001"));
		register("dave", "dave@mail.com", null, null);
		assertEquals("-107 该账号未绑定手机", getMobile("dave"));

		send(new IsIdentificationRequest("dave", PTMD5Util.md5("secret1")) {
			@Override
			protected void onIsIdentificationSuccess() {
				heard = "needs certification";
			}

			@Override
			protected void onIsIdentificationFailed(int errorCode, String errorMsg) {
				heard = errorCode + " " + errorMsg;
			}
		});
		assertEquals("needs certification", heard);
	}
}
