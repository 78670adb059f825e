/*
 * Shows an authorization page in a full-screen WebView and reports the outcome as an
 * AuthorizeEvent through the controller's event manager before closing. The WebViewClient shows a
 * spinner dialog while each page loads and ends with code 1 on a load error. It also watches
 * redirects for the fbconnect success address, takes the access token from it and ends with code
 * 0. Backing out past the first page ends with code 2.
 */
package com.tellano.ui.authorize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welrano.utils.PTDebug;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.exevent.AuthorizeEvent;
import com.tellano.utils.ResourcesUtil;

public class AuthorizeActivity extends Activity {
	private WebView webView;

	private Dialog progressDialog;

	private String platformName;

	private void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Every exit passes through here, so the event is dispatched before the dialog closes and the
	 * activity finishes; synchronized keeps two callers from interleaving.
	 */
	private synchronized void exit(int code, String accessToken) {
		AuthorizeEvent authorizeEvent = new AuthorizeEvent(code, platformName, accessToken, null);

		TellanoController.getInstance().getEventManager().dispatchEvent(authorizeEvent);

		closeProgress();

		finish();
	}

	private void showProgress() {
		// Closing any earlier dialog first keeps at most one spinner on screen when pages start
		// back to back.
		closeProgress();

		progressDialog = new Dialog(this, ResourcesUtil.getStyleId(this, "tellano_transparent_dialog"));

		progressDialog.setContentView(new ProgressBar(this));
		progressDialog.setCancelable(true);
		// Cancelling the spinner abandons the current load and returns to the previous page.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				webView.stopLoading();
				webView.goBack();
			}
		});
		progressDialog.show();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			exit(2, null);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both values come from the starting Intent, and PlatformName is sent back in every
		// AuthorizeEvent.
		platformName = getIntent().getStringExtra("PlatformName");

		String authorizeURL = getIntent().getStringExtra("AuthorizeURL");

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgress();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				PTDebug.log_operation("onReceivedError : " + errorCode + " , " + description);

				super.onReceivedError(view, errorCode, description, failingUrl);

				exit(1, null);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("fbconnect://success")) {
					// The success URL carries the access token, so it is not logged in full
					PTDebug.log_operation("shouldOverrideUrlLoading : fbconnect://success");

					try {
						// The token runs from after the 13 characters of "access_token=" up to the
						// next "&" or the end, so "...#access_token=abc&expires_in=60" gives
						// "abc".
						int start = url.lastIndexOf("access_token=") + 13;
						int end = url.indexOf("&", start);
						String accessToken = url.substring(start, end < 0 ? url.length() : end);

						exit(0, accessToken);
					} catch (Exception e) {
						exit(1, null);
					}
				} else {
					PTDebug.log_operation("shouldOverrideUrlLoading : " + url);

					// Other addresses load in this same view; returning true keeps the WebView
					// from handling them itself.
					view.loadUrl(url);
				}

				return true;
			}
		});

		webView.setVisibility(View.VISIBLE);

		layout.addView(webView);

		setContentView(layout);

		webView.loadUrl(authorizeURL);
	}

	@Override
	protected void onStart() {
		// Tells TellanoPlatform the activity has become visible before the framework callback
		// runs; onStop mirrors this.
		TellanoPlatform.getInstance().onActivityStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		TellanoPlatform.getInstance().onActivityStop();
		super.onStop();
	}
}
