/*
 * Holds process-wide state shared by the bridge classes: the current activity, the GL surface
 * view, the session, and Google identifiers set by the host. runOnUiThread and
 * runOnRenderingThread carry tasks to the right thread. Both run the task on the caller's own
 * thread when the activity or surface view has not been registered. So setActivity and
 * setGLSurfaceView must come before bridge calls that rely on running on a particular thread.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.zalvovan.Session;

public class N2ZalvovanSCommon {
	private static N2ZalvovanSCommon mInstance = null;
	
	private Activity mActivity = null;
	private GLSurfaceView mGLSurfaceView = null; 
	private Session mSession = null;
    /**
     * N2CustomGooglePlus compares a leaderboard screen's result with this code to decide whether
     * to disconnect. It is 10001 until setGoogleResultReconnect replaces it.
     */
    private int RESULT_RECONNECT_REQUIRED = 10001;
	/**
	 * Both identifiers stay -1 until the host sets them.
	 */
	private int mGoogleLeaderboard = -1;
	private int mGoogleAchievements = -1;
	
	private N2ZalvovanSCommon() {
	}
	
	public static N2ZalvovanSCommon getInstance() {
		synchronized(N2ZalvovanSCommon.class) {
			if(mInstance == null) {
				mInstance = new N2ZalvovanSCommon();
			}
		}
		return mInstance;
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
		mGLSurfaceView = glSurfaceView;
	}
	
	public void setSession(final Session session) {
		mSession = session;
	}
	
	public boolean checkActivity() {
		if(mActivity == null) {
			return false;
		}
		return true;
	}

	public boolean checkSession() {
		if(mSession == null) {
			return false;
		}
		return true;
	}
	
	public Activity getActivity() {
		return mActivity;
	}

    public Session getSession() {
    	return mSession;
    }

	/**
	 * Queues the task on the GL thread through GLSurfaceView.queueEvent. A null runnable is
	 * ignored.
	 */
	public void runOnRenderingThread(Runnable runnable) {
		if(runnable == null) 
			return;
		
		if(mGLSurfaceView != null) {
			mGLSurfaceView.queueEvent(runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * Posts through Activity.runOnUiThread. A null runnable is ignored.
	 */
	public void runOnUiThread(Runnable runnable) {
		if(runnable == null)
			return;

		if(mActivity != null) {
			mActivity.runOnUiThread(runnable);
		} else {
			runnable.run();
		}
	}
	
	public void setGoogleLeaderboard(int id) {
		mGoogleLeaderboard = id;
	}
	
	public int getGoogleLeaderboard() {
		return mGoogleLeaderboard;
	}
	
	public void setGoogleAchievements(int id) {
		mGoogleAchievements = id;
	}
	
	public int getGoogleAchievements() {
		return mGoogleAchievements;
	}

    public void setGoogleResultReconnect(int id) {
        RESULT_RECONNECT_REQUIRED = id;
    }

    public int getGoogleResultReconnect() {
        return RESULT_RECONNECT_REQUIRED;
    }
}
