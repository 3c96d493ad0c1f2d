/*
 * Handles Google Play services connection callbacks for a static GoogleApiClient that all
 * instances share. When a connection fails, the resolution flow is started once, under request
 * code GPGS_RESOLUTION, and a static flag blocks repeat attempts until destroy. activityResult
 * accepts that request code when the activity result comes back.
 */
package com.ralnomex.ModooMarbleKakao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class N2GoogleApiClient
implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener{
	protected static final String TAG = N2GoogleApiClient.class.getSimpleName();

	public static final int GPGS_OK			=  0;
	public static final int GPGS_NEW_LOGIN		= -1;
	public static final int GPGS_RESOLUTION	= 10000;

	private Activity		gpgs_act;
	private static GoogleApiClient		gpgs_googleClient;
	/**
	 * Set on the first failure and cleared only in destroy. Later failures are logged and ignored
	 * until then.
	 */
	private static boolean		gpgs_resolving = false;

	public N2GoogleApiClient(Activity act)
	{
		gpgs_act = act;
		Log.i(TAG, "N2GoogleApiClient");
	}

	public void destroy()
	{
		Log.i(TAG, "destroy");

		disconnectService();
		gpgs_resolving	= false;
		gpgs_act	= null;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// A suspended connection is reconnected at once.
		gpgs_googleClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		String msg = "::onConnectionFailed(): " + result.toString();
		Log.i(TAG, msg);

		if (gpgs_resolving) {
			Log.w(TAG, "onConnectionFailed(): already resolving");
			return;
		}

		// The flag stays set even when the result offers no resolution or the resolution fails to
		// start.
		gpgs_resolving = true;

		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(gpgs_act, GPGS_RESOLUTION);
				Log.i(TAG, "onConnectionFailed(): startResolutionForResult");
			} catch (Exception e) {
				Log.w(TAG, "onConnectionFailed(): startResolutionForResult:: failed");
			}
		}

	}

	public boolean isConnectedService()
	{
		if (gpgs_googleClient == null) {
			return false;
		}

		// Returns false while no client has been set.
		return gpgs_googleClient.isConnected();
	}

	public void connectService()
	{
		Log.i(TAG, "connectService");

		return;
	}

	public void disconnectService()
	{
		Log.i(TAG, "disconnectService");

		return;
	}

	public static GoogleApiClient getGoolgeClient()
	{
		return gpgs_googleClient;
	}


	/**
	 * Returns true for GPGS_RESOLUTION whatever the response. GPGS_NEW_LOGIN is -1, the same value
	 * as Activity.RESULT_OK.
	 */
	public boolean activityResult(int requestCode, int responseCode, Intent intent)
	{
		boolean ok = false;

		switch (requestCode) {

		case GPGS_RESOLUTION:
			if (responseCode == GPGS_NEW_LOGIN)
				connectService();
			ok = true;
			break;
		}

		return ok;
	}


	public void toastMessage(final String aMessage)
	{
		if (gpgs_act == null) {
			return;
		}

		// The toast is posted to the UI thread so this can be called from any thread; it keeps
		// the activity it was posted to, as destroy may clear the field before it runs.
		final Activity act = gpgs_act;
		act.runOnUiThread(new Runnable() {
			public void run()
			{
				Toast.makeText(act, aMessage, Toast.LENGTH_LONG).show();
			}
		});
		return;
	}
}
