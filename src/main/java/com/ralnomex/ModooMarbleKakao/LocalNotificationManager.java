/*
 * Keeps a list of scheduled local notifications, sets an AlarmManager alarm for each, and saves
 * the list to a private file so the alarms can be restored. Alarms broadcast the
 * MODOOMARBLE_NOTIFICATION action with the request code, title and message as extras. The request
 * code also serves as the PendingIntent request code, so scheduling the same ID replaces the
 * earlier alarm. The list is loaded from the file when an instance is built, and changes stay in
 * memory until writeNotifyListFile is called.
 */
package com.ralnomex.ModooMarbleKakao;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LocalNotificationManager {
	/**
	 * Shared instance created on the first getInstance call; the constructor is public, so other
	 * instances with their own list can also exist.
	 */
	private static LocalNotificationManager localNotifiManager = null;
	private Context context;
	private AlarmManager alarmManager;
	private ArrayList<LocalNotifyModel> notifyModelList = new ArrayList<LocalNotifyModel>();
	private FileSerializable fileManager;
	private static final String NOTIFY_LIST_FILE_NAME = "noti.dat";

	public LocalNotificationManager(Context con){
		this.context = con;
		this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		fileManager = new FileSerializable(context);
		// Loads the saved list; a missing or unreadable file gives an empty list.
		readNotifyListFile();
	}

	public static LocalNotificationManager getInstance(Context context){
		if(localNotifiManager == null){
			localNotifiManager = new LocalNotificationManager(context);
		}
		return localNotifiManager;
	}

	/**
	 * With isAllTimeReg false, entries whose time has passed are dropped and the rest are set
	 * again. With true, every entry is set again and past-due ones fire almost at once.
	 */
	public void registerAllNotications(boolean isAllTimeReg){
		long currentTime = System.currentTimeMillis();
		for(int i =0; i < notifyModelList.size(); i++){
			LocalNotifyModel notifyModel = notifyModelList.get(i);			
			long triggerAtMillis  = notifyModel.triggerAtMillis;
			if(triggerAtMillis <= currentTime && isAllTimeReg == false){
				notifyModelList.remove(notifyModel); // 여기에 응답에 대한 알람 정보는 삭제함.. 이미 알람이 발생한 경우예요..
				i--; // the next entry has shifted into this index
			}else{
				if(triggerAtMillis <= currentTime){ // 현재시간보다 이전 시간인 경우
					// Offsets past-due alarms by index: with i = 2 the alarm is set 502 ms from
					// now, so each past-due entry gets a distinct time.
					triggerAtMillis = currentTime + (500+i); // 시간 다되어있는 경우 바로 알람이되도록 추가
				}
				Intent intent = new Intent("MODOOMARBLE_NOTIFICATION");
				intent.putExtra("request_code_value", notifyModel.requestCode);  // 고유값..
				intent.putExtra("title_value", notifyModel.title);  // 타이틀
				intent.putExtra("message_value", notifyModel.message);  // 메시지
				// FLAG_UPDATE_CURRENT replaces the extras of any pending intent already made with
				// this request code.
				PendingIntent sender = PendingIntent.getBroadcast(context, notifyModel.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
			}
		}
	}


	public void scheduleNotification(int pushID, long notiAtMillis, String title, String message) {
		// pushID는 requestCode가 가 된다.
		// notiAtMillis 는 알람이 발생하는 날자정보이다.

		LocalNotifyModel notifyModel = new LocalNotifyModel();
		notifyModel.requestCode = pushID;
		notifyModel.triggerAtMillis = notiAtMillis;
		notifyModel.title = title;
		notifyModel.message = message;

		// Drops any earlier entry with the same ID, so this ID is not listed twice.
		removeNofityList(notifyModel.requestCode);
		notifyModelList.add(notifyModel);

		Intent intent = new Intent("MODOOMARBLE_NOTIFICATION");
		intent.putExtra("request_code_value", notifyModel.requestCode);
		intent.putExtra("title_value", notifyModel.title);
		intent.putExtra("message_value", notifyModel.message);
		PendingIntent sender = PendingIntent.getBroadcast(context, notifyModel.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Not saved to the file here; the list is persisted only through writeNotifyListFile.
		alarmManager.set(AlarmManager.RTC_WAKEUP, notifyModel.triggerAtMillis, sender);

	}

	public void cancelAllNotifications() {
		for(int i = 0; i< notifyModelList.size(); i++){
			LocalNotifyModel notifyModel = notifyModelList.get(i);
			Intent intent = new Intent("MODOOMARBLE_NOTIFICATION");
			// PendingIntent matching ignores extras, so this bare intent with the same action and
			// request code finds the alarm set earlier.
			PendingIntent sender = PendingIntent.getBroadcast( context, notifyModel.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(sender);

		}
		// Clears the in-memory list only; the file keeps the old entries until the next write.
		notifyModelList.clear();
	}

	public void cancelNofitication(int pushID) {
		Intent intent = new Intent("MODOOMARBLE_NOTIFICATION");
		PendingIntent sender = PendingIntent.getBroadcast(context, pushID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(sender);
		removeNofityList(pushID);

	}

	public void removeNofityList(int pushID){
		// Removes only the first match and breaks out at once, so iteration does not continue over
		// the modified list; any exception is swallowed.
		try{
			for(LocalNotifyModel nofityTarget : notifyModelList) {
				if(pushID == nofityTarget.requestCode) {
					notifyModelList.remove(nofityTarget);
					break;
				}
			}
		}catch(Exception e) {
			// ignored
		}
	}

	public void readNotifyListFile(){
		LocalNotifyModel notifyModel = fileManager.readNotifyFile(NOTIFY_LIST_FILE_NAME);
		// The file stores one wrapper model whose notifyList is the actual list.
		notifyModelList = notifyModel.getNotifyList();
	}

	public void writeNotifyListFile(){
		LocalNotifyModel notifyModel = new LocalNotifyModel();
		// Wraps the live list in a fresh model, the same shape readNotifyListFile expects.
		notifyModel.setNotifyList(notifyModelList);
		fileManager.writeNotifyFile(notifyModel, NOTIFY_LIST_FILE_NAME);

	}


	 public class FileSerializable {
		 Context con;
		 public FileSerializable(Context con) {
			 this.con=con;
		 }
		 public  LocalNotifyModel readNotifyFile(String fileName){
			 LocalNotifyModel object;
			 try (FileInputStream fis = con.openFileInput(fileName);
				  ObjectInputStream is = new ObjectInputStream(fis)) {
				 object = (LocalNotifyModel) is.readObject();
				 // A file holding a null object also yields an empty model.
				 if(object == null)object = new LocalNotifyModel();
			 } catch (Exception e) {
				 Log.e("ModooMarble", "fileNotFound !!"+e.toString());
				 object = new LocalNotifyModel();
			 }
			 return object;
		 }

		 public  void writeNotifyFile(LocalNotifyModel object, String fileName){
			 try (FileOutputStream fos = con.openFileOutput(fileName, Context.MODE_PRIVATE);
				  ObjectOutputStream os = new ObjectOutputStream(fos)) {
				 os.writeObject(object);
			 } catch (Exception e) {
				 Log.e("ModooMarble", "fileWriteError !!"+e.toString());
			 }
		 }

	 }

}
