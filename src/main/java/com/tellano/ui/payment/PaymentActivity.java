package com.tellano.ui.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.PaymentEvent;
import com.tellano.manager.PaymentManager;
import com.tellano.utils.ResourcesUtil;

@SuppressLint("SetJavaScriptEnabled")
public class PaymentActivity extends Activity {

	/**
	 * Shared across instances: onCreate reads it to decide whether to show the page, initWebView
	 * takes the product id from it, and every notify method sets it back to null.
	 */
	public static PaymentManager.PaymentRequest requestHolder;
	/**
	 * Set true in onCreate and cleared by the first notify call, so an error followed by a tap on
	 * the close button still yields exactly one event.
	 */
	private boolean pendingPayment = false;
	private String orderIdHolder;
	private String productIdHolder;
	private WebView webView;

	private void adaptInitialScale() {
		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		// DENSITY_XHIGH is 320 dpi and DENSITY_HIGH is 240 dpi, so a 480 dpi screen gets 150%, a
		// 240 dpi screen gets 100% and a 160 dpi screen gets 75%.
		if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
			webView.setInitialScale(150);
		} else if (densityDpi >= DisplayMetrics.DENSITY_HIGH) {
			webView.setInitialScale(100);
		} else {
			webView.setInitialScale(75);
		}
	}

	private String getPaymentHostAddress() {
		// The debug flag only changes the subdomain put in front of HOST_ADDRESS; the path is
		// added in initWebView.
		return TellanoController.GAME_DEBUG ? "https://test." + Constants.HOST_ADDRESS : "https://pay." + Constants.HOST_ADDRESS;
	}

	private void initWebView() {
		setContentView(ResourcesUtil.getLayoutId(this, "tellano_payment_view"));
		webView = (WebView) findViewById(ResourcesUtil.getId(this, "tellano_payment_webview"));

		findViewById(ResourcesUtil.getId(this, "tellano_payment_closebtn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notifyPaymentCancel();
			}
		});

		// JavaScript must be on for the payment page to run; the class-level SuppressLint silences
		// the lint warning about it.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(false);
		adaptInitialScale();
		webView.setFocusable(true);
		webView.requestFocus();

		webView.setWebViewClient(new WebViewClient() {

			// Returns true when the url is one of the SDK's own callback schemes
			private boolean handleTellanoScheme(String url) {
				boolean isTellanoScheme = false;

				// A null or empty url never counts as a callback, so shouldOverrideUrlLoading
				// passes it to loadUrl.
				if (!TextUtils.isEmpty(url)) {
					// Matching is by prefix, so a callback URL that carries a path or query after
					// these prefixes is still recognised.
					if (url.startsWith("rgamesdk://back_to_app")) {
						isTellanoScheme = true;
						notifyPaymentCancel();

					} else if (url.startsWith("rgamesdk://pay_success")) {
						isTellanoScheme = true;
						notifyPaymentSuccess();

					} else if (url.startsWith("rgamesdk://pay_fail")) {
						isTellanoScheme = true;
						notifyPaymentFailed();
					}
				}

				return isTellanoScheme;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				PTDebug.log_warning("onReceivedError");
				PTDebug.log_warning("errorCode = " + errorCode);
				PTDebug.log_warning("description = " + description);
				PTDebug.log_warning("failingUrl = " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any reported load error ends the payment as failed and closes the page, rather
				// than leaving an error page on screen.
				notifyPaymentFailed();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from navigating by itself; ordinary URLs are
				// loaded again explicitly in the same view, and callback URLs are never loaded.
				if (!handleTellanoScheme(url)) {
					view.loadUrl(url);
				}

				return true;
			}
		});

		orderIdHolder = this.getIntent().getStringExtra("order_id");
		// requestHolder is non-null here because onCreate returns early when it is missing.
		productIdHolder = requestHolder.getProductId();
		webView.setVisibility(View.VISIBLE);
		StringBuilder sbUrl = new StringBuilder();
		// The order id is sent as the sid query parameter of the payment selection page.
		sbUrl.append(getPaymentHostAddress()).append("/mobile/pay/select?sid=").append(orderIdHolder);
		webView.loadUrl(sbUrl.toString());
	}

	private void notifyPaymentCancel() {
		// Code 1 is sent with no order or product id. The holder is cleared and the page closes
		// even when no payment was pending.
		if (pendingPayment) {
			pendingPayment = false;
			TellanoController.getInstance().getEventManager()
					.dispatchEvent(new PaymentEvent(1, null, null));
		}
		requestHolder = null;
		PaymentActivity.this.finish();
	}

	private void notifyPaymentFailed() {
		if (pendingPayment) {
			pendingPayment = false;
			TellanoController.getInstance().getEventManager()
					.dispatchEvent(new PaymentEvent(3, null, null));
		}
		requestHolder = null;
		PaymentActivity.this.finish();
	}

	private void notifyPaymentSuccess() {
		if (pendingPayment) {
			pendingPayment = false;
			// Only the success path carries the order and product ids that were captured in
			// initWebView.
			TellanoController.getInstance().getEventManager()
					.dispatchEvent(new PaymentEvent(0, orderIdHolder, productIdHolder));
		}
		requestHolder = null;
		PaymentActivity.this.finish();
	}

	@Override
	public void onBackPressed() {
		// The back key is treated as a cancel, so listeners hear about it, instead of just
		// finishing the activity.
		notifyPaymentCancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content view is set; that happens later, in
		// initWebView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Recreated by the system after the process died: no request waits for this page.
		if (requestHolder == null) {
			finish();
			return;
		}
		// Set before the page starts loading, so callbacks or errors that arrive during the first
		// load can dispatch their event.
		pendingPayment = true;
		initWebView();
	}
}
