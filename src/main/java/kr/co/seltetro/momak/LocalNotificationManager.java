/*
 * Keeps a saved list of scheduled notifications and turns each entry into an exact AlarmManager
 * alarm that sends a broadcast to LocalNotificationReceiver. There is one shared instance, built
 * on the first getInstance call. Building it loads the list from a private file through the inner
 * FileSerializable. Scheduling and cancelling only change the list in memory, so
 * writeNotifyListFile must be called to save them. Each entry's requestCode is also its
 * PendingIntent request code, so scheduling the same code again replaces both the list entry and
 * the alarm.
 */
package kr.co.seltetro.momak;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LocalNotificationManager {
	/**
	 * Private app file that the constructor reads and that each writeNotifyListFile call
	 * overwrites in full.
	 */
	private static final String NOTIFY_LIST_FILE_NAME = "noti.dat";
	// variables
	private static LocalNotificationManager localNotifiManager = null;
	private Context context;

	// native objects for local notification
	private AlarmManager alarmManager;

	// container
	private ArrayList<LocalNotifyModel> notifyModelList = new ArrayList<LocalNotifyModel>();

	// file handler
	private FileSerializable fileManager;

	/*
	* Constructor for LocalNotificationManager
	* `context`: context of caller
	*/
	public LocalNotificationManager(Context context) {
		this.context = context;
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.fileManager = new FileSerializable(this.context);

		// read notificaton file
		readNotifyListFile();
	}

	/*
	* Get instance of LocalNotificationManager as singleton
	* `context`: context of caller
	* Return: instance of LocalNotificationManager class.
	*/
	public static LocalNotificationManager getInstance(Context context) {
		if (localNotifiManager == null) {
			// Only the context from the first call is kept; later calls get the same instance
			// whatever context they pass.
			localNotifiManager = new LocalNotificationManager(context);
		}
		return localNotifiManager;
	}

	/*
    * Checks if the app has permission to exact schedule alarm.
    * Returns: true if the app has permission; false otherwise.
    */
	private boolean checkScheduleExactAlarmPermission() {
		// canScheduleExactAlarms exists only from API 31 (S), so older devices skip the call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			// Permission is granted by default on versions prior to Android 12.
			return true;
		}
		return alarmManager.canScheduleExactAlarms();
	}

	/*
     * Registers all notifications with the AlarmManager.
     * Parameter: includeExpired - whether to include expired notifications.
     */
    public void registerAllNotications(boolean includeExpired) {
		Log.d("cocos2d-x debug info", "registerAllNotications");

		// Without exact-alarm permission nothing is registered and the list is left as it is,
		// expired entries included.
		if(!checkScheduleExactAlarmPermission()){
			Log.d("cocos2d-x debug info", "registerAllNotications : no permission");
			return;
		}

        long nowTime=System.currentTimeMillis();

		// loop to register all notificatons
		for (int i = 0; i < notifyModelList.size(); i++) {
			LocalNotifyModel model = notifyModelList.get(i);

            // if notification time is expired, remove it from notifyModelList
			if(model.triggerAtMillis <= nowTime && !includeExpired){
				// Removing shifts later items left, which is why the index steps back; e.g. with
				// list [A expired, B], i=0 removes A, i-- gives -1, the loop increments it to 0
				// and visits B.
				notifyModelList.remove(model);
				// stay on the same index, the next element has shifted into it
				i--;
			}
			else {
				// The extras carry what the receiver displays; requestCode is sent both as an
				// extra and as the PendingIntent request code.
				Intent intent = CreateExplicitIntent();
				intent.putExtra("request_code_value", model.requestCode);
				intent.putExtra("title_value", model.title);
				intent.putExtra("message_value", model.message);

				Log.d("cocos2d-x debug info", model.title);

				PendingIntent pendingIntent = null;
				// FLAG_IMMUTABLE is required from API 31; FLAG_UPDATE_CURRENT replaces the extras
				// of an existing PendingIntent with the same request code, so the latest title and
				// message are delivered.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					pendingIntent = PendingIntent.getBroadcast(context, model.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					pendingIntent = PendingIntent.getBroadcast(context, model.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				// RTC_WAKEUP reads the time as wall-clock milliseconds, as
				// System.currentTimeMillis gives, and wakes the device; AllowWhileIdle lets the
				// alarm fire during Doze.
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,model.triggerAtMillis, pendingIntent);
            }
		}
	}

	/*
     * Register a notification. It creates pending intent and sets the alarm time.
     * Parameters: requestCode - int requestCode for notification
     * Parameters: triggerAtMillis - time for notification to be triggered (System.currentTimeMillis())
     * Parameters: title - notification title
     * Parameters: message - notification message
     */
    public void scheduleNotification(final int requestCode, final long triggerAtMillis, final String title, final String message) {
		Log.d("cocos2d-x debug info", "scheduleNotification");

		// When permission is missing, the model is not added to the list, so a later
		// registerAllNotications cannot restore it.
		if(!checkScheduleExactAlarmPermission()){
			Log.d("cocos2d-x debug info", "scheduleNotification : no permission");
			return;
		}

		LocalNotifyModel model = new LocalNotifyModel();
		model.requestCode = requestCode;
		model.triggerAtMillis = triggerAtMillis;
		model.title = title;
		model.message = message;

		// check if the notification is exist. if so, update it
        removeNofityList(model.requestCode);

		// store LocalNotifyModel to notifyModelList
        notifyModelList.add(model);

		Intent explicitIntent = CreateExplicitIntent();
		explicitIntent.putExtra("request_code_value", model.requestCode);
		explicitIntent.putExtra("title_value",  model.title);
		explicitIntent.putExtra("message_value", model.message);

		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(context, model.requestCode, explicitIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context, model.requestCode, explicitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, model.triggerAtMillis, pendingIntent);
	}

	/*
     * Cancel all notifications immediately.
     */
	public void cancelAllNotifications() {
		for (int i = 0; i < notifyModelList.size(); i++) {
			LocalNotifyModel model = notifyModelList.get(i);
			// No extras are needed here, because PendingIntent matching ignores extras: the same
			// component, action and request code find the alarm set earlier.
			Intent intent = CreateExplicitIntent();

			PendingIntent pendingIntent = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getBroadcast(context, model.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getBroadcast(context, model.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			alarmManager.cancel(pendingIntent);
		}
		// Clears the list in memory only; the file keeps the old entries until writeNotifyListFile
		// runs.
		notifyModelList.clear();
	}

	/*
     * Cancel notification by requestCode
     */
	public void cancelNofitication(int requestCode){
		// create same pending intent and cancel it to unregister
		Intent intent = CreateExplicitIntent();

		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Works for any requestCode, whether or not it is still in notifyModelList.
		alarmManager.cancel(pendingIntent);

		// remove from notifyModelList
		removeNofityList(requestCode);
	}

	/*
     * Remove notification from notifyModelList if exists
     * Parameters: requestCode - notification id to remove
     */
	public void removeNofityList(int requestCode){
		// check if the notification is exist
		try {
			for (LocalNotifyModel notifyModel : notifyModelList) {
				if (requestCode == notifyModel.requestCode) {
					// The break right after remove leaves the loop before the iterator's next step
					// can detect the change and throw; the empty catch swallows any other
					// exception.
					notifyModelList.remove(notifyModel);
					break;
				}
			}
		}
		catch (Exception e){}
	}

	/*
     * Read notification list from `noti.dat`.
     */
	public void readNotifyListFile(){
		LocalNotifyModel tempModel = fileManager.readNotifyFile(NOTIFY_LIST_FILE_NAME);
		// readNotifyFile returns a new model instead of null when the file is missing or
		// unreadable.
		notifyModelList = tempModel.getNotifyList();
	}

	/*
     * Write notification list to noti.dat file.
     */
	public void writeNotifyListFile(){
		// The whole list is wrapped in one model object and written as a single serialized object.
		LocalNotifyModel model = new LocalNotifyModel();
		model.setNotifyList(notifyModelList);
		fileManager.writeNotifyFile(model, NOTIFY_LIST_FILE_NAME);
	}

	/*
     * Create explicit intent for notification receiver.
     */
	private Intent CreateExplicitIntent()
	{
		Log.d("cocos2d-x debug info", "CreateExplicitIntent");
		String pkg = context.getPackageName();

		Log.d("cocos2d-x debug info", pkg);

		Intent explicitIntent = new Intent();
		ComponentName componentName;

		// Naming the component makes the broadcast go to this app's receiver; onReceive checks the
		// action before acting on it.
		componentName = new ComponentName(pkg, LocalNotificationReceiver.class.getName());

		explicitIntent.setComponent(componentName);
		explicitIntent.setAction(LocalNotificationReceiver.ACTION_MODOOMARBLE_NOTIFICATION);

		return explicitIntent;
	}

	/*
     * FileSerializable class - 파일 읽고 쓰는 작업을 간편하게 하기 위해서 구조체를 파일로 저장합니다.
     */
	public class FileSerializable{
		// variables
		Context context;

		// public
		public FileSerializable(Context context){
			this.context = context;
		}

		/**
		 * Deserializes one LocalNotifyModel from the app's private file; a missing file, a failed
		 * cast or a null object all produce a new model, so callers never receive null.
		 */
		public LocalNotifyModel readNotifyFile(String fileName){
			LocalNotifyModel model = null;

			// streams
			FileInputStream inputStream = null;
			ObjectInputStream objectInputputStream = null;

			try {
				inputStream = context.openFileInput(fileName);
				objectInputputStream = new ObjectInputStream(inputStream);

				model = (LocalNotifyModel) objectInputputStream.readObject();

				// close streams
				inputStream.close();
				objectInputputStream.close();

				if (model == null) {
					model = new LocalNotifyModel();
				}
			}
			catch (Exception e) {
				Log.e("ModooMarble", "fileNotFound !!" + e.toString());
				// a failed read still closes the file
				if (inputStream != null) {
					try { inputStream.close(); } catch (Exception closeError) { }
				}
				//model= 가장 기본 형태로 생성
				model = new LocalNotifyModel();
			}

			return model;
		}

		/**
		 * Serializes the model into the private file, replacing its previous contents under
		 * MODE_PRIVATE; failures are only logged and are not reported to the caller.
		 */
		public void writeNotifyFile(LocalNotifyModel model, String fileName){
			// streams
			FileOutputStream outFile = null;
			ObjectOutputStream objOut = null;

			try {
				//모델 파일을 쓴다.
				outFile = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				objOut = new ObjectOutputStream(outFile);
				objOut.writeObject(model);

				objOut.close();
				outFile.close();
			}
			catch (Exception e) {
				Log.e("ModooMarble", "fileWriteError !!" + e.toString());
				// a failed write still closes the file
				if (outFile != null) {
					try { outFile.close(); } catch (Exception closeError) { }
				}
			}
		}
	}
}
