package com.tellano.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.Event;
import com.tellano.event.UserLoginEvent;
import com.tellano.network.LoginRequest;
import com.tellano.utils.TellanoString;
import com.welrano.utils.PTMD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue 8: change password, restore password, real-name certification, change mobile, gift. */
public class AccountUpkeepTest extends AccountStageTestCase {

	/** The message ErrorMessageStage shows. */
	private String errorMessage() throws InterruptedException {
		return land(ErrorMessageStage.class).getArguments().getString("message");
	}

	/** Whether the stand-in logs that account in with that password's MD5. */
	private boolean logsIn(String username, String password) throws InterruptedException {
		final int[] result = { 0 };
		new LoginRequest(username, PTMD5Util.md5(password)) {
			@Override
			protected void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String userType) {
				result[0] = 1;
			}

			@Override
			protected void onLoginFailed(int code, String msg) {
				result[0] = 2;
			}
		}.connect();
		waitFor(() -> result[0] != 0);
		return result[0] == 1;
	}

	@Test
	public void changePassword() throws Exception {
		account("player1", false);
		open(false, OriginalLoginActivity.CHANGE_PASSWORD_STAGE);
		land(ChangePasswordStage.class);
		type("changepassword_oldpassword_edittext", "wrong11");
		type("changepassword_newpassword_edittext", "secret2");
		type("changepassword_confirmnewpassword_edittext", "secret3");
		click("register_register_btn");
		expectToast(TellanoString.password_confirm_incorrect);
		type("changepassword_confirmnewpassword_edittext", "secret2");
		click("register_register_btn");
		expectToast("用户名或密码错误");

		type("changepassword_oldpassword_edittext", "secret1");
		click("register_register_btn");
		assertEquals("secret2", errorMessage());
		String md5 = PTMD5Util.md5("secret2");
		assertEquals(md5, TellanoController.getInstance().getUserInfoCache().getPassword());
		assertEquals(md5, TellanoController.getInstance().getDBHelper().queryPasswordByName("player1"));
		assertTrue(logsIn("player1", "secret2"));
	}

	@Test
	public void restorePasswordByEmailThenByMobile() throws Exception {
		account("player2", false);
		account("13900000002", true);
		open(false, "SWITCH_ACTIVITY");
		land(LoginStage.class);
		click("login_to_restorepassword_btn");
		land(RestorePasswordStage.class);
		type("restorepassword_email_edittext", "nobody@mail.cn");
		click("restorepassword_sure_btn");
		expectToast("该邮箱未绑定账号");
		type("restorepassword_email_edittext", "player2@mail.cn");
		click("restorepassword_sure_btn");
		land(RestorePasswordSuccessStage.class);
		assertEquals("player2@mail.cn", text("restorepasswordsuccess_message"));
		String mail = server.lastMail("player2@mail.cn");
		assertTrue(logsIn("player2", mail.substring(mail.lastIndexOf(' ') + 1)));
		click("restorepasswordsuccess_sure_btn");
		land(LoginStage.class);

		click("login_to_restorepassword_btn");
		land(RestorePasswordStage.class);
		click("restorepassword_to_mobile_btn");
		land(RestorePasswordByMobileStage.class);
		type("restorepassword_mobile_edittext", "13900000009");
		type("restorepassword_code_edittext", "123456");
		type("restorepassword_password_edittext", "secret9");
		click("restorepassword_sure_btn");
		expectToast("该手机号未绑定账号");
		type("restorepassword_mobile_edittext", "13900000002");
		type("restorepassword_code_edittext", sendCode("restorepassword_sendcode_btn", "13900000002"));
		click("restorepassword_sure_btn");
		land(RestorePasswordSuccessStage.class);
		assertEquals("13900000002", text("restorepasswordsuccess_message"));
		assertTrue(logsIn("13900000002", "secret9"));
	}

	@Test
	public void restorePasswordByMobileIsNotOfferedWhenForeign() throws Exception {
		open(true, "SWITCH_ACTIVITY");
		land(LoginStage.class);
		click("login_to_restorepassword_btn");
		land(RestorePasswordStage.class);
		assertEquals(View.GONE, find("restorepassword_to_mobile_btn").getVisibility());
	}

	@Test
	public void realnameCertificationThenAlreadyCertified() throws Exception {
		account("player3", false);
		open(false, OriginalLoginActivity.REALNAME_CERTIFICATION_STAGE);
		land(RealnameCertificationStage.class);
		type("realname_name_edittext", "张三");
		type("realname_idnumber_edittext", "1101051949123100");
		click("realname_sure_btn");
		assertEquals(View.VISIBLE, find("realname_idnumber_alert").getVisibility());
		type("realname_idnumber_edittext", "11010519491231002X");
		click("realname_sure_btn");
		assertEquals("实名认证成功", errorMessage());

		open(false, OriginalLoginActivity.REALNAME_CERTIFICATION_STAGE);
		assertEquals("当前用户已实名认证", errorMessage());
	}

	@Test
	public void changeMobile() throws Exception {
		account("13900000004", true);
		open(false, OriginalLoginActivity.CHANGE_MOBILE_STAGE);
		land(ChangeMobileStepOneStage.class);
		assertEquals("139****0004", text("changemobile_old_mobile_text"));
		type("changemobile_old_code_edittext", sendCode("changemobile_old_sendcode_btn", "13900000004"));
		click("changemobile_next_btn");
		land(ChangeMobileStepTwoStage.class);
		type("changemobile_new_mobile_edittext", "13900000044");
		type("changemobile_new_code_edittext", sendCode("changemobile_new_sendcode_btn", "13900000044"));
		click("changemobile_sure_btn");
		land(BindEmailSuccessStage.class);
		assertEquals("13900000044", text("bindemailsuccess_message"));

		account("player5", false);
		open(false, OriginalLoginActivity.CHANGE_MOBILE_STAGE);
		assertEquals("该账号未绑定手机", errorMessage());
	}

	@Test
	public void giftRequestedByTheGameRecordsTheClick() throws Exception {
		final String[] heard = { null };
		TellanoController.getInstance().getEventManager().addEventListener(UserLoginEvent.class, (Event e) -> heard[0] = ((UserLoginEvent) e).getUser().getUserId());
		TellanoController.foreign = false;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OriginalLoginActivity.class).putExtra(OriginalLoginActivity.IK_REQUEST_STAGE, OriginalLoginActivity.GET_GIFT_STAGE)
				.putExtra("loginType", "normalLogin").putExtra("userId", "7").putExtra("displayName", "p7").putExtra("loginToken", "t7").putExtra("userType", "rayjoy");
		activity = Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
		land(GetGiftStage.class);
		click("getgift_get_btn");
		assertTrue(TellanoController.getInstance().getUserInfoCache().getClickGetGift());
		assertEquals("7", heard[0]);
		assertTrue(activity.isFinishing());
	}
}
