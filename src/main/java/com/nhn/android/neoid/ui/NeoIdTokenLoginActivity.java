/*
 * Starts a token-login check for the IdP entries passed as intent extras, then relays any browser
 * result back to NeoIdSdk. onCreate gathers every extra value as an IdpInfo and gives the list,
 * with loginCallback, to a TokenLoginTask. startBrowserForResult opens NeoIdInAppBrowserActivity
 * in token-login mode under request code 100. onActivityResult hands the returned URL to the SDK.
 */
package com.nhn.android.neoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lib.neoid.sdk.core.NeoIdCallback;
import lib.neoid.sdk.core.NeoIdSdk;
import lib.neoid.sdk.core.data.IdpInfo;
import lib.neoid.sdk.core.ui.TokenLoginCallback;

import java.util.ArrayList;
import java.util.List;

public class NeoIdTokenLoginActivity extends Activity {

	public Context context;

	public static Context getContext(NeoIdTokenLoginActivity activity) {
		return activity.context;
	}

	public static void startBrowserForResult(
			Activity activity,
			String url,
			String content) {
		Intent in = new Intent(activity, NeoIdInAppBrowserActivity.class);

		in.putExtra(
				NeoIdInAppBrowserActivity.IntentKeys.FROM_TOKEN_LOGIN,
				true);

		in.putExtra(
				NeoIdInAppBrowserActivity.IntentKeys.URL,
				url);

		in.putExtra(
				NeoIdInAppBrowserActivity.IntentKeys.CONTENT,
				content);

		// Request code 100 is the same value onActivityResult checks for before forwarding the
		// URL.
		activity.startActivityForResult(in, 100);
	}

	@Override
	public void onActivityResult(
			final int requestCode,
			final int resultCode,
			final Intent data) {
		if (100 == requestCode) {
			final String callbackUrl
					= data != null ? data.getStringExtra("url") : "";

			NeoIdSdk.callbackAndEnforceNeoIdLoginFinished(
					context,
					callbackUrl,
					null);
		}

		// Finishes for every request code, including ones other than 100.
		finish();
	}

	public NeoIdCallback loginCallback = new TokenLoginCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		Bundle bundle = getIntent().getExtras();
		List<IdpInfo> needCheckIdps = new ArrayList<>();
		// Every extra must hold an IdpInfo, since any other value makes the cast throw. An intent
		// with no extras makes bundle null here.
		for (String key : bundle.keySet()) {
			needCheckIdps.add((IdpInfo) getIntent().getSerializableExtra(key));
		}

		NeoIdSdk.TokenLoginTask task
				= new NeoIdSdk.TokenLoginTask();
		task.prepare(this, needCheckIdps, loginCallback);
		task.execute();
	}

	public static void startBrowser(Activity activity, String url, String content) {
		startBrowserForResult(
				activity,
				url,
				content);
	}
}
