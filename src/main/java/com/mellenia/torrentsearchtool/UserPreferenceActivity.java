/*
 * Hosts the settings screen. onCreate applies the dark theme if the "PREFS" file asks for it, sets
 * up the toolbar and places UserPreferenceFragment in the container. It also wires the like and
 * share widgets and, when Util.showAds allows it, a banner ad. The lifecycle methods pause, resume
 * and destroy the ad only when it exists. The share callback manager gets activity results
 * forwarded to it. Back navigation opens MainActivity in a fresh task.
 */
package com.mellenia.torrentsearchtool;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.plus.PlusOneButton;
import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.util.Util;

public class UserPreferenceActivity extends AppCompatActivity {

	private CallbackManager callbackManager;
	private PlusOneButton plusOneButton;
	private AdView adView;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = this.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

		// setTheme must run before setContentView, because the views take their style from the
		// theme in force when they are inflated.
		if (prefs.getBoolean("PREF_DARK_THEME", false)) {
			setTheme(R.style.AppTheme_Dark);
		}

		setContentView(R.layout.activity_user_preference);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Replacing rather than adding the fragment keeps a single settings fragment in the
		// container.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, new UserPreferenceFragment());

		transaction.commit();

		// Created here and fed from onActivityResult, so that results from the share and like
		// flows reach the SDK.
		callbackManager = CallbackManager.Factory.create();

		LikeView likeView = (LikeView) findViewById(R.id.fb_like);
		likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		likeView.setObjectIdAndType("https://www.facebook.com/examplepage", LikeView.ObjectType.PAGE);

		ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.mellenia.torrentsearchtool")).build();
		ShareButton fbShare = (ShareButton) findViewById(R.id.fb_share);
		fbShare.setShareContent(linkContent);

		plusOneButton = (PlusOneButton) findViewById(R.id.gplus_like);

		// When ads are off, adView stays null, and the pause, resume and destroy calls skip it. A
		// failure here is only logged, so the settings screen still opens.
		if (Util.showAds(prefs)) {
			try {
				adView = (AdView) this.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				Util.logErrorToServerRest("Admob exception: ", Util.getStackTrace(e));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}

		// The +1 button is set up again each time the activity resumes, not only when it is
		// created.
		plusOneButton.initialize("https://play.google.com/store/apps/details?id=com.mellenia.torrentsearchtool", 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The two flags clear the existing task, so back builds a new MainActivity instead of
		// returning to an earlier one. The last non-blank query is passed along as LAST_QUERY.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		if (Util.isNotBlank(TorrentHelper.getInstance().getQuery())) {
			intent.putExtra("LAST_QUERY", TorrentHelper.getInstance().getQuery());
		}

		this.startActivity(intent);
		this.finish();
	}

}
