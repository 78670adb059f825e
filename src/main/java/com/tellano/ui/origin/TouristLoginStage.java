/*
 * Shows the guest login screen, which logs in with an account already kept in the local DBHelper
 * store rather than one the user types. On resume the username field is filled with the display
 * name of the most recently logged-in account, and that account's stored name is kept in
 * currentUsername. The drop-down popup lists the other stored accounts: picking one replaces
 * currentUsername, the field text and the logo, and deleting one rebuilds the popup. The login
 * button looks up the stored password for currentUsername and sends a LoginRequest, whose
 * callbacks pass the result to TellanoController, save the account row, and then either exit or
 * open the gift stage. Links and platform icons call OriginalLoginActivity, so the stage has to be
 * hosted by that activity.
 */
package com.tellano.ui.origin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.LoginRequest;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 游客登录
public class TouristLoginStage extends Stage {

	/**
	 * Local account store, assigned in onCreateView; every password, display name, user type and
	 * account-list lookup here goes through it, and onStop calls its cleanup.
	 */
	private DBHelper dbHelper;

	private Button mLoginButton;
	private ImageView mDropDown;
	private ImageView mUserlogo;

	protected Drawable userLogo;
	private EditText mUserName;
	/**
	 * Popup of stored accounts; null until initPopView builds it, and set back to null by its
	 * dismiss listener, so each new opening builds a fresh list.
	 */
	private PopupWindow popView;

	private TouristLoginStage previousStage;

	private DropDownAdapter dropDownAdapter;

	/**
	 * Read from the store for the selected account on every login click; the user never types it.
	 */
	private String mPassword;

	private static final String TAG = "TouristLoginStage";

	private static final String STAGE_NAME = "TouristLoginStage";
	/**
	 * Key sent with sendLastTimeLoginKey after a successful login from this stage.
	 */
	protected static final String GUEST_LOGIN = "GUEST_LOGIN";

	/**
	 * Stored account name of the selection, which differs from the display name shown in
	 * mUserName; initLoginUserName and the popup clicks write it, and login and popup exclusion
	 * read it.
	 */
	private String currentUsername;

	/**
	 * Shared by initLoginUserName, getView and the row clicks; getView overwrites it for every row
	 * it binds, so it holds whichever lookup ran last.
	 */
	private String dbUsertype;

	private Stage lastStage;

	/**
	 * Calls the base handling and then requests exit with true; the return button reaches here
	 * too.
	 */
	@Override
	protected void onBack() {
		super.onBack();
		requestExit(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLastStage(previousStage);

		View view = inflater.inflate(ResourcesUtil.getLayoutId(
				getActivity(), "tellano_fragment_tourist_login"), null);

		// Records STAGE_NAME as the last stage key with the controller each time the view is
		// built.
		TellanoController.getInstance().saveLastStageKey(STAGE_NAME);

		// The foreign flag chooses the bind link: mobile binding plus a switch-user label, or
		// email binding with the switch-user text cleared. The switch-user click listener below is
		// attached in both cases.
		if (!TellanoController.foreign) {
			TextView bindLink = (TextView) view.findViewById(ResourcesUtil
					.getId(getActivity(), "login_to_bindemail_btn"));
			bindLink.setText(ResourcesUtil.getStringId(getActivity(),
					"tellano_bind_mobile_text"));
			TextView switchUserLink = (TextView) view.findViewById(ResourcesUtil
					.getId(getActivity(), "touristlogin_tellano_login"));
			switchUserLink.setText(ResourcesUtil.getStringId(getActivity(),
					"tellano_switch_user_text"));
		}else {
			TextView bindLink = (TextView) view.findViewById(ResourcesUtil
					.getId(getActivity(), "login_to_bindemail_btn"));
			bindLink.setText(ResourcesUtil.getStringId(getActivity(),
					"tellano_bind_email_text"));
			TextView switchUserLink = (TextView) view.findViewById(ResourcesUtil
					.getId(getActivity(), "touristlogin_tellano_login"));
			switchUserLink.setText("");
		}

		view.findViewById(
				ResourcesUtil.getId(getActivity(), "touristlogin_tellano_login"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((OriginalLoginActivity) TouristLoginStage.this
								.getActivity()).toLogin();
					}
				});

		view.findViewById(
				ResourcesUtil.getId(getActivity(), "tourist_return_btn"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						TouristLoginStage.this.onBack();
					}
				});

		view.findViewById(
				ResourcesUtil.getId(getActivity(), "login_to_bindemail_btn"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The flag is checked again at click time, so the action matches the label
						// only while TellanoController.foreign stays unchanged.
						if (!TellanoController.foreign) {
							((OriginalLoginActivity) TouristLoginStage.this
									.getActivity()).toBindMobile();
						}else{
							((OriginalLoginActivity) TouristLoginStage.this
									.getActivity()).toBindTwoEmail();
						}
					}
				});

		view.findViewById(
				ResourcesUtil.getId(getActivity(), "login_to_restorepassword_btn"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((OriginalLoginActivity) TouristLoginStage.this
								.getActivity()).toRestorePassword();
					}
				});

		// Must be assigned here, because onResume, which comes after onCreateView, calls
		// initLoginUserName, which reads it.
		dbHelper = TellanoController.getInstance().getDBHelper();

		mUserName = (EditText) view.findViewById(ResourcesUtil.getId(
				getActivity(), "touris_login_username_edittext"));
		mLoginButton = (Button) view.findViewById(ResourcesUtil.getId(
				getActivity(), "tellano_fragment_tourist_login"));
		mDropDown = (ImageView) view.findViewById(ResourcesUtil.getId(
				getActivity(), "tourist_login_username_clear"));
		mUserlogo = (ImageView) view.findViewById(ResourcesUtil.getId(
				getActivity(), "login_userlogo"));

		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				touristLoginClick();
			}
		});

		mDropDown.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onDropDown();
			}
		});

		initThirdPlatformLayout(view);

		return view;
	}

	/**
	 * 初始化第三方平台图标
	 * 
	 * @param contentView
	 */
	private void initThirdPlatformLayout(View contentView) {
		// isSupport stays false when no GoogleGame platform is registered, and that makes the loop
		// below skip any GoogleGame icon.
		final ThirdPlatform googlePlayPlatform = TellanoController.getInstance()
				.getThirdPlatformManager().getThirdPlatformByName("GoogleGame");

		boolean isSupport = false;

		if (googlePlayPlatform != null) {
			isSupport = googlePlayPlatform.isSupportGoogle();
		}
		List<String> thirdPlatformNames = TellanoController.getInstance()
				.getThirdPlatformManager().getEnabledThirdPlatformNames();
		System.out.println("***" + thirdPlatformNames.size());
		LinearLayout tpLayout = (LinearLayout) contentView
				.findViewById(ResourcesUtil.getId(getActivity(),
						"touristlogin_tplogin_layout"));
		// With no enabled platforms, the icon row and its divider are both hidden and no icons are
		// built.
		if (thirdPlatformNames.size() == 0) {
			tpLayout.setVisibility(View.GONE);
			contentView
					.findViewById(
							ResourcesUtil.getId(getActivity(),
									"touristlogin_tplogin_divider"))
					.setVisibility(View.GONE);
			return;
		}
		// Builds one square icon per enabled name, with sides from the tellano_layout_value_40
		// dimension; only icons after the first get a left margin, so three icons leave two gaps.
		for (int i = 0; i < thirdPlatformNames.size(); i++) {
			final String tpName = thirdPlatformNames.get(i);
			ThirdPlatform tp = TellanoController.getInstance()
					.getThirdPlatformManager().getThirdPlatformByName(tpName);
			ImageView imageView = new ImageView(contentView.getContext());
			imageView.setImageResource(tp.getIconResource());
			int imgSideSize = (int) contentView
					.getContext()
					.getResources()
					.getDimension(
							ResourcesUtil.getDimenId(getActivity(),
									"tellano_layout_value_40"));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					imgSideSize, imgSideSize);
			if (i > 0) {
				lp.leftMargin = (int) contentView
						.getContext()
						.getResources()
						.getDimension(
								ResourcesUtil.getDimenId(getActivity(),
										"tellano_layout_value_12"));
			}
			imageView.setLayoutParams(lp);
			// The tapped icon passes its platform name to the activity's reminding stage under the
			// key "tpName".
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("tpName",
							tpName);
					((OriginalLoginActivity) getActivity())
							.toSwichtRemindingStage(bundle);
				}
			});
			if (isSupport) {
				// 如果支持Google
				tpLayout.addView(imageView);
			} else {
				if (!tpName.equalsIgnoreCase("GoogleGame")) {
					// 如果不支持Google，后面所有的Google去掉。
					tpLayout.addView(imageView);
				}
			}
		}
	}

	private void touristLoginClick() {
		// The password is looked up by the stored account name in currentUsername, and the request
		// below sends that name with it; the field shows the display name.
		mPassword = dbHelper.queryPasswordByName(currentUsername);

		// An empty or missing stored password ends the click with only a warning log; no request
		// is sent and the user sees nothing.
		if (TextUtils.isEmpty(mPassword)) {
			PTDebug.log_warning(TAG, "游客密码为空");
			return;
		}

		// Login outcome is handled in these overridden callbacks; connect() at the end starts the
		// request.
		LoginRequest loginRequest = new LoginRequest(currentUsername, mPassword) {

			@Override
			protected void onLoginFailed(int code, String msg) {

				// 错误码为-104时，延迟跳到登录页面。
				TellanoController.getInstance().post2MainThreadDelayed(new Runnable() {

					@Override
					public void run() {
						if (code == -104) {

							((OriginalLoginActivity) TouristLoginStage.this
									.getActivity()).toLogin();
						}

					}

				}, 500);

				// Runs before the delayed runnable fires, so the message always appears first; for
				// any code other than -104, the runnable does nothing.
				showErrorMessage(msg);
			}

			@Override
			protected void onLoginSuccess(String username, String password,
					String userId, String displayName, String loginToken, String userType) {

				// 在这里登录成功
				// 设置SDK全局变量的数据值
				TellanoController.getInstance().notifyNormalLoginSuccess(
						username, password, userId, displayName, loginToken, userType);
				// These controller updates run before the gift branch below reads
				// getLoginFrequency from the user info cache.
				TellanoController.getInstance().sendLastTimeLoginKey(GUEST_LOGIN);
				TellanoController.getInstance().saveLoginFrequency();

				TellanoController.getInstance()
						.notifyGuestUpgradeSuccessInformation(userId, loginToken);
				TellanoController.getInstance().sendMarkToSP(false);
				// The account row is written on the main thread with the current time and flag 1.
				TellanoController.getInstance().post2MainThread(new Runnable() {

					@Override
					public void run() {
						long time = System.currentTimeMillis();
						dbHelper.insertOrUpdate(username, password, userId,
								displayName, loginToken, userType, time, 1);
					}
				});

				// With gift off, the stage exits at once. With gift on and the get-gift click
				// already recorded, it reports success and exits. Otherwise a login frequency of 2
				// or 7 opens the gift stage, and any other value reports success and exits. For
				// example, frequency 7 opens the gift stage without calling notifyLoginSuccess or
				// requestExit here.
				if (!TellanoController.gift) {
					requestExit(false);

				} else {
					if (TellanoController.getInstance().getUserInfoCache()
							.getClickGetGift()) {
						TellanoController.getInstance().notifyLoginSuccess(
								"normalLogin", userId, displayName, loginToken,
								userType, null, null);
						requestExit(false);

					} else {
						if (TellanoController.getInstance().getUserInfoCache()
								.getLoginFrequency() == 2
								|| TellanoController.getInstance()
										.getUserInfoCache().getLoginFrequency() == 7) {

							// The gift stage receives the login type, id, display name, token and
							// user type, but not the password.
							Bundle data = new Bundle();
							data.putString(
									"loginType",
									"normalLogin");
							data.putString("userId", userId);
							data.putString("displayName",
									displayName);
							data.putString("loginToken",
									loginToken);
							data.putString("userType", userType);
							((OriginalLoginActivity) TouristLoginStage.this
									.getActivity()).toGetGiftStage(data);
						} else {
							TellanoController.getInstance().notifyLoginSuccess(
									"normalLogin", userId, displayName, loginToken,
									userType, null, null);
							requestExit(false);
						}
					}

				}
			}
		};
		loginRequest.connect();
	}

	/**
	 * Builds a new ListView and popup from every stored account name except exceptName. For
	 * example, stored a, b, c with exceptName b lists a and c. The popup takes mUserName's width
	 * at the moment it is built.
	 */
	private void initPopView(String exceptName) {
		ListView lv = new ListView(getActivity());

		List<HashMap<String, Object>> popViewData = new ArrayList<HashMap<String, Object>>();
		String[] userName = dbHelper.queryAllUserName();
		for (int i = 0; i < userName.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// When exceptName is null, equals never matches, so no name is left out; each skipped
			// name leaves its map unused.
			if (!userName[i].equals(exceptName)) {
				item.put("name", userName[i]);
				popViewData.add(item);
			}
		}
		// getView below binds each row itself from the map's "name" entry.
		dropDownAdapter = new DropDownAdapter(getActivity(), popViewData,
				ResourcesUtil.getLayoutId(getActivity(),
						"tellano_fragment_pulldown"), new String[] { "name",
						"drawable" }, new int[] {
				ResourcesUtil
						.getId(getActivity(), "dropdown_textview"),
				ResourcesUtil.getId(getActivity(), "dropdown_delete") });

		lv.setAdapter(dropDownAdapter);

		popView = new PopupWindow(lv, mUserName.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);
		// 设置背景，点击外部可让popwindow关闭
		popView.setBackgroundDrawable(getResources().getDrawable(
				ResourcesUtil
						.getDrawableId(getActivity(),
								"tellano_tourist_login_statge_pop_view_background")));
		// Setting popView to null here is what makes onDropDown and the delete button build a
		// fresh popup the next time.
		popView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popView = null;
			}
		});

	}

	/**
	 * The type string "rayjoy" gets tellano_logo_icon and any other type gets the guest icon; type
	 * must be non-null because equals is called on it.
	 */
	private void showUserLogo(String type) {

		if (type.equals("rayjoy")) {

			mUserlogo.setBackgroundResource(ResourcesUtil.getDrawableId(
					getActivity(), "tellano_logo_icon"));
		} else {

			mUserlogo.setBackgroundResource(ResourcesUtil.getDrawableId(
					getActivity(), "geust_logo_icon"));
		}

	}

	/**
	 * Rows are built by hand in getView; the count follows the backing list, and getItem returns
	 * the position instead of the row map.
	 */
	class DropDownAdapter extends SimpleAdapter {

		private List<HashMap<String, Object>> data;

		public DropDownAdapter(Context context, List<HashMap<String, Object>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through the ViewHolder stored in its tag, queries the row's user type
		 * and display name from dbHelper on every bind, and attaches new listeners that capture
		 * this position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(
						ResourcesUtil.getLayoutId(getActivity(),
								"tellano_fragment_pulldown"), null);
				holder.btn = (ImageButton) convertView
						.findViewById(ResourcesUtil.getId(getActivity(),
								"dropdown_delete"));
				holder.tv = (TextView) convertView.findViewById(ResourcesUtil
						.getId(getActivity(), "dropdown_textview"));
				holder.iv = (ImageView) convertView.findViewById(ResourcesUtil
						.getId(getActivity(), "dropdown_userlogo"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			dbUsertype = dbHelper.queryUserTypeByName(data.get(position)
					.get("name").toString());

			// Only "rayjoy"-type rows show the delete button, so only those accounts can be
			// removed from this list.
			if (dbUsertype.equals("rayjoy")) {
				holder.iv.setBackgroundResource(ResourcesUtil.getDrawableId(
						getActivity(), "tellano_logo_icon"));
				holder.btn.setVisibility(View.VISIBLE);

			} else {
				holder.iv.setBackgroundResource(ResourcesUtil.getDrawableId(
						getActivity(), "geust_logo_icon"));
				holder.btn.setVisibility(View.GONE);
			}

			// The row shows the display name, while the click handlers store the account name in
			// currentUsername.
			holder.tv.setText(dbHelper.queryDisplayNameByName(data.get(position)
					.get("name").toString()));

			// Tapping the text selects the account the same way as tapping the whole row below: it
			// sets currentUsername, field text and logo, then closes the popup.
			holder.tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentUsername = data.get(position)
							.get("name").toString();
					mUserName.setText(dbHelper.queryDisplayNameByName(data.get(
							position).get("name").toString()));

					dbUsertype = dbHelper.queryUserTypeByName(data.get(
							position).get("name").toString());

					showUserLogo(dbUsertype);

					if (popView != null) {
						popView.dismiss();
					}
				}
			});

			// Deletes this row's account and dismisses the popup, which sets popView to null. If
			// accounts remain, it rebuilds the popup without currentUsername and shows it again.
			// For example, with a, b, c stored and a selected, deleting b leaves a list with only
			// c.
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (dbHelper.queryAllUserName().length > 0) {
						dbHelper.deleteName(data.get(position).get("name")
								.toString());
						popView.dismiss();
					}

					if (dbHelper.queryAllUserName().length > 0) {
						initPopView(currentUsername);
						popView.showAsDropDown(mUserName);
					} else {
						if (popView != null) {
							popView.dismiss();
							popView = null;
						}
					}

				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					currentUsername = data.get(position)
							.get("name").toString();
					mUserName.setText(dbHelper.queryDisplayNameByName(data.get(
							position).get("name").toString()));

					dbUsertype = dbHelper.queryUserTypeByName(data.get(
							position).get("name").toString());

					showUserLogo(dbUsertype);

					popView.dismiss();
				}
			});

			convertView.setSelected(false);
			return convertView;
		}
	}

	/**
	 * Holds the delete button, name text and logo of one row, kept on the row view's tag so reused
	 * rows skip findViewById.
	 */
	class ViewHolder {
		private ImageButton btn;
		private TextView tv;
		private ImageView iv;

	}

	@Override
	public void onResume() {

		super.onResume();
		// Runs each time the stage returns to the front, so it resets the selection to the latest
		// login account and replaces any earlier popup choice.
		initLoginUserName();
	}

	@Override
	public void onStop() {
		super.onStop();
		dbHelper.cleanup();
	}

	// 初始化登录界面的用户名框
	private void initLoginUserName() {

		// currentUsername is set from the store here, before any popup choice can change it.
		String username = dbHelper.queryLastestLoginAccount();
		currentUsername = username;
		// The display name is set even when username is empty; only the logo update is skipped.
		mUserName.setText(dbHelper.queryDisplayNameByName(username));
		dbUsertype = dbHelper.queryUserTypeByName(username);

		if (!TextUtils.isEmpty(username)) {
			showUserLogo(dbUsertype);
		}
	}

	/**
	 * Toggles an existing popup. If none exists, it builds one only when the store holds at least
	 * one account, otherwise it shows a toast. A newly built popup is not yet showing, so that
	 * path always shows it. If the only stored account is the selected one, the popup opens empty.
	 */
	@Override
	public void onDropDown() {

		String username = currentUsername;
		if (popView != null) {
			if (!popView.isShowing()) {

				popView.showAsDropDown(mUserName);

			} else {

				popView.dismiss();

			}
		} else {
			if (dbHelper.queryAllUserName().length > 0) {
				initPopView(username);
				if (!popView.isShowing()) {

					popView.showAsDropDown(mUserName);

				} else {

					popView.dismiss();

				}
			} else {
				Toast.makeText(getActivity(), "无记录", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Stores the stage that getLastStage returns; onCreateView calls this with previousStage.
	 */
	public void setLastStage(Stage stage) {
		lastStage = stage;
	}

	@Override
	public Stage getLastStage() {

		return lastStage;
	}

}
