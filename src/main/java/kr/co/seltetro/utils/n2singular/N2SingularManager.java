/*
 * Holds one process-wide set of Android handles, filled in by init, so other code can post work to
 * the GL rendering thread or the UI thread and can reach the Application. When the matching handle
 * is missing, each run method executes the task at once on the calling thread.
 */
package kr.co.seltetro.utils.n2singular;

import android.app.Activity;
import android.app.Application;
import android.opengl.GLSurfaceView;

public class N2SingularManager {
	private static N2SingularManager mInstance = null;

	private Application mApp = null;
	private Activity mActivity = null;
	private GLSurfaceView mGLSurfaceView = null;

	/**
	 * The class lock makes concurrent first calls share a single instance.
	 */
	public static N2SingularManager getInstance() {
		synchronized (N2SingularManager.class) {
			if (mInstance == null) {
				mInstance = new N2SingularManager();
			}
		}

		return mInstance;
	}

	public void init(Application application, Activity activity, GLSurfaceView glSurfaceView) {
		mApp = application;
		mActivity = activity;
		mGLSurfaceView = glSurfaceView;
	}

	public void runOnRenderingThread(Runnable runnable) {
		if (runnable == null)
			return;

		if (mGLSurfaceView != null)
			mGLSurfaceView.queueEvent(runnable);
		else
			runnable.run();
	}

	public void runOnUiThread(Runnable runnable) {
		if (runnable == null)
			return;

		if (mActivity != null)
			mActivity.runOnUiThread(runnable);
		else
			runnable.run();
	}

	public boolean checkApplication() {
		return mApp != null;
	}

	public Application getApplication() {
		return mApp;
	}
}
