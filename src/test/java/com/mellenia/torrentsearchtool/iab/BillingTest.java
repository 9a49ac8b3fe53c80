package com.mellenia.torrentsearchtool.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.vending.billing.BillingServiceStandIn;
import com.crashlytics.android.answers.Answers;
import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.host.Device;
import com.mellenia.torrentsearchtool.host.Phone;
import com.mellenia.torrentsearchtool.util.Util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);

	/**
	 * Copies the server's records from a mark to the end, so each step checks only the requests it
	 * caused. The copy keeps the list from being a view onto records that keep growing.
	 */
	private static List<String> since(int from) {
		return new ArrayList<>(StandInServer.records().subList(from, StandInServer.records().size()));
	}

	private static boolean anyStartsWith(List<String> lines, String start) {
		for (String line : lines) {
			if (line.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void adsShowAfterTheInventoryCheckAndThePurchaseEndsUnpaid() throws Exception {
		StandInServer.start();
		int before = StandInServer.records().size();
		Phone phone = Phone.start();
		String main = phone.screen();
		// After the inventory check finds nothing owned, the screen text shows an indented "Ad"
		// banner line and the remove-ads menu item.
		assertTrue(main, main.contains("  Ad\n") && main.contains("menu [action_remove_ads] Remove ads"));
		assertTrue(prefs.getBoolean("SHOW_ADS", false));
		assertTrue(prefs.getString("PK", "").length() > 700);
		assertTrue(anyStartsWith(since(before), "POST api.example/tst/api/v1/installations {\"deviceInfo\""));
		assertTrue(since(before).contains("GET api.example/pk.txt"));

		int purchase = StandInServer.records().size();
		String after = phone.act("menu action_remove_ads");
		assertTrue(after, after.contains("purchase screen (request 10001) answered unpaid"));
		assertTrue(after, after.contains("  Ad\n") && after.contains("menu [action_remove_ads] Remove ads"));
		assertTrue(prefs.getBoolean("SHOW_ADS", false));
		assertTrue(since(purchase).toString(), anyStartsWith(since(purchase), "POST api.example/tst/api/v1/tlogs")
				&& since(purchase).toString().contains("\"msgShort\":\"Error purchasing \",\"msgLong\":\"User canceled. (response: -1005:User cancelled)\""));

		// Opening settings and going back brings MainActivity up again. Neither the installation
		// post nor the key fetch may repeat.
		int restart = StandInServer.records().size();
		phone.act("menu action_settings");
		assertTrue(phone.act("back").startsWith("== MainActivity"));
		assertFalse("installation and key only once", anyStartsWith(since(restart), "POST api.example/tst/api/v1/installations")
				|| since(restart).contains("GET api.example/pk.txt"));
	}

	/** The store stand-in, set to paid for this test alone, signing with the test's own key. */
	static final class PaidBilling extends BillingServiceStandIn {
		private final PrivateKey key;

		PaidBilling(Context context, PrivateKey key) {
			super(context);
			this.key = key;
		}

		@Override
		public int purchaseResultCode() {
			return Activity.RESULT_OK;
		}

		@Override
		public Intent purchaseResult() {
			// The signature covers exactly these characters, so the same string must be both
			// signed and sent.
			String data = "{\"productId\":\"remove_ads\",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";
			return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", sign(key, data));
		}
	}

	/**
	 * Signs the default-charset bytes with SHA1withRSA and returns them as Base64 with no line
	 * breaks. Any checked exception becomes an AssertionError, so a failure here fails the test.
	 */
	static String sign(PrivateKey key, String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(data.getBytes());
			return android.util.Base64.encodeToString(signature.sign(), android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Each call makes a new 2048-bit RSA pair. A second call therefore gives a key that no earlier
	 * public key matches.
	 */
	static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	@Test
	public void aPaidPurchaseRemovesTheAds() throws Exception {
		KeyPair keys = keys();
		// The test's public key is stored before the phone starts, so verification uses it.
		prefs.edit().putString("PK", android.util.Base64.encodeToString(keys.getPublic().getEncoded(), android.util.Base64.NO_WRAP)).commit();
		Phone phone = Phone.start();
		Device.setBillingService(new PaidBilling(RuntimeEnvironment.getApplication(), keys.getPrivate()));
		String after = phone.act("menu action_remove_ads");
		assertTrue(after, after.contains("toast: Ads removed, thanks for helping!"));
		assertFalse(after, after.contains("menu [action_remove_ads]") || after.contains("  Ad\n"));
		assertFalse(prefs.getBoolean("SHOW_ADS", true));
		// The newest logged purchase event must name the remove-ads item.
		assertEquals("remove_ads", Answers.getInstance().getPurchases().get(Answers.getInstance().getPurchases().size() - 1)
				.getAttributes().get("itemId"));
	}

	@Test
	public void helperAnswersFailures() throws Exception {
		IabResult[] setup = new IabResult[1];
		IabHelper unbound = new IabHelper(RuntimeEnvironment.getApplication(), "key");
		// No billing service is set in this test yet, so setup answers 3 before startSetup
		// returns. This is why no wait is needed.
		unbound.startSetup(result -> setup[0] = result);
		assertEquals(3, setup[0].getResponse());
		assertEquals("Billing service unavailable on device. (response: 3:Billing Unavailable)", setup[0].getMessage());

		StandInServer.start();
		// This service answers getPurchases with code 6. Setup therefore succeeds, but the
		// inventory query fails with no inventory.
		Device.setBillingService(new BillingServiceStandIn(RuntimeEnvironment.getApplication()) {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 6);
				return answer;
			}
		});
		IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), "key");
		helper.startSetup(result -> setup[0] = result);
		// The helper's work runs asynchronously, so the phone is left to go idle before its
		// results are read.
		Phone.waitIdle();
		assertTrue(setup[0].isSuccess());
		Object[] query = new Object[2];
		helper.queryInventoryAsync((result, inventory) -> {
			query[0] = result;
			query[1] = inventory;
		});
		Phone.waitIdle();
		assertEquals("Error refreshing inventory (querying owned items). (response: 6:Error)", ((IabResult) query[0]).getMessage());
		assertNull(query[1]);

		helper.dispose();
		assertTrue(helper.disposed);
		// A disposed helper throws IllegalStateException naming "disposed" instead of running the
		// listener.
		try {
			helper.queryInventoryAsync((result, inventory) -> fail("a disposed helper answers nothing"));
			fail("a disposed helper refuses work");
		} catch (IllegalStateException expected) {
			assertTrue(expected.getMessage().contains("disposed"));
		}
	}

	@Test
	public void purchasesVerifyOnlyWithTheirKeysSignature() throws Exception {
		KeyPair keys = keys();
		String publicKey = android.util.Base64.encodeToString(keys.getPublic().getEncoded(), android.util.Base64.NO_WRAP);
		String data = "{\"productId\":\"remove_ads\",\"purchaseState\":0}";
		String signature = sign(keys.getPrivate(), data);
		assertTrue(Security.verifyPurchase(publicKey, data, signature));
		// Replacing '0' with '1' alters the signed data. That check, a signature from another key
		// and an empty signature must all give false rather than throw.
		assertFalse(Security.verifyPurchase(publicKey, data.replace('0', '1'), signature));
		assertFalse(Security.verifyPurchase(publicKey, data, sign(keys().getPrivate(), data)));
		assertFalse(Security.verifyPurchase(publicKey, data, ""));
	}

	@Test
	public void resultMessagesCarryTheResponseDescription() {
		// A blank message is replaced by the response description alone. Positive codes not known
		// give "Unknown", and negative ones give "Unknown IAB Helper Error".
		assertEquals("0:OK", new IabResult(0, " ").getMessage());
		assertTrue(new IabResult(0, null).isSuccess());
		IabResult cancelled = new IabResult(-1005, "User canceled.");
		assertEquals("IabResult: User canceled. (response: -1005:User cancelled)", cancelled.toString());
		assertTrue(cancelled.isFailure());
		assertEquals("42:Unknown", IabHelper.getResponseDesc(42));
		assertEquals("-1042:Unknown IAB Helper Error", IabHelper.getResponseDesc(-1042));
	}

	@Test
	public void errorsArePostedToTheLogApi() throws Exception {
		StandInServer.start();
		TorrentHelper.getInstance().setQuery("sintel");
		int before = StandInServer.records().size();
		// The post carries device info, the version code and name, the debug flag, both messages
		// and the helper's current query. It is sent asynchronously, hence the wait.
		Util.logErrorToServerRest("short message", "long message");
		Phone.waitIdle();
		String post = since(before).toString();
		assertTrue(post, post.contains("POST api.example/tst/api/v1/tlogs {\"deviceInfo\":\"robolectric robolectric, Android 15 (SDK 35)\","
				+ "\"versionCode\":66,\"versionName\":\"2.1.3\",\"debug\":false,\"msgShort\":\"short message\",\"msgLong\":\"long message\","
				+ "\"query\":\"sintel\"}"));
	}
}
