package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 修改绑定的手机号-第一步: a code texted to the bound mobile (argument "mobile").
 */
public class ChangeMobileStepOneStage extends Stage {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
