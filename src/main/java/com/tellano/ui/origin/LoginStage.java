/*
 * Shows the account login screen inside OriginalLoginActivity. onCreateView inflates the shared
 * login layout and picks a return or close button from the stage stored by setLastStage. It also
 * wires the links to the register, bind, restore-password and third-party stages, and builds one
 * icon per enabled third-party platform. onBack repeats the same lastStage routing, so the
 * hardware back key and the on-screen button lead to the same place. The login button runs
 * loginClick, which checks both fields and sends a LoginRequest carrying PTMD5Util.md5 of the
 * password. On success it notifies TellanoController, saves the account through the DBHelper
 * fetched in onCreateView, and then either opens the gift stage or exits. setLastStage must be
 * called before the view is created, because the button choice is read only there.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrano.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.LoginRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.util.List;

public class LoginStage extends Stage {
	private EditTextWrapper				usernameText;
	private EditTextWrapper				passwordText;

	private Stage						lastStage;
	/**
	 * Key passed to sendLastTimeLoginKey after each successful password login.
	 */
	protected static final String		TELLANO_LOGIN			= "TELLANO_LOGIN";

	private static final String			TOURIST_LOGIN_STAGE	= "TouristLoginStage";
	/**
	 * Saved through saveLastStageKey every time the view is built; LoginTwoStage saves the same
	 * value.
	 */
	private static final String			LOGIN_STAGE_KEY		= "LoginStage";

	private ImageView					btnReturn;

	private ImageView					btnClose;

	/**
	 * Fetched from TellanoController at the end of onCreateView and used only inside the login
	 * success callback, which runs after the view exists.
	 */
	private DBHelper					dbHelper;

	/**
	 * Routes the back key by matching substrings of lastStage's toString() text. With no previous
	 * stage, or one that matches no known name, the flow exits with requestExit(true). Stages from
	 * the tourist, login-two, register, bind and restore-password family return to the tourist
	 * login stage, and ChooseLoginStage returns to the choose-login screen. For example, a
	 * previous stage whose text contains "RegisterStage" leads to toTouristLoginStage.
	 */
	@Override
	protected void onBack() {
		if (getLastStage() == null) {
			requestExit(true);
		} else {
			if (getLastStage().toString().contains(TOURIST_LOGIN_STAGE)
					|| getLastStage().toString().contains("LoginTwoStage")
					|| getLastStage().toString().contains("RestorePasswordStage")
					|| getLastStage().toString().contains("BindEmailStage")
					|| getLastStage().toString().contains("BindTwoEmailStage")
					|| getLastStage().toString().contains("RegisterStage")) {
				((OriginalLoginActivity) getActivity()).toTouristLoginStage();
			} else if (getLastStage().toString().contains("ChooseLoginStage")) {
				((OriginalLoginActivity) getActivity()).toChooseLogin();
			} else {
				requestExit(true);
			}
		}

	}

	@Override
	protected void onChooseBack() {
		((OriginalLoginActivity) getActivity()).toChooseLogin();
	}

	/**
	 * TellanoController.foreign switches both the bind link label and the username hint between
	 * email wording (when true) and mobile wording. The bind link's click handler uses the same
	 * flag to choose toBindTwoEmail or toBindMobile.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_login"), null);

		if (!TellanoController.foreign) {
			((TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "login_to_bindemail_btn"))).setText(ResourcesUtil.getStringId(getActivity(),
					"tellano_bind_mobile_text"));
		} else {
			((TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "login_to_bindemail_btn"))).setText(ResourcesUtil.getStringId(getActivity(),
					"tellano_bind_email_text"));
		}

		btnReturn = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "login_stage_return_btn"));
		btnClose = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "login_stage_close_btn"));
		// Exactly one of the two buttons is visible: close exits the whole flow, while return goes
		// back to the stage named by lastStage.
		if (getLastStage() == null) {
			btnReturn.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					requestExit(true);
				}
			});

		} else {
			// Same substring list and order as onBack; a change to one must be made in the other,
			// or the back key and the return button will lead to different stages.
			if (getLastStage().toString().contains(TOURIST_LOGIN_STAGE)
					|| getLastStage().toString().contains("LoginTwoStage")
					|| getLastStage().toString().contains("RestorePasswordStage")
					|| getLastStage().toString().contains("BindEmailStage")
					|| getLastStage().toString().contains("BindTwoEmailStage")
					|| getLastStage().toString().contains("RegisterStage")) {
				btnReturn.setVisibility(View.VISIBLE);
				btnClose.setVisibility(View.GONE);
				btnReturn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((OriginalLoginActivity) getActivity()).toTouristLoginStage();
					}
				});
			} else if (getLastStage().toString().contains("ChooseLoginStage")) {
				btnReturn.setVisibility(View.VISIBLE);
				btnClose.setVisibility(View.GONE);
				btnReturn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((OriginalLoginActivity) getActivity()).toChooseLogin();
					}
				});
			} else {
				btnReturn.setVisibility(View.GONE);
				btnClose.setVisibility(View.VISIBLE);
				btnClose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						requestExit(true);
					}
				});
			}
		}

		view.findViewById(ResourcesUtil.getId(getActivity(), "login_login_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginClick();
			}
		});

		view.findViewById(ResourcesUtil.getId(getActivity(), "login_to_register_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).toRegister();
			}
		});

		view.findViewById(ResourcesUtil.getId(getActivity(), "login_to_bindemail_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TellanoController.foreign) {
					((OriginalLoginActivity) getActivity()).toBindMobile();
				} else {
					((OriginalLoginActivity) getActivity()).toBindTwoEmail();
				}
			}
		});

		view.findViewById(ResourcesUtil.getId(getActivity(), "login_to_restorepassword_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).toRestorePassword();
			}
		});

		usernameText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "login_username_edittext")), (ImageView) view
				.findViewById(ResourcesUtil.getId(getActivity(), "login_username_clear")), (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
				"login_username_alert")));

		passwordText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "login_password_edittext")), (ImageView) view
				.findViewById(ResourcesUtil.getId(getActivity(), "login_password_clear")), (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
				"login_password_alert")));

		// Masks the typed characters; the field still holds the plain text that loginClick and
		// getStoredPassword read.
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		if (!TellanoController.foreign) {
			((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "login_username_edittext"))).setHint(ResourcesUtil.getStringId(getActivity(),
					"tellano_username_mobile_hint"));
		} else {
			((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "login_username_edittext"))).setHint(ResourcesUtil.getStringId(getActivity(),
					"tellano_username_email_hint"));
		}

		initThirdPlatformLayout(view);

		TellanoController.getInstance().saveLastStageKey(LOGIN_STAGE_KEY);

		dbHelper = TellanoController.getInstance().getDBHelper();
		return view;
	}

	/**
	 * Fills login_tplogin_layout with one square icon per enabled platform name, in list order,
	 * each sized by the tellano_layout_value_40 dimension. Clicking an icon opens the reminding
	 * stage with the platform name in the "tpName" bundle entry. An empty name list hides both the
	 * layout and its divider. When the "GoogleGame" platform is absent or its isSupportGoogle() is
	 * false, the GoogleGame and GooglePlus icons are built but never added, so an all-Google list
	 * leaves the layout visible with no icons.
	 */
	private void initThirdPlatformLayout(View view) {
		boolean gpSupport = false;
		ThirdPlatform thirdPlatform = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		if (thirdPlatform != null) {
			gpSupport = thirdPlatform.isSupportGoogle();
		}
		List<String> tpNameList = TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		LinearLayout tpLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_layout"));

		if (tpNameList.size() == 0) {
			tpLayout.setVisibility(View.GONE);
			view.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_divider")).setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < tpNameList.size(); i++) {
			final String tpName = tpNameList.get(i);
			ThirdPlatform tp = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName);

			ImageView imageView = new ImageView(view.getContext());
			imageView.setImageResource(tp.getIconResource());

			int imgSideSize = (int) view.getContext().getResources()
					.getDimension(ResourcesUtil.getDimenId(getActivity(), "tellano_layout_value_40"));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgSideSize, imgSideSize);

			// Spacing goes by list index: for names [A, B, C] the left margins are 0, then the
			// tellano_layout_value_12 gap twice. If the first entry is a filtered Google icon, the
			// first icon actually added still carries the gap.
			if (i > 0) {
				lp.leftMargin = (int) view.getContext().getResources()
						.getDimension(ResourcesUtil.getDimenId(getActivity(), "tellano_layout_value_12"));
			}

			imageView.setLayoutParams(lp);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("tpName", tpName);
					((OriginalLoginActivity) getActivity()).toSwichtRemindingStage(bundle);
				}
			});

			if (!gpSupport) {
				if (!tpName.equalsIgnoreCase("GoogleGame") && !tpName.equalsIgnoreCase("GooglePlus")) {
					tpLayout.addView(imageView);
				}
			} else {
				tpLayout.addView(imageView);
			}
		}
	}

	/**
	 * Returns the raw typed text, not the digest sent with the request.
	 */
	public String getStoredPassword() {
		return passwordText.getText().toString();
	}

	public String getStoredUsername() {
		return usernameText.getText().toString();
	}

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}

	/**
	 * Checks the username with validUsernameBlank first and the password with validPassword
	 * second; a failing field shows its alert marker and nothing is sent. Only when both pass is a
	 * LoginRequest built and started with connect(), and the result arrives through onLoginSuccess
	 * or onLoginFailed.
	 */
	private void loginClick() {
		String username = usernameText.getText().toString();
		String password = passwordText.getText().toString();
		if (validUsernameBlank(username)) {
			if (!validPassword(password)) {
				passwordText.alert();
				return;
			}
			final LoginRequest request = new LoginRequest(username, PTMD5Util.md5(password)) {
				// The controller is notified first, then the last-login key, the login frequency
				// and the guest-upgrade information are recorded. saveLoginFrequency runs before
				// the gift check below reads getLoginFrequency.
				@Override
				protected void onLoginSuccess(final String username, final String password, final String userId,
						final String displayName, final String loginToken, final String userType) {
					TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
					TellanoController.getInstance().sendLastTimeLoginKey(TELLANO_LOGIN);
					TellanoController.getInstance().saveLoginFrequency();
					TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);

					TellanoController.getInstance().sendMarkToSP(false);

					// Writes the local account row on the main thread, stamped with the current
					// time in milliseconds.
					TellanoController.getInstance().post2MainThread(new Runnable() {
						@Override
						public void run() {

							long currentTime = System.currentTimeMillis();
							LoginStage.this.dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType,
									currentTime, 1);

						}
					});

					// With gifts enabled, the gift stage opens only when the cached login
					// frequency is exactly 2 or 7 and getClickGetGift() is false. For example, a
					// frequency of 7 with the gift not yet taken calls toGetGiftStage and skips
					// notifyLoginSuccess and requestExit here, while a frequency of 3 notifies
					// "normalLogin" and exits. With gifts disabled the stage exits without calling
					// notifyLoginSuccess.
					if (TellanoController.gift) {
						if ((TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 2 || TellanoController
								.getInstance().getUserInfoCache().getLoginFrequency() == 7)
								&& !TellanoController.getInstance().getUserInfoCache().getClickGetGift()) {
							Bundle bundle = new Bundle();
							bundle.putString("loginType", "normalLogin");
							bundle.putString("userId", userId);
							bundle.putString("displayName", displayName);
							bundle.putString("loginToken", loginToken);
							bundle.putString("userType", userType);
							((OriginalLoginActivity) LoginStage.this.getActivity()).toGetGiftStage(bundle);

						} else {
							TellanoController.getInstance().notifyLoginSuccess("normalLogin", userId, displayName, loginToken, userType,
									null, null);
							LoginStage.this.requestExit(false);
						}
					} else {
						LoginStage.this.requestExit(false);
					}
				}

				// Only shows the server message; both fields keep their text, so the user can
				// retry.
				@Override
				protected void onLoginFailed(int errorCode, String msg) {
					LoginStage.this.showErrorMessage(msg);
				}
			};
			request.connect();

			return;
		}

		usernameText.alert();
	}
}
