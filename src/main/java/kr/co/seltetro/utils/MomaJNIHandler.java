/*
 * Handles JSON messages from native code and sends JSON messages back through JNIPlatformBridge.
 * ProcessData parses each incoming string, reads its integer "protocol" field and dispatches on
 * it; only TOJAVJA_INFO is acted on, by showing an alert dialog. The static senders build a one-
 * or two-field object keyed by "protocol" from Protocols and pass its text to SendJavaToNative.
 */
package kr.co.seltetro.utils;

import android.app.AlertDialog;
import android.util.Log;

import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;

import kr.co.seltetro.JNIPlatformBridge.JNIPlatformBridge;
import kr.co.seltetro.JNIPlatformBridge.JNIPlatformBridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MomaJNIHandler implements JNIPlatformBridgeHandler {
    /**
     * "title" is read before "msg", so a message with a title but no msg keeps that title and
     * shows "1", while one with no title keeps "test".
     */
    protected void ProcessTest(JSONObject data) {
        Log.d("cocos2d-x", "ProcessTest");
    	// 테스트용 메시지 출력
    	String title = "test";
    	String msg;
    	try {
    		title = data.get("title").toString();
    		msg = data.get("msg").toString();
    	} catch (JSONException e) {
    		e.printStackTrace();
    		msg = "1";
    	}
    	
        // The dialog is built on the static mModooMarble instance, which must exist at this point.
        AlertDialog.Builder ad = new AlertDialog.Builder(ModooMarbleKakao.mModooMarble);
        ad.setMessage(msg);
        ad.setPositiveButton("확인", null);
        AlertDialog alertDialog = ad.create();
        alertDialog.setIcon(android.R.mipmap.sym_def_app_icon);
        alertDialog.setTitle(title);
        alertDialog.show();
    }
    
    /**
     * If put ever failed, the message would still be sent with whichever fields were already
     * added.
     */
    public static void SendServerPushInfo(String value) {
    	JSONObject data = new JSONObject();
    	try {
			data.put("protocol", Protocols.PUSH_INFO);
			data.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	JNIPlatformBridge.SendJavaToNative(data.toString());
    }

    public static void ProcessPromoCode() {
        Log.d("cocos2d-x", "ProcessPromoCode");
        JSONObject data = new JSONObject();
    	try {
			data.put("protocol", Protocols.PROMO_INFO);
		}
        catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	JNIPlatformBridge.SendJavaToNative(data.toString());
    }
    
    public static void ProcessWifiDisconnect() {
        Log.d("cocos2d-x", "ProcessWifiDisconnect");
        JSONObject data = new JSONObject();
    	try {
			data.put("protocol", Protocols.WIFI_DISCONNECT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	JNIPlatformBridge.SendJavaToNative(data.toString());
    }

	@Override
	public void ProcessData(String data) {
        Log.d("cocos2d-x", "MomaJNIHandler - ProcessData");
        try
        {
        	JSONObject jsoObj = new JSONObject(data);
        	
        	// getInt throws JSONException when "protocol" is missing or not numeric, and the catch
        	// below drops the message.
        	int protocol = jsoObj.getInt("protocol");
        	switch (protocol) {
	        	case Protocols.TOJAVJA_INFO:
	        		ProcessTest(jsoObj);
	        		break;
	        	// Every other code, including the ones this class sends, is ignored without
	        	// logging.
	        	default:
	        		break;
        	}
        }
        catch (JSONException ex) {
        	ex.printStackTrace();
        }
	}
}
