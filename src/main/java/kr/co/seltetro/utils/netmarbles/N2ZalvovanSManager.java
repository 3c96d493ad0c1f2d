/*
 * Connects the host activity's lifecycle and setup to the Zalvovan SDK session held by
 * `N2ZalvovanSCommon`. `init` stores the activity and GL view unconditionally. The lifecycle,
 * configuration and permission callbacks are forwarded to the session only when `checkSession()`
 * passes, and are otherwise dropped without notice. `onActivityResult` also forwards to the Google
 * Plus and Facebook helpers first, whether or not a session exists. The listener setters simply
 * write into static fields of other helper classes, so the last listener set is the one those
 * classes see.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;

import com.zalvovan.Facebook;
import com.zalvovan.ZalvovanPC;
import com.zalvovan.Session;

public class N2ZalvovanSManager
{
	private static N2ZalvovanSManager mInstance;

	/**
	 * Creation is synchronized so that concurrent first calls build only one instance.
	 */
	public static N2ZalvovanSManager getInstance()
	{
		synchronized (N2ZalvovanSManager.class)
		{
			if (mInstance == null)
			{
				mInstance = new N2ZalvovanSManager();
			}
		}
		
		return mInstance;
	}

	/**
	 * The constructor itself assigns `mInstance`, so directly constructing a subclass replaces the
	 * shared instance that `getInstance` returns.
	 */
	protected N2ZalvovanSManager() {
		mInstance = this;
	}

	/**
	 * Unlike `setActivity`, this stores the activity and GL view without checking for a session.
	 */
	public void init(Activity activity, GLSurfaceView glSurfaceView)
	{
		N2ZalvovanSCommon instance = N2ZalvovanSCommon.getInstance();
		instance.setActivity(activity);
		instance.setGLSurfaceView(glSurfaceView);
	}

	public void setActivity(Activity activity){
		// With no session, neither the session nor `N2ZalvovanSCommon` receives the new activity.
		if (N2ZalvovanSCommon.getInstance().checkSession() == false)
		{
			return;
		}

		N2ZalvovanSCommon.getInstance().getSession().setActivity(activity);
		N2ZalvovanSCommon.getInstance().setActivity(activity);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		N2ZalvovanSCommon instance = N2ZalvovanSCommon.getInstance();
		// These two helpers receive every activity result before the session check, so they still
		// work when no session exists.
		N2CustomGooglePlus.getInstance().onActivityResult(requestCode, resultCode, data);
		N2ZalvovanSFacebook.onActivityResult(requestCode, resultCode, data);

		if (instance.checkSession() == false)
		{
			return;
		}

		instance.getSession().onActivityResult(requestCode, resultCode, data);
	}

	public void onResume(){
		// Lifecycle events that arrive before a session exists are discarded, not queued.
		if (N2ZalvovanSCommon.getInstance().checkSession() == false)
		{
			return;
		}

		N2ZalvovanSCommon.getInstance().getSession().onResume();
	}

	public void onPause(){
		if (N2ZalvovanSCommon.getInstance().checkSession() == false)
		{
			return;
		}

		N2ZalvovanSCommon.getInstance().getSession().onPause();
	}

	public void onStop(){
		if (N2ZalvovanSCommon.getInstance().checkSession() == false)
		{
			return;
		}

		N2ZalvovanSCommon.getInstance().getSession().onStop();
	}

	public void onDestroy(){
		if (N2ZalvovanSCommon.getInstance().checkSession() == false)
		{
			return;
		}

		N2ZalvovanSCommon.getInstance().getSession().onDestroy();
	}

	public void onConfigurationChanged(Configuration configuration) {
		if (N2ZalvovanSCommon.getInstance().checkSession() == false)
		{
			return;
		}

		N2ZalvovanSCommon.getInstance().getSession().onConfigurationChanged(configuration);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if (N2ZalvovanSCommon.getInstance().checkSession() == false)
		{
			return;
		}

		N2ZalvovanSCommon.getInstance().getSession().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void setChannelSignInListener(Session.ChannelSignInListener listener)
	{
		// Listener setters only overwrite a static field; null is stored as given, and any earlier
		// listener is replaced.
		N2ZalvovanSSession.mChannelSignInListener = listener;
	}

	public void setSignInListener(Session.SignInListener listener)
	{
		N2ZalvovanSSession.mSignInListener = listener;
	}

	public void setConnectToChannelListener(Session.ConnectToChannelListener listener){
		N2ZalvovanSSession.mConnectToChannelListener = listener;
	}

	public void setDisconnectFromChannelListener(Session.DisconnectFromChannelListener listener)
	{
		N2ZalvovanSSession.mDisconnectFromChannelListener = listener;
	}

	public void setIssueOTPListener(Session.IssueOTPListener listener)
	{
		N2ZalvovanSSession.mIssueOTPListener = listener;
	}

	public void setRequestOTPInfoListener(Session.RequestOTPInfoListener listener)
	{
		N2ZalvovanSSession.mRequestOTPInfoListener = listener;
	}

	public void setCopyPlayerIDWithOTPListener(Session.CopyPlayerIDWithOTPListener listener){
		N2ZalvovanSSession.mCopyPlayerIDWithOTPListener = listener;
	}

	public void setFacebookPostStatusUpdateListener(Facebook.PostStatusUpdateListener listener)
	{
		N2ZalvovanSFacebook.mFacebookPostStatusUpdateListener = listener;
	}

	@SuppressWarnings("deprecation")
	public void setZalvovanPCAuthenticateListener(ZalvovanPC.AuthenticateListener listener)
	{
		N2ZalvovanSPC.mZalvovanPCAuthenticateListener = listener;
	}

	public String getUserKeyNermarbleS(){
		Session zalvovanSession = Session.getInstance();
		// Returns null when there is no SDK session instance; otherwise it returns the session's
		// player id.
		return zalvovanSession == null ? null : zalvovanSession.getPlayerID();
	}

	public String getServiceCodeNermarbleS(){
		// Reads the game code synchronously on the caller's thread, unlike the asynchronous
		// `JgetGameCode` callback path.
		return com.zalvovan.Configuration.getGameCode();
	}

}
