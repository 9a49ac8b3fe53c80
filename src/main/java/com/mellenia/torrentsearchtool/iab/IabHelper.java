/*
 * Wraps one binding to the billing service and reports each outcome as an IabResult. Its code is
 * either a service code (0 and up) or one of the helper's negative codes. The order of calls is
 * fixed: construct, call startSetup and wait for its listener, then use launchPurchaseFlow,
 * queryInventory, queryInventoryAsync or consume, which throw while setupDone is false, and
 * finally dispose, after which every checked method throws. launchPurchaseFlow and
 * queryInventoryAsync each claim the single async slot through flagStartAsync, so a second one
 * throws until flagEndAsync runs. A purchase spans two calls: launchPurchaseFlow stores
 * requestCode and purchaseListener, and handleActivityResult matches and clears them.
 */
package com.mellenia.torrentsearchtool.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import unnamed.InventoryQueryRunnable;

/**
 * Talks to the store's in-app billing service (API version 3): binds it, checks that billing is
 * supported, reads owned purchases and product details, and runs the purchase flow. Purchases are
 * only believed when their signature verifies against the app's public key.
 */
public class IabHelper {

	/**
	 * Codes the billing service returns; OK is the only one tested for, and the other two name
	 * setup failures.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Helper codes are negative so they never clash with service codes, and getResponseDesc picks
	 * its table by the sign.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	/**
	 * Each entry is "code:text", split on '/'; getResponseDesc finds an entry by its "code:"
	 * prefix.
	 */
	private static final String[] RESPONSE_DESCRIPTIONS = ("0:OK/1:User Canceled/2:Service Unavailable/"
			+ "3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/"
			+ "8:Item not owned").split("/");
	private static final String[] HELPER_DESCRIPTIONS = ("0:OK/-1001:Remote exception during initialization/"
			+ "-1002:Bad response received/-1003:Purchase signature verification failed/"
			+ "-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/"
			+ "-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/"
			+ "-1010:Invalid consumption attempt").split("/");

	/** Set by dispose(); background work reads it before reporting back. */
	public boolean disposed = false;

	private Context context;
	/**
	 * Base64 public key handed to Security.verifyPurchase for every purchase read or bought.
	 */
	private final String signatureBase64;
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * True only when isBillingSupported answered OK; checkSetupDone reads it and dispose clears
	 * it.
	 */
	private boolean setupDone = false;
	/**
	 * Guarded by the synchronized flagStartAsync and flagEndAsync; asyncOperation only names the
	 * running operation in the error text.
	 */
	private boolean asyncInProgress = false;
	private String asyncOperation = "";
	/**
	 * Request code of the pending purchase; handleActivityResult ignores results that carry any
	 * other code.
	 */
	private int requestCode;
	/**
	 * Non-null only between a started buy intent and the result that answers it.
	 */
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the helper does not hold on to an activity passed in.
		context = ctx.getApplicationContext();
		signatureBase64 = base64PublicKey;
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * Binds the billing service; the listener hears whether in-app billing is supported. Without
	 * a billing service on the device it hears so at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		// Only a completed, successful setup makes a second call throw; while the first call still
		// waits, setupDone is false.
		if (setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A helper disposed before the binding completed neither stores the service nor
				// calls the listener.
				if (disposed) {
					return;
				}
				service = IInAppBillingService.Stub.asInterface(binder);
				// Remains the result when asInterface yields null, so the listener then hears
				// service unavailable.
				int response = BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
				try {
					if (service != null) {
						// Asks for API version 3 with item type "inapp" for this package.
						response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					// Recorded as the helper code, so setupDone stays false and the listener gets
					// code -1001.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				setupDone = response == BILLING_RESPONSE_RESULT_OK;
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(response,
							setupDone ? "Setup successful." : "Error checking for billing v3 support."));
				}
			}
		};

		// The intent names the store's package, so only that package's service can answer the
		// bind.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
		// Needs both a service that resolves and a successful bind; the listener is then called
		// later from onServiceConnected.
		if (services != null && !services.isEmpty()
				&& context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			return;
		}
		// Cleared so that dispose does not unbind a connection that was never bound.
		serviceConnection = null;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Unbinds the service; the helper is unusable afterwards. */
	public void dispose() {
		setupDone = false;
		// After a first dispose, context is null, so a second dispose skips the unbind.
		if (serviceConnection != null && context != null) {
			context.unbindService(serviceConnection);
		}
		disposed = true;
		context = null;
		serviceConnection = null;
		service = null;
		purchaseListener = null;
	}

	/**
	 * Starts the buy intent that the service gives for the SKU; the outcome comes back through
	 * the activity's onActivityResult, which must hand it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		// Claims the async slot; every failure path below gives it back at flagEndAsync, while a
		// success keeps it until handleActivityResult.
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A bundle without RESPONSE_CODE counts as OK, as getResponseCode decides.
			int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// Stored before the intent starts, so the result that arrives for it can be
				// matched.
				this.requestCode = requestCode;
				purchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item");
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		flagEndAsync();
		if (listener != null) {
			listener.onIabPurchaseFinished(failure, null);
		}
	}

	/**
	 * True when the result belongs to the purchase flow, which then hears the outcome.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Tested before checkNotDisposed, so results with other request codes are declined with
		// false even after dispose, and the caller handles them itself.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		checkNotDisposed();
		// The async slot is freed and the listener cleared before any outcome is built, so each
		// purchase flow reports at most once.
		flagEndAsync();
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// The checks run in this order, so null data wins over any result code, e.g.
		// RESULT_CANCELED with null data gives -1002, not -1005.
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else {
			// Missing extras give a null code, which counts as OK; the purchase data and signature
			// decide next.
			int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (responseCode != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(responseCode, "Problem purchasing item.");
			} else if (purchaseData == null || dataSignature == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
			} else {
				try {
					// Built before verification so the failure text can name its SKU; the listener
					// gets this purchase even when verification fails, with code -1003.
					purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
					result = Security.verifyPurchase(signatureBase64, purchaseData, dataSignature)
							? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
							: new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
				} catch (JSONException e) {
					// Malformed purchase JSON leaves purchase null for the listener.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
		return true;
	}

	/**
	 * Owned purchases that verify, and with querySkuDetails the details of those and of
	 * moreSkus. Blocks: call it off the main thread.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		try {
			Inventory inventory = new Inventory();
			// Fills the inventory page by page; one unverified purchase makes it return -1003 and
			// this method throw, dropping the verified purchases too.
			int response = queryPurchases(inventory);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			if (querySkuDetails) {
				// Must follow queryPurchases, because the details requested start from the SKUs it
				// found owned.
				response = querySkuDetails(inventory, moreSkus);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(response, "Error refreshing inventory (querying prices of items).");
				}
			}
			return inventory;
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
	}

	/** Runs queryInventory on a thread; the listener hears on the calling thread. */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		// new Handler() binds to the calling thread's looper, so the call must come from a thread
		// that has one; the async slot claimed above is not freed in this method.
		new Thread(new InventoryQueryRunnable(this, true, null, listener, new Handler())).start();
	}

	/** Consumes an owned in-app purchase so that it can be bought again. */
	public void consume(Purchase purchase) throws IabException {
		checkNotDisposed();
		checkSetupDone("consume");
		// Only "inapp" purchases can be consumed; any other type throws -1010.
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
			throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
		}
		// A null or empty token throws -1007 before the service is called.
		if (purchase.getToken() == null || purchase.getToken().length() == 0) {
			throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		try {
			int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error consuming sku " + purchase.getSku());
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
		}
	}

	/**
	 * Public way to free the async slot; queryInventoryAsync claims it, and no code in this class
	 * frees it for that operation.
	 */
	public void finishAsyncOperation() {
		flagEndAsync();
	}

	/** e.g. 1 gives "1:User Canceled", -1005 gives "-1005:User cancelled". */
	public static String getResponseDesc(int code) {
		// The colon keeps short codes from matching longer ones, e.g. 9 finds nothing and gives
		// "9:Unknown", and -1 matches no "-1001:" entry and gives "-1:Unknown IAB Helper Error".
		String prefix = code + ":";
		for (String description : code < 0 ? HELPER_DESCRIPTIONS : RESPONSE_DESCRIPTIONS) {
			if (description.startsWith(prefix)) {
				return description;
			}
		}
		return prefix + "Unknown" + (code < 0 ? " IAB Helper Error" : "");
	}

	private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		String continueToken = null;
		boolean verificationFailed = false;
		do {
			Bundle ownedItems = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems.get(RESPONSE_CODE));
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// A failing page returns at once; purchases added from earlier pages stay in the
				// inventory.
				return response;
			}
			// All three lists must be present, even though only the data list and the signature
			// list are read.
			if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
					|| !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
				return IABHELPER_BAD_RESPONSE;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data list and the signature list are paired by index.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				if (Security.verifyPurchase(signatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
					inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
				} else {
					verificationFailed = true;
				}
			}
			// An absent or empty continuation token ends the loop.
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (continueToken != null && continueToken.length() > 0);
		// Verification failures are reported only after every page has been read.
		return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
		// Owned SKUs come first, then each of moreSkus not already listed, e.g. owned ["a"] with
		// moreSkus ["a", "b"] asks for ["a", "b"].
		ArrayList<String> skuList = new ArrayList<>(inventory.purchaseMap.keySet());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		// With nothing to ask for, no service call is made and the result is OK.
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		// Without a details list, a non-OK code is passed on; an OK code with no list is treated
		// as a bad response.
		if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
			int response = getResponseCode(skuDetails.get(RESPONSE_CODE));
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** A missing code means OK; the service may send it as an Integer or a Long. */
	private static int getResponseCode(Object code) {
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (code instanceof Number) {
			return ((Number) code).intValue();
		}
		// Unchecked, so it passes through the catch blocks of queryInventory to the caller.
		throw new IllegalArgumentException("Unexpected type for response code: " + code.getClass().getName());
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/**
	 * Synchronized so the check and the set happen together and two threads cannot both claim the
	 * slot.
	 */
	private synchronized void flagStartAsync(String operation) {
		if (asyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		asyncInProgress = true;
	}

	private synchronized void flagEndAsync() {
		asyncOperation = "";
		asyncInProgress = false;
	}
}
