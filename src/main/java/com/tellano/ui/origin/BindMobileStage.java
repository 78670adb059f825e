package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 游客绑定手机: username, password, mobile and code.
 */
public class BindMobileStage extends Stage {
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
