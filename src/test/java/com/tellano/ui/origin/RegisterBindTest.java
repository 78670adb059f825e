/*
 * Covers registering by email or phone, the agreement page, and binding an email or mobile to a
 * guest. The tests fill the forms through their views and check the alerts and toasts that stop a
 * submit. On success they check the stage reached, the current user, the saved MD5 and what
 * listeners heard.
 */
package com.tellano.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.entity.User;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;
import com.welrano.utils.PTMD5Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Register by email or phone, the agreement, bind email or mobile. */
public class RegisterBindTest extends SdkTestCase {

	/**
	 * Logs in a guest, opens the switch screen and follows its bind link. The foreign flag decides
	 * whether that link leads to the email page or the mobile page.
	 */
	private void bindPage(boolean foreign, Class<? extends Stage> page) throws Exception {
		guest();
		open(foreign, "SWITCH_ACTIVITY");
		land(LoginStage.class);
		click("login_to_bindemail_btn");
		land(page);
	}

	/** Job 1: the field checks and the agreement stop it; success logs in; a taken name fails. */
	@Test
	public void emailRegister() throws Exception {
		List<String> events = new ArrayList<String>();
		open(true, "TELLANO_REGISTER_STAGE");
		// Registered after open so the handler listens on this activity and hears both
		// registrations below.
		TellanoPlatform.getInstance().getUserManager().registerListener(activity, new UserRegisterHandler() {
			@Override
			protected void onRegisterSuccess(User user) {
				events.add("success");
			}

			@Override
			protected void onRegisterFailed() {
				events.add("failed");
			}
		});
		land(EmailRegisterStage.class);
		// The short name only shows the alert; the other fields keep what was typed here.
		submit("register_register_btn", "register_username", "ab", "register_password", "secret1", "register_confirm_password", "secret2", "register_email", "new@mail.cn");
		assertEquals(View.VISIBLE, find("register_username_alert").getVisibility());
		// This click turns the agreement off, so the next submit stops at the agreement toast.
		click("guest_register_rules_layout");
		submit("register_register_btn", "register_username", "newuser");
		expectToast(TellanoString.please_accept_agreement);
		// Accepting again lets the submit reach the password check, where the earlier mismatch
		// still stops it.
		click("guest_register_rules_layout");
		click("register_register_btn");
		expectToast(TellanoString.password_confirm_incorrect);
		submit("register_register_btn", "register_confirm_password", "secret1");
		land(RegisterSuccessStage.class);
		assertTrue(text("registersuccess_username_text").contains("newuser"));
		// The current user may be set after the success stage shows, hence the wait.
		waitFor(() -> controller().getCurrentUser() != null);
		assertEquals("rayjoy", controller().getCurrentUser().getUserType());
		assertEquals(PTMD5Util.md5("secret1"), db().queryPasswordByName("newuser"));
		click("registersuccess_sure_btn");
		assertTrue(activity.isFinishing());

		// Registering the same name again fails on the server, so the handler hears success and
		// then failed.
		registerForm("newuser", false);
		click("register_register_btn");
		expectToast("用户名已被注册");
		assertEquals("[success, failed]", events.toString());
	}

	/** Job 2. */
	@Test
	public void agreementLinkShowsTheAgreementAndBackReturns() throws Exception {
		open(true, "TELLANO_REGISTER_STAGE");
		Stage register = land(EmailRegisterStage.class);
		// Back from the agreement gives back the same register stage instance.
		click("guest_register_rules_tv");
		land(PopupwindowStage.class);
		activity.onBackPressed();
		assertEquals(register, land(EmailRegisterStage.class));
	}

	/** Job 3: a wrong code gets the server's message, the texted one registers and logs in. */
	@Test
	public void phoneRegister() throws Exception {
		registerForm("13800000001", true);
		// The code field already holds the texted code; prefixing "x" makes it wrong.
		String code = text("register_code_edittext");
		submit("register_register_btn", "register_code", "x" + code);
		expectToast("验证码错误");
		submit("register_register_btn", "register_code", code);
		land(RegisterSuccessStage.class);
		waitFor(() -> "13800000001".equals(cache().getUsername()));
	}

	/** Job 4: its button reports a failed login (code 1) first, then exits. */
	@Test
	public void bindEmail() throws Exception {
		bindPage(true, BindTwoEmailStage.class);
		submit("bindemail_sure_btn", "bindemail_username", "bound1", "bindemail_password", "secret1", "bindemail_email", "bound1@mail.cn");
		land(BindEmailSuccessStage.class);
		assertEquals("bound1@mail.cn", text("bindemailsuccess_message"));
		// Nothing is reported until the success button; that button then reports a failed login
		// before finishing.
		assertEquals("", heard);
		click("bindemailsuccess_sure_btn");
		assertEquals("failed", heard);
		assertTrue(activity.isFinishing());
	}

	/** Job 5. */
	@Test
	public void bindMobile() throws Exception {
		bindPage(false, BindMobileStage.class);
		type("bindmobile_mobile", "13700000002");
		submit("bindmobile_sure_btn", "bindmobile_code", sendCode("bindmobile_sendcode_btn", "13700000002"), "bindmobile_username", "bound2", "bindmobile_password", "secret1");
		land(BindEmailSuccessStage.class);
		assertEquals("13700000002", text("bindemailsuccess_message"));
		// The mobile bind shows its own hint in place of the email text.
		assertEquals(app.getString(ResourcesUtil.getStringId(app, "tellano_bind_mobile_success_hint")), text("bindemailsuccess_text"));
	}
}
