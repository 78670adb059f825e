/*
 * Runs RegisterRequest, LoginRequest, FastLoginRequest and BindEmailRequest directly against the
 * AccountServer. Each callback turns its arguments into the reply string that send() returns.
 * Passwords travel as the MD5 from PTMD5Util, so expected replies are built from the MD5 of the
 * fixed password secret1.
 */
package com.tellano.network;

import static org.junit.Assert.assertEquals;

import com.tellano.SdkTestCase;
import com.tellano.utils.TellanoString;
import com.welrano.utils.PTMD5Util;

import org.junit.Test;

/** Account requests against the stand-in (the others run in the screens' tests). */
public class AccountRequestsTest extends SdkTestCase {
	private static final String MD5 = PTMD5Util.md5("secret1");

	/** Register hands back the MD5; without the server a request gets 5 and its message. */
	@Test
	public void registerAndNoServer() throws Exception {
		assertEquals("ok alice " + MD5 + " alice", register("alice"));
		// Once the server is stopped, a request fails with code 5 and the network_failed message.
		server.stop();
		assertEquals("5 " + TellanoString.network_failed, loginRequest("alice", MD5));
	}

	/** Fast login gives a guest whose stored MD5 logs in; bind email makes an account. */
	@Test
	public void fastLoginGuestLogsInWithItsStoredMd5AndBindsAnEmail() throws Exception {
		String[] guest = new String[2];
		assertEquals("rayjoy_guest", send(new FastLoginRequest() {
			@Override
			protected void onFastLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
					String userType) {
				guest[0] = username;
				guest[1] = password;
				// Recording the guest's id and token in the controller gives the later bind email
				// request its target.
				controller().notifyGuestUpgradeSuccessInformation(userId, loginToken);
				reply = userType;
			}

			@Override
			protected void onFastLoginFailed(int errorCode, String errorMessage) {
				reply = errorCode + " " + errorMessage;
			}
		}));
		// The guest's stored password has 32 characters, the length of an MD5 hex string. Logging
		// in with it returns the guest with its name as display name.
		assertEquals(32, guest[1].length());
		assertEquals("ok " + guest[0] + " " + guest[1] + " " + guest[0] + " rayjoy_guest", loginRequest(guest[0], guest[1]));

		// Binding an email with secret1 turns the guest into an account named bob, which then logs
		// in with type rayjoy.
		assertEquals("ok bob@mail.com", send(new BindEmailRequest("bob", "secret1", "bob@mail.com") {
			@Override
			protected void onBindEmailSuccess(String email) {
				reply = "ok " + email;
			}

			@Override
			protected void onBindEmailFailed(int errorCode, String errorMessage) {
				reply = errorCode + " " + errorMessage;
			}
		}));
		assertEquals("ok bob " + MD5 + " bob rayjoy", loginRequest("bob", MD5));
	}
}
