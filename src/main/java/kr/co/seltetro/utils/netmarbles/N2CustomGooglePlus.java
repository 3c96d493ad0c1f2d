/*
 * Bridges a Google API client to native code. Native callers use the static Jn2 entry points,
 * which post work to the UI thread through the shared N2ZalvovanSCommon singleton and then act on
 * the single N2CustomGooglePlus instance. Connection outcomes arrive as GoogleApiClient callbacks.
 * onConnected, onConnectionFailed and onActivityResult report them to native code through
 * nativeCustomGooglePlusConnect, with a success flag and an error code. Three boolean flags
 * coordinate the sign-in flow between these callbacks. Methods that use the client do nothing
 * while mGoogleApiClient is null.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class N2CustomGooglePlus implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {
	/**
	 * Created lazily in getInstance. One instance serves all static entry points and all client
	 * callbacks, so the flags below are shared by them.
	 */
	private static N2CustomGooglePlus mInstance = null;

	/**
	 * Request code passed to startResolutionForResult. onActivityResult matches it to know that a
	 * result belongs to the sign-in resolution.
	 */
	private final int	RC_SIGN_IN = 9001;
    /**
     * Request code that onActivityResult treats as a leaderboard screen result. A
     * reconnect-required result code for it disconnects the client.
     */
    private final int   LEADERBOARD = 9002;

	private GoogleApiClient mGoogleApiClient = null;

	/**
	 * Set while a resolution started by onConnectionFailed awaits its result in onActivityResult.
	 * While it is set, further connection failures are ignored.
	 */
	private boolean 	mResolvingConnectionFailure = false;
	/**
	 * Lets the first connection failure start a resolution even when connect was not requested.
	 * onConnectionFailed clears it, and nothing here sets it again.
	 */
	private boolean 	mAutoStartSignInFlow = true;
	/**
	 * Marks a connect attempt in progress so repeated connect calls are dropped. It is cleared by
	 * onConnected, disconnect, the sign-in result, or a handled failure.
	 */
	private boolean 	mSignInClicked = false;

	private N2CustomGooglePlus() {}
	
	/**
	 * The instance is created under the class lock, so concurrent first calls share one object.
	 */
	public static N2CustomGooglePlus getInstance() {
		synchronized(N2CustomGooglePlus.class) {
			if(mInstance == null) {
				mInstance = new N2CustomGooglePlus();
			}
		}
		return mInstance;
	}

	public void initGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(N2ZalvovanSCommon.getInstance().getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
	}

	public GoogleApiClient getGoogleApiClient() {
    	return mGoogleApiClient;
    }

    public void connect() {
    	if(mGoogleApiClient == null)
    		return;

        // A second call while an attempt is pending is ignored until one of the paths that clear
        // mSignInClicked has run.
        if(true == mSignInClicked)
            return;

    	mSignInClicked = true;
		mGoogleApiClient.connect();
    }

    public void disconnect() {
    	if(mGoogleApiClient == null)
    		return;

        // Clearing the flag lets a later connect call start a new attempt.
        mSignInClicked = false;

        mGoogleApiClient.disconnect();
    }

    public void showLeaderBoard(String leaderboard) {
    	if(mGoogleApiClient == null)
    		return;

        mGoogleApiClient.isConnected();
    }
    
    public void submitScore(String leaderboard, int score) {
    	if(mGoogleApiClient == null)
    		return;

        mGoogleApiClient.isConnected();
    }

    /**
     * Must be forwarded from the activity's onActivityResult, because the resolution started in
     * resolveConnectionFailure delivers its outcome there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(RC_SIGN_IN == requestCode) {
            // Both flags reset so a later failure can start a new resolution. A non-OK result goes
            // to native code with the result code as error, while RESULT_OK retries the
            // connection.
            mSignInClicked = false;
            mResolvingConnectionFailure = false;

            if (resultCode != Activity.RESULT_OK) {
                N2CustomGooglePlus.nativeCustomGooglePlusConnect(false, resultCode);
            } else {
                if(mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                }
            }
        } else if(LEADERBOARD == requestCode) {

            // The reconnect code comes from N2ZalvovanSCommon. It is 10001 unless the host
            // changed it with setGoogleResultReconnect.
            if (resultCode == N2ZalvovanSCommon.getInstance().getGoogleResultReconnect()) {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
            }
        }
    }

    /**
     * Returns true only when a resolution activity was started, in which case the caller waits for
     * onActivityResult. False covers a missing activity, a result without resolution, or a send
     * failure; the caller then reports the error code to native code.
     */
    public boolean resolveConnectionFailure(ConnectionResult result) {

        Activity activity = N2ZalvovanSCommon.getInstance().getActivity();
        if(activity == null) {
        	return false;
        }
        
        if(result.hasResolution()) {
            try {

                result.startResolutionForResult(activity, RC_SIGN_IN);
                return true;
            } catch(IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, a plain reconnect is tried with the
                // in-progress flag set, and false is still returned.
                if(mGoogleApiClient != null) {
                	mSignInClicked = true;
                    mGoogleApiClient.connect();
                    return false;
                }
                mSignInClicked = false;
            }
        }
        return false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Example: the first failure after startup has mAutoStartSignInFlow true, so a resolution
        // starts and that flag clears. A later failure with no connect pending and no resolution
        // open is dropped without a report.
        if(!mResolvingConnectionFailure) {
            if(mSignInClicked || mAutoStartSignInFlow) {
                mAutoStartSignInFlow = false;
                mSignInClicked = false;
                mResolvingConnectionFailure = true;

                // When no resolution starts, the resolving flag is cleared again and the error
                // code goes to native code at once.
                if(!resolveConnectionFailure(result)) {
                    mResolvingConnectionFailure = false;
                    N2CustomGooglePlus.nativeCustomGooglePlusConnect(false, result.getErrorCode());
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        mSignInClicked = false;
        // Zero is the error code sent together with the success flag.
        N2CustomGooglePlus.nativeCustomGooglePlusConnect(true, 0);
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
    	if(mGoogleApiClient == null)
    		return;

    	// A suspended connection is reconnected at once. The flag is set so that a native connect
    	// call in the meantime is ignored.
    	mSignInClicked = true;
    	mGoogleApiClient.connect();
    }

    /**
     * Static entry points called from native code. Each hops to the UI thread, or runs inline when
     * no activity is registered, before touching the singleton.
     */
    public static void Jn2CustomGooglePlusInitGoogleApiClient() {
    	N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2CustomGooglePlus.getInstance().initGoogleApiClient();
			}
		});
    }
    
    public static void Jn2CustomGooglePlusConnect() {
    	N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2CustomGooglePlus.getInstance().connect();
			}
		}); 
    }
    
    public static void Jn2CustomGooglePlusDisconnect() {
    	N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2CustomGooglePlus.getInstance().disconnect();
			}
		}); 
    }

    public static void Jn2CustomGooglePlusShowLeaderBoard(final String leaderboard) {
    	N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2CustomGooglePlus.getInstance().showLeaderBoard(leaderboard);
			}
		}); 
    }
    
    public static void Jn2CustomGooglePlusSubmitScore(final String leaderboard, final int score) {
    	N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2CustomGooglePlus.getInstance().submitScore(leaderboard, score);
			}
		});
    }
    
    // Native Methods
    public static native void nativeCustomGooglePlusConnect(boolean success, int errorCode);
}
