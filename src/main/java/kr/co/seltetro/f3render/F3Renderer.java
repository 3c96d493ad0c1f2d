/*
 * Bridges a GLSurfaceView's render callbacks and forwarded input events to a native engine through
 * static JNI calls. The two static flags outlive any single renderer object. The first surface
 * creation builds the native instance and later ones restore it. The first size change initializes
 * it and later ones resize it. Rendering, touch, key and pause/resume calls are dropped until that
 * first initialization, while text input calls always pass through.
 */
package kr.co.seltetro.f3render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class F3Renderer implements GLSurfaceView.Renderer {

	/**
	 * Set once and never cleared in this class, so a recreated renderer or surface takes the
	 * restore path instead of creating a second native instance.
	 */
	static boolean bCreatedInstance = false;
	static boolean bInitialized = false;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (false == bCreatedInstance) {
			bCreatedInstance = true;
			F3Renderer.nativeCreateInstance();
		} else {
			F3Renderer.nativeRestore();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The first size report carries the initial dimensions, e.g. 1080x1920 goes to nativeInit;
		// any later report, such as 1920x1080 after rotation, goes to nativeResize.
		if (!bInitialized) {
			bInitialized = true;
			F3Renderer.nativeInit(width, height);
		} else {
			F3Renderer.nativeResize(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (bInitialized) {
			F3Renderer.nativeRender();
		}
	}

	public void handleActionDown(int id, float x, float y) {
		if (bInitialized) {
			F3Renderer.nativeTouchesBegin(id, x, y);
		}
	}

	public void handleActionUp(int id, float x, float y) {
		if (bInitialized) {
			F3Renderer.nativeTouchesEnd(id, x, y);
		}
	}

	public void handleActionCancel(int[] id, float[] x, float[] y) {
		if (bInitialized) {
			F3Renderer.nativeTouchesCancel(id, x, y);
		}
	}

	public void handleActionMove(int[] id, float[] x, float[] y) {
		if (bInitialized) {
			F3Renderer.nativeTouchesMove(id, x, y);
		}
	}

	/**
	 * The boolean returned by nativeKeyDown is discarded here.
	 */
	public void handleKeyDown(int keyCode) {
		if (bInitialized) {
			F3Renderer.nativeKeyDown(keyCode);
		}
	}

	public void handleOnPause() {
		if (bInitialized) {
			F3Renderer.nativeOnPause();
		}
	}

	public void handleOnResume() {
		if (bInitialized) {
			F3Renderer.nativeOnResume();
		}
	}

	/**
	 * Unlike the input methods above, the three text methods call native code even before
	 * nativeInit has run.
	 */
	public void handleInsertText(String text) {
		F3Renderer.nativeInsertText(text);
	}

	public void handleDeleteBackward() {
		F3Renderer.nativeDeleteBackward();
	}

	public String getContentText() {
		return F3Renderer.nativeGetContentText();
	}

	private static native void nativeCreateInstance();

	private static native void nativeCleanup();

	private static native void nativeInit(int w, int h);

	private static native void nativeRestore();

	private static native void nativeResize(int w, int h);

	private static native void nativeRender();

	private static native void nativeTouchesBegin(int id, float x, float y);

	private static native void nativeTouchesEnd(int id, float x, float y);

	private static native void nativeTouchesCancel(int[] id, float[] x, float[] y);

	private static native void nativeTouchesMove(int[] id, float[] x, float[] y);

	private static native boolean nativeKeyDown(int keyCode);

	private static native void nativeOnPause();

	private static native void nativeOnResume();

	private static native void nativeInsertText(String text);

	private static native void nativeDeleteBackward();

	private static native String nativeGetContentText();

}
