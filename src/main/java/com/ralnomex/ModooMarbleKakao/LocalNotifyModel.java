/*
 * Serializable entry for one scheduled notification, also used as the wrapper whose notifyList is
 * saved to and read from the notification file.
 */
package com.ralnomex.ModooMarbleKakao;

import java.io.Serializable;
import java.util.ArrayList;

public class LocalNotifyModel implements Serializable {//타입 정보를 가진 Model 클래스..

	private static final long serialVersionUID = 6329206146101198923L;

	public int requestCode; // 고유값..
	public long triggerAtMillis; // 발생시간...
	public String title = "";
	public String message = "";
	/**
	 * Stays empty on single entries.
	 */
	private ArrayList<LocalNotifyModel> notifyList =new  ArrayList<LocalNotifyModel>();

	public ArrayList<LocalNotifyModel> getNotifyList() {
		return notifyList;
	}

	public void setNotifyList(ArrayList<LocalNotifyModel> notifyList) {
		this.notifyList = notifyList;
	}

}
