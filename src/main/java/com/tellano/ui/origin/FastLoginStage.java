/*
 * Reroutes only a successful exit: instead of leaving, it shows the tourist-login-success stage,
 * while a cancelled exit goes on as usual.
 */
package com.tellano.ui.origin;

/**
 * 快速登录: ChooseLoginStage under another name; a guest login that succeeds shows the
 * tourist-login-success stage, whose button then exits with success.
 */
public class FastLoginStage extends ChooseLoginStage {

	@Override
	protected void requestExit(boolean cancelled) {
		if (cancelled) {
			super.requestExit(true);
		} else {
			((OriginalLoginActivity) getActivity()).toTouristLoginSuccess();
		}
	}
}
