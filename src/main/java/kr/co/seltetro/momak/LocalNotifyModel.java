/*
 * Serializable record of one notification's request code, trigger time in milliseconds, title and
 * message, which can also carry a list of further entries.
 */
package kr.co.seltetro.momak;

import java.io.Serializable;
import java.util.ArrayList;

public class LocalNotifyModel implements Serializable {
	private static final long serialVersionUID = 6329206146101198923L;
	//Class serilaizable file purpose.

	public int requestCode;
	public long triggerAtMillis;
	public String title = "";
	public String message = "";

	/**
	 * Starts empty rather than null, and setNotifyList stores the caller's list itself, so the
	 * caller's later edits show here.
	 */
	private ArrayList<LocalNotifyModel> notifyList = new ArrayList<LocalNotifyModel>();
	
	public ArrayList<LocalNotifyModel> getNotifyList() {
		return notifyList;
	}
	public void setNotifyList(ArrayList<LocalNotifyModel> notifyList) {
		this.notifyList = notifyList;
	}
}
