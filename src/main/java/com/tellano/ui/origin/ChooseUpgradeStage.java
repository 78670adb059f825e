/*
 * Screen for choosing how to upgrade the current account, either by binding a third-party platform
 * or through the in-app upgrade button. onCreateView collects the tp_name of every entry in the
 * controller's binding array into arr, wires the close button, then has initThirdPlatformLayout
 * set each option's visibility. All options start visible except GooglePlus, and are then hidden
 * step by step. GoogleGame is hidden without Google support, every platform icon when no platforms
 * are enabled, and each option already named in arr. Platform taps pass their name under tpName to
 * toUpgradeRemindingStage, and the button goes to toGuestUpgradeStage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChooseUpgradeStage extends Stage {
	private ImageView mFacebook;
	private ImageView mGoogleGame;
	private ImageView mGooglePlus;
	private Button mTellano;
	private ImageView mVK;
	private TextView mTitle;
	private TextView mText;
	/**
	 * Names of platforms already bound, filled in onCreateView before initThirdPlatformLayout
	 * reads it.
	 */
	private ArrayList<String> arr;
	private ImageView mClose;

	@Override
	protected void onBack() {
		requestExit(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_choose_upgrade"), null);
		arr = new ArrayList<String>();
		// A null binding array leaves arr empty, so no option is hidden for being already bound.
		JSONArray binding_arr = TellanoController.getInstance().getBinding_arr();
		if (binding_arr != null) {
			for (int i = 0; i < binding_arr.length(); i++) {
				arr.add(binding_arr.optJSONObject(i).optString("tp_name"));
			}
		}
		mClose = (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "choose_upgrade_stage_close_btn"));
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		initThirdPlatformLayout(rootView);
		return rootView;
	}
	private void initThirdPlatformLayout(View rootView) {
		// Stays false when no GoogleGame platform exists, which later hides the GoogleGame icon.
		boolean isSupportGoogle = false;
		final ThirdPlatform thirdPlatform = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		if (thirdPlatform != null) {
			isSupportGoogle = thirdPlatform.isSupportGoogle();
		}
		List<String> tpNameList = TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		mFacebook = (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "tellano_bind_facebook"));
		mGoogleGame = (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "tellano_bind_googlegame"));
		mGooglePlus = (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "tellano_bind_googleplus"));
		mTellano = (Button) rootView.findViewById(ResourcesUtil.getId(getActivity(), "tellano_bind_tellano"));
		mVK = (ImageView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "tellano_bind_vk"));
		// Starting state: the title is shown and the alternative text hidden; the checks at the
		// end may swap them.
		mGoogleGame.setVisibility(View.VISIBLE);
		mText = (TextView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "tellano_choose_upgrade_text"));
		mText.setVisibility(View.GONE);
		mTitle = (TextView) rootView.findViewById(ResourcesUtil.getId(getActivity(), "tellano_choose_upgrade"));
		mTitle.setVisibility(View.VISIBLE);
		mGoogleGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "GoogleGame");
				((OriginalLoginActivity) getActivity()).toUpgradeRemindingStage(bundle);
			}
		});
		mFacebook.setVisibility(View.VISIBLE);
		mFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "Facebook");
				((OriginalLoginActivity) getActivity()).toUpgradeRemindingStage(bundle);
			}
		});
		mGooglePlus.setVisibility(View.GONE);
		mVK.setVisibility(View.VISIBLE);
		mVK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "VK");
				((OriginalLoginActivity) getActivity()).toUpgradeRemindingStage(bundle);
			}
		});
		// The button's label is set in code, replacing the layout's text.
		mTellano.setVisibility(View.VISIBLE);
		mTellano.setText("升级");
		mTellano.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).toGuestUpgradeStage();
			}

		});
		PTDebug.log_error("", "isSupportGoogle : " + isSupportGoogle);
		// From here on views are only ever hidden, never made visible again, so each condition can
		// only remove options.
		if (!isSupportGoogle) {
			mGoogleGame.setVisibility(View.GONE);
		}
		// With no enabled platforms every icon is hidden and arr is not consulted, so the upgrade
		// button stays visible even if Sevenga is bound.
		if (tpNameList.size() == 0) {
			mGoogleGame.setVisibility(View.GONE);
			mFacebook.setVisibility(View.GONE);
			mGooglePlus.setVisibility(View.GONE);
			mVK.setVisibility(View.GONE);
		} else {
			if (arr.size() > 0) {
				// Names compare case-insensitively, and names other than these four hide nothing.
				for (String arrItem : arr) {
					if (arrItem.equalsIgnoreCase("VK")) {
						mVK.setVisibility(View.GONE);
					}else if (arrItem.equalsIgnoreCase("Facebook")) {
						mFacebook.setVisibility(View.GONE);
					}else if (arrItem.equalsIgnoreCase("GoogleGame")) {
						mGoogleGame.setVisibility(View.GONE);
					}else if (arrItem.equalsIgnoreCase("Sevenga")) {
						mTellano.setVisibility(View.GONE);
					}
					// The title gives way to mText when Sevenga is bound and arr holds at least 4
					// names with Google support, or at least 3 without; e.g. Sevenga, VK and
					// Facebook without Google support give size 3 and show mText.
					if (isSupportGoogle && arr.size() >= 4 && arrItem.equalsIgnoreCase("Sevenga")) {
						mText.setVisibility(View.VISIBLE);
						mTitle.setVisibility(View.GONE);
					} 
					if (!isSupportGoogle && arr.size() >= 3 && arrItem.equalsIgnoreCase("Sevenga")) {
						mText.setVisibility(View.VISIBLE);
						mTitle.setVisibility(View.GONE);
					} 
				
				}
			}
		}
	}
}
