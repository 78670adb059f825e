package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 游客升级-升级到邮箱.
 */
public class GuestUpgradeEmailStage extends Stage {
	private Stage lastStage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}
}
