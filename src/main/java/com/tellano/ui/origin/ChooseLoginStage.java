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

	private static final String CHOOSE_LOGIN_STAGE_KEY = "ChooseLoginStage";
	private DBHelper dbHelper;

	@Override
	protected void onBack() {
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
			public void onClick(View paramView) {
				onBack();
			}
		});

		initThirdPlatformLayout(rootView);
		TellanoController.getInstance().saveLastStageKey(CHOOSE_LOGIN_STAGE_KEY);
		dbHelper = TellanoController.getInstance().getDBHelper();
		return rootView;
	}

	private void fastLoginClick() {
		new FastLoginRequest() {

			@Override
			protected void onFastLoginFailed(int errorCode, String errorMessage) {
				TellanoController.getInstance().showToast(errorMessage);
			}

			@Override
			protected void onFastLoginSuccess(final String username, final String password, final String userId, final String displayName, final String loginToken, final String userType) {
				
				TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
				TellanoController.getInstance().getUserInfoCache().saveLoginInfo(userId, displayName, loginToken);
				TellanoController.getInstance().getUserInfoCache().saveUsername(username);
				TellanoController.getInstance().getUserInfoCache().savePassword(password);
				TellanoController.getInstance().getUserInfoCache().saveTouristUpgade(userId, loginToken);
				TellanoController.getInstance().getUserInfoCache().saveUsertype("rayjoy_guest");
				TellanoController.getInstance().sendMarkToSP(false);
				final ThirdPlatform thirdPlatform = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
				if (thirdPlatform != null) {
					thirdPlatform.requestLogin(null);
				}
				TellanoController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						long fisinsee = System.currentTimeMillis();
						dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, fisinsee, 1);
					}
				});
				requestExit(false);
			}
		}.connect();
	}

	private void initThirdPlatformLayout(View rootView) {
		List<String> mNames = TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		LinearLayout mTpLoginLayout = (LinearLayout) rootView.findViewById(ResourcesUtil.getId(getActivity(), "chooselogin_tplogin_layout"));
		if (mNames.size() == 0) {
			mTpLoginLayout.setVisibility(View.GONE);
			rootView.findViewById(ResourcesUtil.getId(getActivity(), "chooselogin_tplogin_divider")).setVisibility(View.GONE);
		} else {
			for (int i = 0; i < mNames.size(); i++) {
				String mName = mNames.get(i);
				final ThirdPlatform thirdPlatform = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(mName);
				ImageView im = new ImageView(rootView.getContext());
				im.setImageResource(thirdPlatform.getIconResource());
				int s = (int) rootView.getContext().getResources().getDimension(ResourcesUtil.getDimenId(getActivity(), "tellano_layout_value_40"));
				android.widget.LinearLayout.LayoutParams linear = new android.widget.LinearLayout.LayoutParams(s, s);
				if (i > 0) {
					linear.leftMargin = (int) rootView.getContext().getResources().getDimension(ResourcesUtil.getDimenId(getActivity(), "tellano_layout_value_12"));
				}
				im.setLayoutParams(linear);
				im.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						thirdPlatform.requestLogin(null);
					}
				});
				mTpLoginLayout.addView(im);
			}
		}
	}
}
