/*
 * Base fragment for the login activity's screens. Subclasses override the back hooks and
 * getLastStage, build their fields and back buttons with the helpers, and check input with the
 * valid* methods. They leave the activity through requestExit, which dispatches the login outcome
 * before finishing. showErrorMessage pairs a toast with the shake of the container.
 */
package com.tellano.ui.origin;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.EventManager;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

/**
 * One screen of OriginalLoginActivity: the back hooks, leaving the activity, error display,
 * the field and back-button builders and the input checks the screens share.
 */
public abstract class Stage extends Fragment {

	/**
	 * The activity's back press while this stage is shown.
	 */
	protected void onBack() {
	}

	protected void onChooseBack() {
	}

	public void onDropDown() {
	}

	/**
	 * The stage this one returns to, or null.
	 */
	public Stage getLastStage() {
		return null;
	}

	/**
	 * Finishes the login activity. cancelled tells the waiting handler "cancel"; not cancelled
	 * tells it success with the current user. A cancel also ends a waiting upgrade; a login or
	 * upgrade handler hears its flow once, so events no one waits for go nowhere.
	 */
	protected void requestExit(boolean cancelled) {
		TellanoController controller = TellanoController.getInstance();
		EventManager events = controller.getEventManager();
		// A cancel sends code 2 with no user. A success sends code 0 with the controller's current
		// user, read at this moment.
		events.dispatchEvent(new UserLoginEvent(cancelled ? 2 : 0, cancelled ? null : controller.getCurrentUser()));
		if (cancelled) {
			events.dispatchEvent(new UserUpgradeEvent(2, null));
		}
		Activity activity = getActivity();
		// The events go out even when the fragment is detached; only finishing needs the activity.
		if (activity != null) {
			activity.finish();
		}
	}

	protected void showErrorMessage(String message) {
		TellanoController.getInstance().showToast(message);
		shake();
	}

	/**
	 * Shakes the activity's stage container.
	 */
	protected void shake() {
		Activity activity = getActivity();
		// Outside OriginalLoginActivity, or when detached, the toast still shows but nothing
		// shakes.
		if (activity instanceof OriginalLoginActivity) {
			((OriginalLoginActivity) activity).shake();
		}
	}

	/**
	 * The field named name + "_edittext" with its "_clear" and "_alert" icons.
	 */
	protected EditTextWrapper field(View view, String name) {
		// All three ids come from one prefix. For example, "restorepassword_mobile" looks up
		// restorepassword_mobile_edittext, restorepassword_mobile_clear and
		// restorepassword_mobile_alert.
		return new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), name + "_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), name + "_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), name + "_alert")));
	}

	/**
	 * Makes the view with the id name a back button: a tap calls onBack.
	 */
	protected void backButton(View view, String name) {
		view.findViewById(ResourcesUtil.getId(getActivity(), name)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	/**
	 * An account name: 4 to 50 characters without blanks.
	 */
	protected boolean validUsername(String username) {
		// "abc" fails on length, "ab cd" fails on the blank, and "a.b-c" passes.
		return username != null && username.length() >= 4 && username.length() <= 50 && !username.matches(".*\\s.*");
	}

	/**
	 * Any account name that is not blank.
	 */
	protected boolean validUsernameBlank(String username) {
		// "   " trims to empty and fails, while " x " passes.
		return username != null && username.trim().length() > 0;
	}

	/**
	 * A password: 6 to 20 characters.
	 */
	protected boolean validPassword(String password) {
		// The bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail, and blanks count as
		// characters.
		return password != null && password.length() >= 6 && password.length() <= 20;
	}

	protected boolean validEmail(String email) {
		// isEmpty also covers null, so the matcher is never given null.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
