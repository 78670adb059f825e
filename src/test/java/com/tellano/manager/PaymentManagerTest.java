package com.tellano.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tellano.SdkTestCase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.PaymentEvent;
import com.tellano.event.handler.PaymentHandler;
import com.tellano.network.FastLoginRequest;
import com.tellano.ui.payment.PaymentActivity;
import com.tellano.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The game pays through PaymentManager: an order from the account server stand-in, the payment page
 * on it, and the page's end heard by the game's PaymentHandler.
 */
public class PaymentManagerTest extends SdkTestCase {
	private final List<String> heard = new ArrayList<String>();
	private final PaymentHandler handler = new PaymentHandler() {
		@Override
		protected void onPaymentSuccess(String orderId, String productId) {
			heard.add("success " + orderId + " " + productId);
		}

		@Override
		protected void onPaymentFailed() {
			heard.add("failed");
		}

		@Override
		protected void onPaymentCancel() {
			heard.add("cancel");
		}
	};
	private Intent started;
	private WebView webView;

	private void logInAsNewGuest() throws InterruptedException {
		new FastLoginRequest() {
			@Override
			protected void onFastLoginSuccess(String username, String password, String userId, String displayName, String loginToken,
					String userType) {
				TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
			}

			@Override
			protected void onFastLoginFailed(int errorCode, String errorMessage) {
			}
		}.connect();
		waitFor(() -> TellanoController.getInstance().getCurrentUser() != null);
	}

	/** Asks to pay for the product; the payment page opened on the order, or null when the handler heard instead. */
	private PaymentActivity pay(String productId) throws InterruptedException {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		int before = heard.size();
		started = null;
		TellanoPlatform.getInstance().getPaymentManager().requestPayment(game, new PaymentManager.PaymentRequest(productId, "6.00"), handler);
		waitFor(() -> heard.size() > before || started != null || (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (started == null) {
			return null;
		}
		PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
		webView = page.findViewById(ResourcesUtil.getId(page, "tellano_payment_webview"));
		return page;
	}

	@Test
	public void thePageOfTheServersOrderReportsSuccessOnceWithOrderAndProduct() throws Exception {
		logInAsNewGuest();
		PaymentActivity page = pay("gem_60");
		assertEquals("T00000001", started.getStringExtra("order_id"));
		assertEquals("https://pay.tellano.com/mobile/pay/select?sid=T00000001", shadowOf(webView).getLastLoadedUrl());
		assertTrue(heard.isEmpty());

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "rgamesdk://pay_success");
		TellanoController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(1, null, null));
		assertEquals(Arrays.asList("success T00000001 gem_60"), heard);
		assertTrue(page.isFinishing());
	}

	@Test
	public void closeBackAndBackToAppCancelAFailRedirectOrPageErrorFails() throws Exception {
		logInAsNewGuest();
		for (String way : new String[] { "close", "back", "rgamesdk://back_to_app", "rgamesdk://pay_fail", "error" }) {
			PaymentActivity page = pay("gem_60");
			if (way.equals("close")) {
				page.findViewById(ResourcesUtil.getId(page, "tellano_payment_closebtn")).performClick();
			} else if (way.equals("back")) {
				page.onBackPressed();
			} else if (way.equals("error")) {
				shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup failed", shadowOf(webView).getLastLoadedUrl());
			} else {
				shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, way);
			}
			assertTrue(way, page.isFinishing());
		}
		assertEquals(Arrays.asList("cancel", "cancel", "cancel", "failed", "failed"), heard);
	}

	@Test
	public void withoutAUserOrWhenTheServerRefusesTheOrderNoPageOpens() throws Exception {
		assertNull(pay("gem_60"));
		TellanoController.getInstance().notifyNormalLoginSuccess("bob", "x", "10001", "bob", "a token never handed out", "rayjoy");
		assertNull(pay("gem_60"));
		assertEquals(Arrays.asList("failed", "failed"), heard);
	}
}
