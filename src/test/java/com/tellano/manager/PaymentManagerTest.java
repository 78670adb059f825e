/*
 * Runs PaymentManager.requestPayment against the AccountServer and plays the PaymentActivity's web
 * page through its WebViewClient: a success redirect, close, back, a fail or back-to-app redirect,
 * or a load error. One PaymentHandler collects outcomes in results. pay() waits until that list
 * grows or an activity start is recorded, so a test can tell a refused order from an opened page.
 */
package com.tellano.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.event.PaymentEvent;
import com.tellano.event.handler.PaymentHandler;
import com.tellano.ui.payment.PaymentActivity;
import com.tellano.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** PaymentManager's order from the stand-in, the payment page, its end heard by the game's handler. */
public class PaymentManagerTest extends SdkTestCase {
	private final List<String> results = new ArrayList<String>();
	private final PaymentHandler handler = new PaymentHandler() {
		@Override
		protected void onPaymentSuccess(String orderId, String productId) {
			results.add("success " + orderId + " " + productId);
		}

		@Override
		protected void onPaymentFailed() {
			results.add("failed");
		}

		@Override
		protected void onPaymentCancel() {
			results.add("cancel");
		}
	};
	private Intent started;
	private WebView webView;

	/** Asks to pay for gem_60; the payment page, or null when the handler heard instead. */
	private PaymentActivity pay() throws Exception {
		// The size is taken before the request, so only a new handler result ends the wait.
		int before = results.size();
		started = null;
		TellanoPlatform.getInstance().getPaymentManager().requestPayment(game(), new PaymentManager.PaymentRequest("gem_60", "6.00"), handler);
		// The assignment inside the condition polls the next started intent each round and keeps
		// it once found; a handler result or a start, whichever comes first, ends the wait.
		waitFor(() -> results.size() > before || started != null || (started = shadowOf(app).getNextStartedActivity()) != null);
		if (started == null) {
			return null;
		}
		PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
		webView = page.findViewById(ResourcesUtil.getId(page, "tellano_payment_webview"));
		return page;
	}

	/** The job. */
	@Test
	public void thePageOfTheServersOrderReportsSuccessOnceWithOrderAndProduct() throws Exception {
		guest();
		PaymentActivity page = pay();
		// The server's order id reaches the page through the intent and appears as the sid
		// parameter of the loaded payment URL.
		assertEquals("T00000001", started.getStringExtra("order_id"));
		assertEquals("https://pay.tellano.com/mobile/pay/select?sid=T00000001", shadowOf(webView).getLastLoadedUrl());
		assertTrue(results.isEmpty());

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "rgamesdk://pay_success");
		// After the success redirect a PaymentEvent with code 1 and null ids is dispatched. The
		// handler still reports, exactly once, the order and product the page was opened with.
		controller().getEventManager().dispatchEvent(new PaymentEvent(1, null, null));
		assertEquals(Arrays.asList("success T00000001 gem_60"), results);
		assertTrue(page.isFinishing());
	}

	@Test
	public void closeBackAndBackToAppCancelAFailRedirectOrPageErrorFails() throws Exception {
		guest();
		// Each way opens a fresh page. The first three must cancel and the last two must fail, in
		// this order, as the final assertion expects.
		for (String way : new String[] { "close", "back", "rgamesdk://back_to_app", "rgamesdk://pay_fail", "error" }) {
			PaymentActivity page = pay();
			if (way.equals("close")) {
				page.findViewById(ResourcesUtil.getId(page, "tellano_payment_closebtn")).performClick();
			} else if (way.equals("back")) {
				page.onBackPressed();
			} else if (way.equals("error")) {
				// The error is reported for the URL the page last loaded.
				shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup failed", shadowOf(webView).getLastLoadedUrl());
			} else {
				shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, way);
			}
			assertTrue(way, page.isFinishing());
		}
		assertEquals(Arrays.asList("cancel", "cancel", "cancel", "failed", "failed"), results);
	}

	@Test
	public void withoutAUserOrWhenTheServerRefusesTheOrderNoPageOpens() throws Exception {
		// With no user logged in no page opens and the handler reports failure.
		assertNull(pay());
		// A login token the server never issued makes it refuse the order, which is again reported
		// as failed.
		controller().notifyNormalLoginSuccess("bob", "x", "10001", "bob", "a token never handed out", "rayjoy");
		assertNull(pay());
		assertEquals(Arrays.asList("failed", "failed"), results);
		// a page the system recreates with no request waiting closes
		PaymentActivity.requestHolder = null;
		assertTrue(Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("order_id", "T1")).setup().get().isFinishing());
	}
}
