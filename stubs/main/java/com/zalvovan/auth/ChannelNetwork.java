/*
 * Stand-in for the maker SDK's auth-gateway client for channels: setChannel really POSTs the
 * channel binding to {gatewayUrlAuth}/mobileauth/v2/players/{playerID}/channels/{channelCode} and
 * hands back the server's JSON (code 0, or 65538 with the error body; an unreadable body gives an
 * empty object).
 */
package com.zalvovan.auth;

import android.net.Uri;

import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONObject;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ChannelNetwork {
    public static final ChannelNetwork INSTANCE = new ChannelNetwork();

    private ChannelNetwork() {
    }

    public void setChannel(String gatewayUrlAuth, String gameCode, String playerID, String deviceKey, String channelID,
                           int channelCode, String gameToken, String androidID, Map<String, String> params,
                           final Function2<Result, JSONObject, Unit> callback) {
        if (gatewayUrlAuth == null || gatewayUrlAuth.isEmpty()) {
            callback.invoke(new Result(196609, -1, "gatewayUrlAuth is empty."), new JSONObject());
            return;
        }
        String url = Uri.parse(gatewayUrlAuth).buildUpon()
                .appendEncodedPath("mobileauth/v2/players")
                .appendPath(String.valueOf(playerID))
                .appendPath("channels")
                .appendPath(String.valueOf(channelCode))
                .build().toString();
        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.addHeader("Content-Type", "application/json");
        task.addHeader("Accept", "application/json");
        task.addHeader("AccessToken", gameToken);
        task.addHeader("GameCode", gameCode);
        JSONObject body = new JSONObject();
        try {
            body.put("channelID", channelID);
            body.put("deviceKey", deviceKey);
            body.put("nmDeviceKey", androidID);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet())
                    body.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            callback.invoke(new Result(196613, -1, e.toString()), new JSONObject());
            return;
        }
        task.execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String text) {
                JSONObject json;
                try {
                    json = new JSONObject(text == null ? "" : text);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                callback.invoke(result.isSuccess() ? result : new Result(65538, result.getDetailCode(), result.getMessage()), json);
            }
        });
    }
}
