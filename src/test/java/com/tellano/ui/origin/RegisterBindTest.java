package com.tellano.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.Event;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;
import com.welrano.utils.PTMD5Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: register by email or phone, the agreement, bind email or mobile. */
public class RegisterBindTest extends AccountStageTestCase {

	@Test
	public void emailRegisterChecksThenRegistersAndLogsIn() throws Exception {
		final List<String> heard = new ArrayList<String>();
		open(true, "TELLANO_REGISTER_STAGE");
		TellanoPlatform.getInstance().getUserManager().registerListener(activity, new UserRegisterHandler() {
			@Override
			protected void onRegisterSuccess(User user) {
				heard.add("success");
			}

			@Override
			protected void onRegisterFailed() {
				heard.add("failed");
			}
		});
		land(EmailRegisterStage.class);
		type("register_username_edittext", "ab");
		type("register_password_edittext", "secret1");
		type("register_confirm_password_edittext", "secret2");
		type("register_email_edittext", "new@mail.cn");
		click("register_register_btn");
		assertEquals(View.VISIBLE, find("register_username_alert").getVisibility());

		// untick the agreement: the box shows unticked and nothing is sent
		click("guest_register_rules_layout");
		ImageView box = (ImageView) find("guest_register_rules_checkbox");
		assertEquals(ResourcesUtil.getDrawableId(activity, "tellano_checkbox_normal"), shadowOf(box.getDrawable()).getCreatedFromResId());
		type("register_username_edittext", "newuser");
		click("register_register_btn");
		expectToast(TellanoString.please_accept_agreement);
		click("guest_register_rules_layout");
		click("register_register_btn");
		expectToast(TellanoString.password_confirm_incorrect);

		type("register_confirm_password_edittext", "secret1");
		click("register_register_btn");
		land(RegisterSuccessStage.class);
		assertTrue(text("registersuccess_username_text").contains("newuser"));
		waitFor(() -> TellanoController.getInstance().getCurrentUser() != null);
		assertEquals("rayjoy", TellanoController.getInstance().getCurrentUser().getUserType());
		assertEquals(PTMD5Util.md5("secret1"), TellanoController.getInstance().getDBHelper().queryPasswordByName("newuser"));
		click("registersuccess_sure_btn");
		assertTrue(activity.isFinishing());

		// the name is taken now
		open(true, "TELLANO_REGISTER_STAGE");
		land(EmailRegisterStage.class);
		type("register_username_edittext", "newuser");
		type("register_password_edittext", "secret1");
		type("register_confirm_password_edittext", "secret1");
		click("register_register_btn");
		expectToast("用户名已被注册");
		assertEquals("[success, failed]", heard.toString());
	}

	@Test
	public void agreementLinkShowsTheAgreementAndBackReturns() throws Exception {
		open(true, "TELLANO_REGISTER_STAGE");
		Stage register = land(EmailRegisterStage.class);
		click("guest_register_rules_tv");
		land(PopupwindowStage.class);
		activity.onBackPressed();
		assertEquals(register, land(EmailRegisterStage.class));
	}

	@Test
	public void phoneRegisterWithTheTextedCode() throws Exception {
		open(false, "TELLANO_REGISTER_STAGE");
		land(PhoneRegisterStage.class);
		type("register_mobile_edittext", "13800000001");
		String code = sendCode("register_sendcode_btn", "13800000001");
		type("register_password_edittext", "secret1");
		type("register_confirm_password_edittext", "secret1");
		type("register_code_edittext", "x" + code);
		click("register_register_btn");
		expectToast("验证码错误");

		type("register_code_edittext", code);
		click("register_register_btn");
		land(RegisterSuccessStage.class);
		waitFor(() -> TellanoController.getInstance().getCurrentUser() != null);
		assertEquals("13800000001", TellanoController.getInstance().getUserInfoCache().getUsername());
	}

	@Test
	public void bindEmailFromTheLoginPage() throws Exception {
		guest();
		open(true, "SWITCH_ACTIVITY");
		land(LoginStage.class);
		click("login_to_bindemail_btn");
		land(BindTwoEmailStage.class);
		type("bindemail_username_edittext", "bound1");
		type("bindemail_password_edittext", "secret1");
		type("bindemail_email_edittext", "bound1@mail.cn");
		click("bindemail_sure_btn");
		land(BindEmailSuccessStage.class);
		assertEquals("bound1@mail.cn", text("bindemailsuccess_message"));

		final List<Integer> codes = new ArrayList<Integer>();
		TellanoController.getInstance().getEventManager().addEventListener(UserLoginEvent.class, (Event event) -> codes.add(event.getCode()));
		click("bindemailsuccess_sure_btn");
		assertEquals(Integer.valueOf(1), codes.get(0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bindMobileFromTheLoginPage() throws Exception {
		guest();
		open(false, "SWITCH_ACTIVITY");
		land(LoginStage.class);
		click("login_to_bindemail_btn");
		land(BindMobileStage.class);
		type("bindmobile_username_edittext", "bound2");
		type("bindmobile_password_edittext", "secret1");
		type("bindmobile_mobile_edittext", "13700000002");
		type("bindmobile_code_edittext", sendCode("bindmobile_sendcode_btn", "13700000002"));
		click("bindmobile_sure_btn");
		land(BindEmailSuccessStage.class);
		assertEquals("13700000002", text("bindemailsuccess_message"));
		assertEquals(activity.getString(ResourcesUtil.getStringId(activity, "tellano_bind_mobile_success_hint")), text("bindemailsuccess_text"));
	}
}
