/*
 * Entry screen offering fast login, account-number login and one icon per enabled third-party
 * platform. onCreateView wires the buttons, builds the platform icon row, records this stage's key
 * with TellanoController and fetches the DBHelper. A fast login runs FastLoginRequest, and on
 * success it notifies the controller and fills the user info cache. It then starts a GoogleGame
 * login when that platform exists, stores the account in the database on the main thread and exits
 * the stage. dbHelper is read only inside that success callback, so it is already assigned in
 * onCreateView before any click can start the request.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.FastLoginRequest;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.util.List;

public class ChooseLoginStage extends Stage {

	/**
	 * Key passed to saveLastStageKey each time this view is created.
	 */
	private static final String CHOOSE_LOGIN_STAGE_KEY = "ChooseLoginStage";
	private DBHelper dbHelper;

	@Override
	protected void onBack() {
		// Runs the base Stage back handling before exiting.
		super.onBack();
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_choose_login"), null);
		rootView.findViewById(ResourcesUtil.getId(getActivity(), "tellano_fast_login")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fastLoginClick();
			}

		});
		rootView.findViewById(ResourcesUtil.getId(getActivity(), "tellano_number_login")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).toLoginTwoStage();
			}
		});

		rootView.findViewById(ResourcesUtil.getId(getActivity(), "register_return_btn")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});

		initThirdPlatformLayout(rootView);
		TellanoController.getInstance().saveLastStageKey(CHOOSE_LOGIN_STAGE_KEY);
		dbHelper = TellanoController.getInstance().getDBHelper();
		return rootView;
	}

	/**
	 * The anonymous request is connected at once; a failure only shows a toast and leaves this
	 * stage open.
	 */
	private void fastLoginClick() {
		new FastLoginRequest() {

			@Override
			protected void onFastLoginFailed(int errorCode, String errorMessage) {
				TellanoController.getInstance().showToast(errorMessage);
			}

			@Override
			protected void onFastLoginSuccess(final String username, final String password, final String userId, final String displayName, final String loginToken, final String userType) {
				
				// Success reports the login to the controller, then writes the cache fields one by
				// one; the cache's user type is always set to a fixed literal, while userType goes
				// to the controller and the database.
				TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
				TellanoController.getInstance().getUserInfoCache().saveLoginInfo(userId, displayName, loginToken);
				TellanoController.getInstance().getUserInfoCache().saveUsername(username);
				TellanoController.getInstance().getUserInfoCache().savePassword(password);
				TellanoController.getInstance().getUserInfoCache().saveTouristUpgade(userId, loginToken);
				TellanoController.getInstance().getUserInfoCache().saveUsertype("rayjoy_guest");
				TellanoController.getInstance().sendMarkToSP(false);
				// When the manager has a GoogleGame platform, it is asked to log in with a null
				// argument right after the fast login.
				final ThirdPlatform thirdPlatform = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
				if (thirdPlatform != null) {
					thirdPlatform.requestLogin(null);
				}
				// The database write is posted to the main thread and stamps the record with the
				// current time in milliseconds and the flag 1.
				TellanoController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						long currentTime = System.currentTimeMillis();
						dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, currentTime, 1);
					}
				});
				// requestExit(false) closes the stage, unlike the true passed on back navigation.
				requestExit(false);
			}
		}.connect();
	}

	/**
	 * Builds one ImageView per enabled platform name, in list order; with no names, the layout and
	 * its divider are hidden instead.
	 */
	private void initThirdPlatformLayout(View rootView) {
		List<String> tpNameList = TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		LinearLayout tpLayout = (LinearLayout) rootView.findViewById(ResourcesUtil.getId(getActivity(), "chooselogin_tplogin_layout"));
		if (tpNameList.size() == 0) {
			tpLayout.setVisibility(View.GONE);
			rootView.findViewById(ResourcesUtil.getId(getActivity(), "chooselogin_tplogin_divider")).setVisibility(View.GONE);
		} else {
			for (int i = 0; i < tpNameList.size(); i++) {
				String tpName = tpNameList.get(i);
				final ThirdPlatform thirdPlatform = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName);
				ImageView imageView = new ImageView(rootView.getContext());
				imageView.setImageResource(thirdPlatform.getIconResource());
				// Icons are square and sized from a dimension resource, and every icon after the
				// first also gets a left margin; e.g. three icons get gaps only before the second
				// and third.
				int imgSideSize = (int) rootView.getContext().getResources().getDimension(ResourcesUtil.getDimenId(getActivity(), "tellano_layout_value_40"));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgSideSize, imgSideSize);
				if (i > 0) {
					lp.leftMargin = (int) rootView.getContext().getResources().getDimension(ResourcesUtil.getDimenId(getActivity(), "tellano_layout_value_12"));
				}
				imageView.setLayoutParams(lp);
				// Each listener captures its own final thirdPlatform, so tapping an icon logs in
				// through that icon's platform.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						thirdPlatform.requestLogin(null);
					}
				});
				tpLayout.addView(imageView);
			}
		}
	}
}
