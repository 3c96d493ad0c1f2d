/*
 * Bridges native game code to the Zalvovan push SDK. Each static J-method posts its work to the
 * UI thread through N2ZalvovanSCommon and returns at once. On that thread it calls
 * LocalPushNotification or PushNotification with the application context of
 * ModooMarbleKakao.mModooMarble, which must already be set when the runnable runs. Scheduling and
 * cancelling local pushes report nothing back. The two consent methods get their answer in an SDK
 * callback, move to the rendering thread with runOnRenderingThread, and deliver it to the native
 * side through nativeGetAllowPushNotification or nativeSetAllowPushNotification.
 */
package kr.co.seltetro.utils.netmarbles;

import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.Result;
import com.zalvovan.pushnotification.LocalPushNotification;
import com.zalvovan.pushnotification.PushNotification;
import com.zalvovan.pushnotification.PushNotificationPayload;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * PUSH 연동 Class
 */
public class N2ZalvovanSPush {
    /**
     * 로컬 푸시 메시지 등록
     */
    public static void JsetLocalNotification(int sec, String title, String message, int groupID, String param)
    {
        // The SDK call happens later on the UI thread, so the caller gets neither a result nor an
        // error from it.
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // param must be a JSON object string, parsed by Gson's default map rules, so a
                // numeric value such as {"id":3} arrives in extras as the Double 3.0; a malformed
                // string throws inside this runnable on the UI thread.
                Map<String, Object> extras = new Gson().fromJson(param, new TypeToken<Map<String, Object>>(){}.getType());
                // Push 메시지 생성
                PushNotificationPayload payload = new PushNotificationPayload();
                // 1) Title 설정 : Push 메시지의 Title 설정
                payload.setTitle(title);
                // 2) Message 설정 : Push 메시지의 내용 설정
                payload.setMessage(message);
                // 3) Extras 설정 : Push 메시지를 처리 시 사용할 필요한 데이터 설정
                payload.setExtras(extras);
                // sec and groupID go to the SDK unchanged, and the parsed extras travel inside the
                // payload.
                LocalPushNotification.INSTANCE.setLocalNotification(ModooMarbleKakao.mModooMarble.getApplicationContext(), sec, groupID, payload);
            }
        });
    }

    /**
     * 특정 로컬 푸시 메시지 취소
     */
    public static void JcancelPushNotification(int localPushID)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                LocalPushNotification.INSTANCE.cancelLocalNotification(ModooMarbleKakao.mModooMarble.getApplicationContext(), localPushID);
            }
        });
    }

    /**
     * 전체 로컬 푸시 메시지 취소
     */
    public static void JcancelAllPushNotification()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                LocalPushNotification.INSTANCE.cancelAllLocalNotifications(ModooMarbleKakao.mModooMarble.getApplicationContext());
            }
        });
    }

    /**
     * 푸시 메시지 수신 동의 설정 정보 얻기
     */
    public static void JgetAllowPushNotification()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // The SDK answers asynchronously, and the callback hands its work to the rendering
                // thread, so the native method runs there and not on the SDK's callback thread.
                PushNotification.INSTANCE.getAllowPushNotification(ModooMarbleKakao.mModooMarble.getApplicationContext(), new Function2<Result, PushNotification.AllowTypes, Unit>() {
                    @Override
                    public Unit invoke(final Result result, final PushNotification.AllowTypes allowTypes) {
                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure is forwarded with false and all three flags false.
                                if (result.isSuccess())
                                {
                                    // Inside this branch isSuccess is always true.
                                    boolean isSuccess = result.isSuccess();
                                    // The whole Result is serialised to JSON, and the size passed
                                    // along is String.length(), a count of UTF-16 units, so a
                                    // 40-character string passes 40.
                                    String resultString = new Gson().toJson(result);
                                    // Each flag is true only for AllowType.ON; any other value
                                    // maps to false.
                                    boolean isNotice = (allowTypes.getNotice() == PushNotification.AllowType.ON) ? true:false;
                                    boolean isGame = (allowTypes.getGame() == PushNotification.AllowType.ON) ? true:false;
                                    boolean isNightNotice = (allowTypes.getNightNotice() == PushNotification.AllowType.ON) ? true:false;
                                    N2ZalvovanSPush.nativeGetAllowPushNotification(isSuccess, resultString.toString(), resultString.toString().length(), isNotice, isGame, isNightNotice);
                                }
                                else
                                {
                                    String resultString = new Gson().toJson(result);
                                    N2ZalvovanSPush.nativeGetAllowPushNotification(false, resultString, resultString.length(), false, false, false);
                                }
                            }
                        });
                        // The Kotlin function type needs a Unit return value; null is returned
                        // here.
                        return null;
                    }
                });
            }
        });
    }

    /**
     * 푸시 메시지 수신 동의 설정 정보 설정
     */
    public static void JsetAllowPushNotification(boolean isNotice, boolean isGame, boolean isNightNotice)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each boolean becomes ON when true and OFF when false, in the notice, game,
                // night-notice order the AllowTypes constructor takes.
                PushNotification.AllowType notice = isNotice ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF;
                PushNotification.AllowType game = isGame ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF;
                PushNotification.AllowType nightNotice = isNightNotice ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF;
                PushNotification.AllowTypes allowTypes = new PushNotification.AllowTypes(
                        notice,
                        game,
                        nightNotice
                );
                PushNotification.INSTANCE.setAllowPushNotification(ModooMarbleKakao.mModooMarble.getApplicationContext(), allowTypes, new Function1<Result, Unit>() {
                    @Override
                    public Unit invoke(final Result result)
                    {
                        // Success and failure alike are forwarded, with the result's own flag.
                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isSuccess = result.isSuccess();
                                String resultString = new Gson().toJson(result);
                                N2ZalvovanSPush.nativeSetAllowPushNotification(isSuccess, resultString.toString(), resultString.toString().length());
                            }
                        });
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Both are implemented in native code; the int argument carries the length of the JSON text
     * that precedes it.
     */
    public native static void nativeGetAllowPushNotification(boolean isSuccess, String resultString, int resultStringSize, boolean notice, boolean game, boolean nightNotice);
    public native static void nativeSetAllowPushNotification(boolean isSuccess, String resultString, int resultStringSize);
}
