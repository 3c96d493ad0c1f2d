/*
 * Shows a progress-bar notification, backed by a foreground service, for work whose state lives in
 * native code. A process-wide singleton is set up through the setters and then the Jni entry
 * points. JniInitialize stores the title and channel and starts ProgressService once. The
 * service's onStartCommand calls back into generateProgress, which builds the notification and
 * starts a ProgressUpdater. That updater polls the native side every second on the main thread and
 * pushes changed values to the service. Dismissing the notification fires a per-request-code
 * broadcast that reports the removal to native code, on the GL thread when a GLSurfaceView is set.
 */
package kr.co.seltetro.notification.progress;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalNotificationProgress {
    /**
     * The prefix of the delete broadcast action; the request code is appended, so request code 7
     * gives the action "LocalNotificationProgressDelete7". The service reads this through
     * getInstance(), so the notification and the receiver use the same action.
     */
    public final String DELETE_BROADCAST_NAME = "LocalNotificationProgressDelete";

    private int mRequestCode;
    private int mIcon;
    private String mTitle;
    private boolean mIsOnGoingEvent;
    private String mChannelId;

    private Context mContext = null;
    private GLSurfaceView mGLSurfaceView = null;
    private boolean mIsInitialize = false;
    private Class<?> mIntentClass = null;
    private Bitmap mLargeIconBitmap = null;

    private Icon mLargeIconIcon = null;

    /**
     * One delete receiver per request code, kept so it can later be unregistered from the same
     * context that registered it.
     */
    private final HashMap<Integer, BroadcastReceiver> mBroadcastReceiverMap = new HashMap<>();

    /**
     * Every updater started by generateProgress; stopProgressThread stops them all and empties the
     * list.
     */
    private final List<ProgressUpdater> mProgressUpdaterList = new ArrayList<>();

    /**
     * Set only from generateProgress, so it stays null until the started service has reached
     * onStartCommand.
     */
    private ProgressService mBoundService = null;

    /**
     * A mutable holder that the native calls fill in place; one instance is reused across polls
     * instead of allocating a new one each second.
     */
    public static class ProgressValue {
        public int requestCode = 0;
        public int max = 0;
        public int progress = 0;
        public String message = "";

        public ProgressValue() {}

        /**
         * Compares only max, progress and message, not requestCode. Because it takes a
         * ProgressValue parameter it is an overload and does not replace Object.equals.
         */
        public boolean equals(final ProgressValue v) {
            return (max == v.max && progress == v.progress && message.equals(v.message));
        }

        public void set(final ProgressValue v) {
            this.max = v.max;
            this.progress = v.progress;
            this.message = v.message;
        }

        /**
         * Starts at 0 of 100 with an empty message, so a first poll returning the same values
         * produces no redundant update.
         */
        public void setDefault() {
            this.max = 100;
            this.progress = 0;
            this.message = "";
        }
    }

    /**
     * Each instance owns one request code and one Handler on the main looper. The native polls and
     * the service updates therefore run on the main thread, serialised with other main-thread
     * work.
     */
    private class ProgressUpdater {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final ProgressValue mProgressValue = new ProgressValue();
        /**
         * Holds the last value sent to the service; a poll is only forwarded when it differs from
         * this.
         */
        private final ProgressValue mLastProgressValue = new ProgressValue();

        private boolean mIsRunning = false;

        // Polls the native patch progress once a second and refreshes the notification on change
        private final Runnable mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // Stop removes queued callbacks, but a run already being dispatched still gets
                // here, so this check ends the loop.
                if(!mIsRunning) {
                    return;
                }

                // When native reports the end, the final value is sent through updateEnd. No new
                // post is scheduled, so polling stops.
                if (nativeIsPatchEnd(mProgressValue)) {
                    mLastProgressValue.set(mProgressValue);
                    mBoundService.updateEnd(mProgressValue);

                    Stop();
                }
                else {
                    nativeUpdatePatchValue(mProgressValue);

                    // A zero max from native is turned into 100 of 100, so the bar shows as full
                    // rather than as an empty 0/0 bar.
                    if (mProgressValue.max == 0) {
                        mProgressValue.max = 100;
                        mProgressValue.progress = 100;
                    }

                    if (!mProgressValue.equals(mLastProgressValue)) {
                        mLastProgressValue.set(mProgressValue);
                        mBoundService.update(mProgressValue);
                    }

                    // Reschedules itself about one second later; the loop continues until the end
                    // state or Stop.
                    mHandler.postDelayed(this, 1000);
                }
            }
        };

        public ProgressUpdater(final int requestCode) {
            mProgressValue.setDefault();
            mLastProgressValue.setDefault();
            mProgressValue.requestCode = requestCode;
            mLastProgressValue.requestCode = requestCode;
        }

        public void Start() {
            // Guards against posting the runnable twice, which would double the polling rate.
            if(mIsRunning) {
                return;
            }

            mIsRunning = true;
            mHandler.post(mProgressRunnable);
        }

        public void Stop() {
            mIsRunning = false;
            mHandler.removeCallbacks(mProgressRunnable);
        }
    }

    // external
    public static void JniInitialize(final int requestCode, final String title, final boolean isOnGoingEvent, final String channelId) {
        LocalNotificationProgress.getInstance().init(requestCode, title, isOnGoingEvent, channelId);
    }

    public static void JniTerminateService(){
        LocalNotificationProgress.getInstance().terminateService();
    }

    private LocalNotificationProgress() {
    }

    /**
     * Only starts the service; no ServiceConnection is used. From API 26 startForegroundService is
     * used, and the service then has to call startForeground, which
     * ProgressService.generateProgress does on those versions. Failures are logged, not thrown.
     */
    private void doBindService() {
        try {
            Intent intent = new Intent(mContext, ProgressService.class);

            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                mContext.startForegroundService(intent);
            }
            else {
                mContext.startService(intent);
            }
        }
        catch (Exception e) {
            Log.e("ModooMarble", e.toString());
        }
    }

    /**
     * Cancels all tracked notifications before stopping the service. It clears mBoundService and
     * the initialized flag and unregisters the delete receivers, so a later init may start the
     * service again.
     */
    private void doUnbindService() {
        if (mBoundService == null) {
            return;
        }

        try {
            // Detach our existing connection.
            mBoundService.remove();
            mContext.stopService(new Intent(mContext, ProgressService.class));
            mBoundService = null;
            mIsInitialize = false;
            for (Integer requestCode : new ArrayList<>(mBroadcastReceiverMap.keySet())) {
                unregisterNotificationProgressBroadcastReceiver(requestCode);
            }
        }
        catch(Exception e) {
            Log.e("ModooMarble", e.toString());
        }
    }

    private static LocalNotificationProgress mInstance = null;

    /**
     * Lazily created with no locking, so the first call is expected from a single thread.
     */
    public static LocalNotificationProgress getInstance() {
        if (mInstance == null) {
            mInstance = new LocalNotificationProgress();
        }

        return mInstance;
    }

    public void setBoundService(ProgressService service) {
        mBoundService = service;
    }

    public void setContext(Context c) {
        mContext = c;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }
    public void setLargeIcon(Bitmap icon) {
        mLargeIconBitmap = icon;
    }
    public void setLargeIcon(Icon icon) {
        mLargeIconIcon = icon;
    }
    public void setIntentClass(Class<?> clsObj) {
        mIntentClass = clsObj;
    }
    public void setGLSurfaceView(GLSurfaceView mainView) {
        mGLSurfaceView = mainView;
    }

    /**
     * Parameters are stored on every call, so a repeated call changes what the next
     * generateProgress uses. The service is only started on the first call after creation or
     * after the service was stopped, and only while no service is attached.
     */
    public void init(final int requestCode, final String title, final boolean isOnGoingEvent, final String channelId) {
        mRequestCode = requestCode;
        mTitle = title;
        mIsOnGoingEvent = isOnGoingEvent;
        mChannelId = channelId;

        if(mIsInitialize) {
            return;
        }

        if (mBoundService != null) {
            return;
        }

        doBindService();

        mIsInitialize = true;
    }

    /**
     * Called by the service from onStartCommand. It reads the values stored by init into a
     * snapshot. It then registers the delete receiver before posting the notification, so a
     * dismissal is never missed, and starts polling for that request code.
     */
    public void generateProgress(final ProgressService service) {

        if (service == null) {
            return;
        }

        final GenerateProgressInfo info = new GenerateProgressInfo(mRequestCode, mTitle, mIsOnGoingEvent, mChannelId);

        setBoundService(service);
        setNotificationProgressBroadcastReceiver(info.requestCode);
        service.generateProgress(info.requestCode, mIcon, mLargeIconBitmap, mLargeIconIcon, info.title, mIntentClass, info.isOnGoingEvent, info.channelId);

        ProgressUpdater progressUpdater = new ProgressUpdater(info.requestCode);
        progressUpdater.Start();
        mProgressUpdaterList.add(progressUpdater);
    }

    /**
     * Stops polling first, so no poll can reach the service after it is detached. It then cancels
     * the notifications and stops the service, so a later init starts it again.
     */
    public void terminateService(){
        stopProgressThread();

        if (mBoundService == null) {
            return;
        }

        try {
            // Detach our existing connection.
            mBoundService.remove();
            mContext.stopService(new Intent(mContext, ProgressService.class));
            mBoundService = null;
            mIsInitialize = false;
            for (Integer requestCode : new ArrayList<>(mBroadcastReceiverMap.keySet())) {
                unregisterNotificationProgressBroadcastReceiver(requestCode);
            }
        }
        catch(Exception e) {
            Log.e("ModooMarble", e.toString());
        }
    }


    public void onDestroy() {
        stopProgressThread();

        doUnbindService();
    }

    /**
     * Stopping before clearing means every queued poll is removed before the list loses its
     * references.
     */
    private void stopProgressThread() {
        try {
            for (ProgressUpdater updater : mProgressUpdaterList) {
                updater.Stop();
            }
            mProgressUpdaterList.clear();
        }
        catch(Exception e) {
            Log.e("ModooMarble", e.toString());
        }
    }

    /**
     * Static nested service, so Android can instantiate it from the manifest. It keeps one
     * notification builder per request code and reaches the outer singleton only through
     * getInstance().
     */
    public static class ProgressService extends Service  {
        private NotificationManager mNotificationManager = null;
        /**
         * Recreated on every init, so each start command begins with an empty map.
         */
        HashMap<Integer, ProgressStruct> mProgressMap = null;
        private String mDeleteBroadcastName;

        private static class ProgressStruct {
            public Notification.Builder builder = null;
            public boolean isOnGoingEvent = false;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
            // Removing the app's task kills the whole process, taking the service and its polling
            // with it.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Runs on every start command: it rebuilds the map and cancels any notifications still
            // showing before a new one is generated.
            init(getInstance().DELETE_BROADCAST_NAME);

            try
            {
                getInstance().generateProgress(this);
            }
            catch(Exception e)
            {
                Log.e("ModooMarble", e.toString());
            }

            // The system will not recreate this service by itself after killing it; a new start
            // must come from init.
            return START_NOT_STICKY;
        }

        public class LocalBinder extends Binder {
            ProgressService getService() {
                // Return this instance so clients can call public methods
                return ProgressService.this;
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return mBinder;
        }

        private final IBinder mBinder = new LocalBinder();

        /**
         * cancelAll clears notifications left by an earlier run, so only the one about to be
         * generated remains.
         */
        public void init(final String deleteBroadcastName) {
            mDeleteBroadcastName = deleteBroadcastName;
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mProgressMap = new HashMap<>();
            mNotificationManager.cancelAll();
        }

        /**
         * Builds and stores the notification for one request code. On API 26 and up it is posted
         * at once and the service is promoted to foreground under the same id. Below 26 nothing is
         * shown until the first update call, which comes when a poll first differs from the
         * default 0 of 100. Any failure is logged and leaves no map entry, so later updates for
         * that code are ignored.
         */
        public void generateProgress(int requestCode, int iconResourceId, Bitmap icon, Icon largeIcon, String title, Class<?> clsObj, boolean isOnGoingEvent, String channelName) {

            try {

                ProgressStruct progressStruct = new ProgressStruct();

                progressStruct.isOnGoingEvent = isOnGoingEvent;

                // An implicit broadcast whose action matches the filter registered in
                // setNotificationProgressBroadcastReceiver, so dismissing the notification reaches
                // that receiver.
                Intent intent = new Intent(mDeleteBroadcastName + requestCode);

                PendingIntent pendingIntentUserRemove = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntentUserRemove = PendingIntent.getBroadcast(this, iconResourceId, intent, PendingIntent.FLAG_IMMUTABLE);
                }
                else {
                    pendingIntentUserRemove = PendingIntent.getBroadcast(this, iconResourceId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    generateNotificationOverO(progressStruct, channelName, title);
                }
                else {
                    generateNotificationUnderO(progressStruct);
                }

                // Runs after a builder has been created on either branch above.
                addLargeIconOverM(progressStruct, icon, largeIcon);

                progressStruct.builder.setSmallIcon(iconResourceId).setContentTitle(title).setDeleteIntent(pendingIntentUserRemove);


                if (clsObj != null) {
                    Intent notificationIntent = new Intent(this, clsObj);
                    // SINGLE_TOP reuses the activity if it is already at the top of the stack
                    // rather than stacking a new copy.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent contentIntent = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                    }
                    else {
                        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    progressStruct.builder.setContentIntent(contentIntent);
                }

                if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                    Notification notification = progressStruct.builder.build();

                    mNotificationManager.notify(requestCode, notification);
                    startForeground(requestCode, notification);
                }

                mProgressMap.put(requestCode, progressStruct);

            }
            catch(Exception e) {
                Log.e("ModooMarble", e.toString());
            }
        }

        private void generateNotificationUnderO(final ProgressStruct progressStruct) {
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return;
                }

                progressStruct.builder = new Notification.Builder(this);

                progressStruct.builder.setVibrate(null);
            }
            catch(Exception e) {
                Log.e("ModooMarble", e.toString());
            }
        }

        private void generateNotificationOverO(final ProgressStruct progressStruct, String channelName, String channelDescription) {
            try
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return;
                }

                // The channel id and name are both channelName, and the notification title becomes
                // the channel description. Creating a channel that already exists does not add a
                // second one. Vibration is off and setOnlyAlertOnce is set so that the
                // once-a-second refreshes stay silent.
                NotificationChannel channel = new NotificationChannel(channelName, channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(channelDescription);
                channel.enableVibration(false);
                mNotificationManager.createNotificationChannel(channel);

                progressStruct.builder = new Notification.Builder(this, channelName);
                progressStruct.builder.setOnlyAlertOnce(true);
            }
            catch(Exception e) {
                Log.e("ModooMarble", e.toString());
            }
        }

        /**
         * When both are given, the Icon is applied last and takes the place of the Bitmap.
         */
        private void addLargeIconOverM(final ProgressStruct progressStruct, Bitmap icon, Icon largeIcon) {
            if (icon != null) {
                progressStruct.builder.setLargeIcon(icon);
            }

            if (largeIcon != null) {
                progressStruct.builder.setLargeIcon(largeIcon);
            }
        }

        public void onDestroy() {
            super.onDestroy();

            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                stopForeground(true);
            }

            remove();
        }

        public void update(ProgressValue value) {
            update(value, false);
        }

        /**
         * Cancels the notification but keeps its map entry, which the update call below still
         * needs. It then reposts it without the ongoing flag, so the user can dismiss the finished
         * notification.
         */
        public void updateEnd(ProgressValue value) {
            remove(value.requestCode, false);
            update(value, true);
        }

        private void update(ProgressValue value, boolean isEnd) {

            // Unknown request codes and entries whose builder was never created are ignored, so
            // late polls after remove() do nothing.
            ProgressStruct progressStruct = mProgressMap.get(value.requestCode);
            if (progressStruct == null) {
                return;
            }

            if (progressStruct.builder == null) {
                return;
            }

            try {

                progressStruct.builder.setProgress(value.max, value.progress, false);
                progressStruct.builder.setContentText(value.message);

                Notification notification = progressStruct.builder.build();

                if (progressStruct.isOnGoingEvent && !isEnd) {
                    // FLAG_ONGOING_EVENT keeps the notification from being swiped away while work
                    // is running; it is added to the builder's flags, so only-alert-once stays.
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                }

                mNotificationManager.notify(value.requestCode, notification);

            }
            catch(Exception e) {
                Log.e("ModooMarble", e.toString());
            }
        }

        /**
         * Does nothing before init has created the notification manager; the map entry is only
         * dropped when asked.
         */
        public void remove(int requestCode, final boolean isRemoveMap) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(requestCode);

                if (isRemoveMap) {
                    mProgressMap.remove(requestCode);
                }
            }
        }

        public void remove() {
            try {
                for(Integer key : mProgressMap.keySet()) {
                    // Passes false so the map is not changed while its key set is being iterated,
                    // which would throw ConcurrentModificationException; the map is cleared once
                    // the loop ends.
                    remove(key, false);
                }

                mProgressMap.clear();
            }
            catch(Exception e) {
                Log.e("ModooMarble", e.toString());
            }
        }
    }

    /**
     * A snapshot of the init parameters taken when generateProgress starts.
     */
    private static class GenerateProgressInfo {
        public int requestCode;
        public String title;
        public boolean isOnGoingEvent;
        public String channelId;

        public GenerateProgressInfo(int requestCode, String title, boolean isOnGoingEvent, String channelId) {
            this.requestCode = requestCode;
            this.title = title;
            this.isOnGoingEvent = isOnGoingEvent;
            this.channelId = channelId;
        }
    }

    /**
     * Implemented in native code: the first two fill the given ProgressValue in place, and the
     * third reports a user dismissal.
     */
    public static native boolean nativeIsPatchEnd(ProgressValue value);
    public static native void nativeUpdatePatchValue(ProgressValue value);
    public static native void nativeUserRemoveProgress(int requestCode);

    private void unregisterNotificationProgressBroadcastReceiver(int requestCode) {
        BroadcastReceiver broadcasterReceiver = mBroadcastReceiverMap.get(requestCode);
        if(broadcasterReceiver != null) {
            mContext.unregisterReceiver(broadcasterReceiver);
        }

        mBroadcastReceiverMap.remove(requestCode);
    }

    private void setNotificationProgressBroadcastReceiver(int requestCode) {
        BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With a GLSurfaceView set, the native call is queued onto its render thread;
                // without one it runs on the receiver's thread.
                if (mGLSurfaceView == null) {
                    nativeUserRemoveProgress(requestCode);
                }
                else {
                    mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            nativeUserRemoveProgress(requestCode);
                        }
                    });
                }
            }
        };
        // A receiver left from an earlier run for this request code is replaced, not leaked.
        unregisterNotificationProgressBroadcastReceiver(requestCode);
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // cannot trigger it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(deleteReceiver, new IntentFilter(DELETE_BROADCAST_NAME + requestCode), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(deleteReceiver, new IntentFilter(DELETE_BROADCAST_NAME + requestCode));
        }

        mBroadcastReceiverMap.put(requestCode, deleteReceiver);
    }
}
