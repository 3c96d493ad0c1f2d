/*
 * Plays a video file over the game's GL view in a full-size layer added to the activity's content
 * view, and reports playback events back to native code. play() runs on the UI thread, lazily
 * creates one shared instance, ties its pause, resume and destroy to the main activity's
 * lifecycle, and builds the view layer. The media player is created when the overlay surface
 * appears. It loads the file from a path, the APK assets or an expansion file, and starts only
 * once it is both prepared and knows the video size. Every native callback is queued through
 * runOnGLThread.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.vending.expansion.zipfile.ZipResourceFile;

public class F3VideoActivity {
	protected static final String TAG = "F3RenderVideoActivity";
	/**
	 * Set by init; play and the UI-thread helpers do nothing while it is null.
	 */
	private static Activity s_MainActivity;
	private static GLSurfaceView s_GLView;

	private static int s_BgColor = Color.BLACK;

	public static void setKeepScreenOn(boolean value) {
	}

	public static void setHideNaviationBar(boolean value) {
	}

	public static void setLayout(int orientation, int uiOptions) {
	}

	public static void init(Activity mainActivity, GLSurfaceView GLView) {
		s_MainActivity = mainActivity;
		s_GLView = GLView;
	}

	private static String s_strObbfile;

	public static void setObbfilepath(String obbfile) {
		s_strObbfile = obbfile;
	}

	/**
	 * Queues onto the GL view's thread so native callbacks run where the renderer runs; before
	 * init has supplied a view, the runnable runs at once on the caller's thread.
	 */
	public static void runOnGLThread(Runnable r) {
		if (r == null) {
			return;
		}
		if (s_GLView != null) {
			s_GLView.queueEvent(r);
		} else {
			r.run();
		}
	}

	public void runOnUiThread(Runnable r) {
		if (s_MainActivity == null) {
			return;
		}
		s_MainActivity.runOnUiThread(r);
	}

	/**
	 * Returns silently if init has not supplied both the activity and the GL view; after that
	 * point, failures are reported through nativeOnError instead.
	 */
	public static void play(final String fileuri) {
		if (s_MainActivity == null || s_GLView == null) {
			return;
		}
		s_MainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (s_MainActivity == null) {
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							nativeOnError("Main Activity is null");
						}
					});
					return;
				}

				// The instance and its lifecycle callbacks are created only while no instance
				// exists; onDestroy clears s_Instance, so the next play builds a fresh one.
				if (s_Instance == null) {
					s_Instance = new F3VideoActivity();
					if (s_Instance == null) {
						return;
					}
					s_MainActivity.getApplication()
							.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
								@Override
								public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
								}

								@Override
								public void onActivityStarted(Activity activity) {
								}

								// These callbacks fire for every activity in the application, so
								// each one checks for the main activity before acting.
								@Override
								public void onActivityResumed(Activity activity) {
									if (activity == s_MainActivity) {
										s_Instance.onResume();
									}
								}

								@Override
								public void onActivityPaused(Activity activity) {
									if (activity == s_MainActivity) {
										s_Instance.onPause();
									}
								}

								@Override
								public void onActivityStopped(Activity activity) {
								}

								@Override
								public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
								}

								// The main activity's destroy also unregisters this callback, so it
								// never fires for a later activity after s_Instance is cleared.
								@Override
								public void onActivityDestroyed(Activity activity) {
									if (activity == s_MainActivity) {
										activity.getApplication().unregisterActivityLifecycleCallbacks(this);
										s_Instance.onDestroy();
									}
								}
							});
				}

				// playVideo returns false when the URI is null or the overlay could not be
				// attached; an overlay that already exists counts as success.
				if (!s_Instance.playVideo(fileuri)) {
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							nativeOnError("fail to play video");
						}
					});
				}
			}
		});
	}

	private int mScreenWidth = -1;
	private int mScreenHeight = -1;
	/**
	 * Position in milliseconds to seek to on the next start; it is filled in when playback pauses
	 * or the playing surface is destroyed.
	 */
	private int mMsec = 0;
	/**
	 * Set to true only when a player is freshly created, so its first start seeks to mMsec; a
	 * plain pause clears it because the paused player keeps its own position.
	 */
	private boolean mbNeedSetSEC = false;
	private boolean mPlaying = false;
	private int mVideoWidth;
	private int mVideoHeight;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private MediaPlayer mMediaPlayer = null;
	private ViewGroup mViewGroup = null;
	private FrameLayout mFrameLayout = null;
	private SurfaceView mView = null;

	static F3VideoActivity sharedInstance() {
		return s_Instance;
	}

	private static F3VideoActivity s_Instance = null;

	/**
	 * These entry points post their work through runOnUiThread, so the player and views are
	 * touched only on the UI thread.
	 */
	void pause() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				_pause();
			}
		});
	}

	void resume() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_resume();
			}
		});
	}

	void stop() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_stop(true);
			}
		});
	}

	void doFinish() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_doFinish();
			}
		});
	}

	void doChangeScalingMode() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_doChangeScalingMode();
			}
		});
	}

	/**
	 * Called from both the prepared and size-changed listeners, and whichever arrives second finds
	 * both flags set and starts playback. For example, if prepared arrives first it returns
	 * because the size is unknown, and the size callback then starts playback; mPlaying blocks a
	 * second start.
	 */
	private void _start() {
		if (mMediaPlayer == null || !mIsVideoReadyToBePlayed || !mIsVideoSizeKnown || mPlaying)
			return;

		mPlaying = true;
		// After the surface is recreated, mMsec holds the position saved in surfaceDestroyed, so
		// the new player resumes there; on first play it is 0.
		if (mbNeedSetSEC) {
			mMediaPlayer.seekTo(mMsec);
		}
		mMediaPlayer.start();

		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnPlaying();
			}
		});
	}

	private void _resume() {
		this._start();
	}

	private void _pause() {
		// Does nothing unless playing, so repeated pause calls send nativeOnPaused only once.
		if (mMediaPlayer == null || !mPlaying)
			return;
		mPlaying = false;
		mMsec = mMediaPlayer.getCurrentPosition();

		mbNeedSetSEC = false;
		mMediaPlayer.pause();

		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnPaused();
			}
		});
	}

	private void _stop(boolean notify) {
		// Acts only while the player reports it is playing; a paused or not-yet-started player is
		// left as is and no stop event is sent.
		if (mMediaPlayer == null || !mMediaPlayer.isPlaying())
			return;
		mPlaying = false;
		mMediaPlayer.stop();
		if (notify) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeOnStopped();
				}
			});
		}
	}

	private void _doFinish() {
		// Stops without notifying native code, then releases the player and removes the overlay.
		this._stop(false);
		this._destroyView();
	}

	/**
	 * Returns a full-size surface view, already added to parent, that forwards touches to
	 * onTouchEvent; holder callbacks are attached only when one is given. Returns null without an
	 * activity or parent.
	 */
	protected SurfaceView _createSurfaceView(FrameLayout parent, SurfaceHolder.Callback callback) {
		if (s_MainActivity == null || parent == null) {
			return null;
		}
		SurfaceView surfaceView = new SurfaceView(s_MainActivity);
		surfaceView.setBackgroundColor(s_BgColor);
		surfaceView.setOnTouchListener(mTouchListener);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT,
				GRAVITY
		);
		surfaceView.setLayoutParams(params);
		if (callback != null) {
			SurfaceHolder holder = surfaceView.getHolder();
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.addCallback(callback);
		}
		parent.addView(surfaceView);
		return surfaceView;
	}

	private static final String EXTRA_FILEURI = "fileuri";
	private static final int GRAVITY = 153;

	/**
	 * While an overlay view exists, later calls return true without loading the new URI.
	 */
	protected boolean playVideo(final String fileUri) {
		if (s_MainActivity == null || fileUri == null) {
			return false;
		}
		if (mView != null) {
			return true;
		}

		this._clearVars();
		final View decorView = s_MainActivity.getWindow().getDecorView();
		final ViewGroup contentView = (ViewGroup) decorView.findViewById(android.R.id.content);
		if (contentView != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT,
					GRAVITY
			);

			final FrameLayout parentLayout = new FrameLayout(s_MainActivity);
			parentLayout.setLayoutParams(params);
			parentLayout.setForegroundGravity(GRAVITY);
			parentLayout.setBackgroundColor(s_BgColor);

			// This first surface view only tracks the screen size: each surfaceChanged records the
			// new size and reapplies scaling to mView.
			SurfaceView surfaceView = this._createSurfaceView(parentLayout, new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {

				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					Log.d("F3VideoActivity", String.format("surfaceChanged width : %d height %d", width, height));
					mScreenWidth = width;
					mScreenHeight = height;
					_doChangeScalingMode();
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {

				}
			});

			// This second surface view is the one kept in mView and owns playback. Creating its
			// surface builds the player, and destroying it saves the position and releases the
			// player so the next surfaceCreated can rebuild it.
			surfaceView = this._createSurfaceView(parentLayout, new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					if (mMediaPlayer == null)
						_onSurfaceCreated(holder, fileUri);
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (mMediaPlayer != null) {
						mMsec = mMediaPlayer.getCurrentPosition();
						_stop(false);
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
				}
			});

			if (surfaceView != null) {
				surfaceView.buildDrawingCache(true);
				surfaceView.setZOrderMediaOverlay(false);
				// Places this surface above its window, so the video shows over the GL content
				// beneath.
				surfaceView.setZOrderOnTop(true);
				mViewGroup = contentView;
				mFrameLayout = parentLayout;
				mView = surfaceView;
				contentView.addView(parentLayout, params);
			}
		}

		if (mView != null)
			return true;
		return false;
	}

	protected void _destroyView() {
		// Releases the player, detaches the layout and clears every view reference; clearing mView
		// lets a later playVideo build a new overlay.
		if (mMediaPlayer != null) {
			this._stop(false);
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mViewGroup != null && mFrameLayout != null)
			mViewGroup.removeView(mFrameLayout);
		mView = null;
		mFrameLayout = null;
		mViewGroup = null;
	}

	/**
	 * Runs when the main activity is destroyed: it tears down the overlay, notifies native code
	 * and drops the shared instance.
	 */
	protected void onDestroy() {
		this._destroyView();
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnDestroy();

			}
		});

		s_Instance = null;
	}

	protected void onResume() {

		if (mView == null) {
			return;
		}
		this._resume();
	}

	protected void onPause() {
		this._pause();
	}

	/**
	 * Only the first finger down is reported to native code, and every event is consumed by
	 * returning true.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeOnTouched();
				}
			});
		}

		return true;
	}

	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent e) {
			return F3VideoActivity.this.onTouchEvent(e);
		}
	};

	private static native void nativeOnBackKeyPressed();

	private static native void nativeOnPlaying();

	private static native void nativeOnStopped();

	private static native void nativeOnPaused();

	private static native void nativeOnTouched();

	private static native void nativeOnDestroy();

	private static native void nativeOnCompleted();

	private static native void nativeOnError(String what);

	private static native boolean nativeScalingModeAspectFit();

	private static native boolean nativeScalingModeAspectFill();

	/**
	 * Resets everything, including the saved position and screen size, before a new video;
	 * _doCleanUp below keeps mMsec so that a recreated surface can resume.
	 */
	private void _clearVars() {
		this._doCleanUp();
		mMsec = 0;
		mbNeedSetSEC = false;
		mScreenWidth = -1;
		mScreenHeight = -1;
	}

	private void _doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
		mPlaying = false;
	}

	/**
	 * Returns until onVideoSizeChanged has stored a size, which leaves the view at match-parent.
	 * Native code chooses fit or fill; if neither is chosen, type 3 stretches the view to its
	 * parent.
	 */
	private void _doChangeScalingMode() {
		if (mView == null || !mIsVideoSizeKnown) {
			return;
		}

		// A screen size of -1 means surfaceChanged has not reported yet, so the display size is
		// used instead.
		int boundWidth = mScreenWidth > 0 ? mScreenWidth : s_MainActivity.getWindowManager().getDefaultDisplay().getWidth();
		int boundHeight = mScreenHeight > 0 ? mScreenHeight : s_MainActivity.getWindowManager().getDefaultDisplay().getHeight();

		// Fit matches the side along which the video is relatively wider than the bound, and fill
		// the other side.
		boolean isWiderThanBound = mVideoWidth * boundHeight > boundWidth * mVideoHeight;
		int scalingType = 3;
		if (nativeScalingModeAspectFit()) {
			scalingType = isWiderThanBound ? 1 : 2;
		} else if (nativeScalingModeAspectFill()) {
			scalingType = isWiderThanBound ? 2 : 1;
		}

		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		// Example: a 1920x1080 video with a 1080x1920 bound. Under fit this gives type 1: width
		// 1080 and height 1080*1080/1920 = 607 after integer division. Under fill it gives type 2:
		// width 1920*1920/1080 = 3413 and height 1920.
		switch (scalingType) {
			case 1: {
				// Width matches the bound, height keeps the video aspect ratio
				lp.width = boundWidth;
				lp.height = boundWidth * mVideoHeight / mVideoWidth;
			}
			break;
			case 2: {
				// Height matches the bound, width keeps the video aspect ratio
				lp.width = mVideoWidth * boundHeight / mVideoHeight;
				lp.height = boundHeight;
			}
			break;
			case 0:
			case 3: {
				// Fill Stretch
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			break;
		}
		Log.d("F3VideoActivity", String.format("%d w*h %d %d", scalingType, lp.width, lp.height));

		mView.setLayoutParams(lp);
	}

	/**
	 * Builds the player and its listeners only if none exists, then sets the data source and
	 * prepares synchronously. Any failure, including an unreadable asset or an empty URI whose
	 * charAt(0) throws, is caught and passed to nativeOnError.
	 */
	private void _onSurfaceCreated(SurfaceHolder holder, final String fileUri) {

		this._doCleanUp();
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								nativeOnCompleted();
							}
						});
					}
				});

				mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						Log.v(TAG, "onVideoSizeChanged called");
						// A zero dimension is reported as an error, and the size flag stays unset,
						// so _start never proceeds.
						if (width == 0 || height == 0) {
							Log.e(TAG, "invalid video size(" + width + "," + height + ") not support codec or size");
							runOnGLThread(new Runnable() {
								@Override
								public void run() {
									nativeOnError("size is zero");
								}
							});
							return;
						}
						// Only the first valid size is applied; later size changes keep the
						// original layout.
						if (mIsVideoSizeKnown) {
							return;
						}

						mIsVideoSizeKnown = true;
						mVideoWidth = width;
						mVideoHeight = height;
						_doChangeScalingMode();
						_start();
					}
				});

				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mIsVideoReadyToBePlayed = true;
						_start();
					}

				});
				this.mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer player, final int what, final int extra) {
						final String message = String.format("setOnErrorListener what : %d, %d", what, extra);
						Log.d(TAG, message);
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								nativeOnError(message);
							}
						});
						// Returning true marks the error as handled, so the completion listener is
						// not also called.
						return true;
					}
				});

				this.mMediaPlayer.setDisplay(holder);
				this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// start need set with sec
				mbNeedSetSEC = true;
			}

			Log.d(TAG, "setDataSource(" + fileUri + ")");
			// A leading slash means an absolute file path. Otherwise the URI names an entry in the
			// APK assets, or in the expansion zip when setObbfilepath has supplied one.
			if (fileUri.charAt(0) == '/') {
				mMediaPlayer.setDataSource(fileUri);
			} else {
				if (s_strObbfile == null) {
					AssetFileDescriptor afd = s_MainActivity.getAssets().openFd(fileUri);
					Log.d(TAG, "afd(" + afd.toString() + ")");
					mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} else {
					ZipResourceFile expansionFile = new ZipResourceFile(s_strObbfile);
					AssetFileDescriptor afd = expansionFile.getAssetFileDescriptor(fileUri);
					Log.d(TAG, "afd(" + afd.toString() + ")");
					mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}
			}

			mMediaPlayer.prepare();

		} catch (Exception ex) {
			ex.printStackTrace();
			final String strError = ex.toString();
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeOnError(strError);
				}
			});
		}
	}

}
