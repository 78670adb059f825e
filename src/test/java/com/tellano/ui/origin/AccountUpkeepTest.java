/*
 * Drives the account-upkeep stages of OriginalLoginActivity through their views. Each outcome is
 * checked on screen and in the saved state: the cache, the local database and fresh login requests
 * to the server. Each test sets up an account, opens the activity at a named stage, then fills
 * fields and presses buttons. A later submit names only the fields it changes, so earlier input
 * stays in place. Server refusals come back as toasts, while finished jobs land on
 * ErrorMessageStage, whose message argument errorMessage reads.
 */
package com.tellano.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellano.SdkTestCase;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.TellanoString;
import com.welrano.utils.PTMD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Change password, restore password, real-name certification, change mobile, gift. */
public class AccountUpkeepTest extends SdkTestCase {

	/**
	 * Lands on ErrorMessageStage and returns its "message" argument. Jobs that end in a message
	 * rather than a new stage are checked through this.
	 */
	private String errorMessage() throws Exception {
		return land(ErrorMessageStage.class).getArguments().getString("message");
	}

	/** Job 1; the new MD5 is stored and replaces the old one on the server. */
	@Test
	public void changePassword() throws Exception {
		account("player1", false);
		open(false, "CHANGE_PASSWORD_STAGE");
		land(ChangePasswordStage.class);
		// The confirmation differs from the new password, so the form stops before any request;
		// the old password is still the wrong one.
		submit("register_register_btn", "changepassword_oldpassword", "wrong11", "changepassword_newpassword", "secret2", "changepassword_confirmnewpassword", "secret3");
		expectToast(TellanoString.password_confirm_incorrect);
		// Only the confirmation is corrected, so the local check passes and the server now refuses
		// the wrong old password.
		submit("register_register_btn", "changepassword_confirmnewpassword", "secret2");
		expectToast("用户名或密码错误");
		// With the old password right, all three fields agree and the change goes through.
		submit("register_register_btn", "changepassword_oldpassword", "secret1");
		assertEquals("secret2", errorMessage());
		// The new MD5 must be in the cache, the database and the server; the old MD5 now gets
		// -104.
		String md5 = PTMD5Util.md5("secret2");
		assertEquals(md5, cache().getPassword());
		assertEquals(md5, db().queryPasswordByName("player1"));
		assertTrue(loginRequest("player1", md5).startsWith("ok"));
		assertEquals("-104 用户名或密码错误", loginRequest("player1", PTMD5Util.md5("secret1")));
	}

	/** Job 2: no mobile link when foreign; unknown email or mobile gets the server's message. */
	@Test
	public void restorePasswordByEmailThenByMobile() throws Exception {
		account("player2", false);
		// This account's name is a mobile number (flag true), so the mobile restore below has a
		// bound number to find.
		account("13900000002", true);
		open(true, "SWITCH_ACTIVITY");
		land(LoginStage.class);
		click("login_to_restorepassword_btn");
		land(RestorePasswordStage.class);
		// Opened as foreign, so the way to restore by mobile is hidden.
		assertEquals(View.GONE, find("restorepassword_to_mobile_btn").getVisibility());
		submit("restorepassword_sure_btn", "restorepassword_email", "nobody@mail.cn");
		expectToast("该邮箱未绑定账号");
		submit("restorepassword_sure_btn", "restorepassword_email", "player2@mail.cn");
		land(RestorePasswordSuccessStage.class);
		assertEquals("player2@mail.cn", text("restorepasswordsuccess_message"));
		// The new password is taken as the text after the last space of the mail sent to that
		// address; logging in with its MD5 shows the server replaced it.
		String mail = server.lastMail("player2@mail.cn");
		assertTrue(loginRequest("player2", PTMD5Util.md5(mail.substring(mail.lastIndexOf(' ') + 1))).startsWith("ok"));
		click("restorepasswordsuccess_sure_btn");
		land(LoginStage.class);

		// Clearing the flag while the activity is open is enough for the next RestorePasswordStage
		// to offer the mobile button.
		TellanoController.foreign = false;
		click("login_to_restorepassword_btn");
		land(RestorePasswordStage.class);
		click("restorepassword_to_mobile_btn");
		land(RestorePasswordByMobileStage.class);
		submit("restorepassword_sure_btn", "restorepassword_mobile", "13900000009", "restorepassword_code", "123456", "restorepassword_password", "secret9");
		expectToast("该手机号未绑定账号");
		// The earlier code and password fields keep their values, so only the number and a real
		// code change and the login below uses secret9.
		type("restorepassword_mobile", "13900000002");
		submit("restorepassword_sure_btn", "restorepassword_code", sendCode("restorepassword_sendcode_btn", "13900000002"));
		land(RestorePasswordSuccessStage.class);
		assertEquals("13900000002", text("restorepasswordsuccess_message"));
		assertTrue(loginRequest("13900000002", PTMD5Util.md5("secret9")).startsWith("ok"));
	}

	/** Job 3: a bad ID number alerts; done, then asked again it is already certified. */
	@Test
	public void realnameCertification() throws Exception {
		account("player3", false);
		open(false, "REALNAME_CERTIFICATION_STAGE");
		land(RealnameCertificationStage.class);
		// A 16-digit ID number only shows the alert; the 18-character one ending in X passes.
		submit("realname_sure_btn", "realname_name", "张三", "realname_idnumber", "1101051949123100");
		assertEquals(View.VISIBLE, find("realname_idnumber_alert").getVisibility());
		submit("realname_sure_btn", "realname_idnumber", "11010519491231002X");
		assertEquals("实名认证成功", errorMessage());
		// Asking again after success lands straight on the message instead of the form.
		open(false, "REALNAME_CERTIFICATION_STAGE");
		assertEquals("当前用户已实名认证", errorMessage());
	}

	/** Job 4; an account without a mobile gets the server's message, also when it answers in the background. */
	@Test
	public void changeMobile() throws Exception {
		account("13900000004", true);
		open(false, "CHANGE_MOBILE_STAGE");
		land(ChangeMobileStepOneStage.class);
		// The old number is shown masked, keeping the first three and last four digits.
		assertEquals("139****0004", text("changemobile_old_mobile_text"));
		submit("changemobile_next_btn", "changemobile_old_code", sendCode("changemobile_old_sendcode_btn", "13900000004"));
		land(ChangeMobileStepTwoStage.class);
		type("changemobile_new_mobile", "13900000044");
		submit("changemobile_sure_btn", "changemobile_new_code", sendCode("changemobile_new_sendcode_btn", "13900000044"));
		land(BindEmailSuccessStage.class);
		assertEquals("13900000044", text("bindemailsuccess_message"));

		// player5 has no mobile, so the server answers with an error message.
		account("player5", false);
		ActivityController<OriginalLoginActivity> page;
		// While this lock is held the server does not answer, so the answer arrives only after the
		// page is stopped and its state saved; the message must still appear once it starts again.
		synchronized (server) { // the server answers once the page is in the background
			page = Robolectric.buildActivity(OriginalLoginActivity.class, intent(false, "CHANGE_MOBILE_STAGE")).setup().pause().stop()
					.saveInstanceState(new Bundle());
		}
		activity = page.get();
		waitFor(() -> stage() != null);
		page.start().resume();
		assertEquals("该账号未绑定手机", errorMessage());
	}

	/** Job 5: back reports the login without recording the click; the button records it. */
	@Test
	public void giftRequestedByTheGame() throws Exception {
		// The gift page gets the login details through the intent.
		Intent intent = intent(false, "GET_GIFT_STAGE").putExtra("loginType", "normalLogin").putExtra("userId", "7")
				.putExtra("displayName", "p7").putExtra("loginToken", "t7").putExtra("userType", "rayjoy_guest");
		show(intent);
		land(GetGiftStage.class);
		// Back finishes and reports the login, setting user 7, but leaves the gift click
		// unrecorded.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("rayjoy_guest", heard);
		assertEquals("7", controller().getCurrentUser().getUserId());
		assertFalse(cache().getClickGetGift());
		show(intent);
		// The button records the click and reports the same login.
		click("getgift_get_btn");
		assertTrue(cache().getClickGetGift());
		assertEquals("rayjoy_guest", heard);
		assertTrue(activity.isFinishing());
	}
}
