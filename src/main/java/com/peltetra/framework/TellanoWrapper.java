/*
 * Wraps a third-party platform behind a singleton that initializes it, runs its login, and trades
 * its login token for a server-side session through UserWrapper. Public initSDK sets the shared
 * static context and listener, hooks activity callbacks, then on the main thread requests any
 * missing runtime permissions before starting the platform. A phone-state grant leads to the
 * overlay settings screen under request code 980, and its activity result starts the platform.
 * Login stores the platform token, user id and type in the r_ fields, which the later token
 * exchange sends. Guest logins first pass through a persisted counter that can show an upgrade
 * prompt.
 */
package com.peltetra.framework;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tellano.engine.TellanoPlatform;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.event.handler.UserUpgradeHandler;
import com.tellano.utils.ResourcesUtil;
import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * Holds login and session state in instance fields, while the context, listener, user adapter and
 * init flag are static. This lets the static PermissionFragment and the activity callbacks reach
 * them.
 */
public class TellanoWrapper
{
	/**
	 * Read from the "tellano_isTPShowToolbar" cp entry on the first initSDK call. A missing entry
	 * parses as false.
	 */
	public static boolean isTPShowToolbar = false;

	/**
	 * Counts any state other than PERMISSION_DENIED as held. It reads the static mContext, so
	 * initSDK must have set it first.
	 */
	private boolean checkPermission()
	{
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED;
	}

	/**
	 * Before Android O the Settings overlay check decides. From O on, the app-op mode decides, and
	 * both MODE_ALLOWED and MODE_IGNORED count as permitted. If the AppOpsManager service is null,
	 * the result stays false.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private boolean checkFloatWindowPermission()
	{
		boolean result = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			result = Settings.canDrawOverlays(mContext.getApplicationContext());
		}
		else
		{
			AppOpsManager appOpsMgr = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
			if (appOpsMgr != null)
			{
				int mode = appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), mContext.getPackageName());
				result = mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
			}
		}
		return result;
	}

	/**
	 * Added headlessly by initSDK when phone-state permission is missing, so its attach can drive
	 * the request and receive the result. It relies on the outer class's static mContext,
	 * mListener and mUserAdapter, which initSDK sets before adding it.
	 */
	public static class PermissionFragment extends Fragment
	{

		@Override
		@RequiresApi(api = Build.VERSION_CODES.M)
		public void onAttach(Context context)
		{
			super.onAttach(context);
			Log.d("PermissionFragment", "onAttach() invoked!");

			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			{
				// The request is made the same way whether or not a rationale should be shown.
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_PHONE_STATE))
				{
					requestPermission((Activity) context);
				}
				else
				{
					requestPermission((Activity) context);
				}
			}
		}

		/**
		 * Counts automatic re-requests after a denial. The first denial re-asks once at no cost; a
		 * second denial shows the dialog.
		 */
		private int mDenialRetries = 0;

		/**
		 * Re-checks the permission before acting: if it is still denied it asks under request code
		 * 523. Otherwise it starts the platform directly with the same result handling as the
		 * private initSDK.
		 */
		@RequiresApi(api = Build.VERSION_CODES.M)
		private void requestPermission(Activity activity)
		{
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
			{
				requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 523);
			}
			else
			{
				TellanoPlatform.init(mContext, new TellanoPlatform.PlatformInitCompleteCallback()
				{
					@Override
					public void onPlatformInitComplete(final int code)
					{
						switch (code)
						{
							case 0:
								mListener.onSuccessed(0, "");
								TellanoPlatform.getInstance().getUserManager().registerListener((Activity) mContext, new UserRegisterHandler()
								{
									@Override
									protected void onRegisterFailed()
									{
										Log.d(LOG_TAG, "onRegisterFailed() invoked!");

										UserWrapper.onActionResult(mUserAdapter, 19, "");
									}

									@Override
									protected void onRegisterSuccess(User user)
									{
										Log.d(LOG_TAG, "onRegisterSuccess() invoked!");

										UserWrapper.onActionResult(mUserAdapter, 18, "");
									}
								});
								break;
							default:
								mListener.onFailed(1, "");
								// Clearing the static flag lets a later initSDK call run the whole
								// setup again instead of returning early.
								isInited = false;
								break;
						}
					}
				});
			}
		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.M)
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			Log.d("PermissionFragment", "onRequestPermissionsResult() invoked! requestCode = " + requestCode);
			Log.d("PermissionFragment", "================================");
			if (permissions.length > 0)
			{
				for (int i = 0; i < permissions.length; i++)
				{
					Log.d("PermissionFragment", permissions[i]);
				}
			}
			if (grantResults.length > 0)
			{
				for (int i = 0; i < grantResults.length; i++)
				{
					Log.d("PermissionFragment", String.valueOf(grantResults[i]));
				}
			}
			Log.d("PermissionFragment", "================================");
			switch (requestCode)
			{
				// A grant does not start init here. It opens the overlay settings under 980, and
				// the activity callback's 980 branch starts init once that permission is present.
				case 523:
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
						((Activity) mContext).startActivityForResult(intent, 980);
					}
					else
					{
						if (mDenialRetries < 1)
						{
							// Example: first denial, counter 0, so it becomes 1 and the system
							// prompt is shown again. Second denial, counter 1, so the dialog
							// appears. Its retry button resets the counter to 0, which restores
							// one more free re-ask.
							mDenialRetries = 1;
							requestPermission(getActivity());
						}
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("权限申请");
							builder.setMessage("由于 android 6.0+ 进行游戏，需要允许所需授权。请至设定中=>应用程式资讯=>允许所有权限许可，即可进行游戏。");
							builder.setPositiveButton("重试", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									mDenialRetries = 0;
									requestPermission(getActivity());
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Cancelling ends the whole process rather than continuing
									// without the permission.
									System.exit(0);
								}
							});
							builder.create().show();
						}
					}
					break;
			}
		}
	}

	private final String SDK_VERSION = "1.0.0";
	/**
	 * Plain string concatenation, so the value is "2.0.01.0.0".
	 */
	private final String PLUGIN_VERSION = "2.0.0" + SDK_VERSION;
	private final String PLUGIN_ID = "100012";
	private final String SDK_SERVER_NAME = "tellano";
	/**
	 * Created lazily on the first getInstance call; all later calls return this same object.
	 */
	private static TellanoWrapper mInstance = null;
	/**
	 * Cast to Activity in several places, so the context passed to initSDK must be an Activity.
	 */
	private static Context mContext = null;
	private static final String LOG_TAG = TellanoWrapper.class.getSimpleName();

	private boolean mDebug = false;
	/**
	 * Set to true before the asynchronous platform init finishes. It is cleared again only when
	 * that init reports a non-zero code or when setInited(false) is called.
	 */
	private static boolean isInited = false;
	private boolean isLogined = false;

	/**
	 * 内部传递
	 */
	public static ILoginCallback mListener;
	private static InterfaceUser mUserAdapter = null;
	private InterfaceIAP mIAPAdapter;

	private String sUid = "";
	private String userIDPrefix = "";
	private String userType = "";

	/**
	 * rSDK server上需要的参数
	 */

	private String r_sdkserver_name = "tellano";
	/**
	 * The fields from here to r_ext3 are passed in this order to UserWrapper.getAccessTokenInfo.
	 * Token, pid and user type are filled by the login or upgrade handlers before each exchange.
	 */
	private String r_token = "";
	private String r_refresh_token = "";
	private String r_pid = "";

	private String r_nickname = "";
	private String r_userType = "1";
	private String r_customData = "";
	private String r_login_time = "";
	private String r_sign = "";
	private String r_platform_sdk_data = "";
	private String r_ext1 = "";
	private String r_ext2 = "";
	private String r_ext3 = "";

	public TellanoWrapper()
	{

	}

	public static TellanoWrapper getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new TellanoWrapper();
		}
		return mInstance;
	}

	/**
	 * Maps three known platform type strings to "0", "1" and "2". Anything else, including null,
	 * becomes "3", because equals on a literal is false for null. userLogin treats "0" as the
	 * guest case.
	 */
	private String getUserType(String userType)
	{
		return "rayjoy_guest".equals(userType) ? "0" : "rayjoy".equals(userType) ? "1" : "facebook".equals(userType) ? "2" : "3";
	}

	/**
	 * Builds the request from the current r_ fields, so login or upgrade must have set token, pid
	 * and type first. The listener gets 2 with the parsed data on success and 5 on a transport
	 * error or an unparsable response. Either outcome also updates isLogined.
	 */
	public void getAccessToken(final ILoginCallback listener)
	{
		Hashtable<String, String> getAccessTokenParams = UserWrapper.getAccessTokenInfo(r_sdkserver_name, r_token, r_refresh_token, r_pid, r_nickname, r_userType, r_customData, r_login_time, r_sign, r_platform_sdk_data, r_ext1, r_ext2, r_ext3);
		LogD("getAccessTokenParams:" + getAccessTokenParams.toString());
		UserWrapper.getAccessToken(mContext, getAccessTokenParams, new SdkHttpListener()
		{
			@Override
			public void onError()
			{
				isLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}

			@Override
			public void onResponse(String response)
			{
				LogD("getAccessToken response:" + response);
				LoginCallbackDataInfo loginCbDataInfo = UserWrapper.handlerLoginDataFromServer(response);
				if (loginCbDataInfo != null)
				{
					isLogined = true;
					userIDPrefix = loginCbDataInfo.pid_prefix;
					userType = loginCbDataInfo.user_type;
					sUid = loginCbDataInfo.pid;
					String sub_app_id = Wrapper.getChannelParm_r_sub_app_id(r_sdkserver_name);
					// The sub app id is stored after the first success, so only later exchanges
					// send it as ext1.
					r_ext1 = sub_app_id;
					listener.onSuccessed(2, loginCbDataInfo.toString());
				}
				else
				{
					isLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
			}
		});
	}

	public String getLoginUserType()
	{
		LogD("getLoginUserType() invoked! return: " + userType);
		return userType;
	}

	public String getPluginId()
	{
		return PLUGIN_ID;
	}

	public String getPluginVersion()
	{
		return PLUGIN_VERSION;
	}

	public String getSDKServerName()
	{
		return SDK_SERVER_NAME;
	}

	public String getSDKVersion()
	{
		return SDK_VERSION;
	}

	public String getUserID()
	{
		return sUid;
	}

	public String getUserIDPrefix()
	{
		LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
		return userIDPrefix;
	}

	/**
	 * Both parts start as empty strings, so before a successful exchange this returns "".
	 */
	public String getUserIDWithPrefix()
	{
		LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() + getUserID());
		return getUserIDPrefix() + getUserID();
	}

	/**
	 * The adapter and context are updated on every call, even after init, but the rest runs only
	 * once while isInited is true. The method returns true once setup starts; platform failure is
	 * reported later to the listener with code 1 and clears the flag.
	 */
	public boolean initSDK(Context context, Hashtable<String, String> cpInfo, Object adapter, final ILoginCallback listener)
	{
		if (adapter instanceof InterfaceUser) mUserAdapter = (InterfaceUser) adapter;
		else if (adapter instanceof InterfaceIAP) mIAPAdapter = (InterfaceIAP) adapter;

		mContext = context;
		if (TellanoWrapper.isInited)
		{
			return TellanoWrapper.isInited;
		}
		TellanoWrapper.isInited = true;
		isTPShowToolbar = Boolean.parseBoolean(cpInfo.get("tellano_isTPShowToolbar"));

		mListener = listener;
		// Registered before the permission flow starts, so the 980 settings result is already
		// caught.
		setActivityCallback();

		PluginWrapper.postOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Apps targeting below M, or devices below M, have no runtime permissions, so init
				// starts at once.
				if (mContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M)
				{
					initSDK(listener);
				}
				else
				{
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					{
						initSDK(listener);
					}
					else
					{
						if (!checkPermission())
						{
							FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
							// Adding the fragment is enough: its onAttach checks and requests the
							// permission.
							ft.add(new PermissionFragment(), "990");
							ft.commit();
						}

						// When either permission is missing, init is not started here. It runs
						// later from onActivityResult once request 980 comes back granted; the
						// fragment above opens the overlay settings after the phone-state grant.
						else if (!checkFloatWindowPermission())
						{
							Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
							((Activity) mContext).startActivityForResult(intent, 980);
						}
						else
						{
							initSDK(listener);
						}
					}
				}
			}
		});

		return TellanoWrapper.isInited;
	}

	/**
	 * 初始化SDK
	 *
	 * @param callbackListener listener
	 */
	private void initSDK(final ILoginCallback callbackListener)
	{
		TellanoPlatform.init(mContext, new TellanoPlatform.PlatformInitCompleteCallback()
		{
			@Override
			public void onPlatformInitComplete(final int code)
			{
				switch (code)
				{
					case 0:
						callbackListener.onSuccessed(0, "");
						TellanoPlatform.getInstance().getUserManager().registerListener((Activity) mContext, new UserRegisterHandler()
						{
							@Override
							protected void onRegisterFailed()
							{
								Log.d(LOG_TAG, "onRegisterFailed() invoked!");

								UserWrapper.onActionResult(mUserAdapter, 19, "");
							}

							@Override
							protected void onRegisterSuccess(User user)
							{
								Log.d(LOG_TAG, "onRegisterSuccess() invoked!");

								UserWrapper.onActionResult(mUserAdapter, 18, "");
							}
						});
						break;
					default:
						callbackListener.onFailed(1, "");
						isInited = false;
						break;
				}
			}
		});
	}

	public boolean isInited()
	{
		return isInited;
	}

	public boolean isLogined()
	{
		return isLogined;
	}

	public boolean isTourist()
	{
		return TellanoPlatform.getInstance().getUserManager().isTourist();
	}

	/**
	 * A null active network or any exception gives false. Otherwise the result is the network's
	 * isAvailable value.
	 */
	public boolean networkReachable(Context context)
	{
		boolean connected = false;
		try
		{
			ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null)
			{
				connected = network.isAvailable();
			}
		}
		catch (Exception e)
		{
			Log.e("getActiveNetworkInfo", e.getMessage());
			e.printStackTrace();
		}
		return connected;
	}

	/**
	 * If the debug log call throws, the message goes to the error log with the exception.
	 */
	protected void LogD(String msg)
	{
		try
		{
			Log.d(LOG_TAG, msg);
		}
		catch (Exception e)
		{
			LogE(msg, e);
		}
	}

	protected void LogE(String msg, Exception e)
	{
		if (e == null)
		{
			Log.e(LOG_TAG, msg);
		}
		else
		{
			Log.e(LOG_TAG, msg, e);
		}
	}

	protected void setActivityCallback()
	{
		PluginWrapper.setActivityCallback(new IActivityCallback()
		{

			@Override
			public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
			{
				LogD("onActivityResult()");

				try
				{
					// Every activity result reaches the platform first; runtime exceptions there
					// are swallowed so the 980 handling below still runs.
					TellanoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
				}

				if (requestCode == 980)
				{
					// The overlay check needs API M, so below M a 980 result is ignored.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						if (!checkFloatWindowPermission())
						{
							System.out.println("********SYSTEM_ALERT_WINDOW permission not granted...");

							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("权限申请");
							builder.setMessage("由于 android 6.0+ 进行游戏，需要允许所需授权。请至设定中=>应用程式资讯=>允许所有权限许可，即可进行游戏。");
							builder.setPositiveButton("重试", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Retry reopens the same settings screen under 980, so this
									// branch runs again when the user returns.
									dialog.dismiss();

									Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
									((Activity) mContext).startActivityForResult(intent, 980);
								}
							});

							builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									System.exit(0);
								}
							});
							builder.create().show();
						}
						else
						{
							System.out.println("********SYSTEM_ALERT_WINDOW permission has been granted...");
							// Uses the static listener saved by initSDK, since this callback has
							// no listener of its own.
							initSDK(mListener);
						}
					}
				}
			}

			@Override
			public void onBackPressed()
			{
				LogD("onBackPressed()");
			}

			@Override
			public void onConfigurationChanged(final Configuration newConfig)
			{
				LogD("onConfigurationChanged()");
			}

			@Override
			public void onCreate(final Bundle savedInstanceState)
			{

			}

			@Override
			public void onDestroy()
			{
				LogD("onDestroy()");
				// Releases the platform when the host activity is destroyed; a later use needs a
				// fresh init.
				TellanoPlatform.release();
			}

			@Override
			public void onNewIntent(final Intent intent)
			{
				LogD("onNewIntent()");
			}

			@Override
			public void onPause()
			{
				LogD("onPause()");
				// Pause, resume and start are forwarded through the main-thread post. Stop is
				// forwarded directly within this callback.
				PluginWrapper.postOnMainThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							TellanoPlatform.getInstance().onActivityPause();
						}
						catch (RuntimeException e)
						{
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onRestart()
			{
				LogD("onRestart()");
			}

			@Override
			public void onResume()
			{
				LogD("onResume()");
				PluginWrapper.postOnMainThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							TellanoPlatform.getInstance().onActivityResume();
						}
						catch (RuntimeException e)
						{
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onSaveInstanceState(final Bundle outState)
			{
				LogD("onSaveInstanceState");
			}

			@Override
			public void onStart()
			{
				PluginWrapper.postOnMainThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							TellanoPlatform.getInstance().onActivityStart();
						}
						catch (RuntimeException e)
						{
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onStop()
			{
				LogD("onStop()");

				try
				{
					TellanoPlatform.getInstance().onActivityStop();
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onWindowFocusChanged(final boolean hasFocus)
			{
				LogD("onWindowFocusChanged()");
			}
		});
	}

	public void setInited(boolean b)
	{
		isInited = b;
	}

	public void setLogined(boolean b)
	{
		isLogined = b;
	}

	/**
	 * 登录
	 *
	 * @param loginCallBack
	 */
	public void userLogin(final ILoginCallback loginCallBack)
	{
		TellanoPlatform.getInstance().getUserManager().requestLogin((Activity) mContext, new UserLoginHandler()
		{
			@Override
			protected void onLoginFailed()
			{
				LogD("onLoginFailed() invoked!");

				loginCallBack.onFailed(5, "");
			}

			@Override
			protected void onLoginSuccess(User user)
			{
				LogD("onLoginSuccess() invoked!");

				r_token = user.getToken();
				r_pid = user.getUserId();
				r_userType = getUserType(user.getUserType());

				if (r_userType.equals("0"))
				{
					countGuestLogin(loginCallBack);
				}
				else
				{
					getAccessToken(loginCallBack);
				}
			}

			@Override
			protected void onUserCancel()
			{
				LogD("onUserCancel() invoked!");

				loginCallBack.onFailed(6, "");
			}
		});
	}

	// Counts guest logins per user id and prompts for an account upgrade at growing intervals
	private void countGuestLogin(final ILoginCallback loginCallBack)
	{
		// Both values are kept per user id in the private "USER" preferences. The count is an int
		// under the id, and the stage is a string under the id plus "1".
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("USER", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		int loginCount = sharedPreferences.getInt(r_pid, 1);
		int stage = Integer.parseInt(sharedPreferences.getString(r_pid + "1", "1"));
		Log.d(LOG_TAG, "loginCount:" + loginCount + "\n" + "stage:" + stage);
		// The count starts at 1 and is read before it is bumped, so loginCount is the number of
		// this guest login. At stage s the prompt fires at loginCount = (10s + 5(s-1)) * s: s=1
		// gives 10, s=2 gives (20+5)*2 = 50, s=3 gives (30+10)*3 = 120.
		if (loginCount == (stage * 10 + (stage - 1) * 5) * stage)
		{
			// The stage is advanced and saved before the prompt, so the next threshold applies
			// from now on. Here the token exchange waits for the user's choice in the dialog.
			edit.putString(r_pid + "1", stage + 1 + "");
			edit.commit();
			((Activity) mContext).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showUpgradePrompt(loginCallBack);
				}
			});
		}
		else
		{
			getAccessToken(loginCallBack);
		}
		// Runs after both branches, so every guest login adds one. Example: on the first login it
		// reads 1 and stores 2.
		edit.putInt(r_pid, loginCount + 1);
		edit.commit();
	}

	/**
	 * Blocks the login flow until a choice is made, since the dialog cannot be cancelled. Layout
	 * and view ids are looked up by name at run time, so those resources must exist in the host
	 * app.
	 */
	private void showUpgradePrompt(final ILoginCallback loginCallBack)
	{
		AlertDialog upgradeDialog = new AlertDialog.Builder(mContext).create();
		upgradeDialog.setInverseBackgroundForced(true);
		upgradeDialog.setCancelable(false);
		View view = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "tellano_prompt_to_upgrade"), null);
		upgradeDialog.setView(view, 0, 0, 0, 0);
		TextView later = (TextView) view.findViewById(ResourcesUtil.getId(mContext, "tv_upgrade_later"));
		later.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				upgradeDialog.dismiss();
				// "Later" continues the login with the guest's token, id and type unchanged.
				getAccessToken(loginCallBack);
			}
		});
		TextView now = (TextView) view.findViewById(ResourcesUtil.getId(mContext, "tv_upgrade_now"));
		now.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				upgradeDialog.dismiss();
				TellanoPlatform.getInstance().getUserManager().requestUpgrade((Activity) mContext, new UserUpgradeHandler()
				{
					@Override
					protected void onUpgradeFailed()
					{
						Log.d(LOG_TAG, "---onUpgradeFailed");
						// A failed upgrade ends the login with code 5, with no token exchange.
						loginCallBack.onFailed(5, "");
					}

					@Override
					protected void onUpgradeSuccess(User user)
					{
						// The upgraded account's token, id and type replace the guest values, then
						// the token exchange runs with them.
						r_token = user.getToken();
						r_pid = user.getUserId();
						r_userType = getUserType(user.getUserType());
						getAccessToken(loginCallBack);
					}

					@Override
					protected void onUserCancel()
					{
						Log.d(LOG_TAG, "----onUserCancel");
						// Cancelling the upgrade still logs in, as the guest with the existing
						// values.
						getAccessToken(loginCallBack);
					}
				});
			}
		});
		upgradeDialog.show();
	}
}
