package com.mellenia.torrentsearchtool.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.PatternMatcher;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StandInServer;

/**
 * The phone around the app, set up as a user's would be: the stand-in servers running, a torrent
 * client for magnet: and .torrent links, a browser for http and https, and the store's billing
 * service (its stand-in); the permissions the app requests granted and its declared content providers
 * created. Part of the host, not of the app.
 */
public final class Device {

	public static final ComponentName TORRENT_CLIENT = new ComponentName("org.example.torrentclient", "org.example.torrentclient.AddTorrent");
	public static final ComponentName BROWSER = new ComponentName("org.example.browser", "org.example.browser.Browse");
	public static final ComponentName STORE_BILLING = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

	private static BillingServiceStandIn billing;

	private Device() {
	}

	public static void setUp() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());

		pm.addActivityIfNotPresent(TORRENT_CLIENT);
		IntentFilter magnet = viewFilter("magnet");
		pm.addIntentFilterForActivity(TORRENT_CLIENT, magnet);
		IntentFilter torrentFile = viewFilter("http", "https");
		torrentFile.addDataAuthority("*", null);
		torrentFile.addDataPath(".*\\.torrent", PatternMatcher.PATTERN_SIMPLE_GLOB);
		pm.addIntentFilterForActivity(TORRENT_CLIENT, torrentFile);

		pm.addActivityIfNotPresent(BROWSER);
		IntentFilter web = viewFilter("http", "https");
		web.addCategory(Intent.CATEGORY_BROWSABLE);
		pm.addIntentFilterForActivity(BROWSER, web);

		setBillingService(new BillingServiceStandIn(app));

		// As the install does on a phone, the normal permissions the manifest requests are granted.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

		// As at an app's start on a phone, the providers its manifest declares are created.
		ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
		for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
			Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
		}
	}

	/** Binds the billing action to the given service, replacing the one before. */
	public static void setBillingService(BillingServiceStandIn service) {
		Application app = RuntimeEnvironment.getApplication();
		String action = "com.android.vending.billing.InAppBillingService.BIND";
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(STORE_BILLING);
		shadowOf(app.getPackageManager()).addIntentFilterForService(STORE_BILLING, new IntentFilter(action));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setPackage(STORE_BILLING.getPackageName()), STORE_BILLING, service);
		billing = service;
	}

	public static BillingServiceStandIn billing() {
		return billing;
	}

	private static IntentFilter viewFilter(String... schemes) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes) {
			filter.addDataScheme(scheme);
		}
		return filter;
	}
}
