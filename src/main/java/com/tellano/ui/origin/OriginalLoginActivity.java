/*
 * Hosts a login and account flow as a series of stage fragments swapped inside one container view
 * of this activity. onCreate builds every stage once, reads the requested stage from the launch
 * intent, and calls one of the to* helpers. Some branches first run a network request and show a
 * stage from its callback. Each helper funnels into changeStage, which adds the first stage
 * directly and swaps later ones inside a two-part rotation animation. currentStage and
 * containerView are shared by all helpers, so onCreate must run before any of them.
 */
package com.tellano.ui.origin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.welrano.utils.PTDebug;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.network.GetUserMobileRequest;
import com.tellano.network.IsIdentificationRequest;
import com.tellano.ui.LoginActivity;
import com.tellano.ui.anim.RotateAnimation;
import com.tellano.utils.ResourcesUtil;

/**
 * Each stage field holds one instance for the activity's lifetime, and the to* helpers reuse it,
 * so a stage shown twice is the same object both times.
 */
public class OriginalLoginActivity extends LoginActivity {

	private static final String TAG = "OriginalLoginActivity";

	protected static final String SELECT_LOGIN_TYPE_STAGE = "SELECT_LOGIN_TYPE_STAGE";
	protected static final String LOGIN_STAGE = "LOGIN_STAGE";
	protected static final String GUEST_UPGRADE_STAGE = "GUEST_UPGRADE_STAGE";
	protected static final String CHANGE_PASSWORD_STAGE = "CHANGE_PASSWORD_STAGE";
	protected static final String REALNAME_CERTIFICATION_STAGE = "REALNAME_CERTIFICATION_STAGE";
	protected static final String CHANGE_MOBILE_STAGE = "CHANGE_MOBILE_STAGE";
	protected static final String GET_GIFT_STAGE = "GET_GIFT_STAGE";

	/**
	 * Key of the launch-intent string extra whose value onCreate compares against the stage
	 * constants to pick the first stage.
	 */
	protected static final String IK_REQUEST_STAGE = "IK_REQUEST_STAGE";

	/**
	 * Stage value that makes onCreate read the boolean extra below to choose between login and
	 * tourist login.
	 */
	private static final String SWITCH_ACTIVITY = "SWITCH_ACTIVITY";

	private static final String LOGIN_SWITCH_IS_LOGIN_STAGE = "LOGIN_SWITCH_IS_LOGIN_STAGE";

	/**
	 * 注册界面
	 */
	private static final String TELLANO_REGISTER_STAGE = "TELLANO_REGISTER_STAGE";
	
	/**
	 * 选择登陆
	 */
	protected ChooseLoginStage chooselogin;

	/**
	 * Fragment host and target of every animation; assigned in onCreate, so changeStage and shake
	 * need onCreate to have run first.
	 */
	protected View containerView;
	/**
	 * Null until the first changeStage call, which is how that call knows to add the stage without
	 * animation; later it changes only when the outgoing animation ends.
	 */
	protected Stage currentStage;
	/**
	 * Updated only when one stage replaces another in changeStage.
	 */
	protected Stage lastStage;

	/** 实名认证 */
	protected RealnameCertificationStage realnameCertificationStage;

	/** 修改密码 */
	protected ChangePasswordStage changePasswordStage;

	/** 修改绑定的手机号-第一步 */
	protected ChangeMobileStepOneStage changeMobileStepOneStage;

	/** 修改绑定的手机号-第二步 */
	protected ChangeMobileStepTwoStage changeMobileStepTwoStage;

	/** 领取礼包 */
	protected GetGiftStage getGiftStage;

	/** 手机注册 */
	protected PhoneRegisterStage phoneRegisterStage;

	/** 邮箱注册 */
	protected EmailRegisterStage emailRegisterStage;

	/** 登录 */
	protected LoginStage loginStage;

	/** 登录二合一 */
	protected LoginTwoStage logintwostage;

	/** 游客登录 */
	protected TouristLoginStage touristloginstage;

	/** 游客登录成功 */
	protected TouristLoginSuccessStage touristloginsuccessstage;

	/** 忘记密码-邮箱重置 */
	protected RestorePasswordStage restorePasswordStage;

	/** 忘记密码-手机号码重置 */
	protected RestorePasswordByMobileStage restorePasswordByMobileStage;

	/** 注册成功 */
	protected RegisterSuccessStage registerSuccessStage;

	/** 游客升级-升级到手机号 */
	protected GuestUpgradeMobileStage guestUpgradeMobileStage;

	/** 游客升级-升级到邮箱 */
	protected GuestUpgradeEmailStage guestUpgradeEmailStage;
	
	protected PopupwindowStage popupwindowstage;	
	
	/** 游客绑定手机 */
	protected BindMobileStage bindMobileStage;

	/** 游客绑定邮箱 */
	protected BindEmailStage bindEmailStage;
	
	/** 游客绑定二合一 */
	protected BindTwoEmailStage bindtwoemailstage;

	/** 游客绑定邮箱成功 */
	protected BindEmailSuccessStage bindEmailSuccessStage;

	/** 重置密码成功 */
	protected RestorePasswordSuccessStage restorePasswordSuccessStage;

	/** 选择升级类型 */
	protected ChooseUpgradeStage chooseupgradestage;
	protected SwichtRemindingStage swichtremindingstage;

	/** 游客升级-提示 */
	protected UpgradeRemindingStage upgraderemindingstage;

	/** 错误信息显示 */
	protected ErrorMessageStage errorMessageStage;

	/** 快速登录 */
	protected FastLoginStage fastLogin;

	/**
	 * Same transition with no arguments, so the stage gets null as its arguments.
	 */
	protected void changeStage(Stage stage, boolean left) {
		changeStage(stage, left, null);
	}

	/**
	 * Does nothing when stage is null or already current. While the outgoing animation runs,
	 * currentStage still names the old stage, so a call made during the animation is compared
	 * against the old one.
	 */
	protected void changeStage(final Stage stage, final boolean left, final Bundle arguments) {
		if (stage != null && stage != currentStage) {
			if (null != currentStage) {
				lastStage = currentStage;

				// Makes every leaf view under the container unclickable, so taps cannot reach the
				// outgoing stage while it animates away.
				enableViewGroup((ViewGroup) containerView, false);

				// Hides the soft keyboard, so one opened by a field in the outgoing stage does not
				// stay on screen over the next one.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(containerView.getWindowToken(), 0);

				// Posted so the container's width and height are read on a later pass of the UI
				// queue rather than inside the caller.
				containerView.post(new Runnable() {
					@Override
					public void run() {
						// The pivot is the container's centre; for example, a 720 by 1280
						// container gives 360 and 640.
						float centerX = containerView.getWidth() / 2f;
						float centerY = containerView.getHeight() / 2f;
						// Outgoing phase uses value 1 when left is true and 3 otherwise; the
						// incoming phase below uses 0 and 2.
						final RotateAnimation rotateAnimation = new RotateAnimation(
								centerX,
								centerY,
								left ? 1 : 3);
						// Fill-after keeps the rotated end state on screen until the incoming
						// animation starts, so the old content does not flash back.
						rotateAnimation.setFillEnabled(true);
						rotateAnimation.setFillAfter(true);
						rotateAnimation
								.setInterpolator(new AccelerateInterpolator());
						rotateAnimation
								.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// Arguments are set before the transaction so the new
										// stage sees them when it is created; null is allowed.
										stage.setArguments(arguments);
										// Unlike the first-stage path, this uses commit, which
										// throws IllegalStateException if the activity's state has
										// already been saved.
										fragmentManager
												.beginTransaction()
												.replace(
														ResourcesUtil
																.getId(OriginalLoginActivity.this,
																		"tellano_fragment_container"),
														stage).commit();
										currentStage = stage;

										float centerX = containerView
												.getWidth() / 2f;
										float centerY = containerView
												.getHeight() / 2f;
										// avoid width and height all equals to
										// zero
										if (centerX == 0f || centerY == 0f) {
											// A spec of 0 is UNSPECIFIED, so the measured size is
											// whatever the content asks for.
											containerView.measure(0, 0);
											centerX = containerView
													.getMeasuredWidth() / 2f;
											centerY = containerView
													.getMeasuredHeight() / 2f;
										}

										// Incoming phase, decelerating, with the pivot recomputed
										// after the fragment swap.
										RotateAnimation rotateAnimation = new RotateAnimation(
												centerX,
												centerY,
												left ? 0 : 2);
										rotateAnimation
												.setInterpolator(new DecelerateInterpolator());
										rotateAnimation.setFillEnabled(true);
										rotateAnimation.setFillAfter(true);
										rotateAnimation
												.setAnimationListener(new AnimationListener() {

													@Override
													public void onAnimationStart(
															Animation animation) {
													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}

													@Override
													public void onAnimationEnd(
															Animation animation) {
													}

												});

										containerView
												.startAnimation(rotateAnimation);
									}
								});

						// Starts the outgoing phase; the swap and the incoming phase follow from
						// its end callback.
						containerView.startAnimation(rotateAnimation);
					}
				});
			} else {
				// First stage: no animation, no lastStage, and no clickable change.
				currentStage = stage;
				stage.setArguments(arguments);
				// Uses add, because no earlier fragment exists to replace. commitAllowingStateLoss
				// lets this run from a network callback after the state was saved, which happens
				// when onCreate shows its first stage only after a request returns.
				fragmentManager
						.beginTransaction()
						.add(ResourcesUtil.getId(OriginalLoginActivity.this,
								"tellano_fragment_container"), stage).commitAllowingStateLoss();
				// 即使仍然没有调用onCreateView，也可以设置userVisibleHint，在后面调用
				stage.setUserVisibleHint(true);
			}
		}
	}

	/**
	 * Walks the tree depth-first and changes clickability only on leaf views; the ViewGroups
	 * themselves are left as they are.
	 */
	protected void enableViewGroup(ViewGroup viewGroup, boolean enable) {
		for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				enableViewGroup((ViewGroup) view, enable);
			} else {
				view.setClickable(enable);
			}
		}

	}

	/**
	 * The default back handling is never called here; with no stage shown yet, back does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (null != currentStage) {
			currentStage.onBack();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extra values 2, 1 and 3 map to landscape, portrait and sensor landscape; 0 (the default
		// when absent) and any other value leave the orientation unchanged.
		int orientation = this.getIntent().getIntExtra("screen_orientation", 0);
		if (orientation == 2) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
		} else if (orientation == 1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == 3) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResourcesUtil.getLayoutId(OriginalLoginActivity.this,
				"tellano_fragment_layout"));
		containerView = findViewById(ResourcesUtil.getId(
				OriginalLoginActivity.this, "tellano_fragment_container"));

		// Stages are created before any to* call, since those helpers dereference the fields
		// directly.
		loginStage = new LoginStage();
		chooselogin = new ChooseLoginStage();
		
		// Only one of the phone or email variants is created, chosen by TellanoController.foreign;
		// the other fields stay null. Methods that use them branch on the same flag.
		if(!TellanoController.foreign){
	        phoneRegisterStage = new PhoneRegisterStage();
	        guestUpgradeMobileStage = new GuestUpgradeMobileStage();
			bindMobileStage = new BindMobileStage();
		}
		else{
			emailRegisterStage = new EmailRegisterStage();
			guestUpgradeEmailStage = new GuestUpgradeEmailStage();
			bindtwoemailstage = new BindTwoEmailStage();
		}
		
		restorePasswordStage = new RestorePasswordStage();
		restorePasswordByMobileStage = new RestorePasswordByMobileStage();
		bindEmailStage = new BindEmailStage();
		registerSuccessStage = new RegisterSuccessStage();
		restorePasswordSuccessStage = new RestorePasswordSuccessStage();
		bindEmailSuccessStage = new BindEmailSuccessStage();
		touristloginsuccessstage = new TouristLoginSuccessStage();
		chooseupgradestage = new ChooseUpgradeStage();
		changePasswordStage = new ChangePasswordStage();
		getGiftStage = new GetGiftStage();
		changeMobileStepOneStage = new ChangeMobileStepOneStage();
		changeMobileStepTwoStage = new ChangeMobileStepTwoStage();
		touristloginstage = new TouristLoginStage();
		popupwindowstage = new PopupwindowStage();
		logintwostage = new LoginTwoStage();
		swichtremindingstage = new SwichtRemindingStage();
		upgraderemindingstage= new UpgradeRemindingStage();
		errorMessageStage = new ErrorMessageStage();
		fastLogin = new FastLoginStage();
		realnameCertificationStage = new RealnameCertificationStage();

		final Intent intent = getIntent();
		// A null or empty value skips to the fallback branch at the end of onCreate.
		String stage = intent.getStringExtra(IK_REQUEST_STAGE);

		if (stage != null && !TextUtils.isEmpty(stage)) {

			if (stage.equals(GUEST_UPGRADE_STAGE)) {
				// Only accounts that are not Tellano accounts may upgrade; the others see a warning
				// instead.
				if (!(TellanoPlatform.getInstance().getUserManager()
						.isTellanoAccount())) {
					
					// Shows the upgrade-type chooser, which leads to the upgrade paths below.
					toChooseUpgradeStage();
					
					} else {
						Bundle bundle = new Bundle();
						bundle.putString(
								"title",
								getResources()
										.getString(
												ResourcesUtil
														.getStringId(this,
																"tellano_warning_title")));
						bundle.putString("message", "当前用户无需升级");
						toErrorMessageStage(bundle);
					}
				} else if (stage.equals(CHANGE_PASSWORD_STAGE)) {
					toChangePasswordStage();

				} else if (stage.equals(REALNAME_CERTIFICATION_STAGE)) {
					// Checks identification with the cached username and password; no stage is
					// shown until a callback runs, so the stage chosen there is added as the first
					// one.
					new IsIdentificationRequest(TellanoController.getInstance()
							.getUserInfoCache().getUsername(),
							TellanoController.getInstance().getUserInfoCache()
									.getPassword()) {

						@Override
						protected void onIsIdentificationSuccess() {
							Bundle bundle = new Bundle();
							bundle.putString("username",
									TellanoController.getInstance()
											.getUserInfoCache().getUsername());
							bundle.putString("password",
									TellanoController.getInstance()
											.getUserInfoCache().getPassword());
							// The certification stage receives the same cached credentials under
							// the keys username and password.
							toRealnameCertificationStage(bundle);
						}

						// Any failure, whatever errorCode says, is shown with the fixed message
						// below rather than errorMsg.
						@Override
						protected void onIsIdentificationFailed(int errorCode,
								String errorMsg) {
							Bundle bundle = new Bundle();
							bundle.putString(
									"title",
									OriginalLoginActivity.this
											.getResources()
											.getString(
													ResourcesUtil
															.getStringId(
																	OriginalLoginActivity.this,
																	"tellano_warning_title")));
							bundle.putString("message", "当前用户已实名认证");
							toErrorMessageStage(bundle);
						}

					}.connect();

				} else if (stage.equals(GET_GIFT_STAGE)) {
					// Passes the whole extras bundle, including the IK_REQUEST_STAGE entry itself,
					// as the gift stage's arguments.
					toGetGiftStage(intent.getExtras());
				} else if (stage.equals(CHANGE_MOBILE_STAGE)) {
					// Fetches the bound mobile number with the cached credentials before the first
					// change-mobile step can show it.
					new GetUserMobileRequest(TellanoController.getInstance()
							.getUserInfoCache().getUsername(),
							TellanoController.getInstance().getUserInfoCache()
									.getPassword()) {

						@Override
						protected void onGetUserMobileSuccess(String mobile) {
							toChangeMobileStepOneStage(mobile);
						}

						@Override
						protected void onGetUserMobileFailed(int errorCode,
								String errorMsg) {
							Bundle bundle = new Bundle();
							bundle.putString("title", OriginalLoginActivity.this.getResources().getString(ResourcesUtil.getStringId(OriginalLoginActivity.this, "tellano_warning_title")));
							// Unlike the identification branch, this shows the server's errorMsg
							// as the message.
							bundle.putString("message", errorMsg);
							toErrorMessageStage(bundle);
						}

					}.connect();

				} else if (stage.equals(LOGIN_STAGE)) {
					// LOGIN_STAGE opens the two-in-one login stage, not loginStage.
					toLoginTwoStage();
				} else if (stage.equals(SWITCH_ACTIVITY)) {
					// A missing extra means false, which opens tourist login.
					if(intent.getBooleanExtra(LOGIN_SWITCH_IS_LOGIN_STAGE, false)){
						toLogin();
					}else{
						toTouristLoginStage();
					}
				} else if (stage.equals(TELLANO_REGISTER_STAGE)) {
					toRegister();
				} else {
					// An unknown value is only logged; no stage is shown and the container stays
					// empty.
					PTDebug.log_warning(TAG, "unexpected stage : " + stage);
				}
				
		    }
			else{
				
					// Without a requested stage, the cached user state picks the screen.
					UserInfoCache userInfo = TellanoController.getInstance().getUserInfoCache();
					Boolean clickNoneLogin = TellanoController.getInstance().getUserInfoCache().getClickNoneLogin();
					// A non-empty user type shows tourist login, and it is checked before
					// clickNoneLogin.
					if (!TextUtils.isEmpty(userInfo.getUsertype())) //游客
					{		
						toTouristLoginStage();
					}
					else if (!clickNoneLogin)
					{
						// If clickNoneLogin is false, fast login is shown; if true, the activity
						// finishes without showing any stage.
						tofastLogin();	
					}
					else{
						finish();
					}
			}
	}
	

	/**
	 * Plays the shake animation on the whole container after a 500 ms delay, replacing any
	 * animation still running on it.
	 */
	public void shake() {
		containerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation shakeAnimation = AnimationUtils.loadAnimation(
						OriginalLoginActivity.this, ResourcesUtil
								.getAnimId(OriginalLoginActivity.this,
										"tellano_shake"));
				containerView.startAnimation(shakeAnimation);
			}
		}, 500);// 毫秒数
	}

	protected void toBindEmail() {
		// Records the stage shown at call time on the target before switching; the Bundle overload
		// below does the same.
		bindEmailStage.setLastStage(currentStage);
		changeStage(bindEmailStage, true);
	}

	protected void toBindEmail(Bundle bundle) {
		bindEmailStage.setLastStage(currentStage);
		changeStage(bindEmailStage, true, bundle);
	}

	protected void toBindEmailSuccess(Bundle bundle) {
		changeStage(bindEmailSuccessStage, true, bundle);
	}

	/**
	 * bindMobileStage exists only when TellanoController.foreign is false.
	 */
	protected void toBindMobile() {
		bindMobileStage.setLastStage(currentStage);
		changeStage(bindMobileStage, true);
	}
	
	/**
	 * bindtwoemailstage exists only when TellanoController.foreign is true.
	 */
	protected void toBindTwoEmail() {
		bindtwoemailstage.setLastStage(currentStage);
		changeStage(bindtwoemailstage, true);
	}

	/**
	 * Wraps the fetched number under the key mobile for the first change-mobile step.
	 */
	protected void toChangeMobileStepOneStage(String mobile) {
		Bundle bundle = new Bundle();
		bundle.putString("mobile", mobile);
		changeStage(changeMobileStepOneStage, true, bundle);
	}

	protected void toChangeMobileStepTwoStage() {
		changeStage(changeMobileStepTwoStage, true);
	}

	protected void toChangePasswordStage() {
		changeStage(changePasswordStage, true);
	}

	protected void toChooseLogin() {
		changeStage(chooselogin, true);
	}

	protected void toChooseUpgradeStage() {
		changeStage(chooseupgradestage, true);
	}

	protected void toErrorMessageStage(Bundle bundle) {
		changeStage(errorMessageStage, true, bundle);
	}

	protected void toGetGiftStage(Bundle bundle) {
		changeStage(getGiftStage, true, bundle);
	}

	/**
	 * Picks whichever of the two upgrade stages onCreate created for the same flag value.
	 */
	protected void toGuestUpgradeStage() {
		if(!TellanoController.foreign){
			guestUpgradeMobileStage.setLastStage(currentStage);
			changeStage(guestUpgradeMobileStage, true);
		}
		else{
			guestUpgradeEmailStage.setLastStage(currentStage);
			changeStage(guestUpgradeEmailStage, true);
		}
	}

	/**
	 * Always uses the email stage, which onCreate creates only when TellanoController.foreign is
	 * true.
	 */
	protected void toGuestUpgradeStage(Bundle bundle) {
		guestUpgradeEmailStage.setLastStage(currentStage);
		changeStage(guestUpgradeEmailStage, true, bundle);
	}

	protected void toLogin() {
		loginStage.setLastStage(currentStage);
		changeStage(loginStage, true);
	}

	protected void toLoginTwoStage() {
		logintwostage.setLastStage(currentStage);
		changeStage(logintwostage, true);
	}
	
	protected void toPopupwindowStage() {
		changeStage(popupwindowstage, true);
	}

	protected void toRealnameCertificationStage(Bundle bundle) {
		changeStage(realnameCertificationStage, true, bundle);
	}

	/**
	 * Chooses the phone or email registration stage by the same flag onCreate used to create only
	 * one of them.
	 */
	protected void toRegister() {
		if(!TellanoController.foreign){
			phoneRegisterStage.setLastStage(currentStage);
			changeStage(phoneRegisterStage, true);
		}
		else{
			emailRegisterStage.setLastStage(currentStage);
			changeStage(emailRegisterStage, true);
		}
	}

	protected void toRegisterSuccess(Bundle bundle) {
		changeStage(registerSuccessStage, true, bundle);
	}

	protected void toRestorePassword() {
		restorePasswordStage.setLastStage(currentStage);
		changeStage(restorePasswordStage, true);
	}

	protected void toRestorePasswordByMobile(Bundle bundle) {
		restorePasswordByMobileStage.setLastStage(currentStage);
		changeStage(restorePasswordByMobileStage, true, bundle);
	}

	protected void toRestorePasswordSuccess(Bundle bundle) {
		changeStage(restorePasswordSuccessStage, true, bundle);
	}
	
	/**
	 * Records the current stage on the switch-reminding stage, then passes bundle as its
	 * arguments.
	 */
	protected void toSwichtRemindingStage(Bundle bundle) {
		swichtremindingstage.setLastStage(currentStage);
		changeStage(swichtremindingstage, true, bundle);
	}

	protected void toTouristLoginStage() {
		touristloginstage.setLastStage(currentStage);
		changeStage(touristloginstage, true);
	}

	protected void toTouristLoginSuccess() {
		changeStage(touristloginsuccessstage, true);
	}
	
	/**
	 * Same pattern as above: record the current stage, then pass bundle as arguments.
	 */
	protected void toUpgradeRemindingStage(Bundle bundle) {
		upgraderemindingstage.setLastStage(currentStage);
		
		changeStage(upgraderemindingstage, true,bundle);
	}

	/**
	 * Unlike most helpers, sets no last stage on fastLogin before switching.
	 */
	protected void tofastLogin() {
		changeStage(fastLogin, true);
	}

}
