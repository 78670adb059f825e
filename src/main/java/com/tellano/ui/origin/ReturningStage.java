/*
 * Gives a stage a remembered predecessor. onBack switches the activity back to that stage, passing
 * false to changeStage, or finishes as cancelled when setLastStage was never given one.
 */
package com.tellano.ui.origin;

/**
 * A stage that returns to the stage shown before it (setLastStage), or exits cancelled when none.
 */
abstract class ReturningStage extends Stage {
	private Stage lastStage;

	@Override
	protected void onBack() {
		if (getLastStage() == null) {
			requestExit(true);
		} else {
			((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
		}
	}

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}
}
