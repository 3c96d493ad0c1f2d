/*
 * Stand-in for the maker SDK's session core and, behind it, its auth server. The device's player
 * (id, game token, cipher keys) is kept in the "ZalvovanS.Session" preferences until
 * resetSession; what the server would know (players, which player owns which channel ID, one-time
 * codes and their history) is kept in the "ZalvovanS.AuthServer" preferences on this machine.
 * getUrl answers from the URL map of res/xml/nmconfiguration.xml, which setUrl may change.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IPlugin;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SessionImpl {
    private static final String TAG = "SessionImpl";
    private static final SessionImpl instance = new SessionImpl();

    static final String DEVICE_PREFS = "ZalvovanS.Session";
    static final String SERVER_PREFS = "ZalvovanS.AuthServer";

    private static final long OTP_LIFETIME_MILLIS = 10 * 60 * 1000L;
    private static final int OTP_MAX_FAIL = 5;
    private static final long OTP_RESTRICT_MILLIS = 5 * 60 * 1000L;
    private static final String OTP_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    private Session.ChannelSignInListener channelSignInListener;

    private SessionImpl() {
    }

    public static SessionImpl getInstance() {
        return instance;
    }

    private Context context() {
        return ActivityManager.getInstance().getApplicationContext();
    }

    private SharedPreferences device() {
        return context().getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
    }

    private SharedPreferences server() {
        return context().getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE);
    }

    public void create(Activity activity) {
        ConfigurationImpl.getInstance();
        ChannelManager.getInstance().load(activity.getApplicationContext());
        for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
            plugin.onCreatedSession();
    }

    // ---- URL map

    public String getUrl(String key) {
        return ConfigurationImpl.getInstance().getUrl(key);
    }

    /** Points one entry of the URL map elsewhere (null removes it). */
    public void setUrl(String key, String value) {
        ConfigurationImpl.getInstance().setUrl(key, value);
    }

    // ---- device state

    public String getDeviceKey() {
        if (context() == null)
            return null;
        String key = device().getString("deviceKey", null);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            device().edit().putString("deviceKey", key).apply();
        }
        return key;
    }

    public String getPlayerID() {
        return context() == null ? null : device().getString("playerID", null);
    }

    public String getGameToken() {
        return context() == null ? null : device().getString("gameToken", null);
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public String getJoinedCountryCode() {
        String playerID = getPlayerID();
        return playerID == null ? null : server().getString("player." + playerID, null);
    }

    /** The first IPv4 address of this machine that is not a loopback one, else 127.0.0.1. */
    public String getIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getIPAddress: " + e);
        }
        return "127.0.0.1";
    }

    public String getRegion() {
        return ConfigurationImpl.getInstance().getRegion();
    }

    public String getWorld() {
        return ConfigurationImpl.getInstance().getWorld();
    }

    private String randomString(String chars, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            builder.append(chars.charAt(random.nextInt(chars.length())));
        return builder.toString();
    }

    /** Makes the device's session for this player: a new game token and new cipher keys. */
    private void startPlayerSession(String playerID) {
        device().edit()
                .putString("playerID", playerID)
                .putString("gameToken", randomString(KEY_CHARS, 40))
                .putString("aesKey", randomString(KEY_CHARS, 16))
                .putString("aesIV", randomString(KEY_CHARS, 16))
                .putString("rc4Key", randomString(KEY_CHARS, 5))
                .apply();
    }

    // ---- sign-in

    public void setChannelSignInListener(Session.ChannelSignInListener listener) {
        channelSignInListener = listener;
    }

    /**
     * Signs in the device's player, making one on first use, then auto-signs in every channel
     * that holds a connected channel ID on this device, reports each, and reports the sign-in
     * once they all have answered.
     */
    public void signIn(final Session.SignInListener listener) {
        if (context() == null) {
            if (listener != null)
                listener.onSignIn(new Result(196610, -1, "Activity is null."));
            return;
        }
        if (getPlayerID() == null) {
            String playerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            server().edit().putString("player." + playerID, getCountryCode()).apply();
            startPlayerSession(playerID);
        }

        final List<IChannel> connected = new ArrayList<>();
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            if (!TextUtils.isEmpty(ChannelDataManager.getConnectedChannelID(context(), channel.getName())))
                connected.add(channel);
        }
        final int[] waiting = {connected.size()};
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onSignIn(new Result(0, "Success"));
                for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
                    plugin.onSignedSession();
            }
        };
        if (connected.isEmpty()) {
            finish.run();
            return;
        }
        for (IChannel channel : connected) {
            channel.autoSignIn(new Session.ChannelSignInListener() {
                @Override
                public void onChannelSignIn(Result result, String channelName) {
                    if (channelSignInListener != null)
                        channelSignInListener.onChannelSignIn(result, channelName);
                    if (--waiting[0] == 0)
                        finish.run();
                }
            });
        }
    }

    // ---- channels

    public void connectToChannel(String channelName, Session.ConnectToChannelListener listener) {
        IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        if (channel == null || getPlayerID() == null) {
            if (listener != null)
                listener.onConnect(new Result(196611, -1, channel == null ? "Unknown channel " + channelName : "Not signed in."), new ArrayList<Session.ChannelConnectOption>());
            return;
        }
        channel.signIn(listener);
    }

    public void selectChannelConnectOption(final Session.ChannelConnectOption option, final Session.SelectChannelConnectOptionListener listener) {
        final IChannel channel = option == null ? null : ChannelManager.getInstance().getChannel(option.getChannelName());
        if (channel == null) {
            if (listener != null)
                listener.onSelect(new Result(196610, -1, "Invalid option."));
            return;
        }
        if (Session.ChannelConnectOption.SELECT_CHANNEL_PLAYER.equals(option.getType())) {
            startPlayerSession(option.getPlayerID());
            if (listener != null)
                listener.onSelect(new Result(0, "Success"));
            for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
                plugin.onUpdatedSession(0);
        } else if (Session.ChannelConnectOption.UPDATE_CHANNEL.equals(option.getType())) {
            ChannelManager.getInstance().bindChannel(channel, option.getChannelID(), new Session.ConnectToChannelListener() {
                @Override
                public void onConnect(Result result, List<Session.ChannelConnectOption> options) {
                    if (listener != null)
                        listener.onSelect(result);
                }
            });
        } else {
            // Cancelling leaves the channel signed out, as it was before the connect.
            channel.signOut(new Session.DisconnectFromChannelListener() {
                @Override
                public void onDisconnect(Result result) {
                    if (listener != null)
                        listener.onSelect(new Result(131073, "User Cancelled"));
                }
            });
        }
    }

    public void disconnectFromChannel(final String channelName, final Session.DisconnectFromChannelListener listener) {
        IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        final String playerID = getPlayerID();
        if (channel == null || playerID == null) {
            if (listener != null)
                listener.onDisconnect(new Result(196611, -1, channel == null ? "Unknown channel " + channelName : "Not signed in."));
            return;
        }
        channel.signOut(new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                if (result.isSuccess())
                    unbindChannel(playerID, channelName);
                if (listener != null)
                    listener.onDisconnect(result);
            }
        });
    }

    /** The ID the current player has on the named channel, or null. */
    public String getChannelID(String channelName) {
        String playerID = getPlayerID();
        if (playerID == null)
            return null;
        return server().getString("player." + playerID + ".channel." + channelName, null);
    }

    String getChannelOwner(String channelName, String channelID) {
        return server().getString("channel." + channelName + "." + channelID, null);
    }

    /** The player that owns this channel ID, or null. */
    public String getPlayerIDByChannelID(String channelName, String channelID) {
        return getChannelOwner(channelName, channelID);
    }

    void bindChannel(String playerID, String channelName, String channelID) {
        SharedPreferences.Editor editor = server().edit();
        String previousOwner = getChannelOwner(channelName, channelID);
        if (previousOwner != null)
            editor.remove("player." + previousOwner + ".channel." + channelName);
        String previousID = server().getString("player." + playerID + ".channel." + channelName, null);
        if (previousID != null)
            editor.remove("channel." + channelName + "." + previousID);
        editor.putString("channel." + channelName + "." + channelID, playerID)
                .putString("player." + playerID + ".channel." + channelName, channelID)
                .apply();
    }

    void unbindChannel(String playerID, String channelName) {
        String channelID = server().getString("player." + playerID + ".channel." + channelName, null);
        SharedPreferences.Editor editor = server().edit().remove("player." + playerID + ".channel." + channelName);
        if (channelID != null)
            editor.remove("channel." + channelName + "." + channelID);
        editor.apply();
    }

    /** Forgets the player on this device, with its token, keys and the channels' local sign-ins. */
    public void resetSession() {
        if (context() == null)
            return;
        device().edit().remove("playerID").remove("gameToken").remove("aesKey").remove("aesIV").remove("rc4Key").remove("verifiedOTP").apply();
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            ChannelDataManager.setConnectedChannelID(context(), channel.getName(), null);
            ChannelDataManager.setChannelToken(context(), channel.getName(), null);
        }
    }

    /** The signed-in session's cipher of this type, or null before sign-in. */
    public Cipher getCipherData(CipherType cipherType) {
        if (cipherType == null || getGameToken() == null)
            return null;
        if (cipherType == CipherType.AES_128_CBC)
            return new Cipher(cipherType, device().getString("aesKey", null), device().getString("aesIV", null));
        return new Cipher(cipherType, device().getString("rc4Key", null), "");
    }

    // ---- one-time codes

    private List<Session.OTPAuthenticationHistory> loadHistory(String playerID) {
        List<Session.OTPAuthenticationHistory> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(server().getString("otpHistory." + playerID, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new Session.OTPAuthenticationHistory(item.getString("deviceKey"), item.getLong("date")));
            }
        } catch (Exception e) {
            Log.e(TAG, "OTP history: " + e);
        }
        return list;
    }

    private void addHistory(String playerID, String deviceKey) {
        try {
            JSONArray array = new JSONArray(server().getString("otpHistory." + playerID, "[]"));
            array.put(new JSONObject().put("deviceKey", deviceKey).put("date", System.currentTimeMillis()));
            server().edit().putString("otpHistory." + playerID, array.toString()).apply();
        } catch (Exception e) {
            Log.e(TAG, "OTP history: " + e);
        }
    }

    /** Issues a code that lets another session take this player id for ten minutes. */
    public void issueOTP(Session.IssueOTPListener listener) {
        String playerID = getPlayerID();
        if (playerID == null) {
            if (listener != null)
                listener.onIssue(new Result(65537, -1, "Not signed in."), null, null);
            return;
        }
        String otp = randomString(OTP_CHARS, 8);
        server().edit().putString("otp." + otp, playerID + "|" + (System.currentTimeMillis() + OTP_LIFETIME_MILLIS)).apply();
        if (listener != null)
            listener.onIssue(new Result(0, "Success"), otp, loadHistory(playerID));
    }

    private Session.RestrictOTPInput restriction() {
        int fails = device().getInt("otpFailCount", 0);
        long until = device().getLong("otpRestrictUntil", 0);
        long remain = Math.max(0, (until - System.currentTimeMillis() + 999) / 1000);
        return new Session.RestrictOTPInput(fails, OTP_MAX_FAIL, remain);
    }

    private Session.RestrictOTPInput fail() {
        int fails = device().getInt("otpFailCount", 0) + 1;
        SharedPreferences.Editor editor = device().edit().putInt("otpFailCount", fails);
        if (fails >= OTP_MAX_FAIL)
            editor.putLong("otpRestrictUntil", System.currentTimeMillis() + OTP_RESTRICT_MILLIS);
        editor.apply();
        return restriction();
    }

    /** The owner of a valid code; wrong codes count up to a five-minute block on this device. */
    public void requestOTPInfo(String otp, Session.RequestOTPInfoListener listener) {
        if (context() == null || getPlayerID() == null) {
            if (listener != null)
                listener.onReceived(new Result(65537, -1, "Not signed in."), null, null);
            return;
        }
        Session.RestrictOTPInput restrict = restriction();
        if (restrict.getRemainSeconds() > 0) {
            if (listener != null)
                listener.onReceived(new Result("N2AUTH_DOMAIN", 65538, -1307002, "OTP input is restricted."), null, restrict);
            return;
        }
        String entry = otp == null ? null : server().getString("otp." + otp, null);
        long expire = 0;
        if (entry != null)
            expire = Long.parseLong(entry.substring(entry.indexOf('|') + 1));
        if (entry == null || expire < System.currentTimeMillis()) {
            Session.RestrictOTPInput failed = fail();
            if (listener != null)
                listener.onReceived(new Result("N2AUTH_DOMAIN", 65538, -1307001, "Invalid OTP."), null, failed);
            return;
        }
        device().edit().putInt("otpFailCount", 0).remove("otpRestrictUntil").putString("verifiedOTP", otp).apply();
        if (listener != null)
            listener.onReceived(new Result(0, "Success"), new Session.OTPInfo(entry.substring(0, entry.indexOf('|')), expire), restriction());
    }

    /** Takes the player id of the code verified by requestOTPInfo into this session. */
    public void copyPlayerIDWithOTP(String playerID, Session.CopyPlayerIDWithOTPListener listener) {
        if (context() == null || getPlayerID() == null) {
            if (listener != null)
                listener.onCopy(new Result(65537, -1, "Not signed in."), null);
            return;
        }
        String otp = device().getString("verifiedOTP", null);
        String entry = otp == null ? null : server().getString("otp." + otp, null);
        if (entry == null || playerID == null || !entry.startsWith(playerID + "|")
                || Long.parseLong(entry.substring(entry.indexOf('|') + 1)) < System.currentTimeMillis()) {
            if (listener != null)
                listener.onCopy(new Result("N2AUTH_DOMAIN", 65538, -1307003, "No verified OTP for this player."), fail());
            return;
        }
        server().edit().remove("otp." + otp).apply();
        addHistory(playerID, getDeviceKey());
        startPlayerSession(playerID);
        device().edit().remove("verifiedOTP").apply();
        if (listener != null)
            listener.onCopy(new Result(0, "Success"), restriction());
        for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
            plugin.onUpdatedSession(0);
    }

    // ---- activity callbacks, to every plug-in

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IChannel channel : ChannelManager.getInstance().getChannels())
            channel.onActivityResult(requestCode, resultCode, data);
        for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
            plugin.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IChannel channel : ChannelManager.getInstance().getChannels())
            channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume() {
        for (IChannel channel : ChannelManager.getInstance().getChannels())
            channel.onResume();
        for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
            plugin.onResume();
    }

    public void onPause() {
        for (IChannel channel : ChannelManager.getInstance().getChannels())
            channel.onPause();
        for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
            plugin.onPause();
    }

    public void onStop() {
        for (IChannel channel : ChannelManager.getInstance().getChannels())
            channel.onStop();
        for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
            plugin.onStop();
    }

    public void onDestroy() {
        for (IChannel channel : ChannelManager.getInstance().getChannels())
            channel.onDestroy();
        for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
            plugin.onDestroy();
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        for (IChannel channel : ChannelManager.getInstance().getChannels())
            channel.onConfigurationChanged(newConfig);
        for (IPlugin plugin : ChannelManager.getInstance().getPlugins())
            plugin.onConfigurationChanged(newConfig);
    }
}
