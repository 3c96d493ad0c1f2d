/*
 * Stand-in for the maker SDK's session facade: the player session on this machine (core.SessionImpl
 * stands in for the auth server), the channel plug-ins named in res/xml/nmplugin.xml, per-session
 * ciphers and the one-time codes that move a player id between sessions.
 */
package com.zalvovan;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import java.util.List;

public class Session {
    private static Session instance;

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channelName);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> options);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    public interface IssueOTPListener {
        void onIssue(Result result, String otp, List<OTPAuthenticationHistory> historyList);
    }

    public interface RequestOTPInfoListener {
        void onReceived(Result result, OTPInfo otpInfo, RestrictOTPInput restrictOTPInput);
    }

    public interface CopyPlayerIDWithOTPListener {
        void onCopy(Result result, RestrictOTPInput restrictOTPInput);
    }

    /**
     * A choice offered when a channel ID is already bound to another player: load that player
     * (SELECT_CHANNEL_PLAYER), move the channel to the current player (UPDATE_CHANNEL), or cancel.
     */
    public static class ChannelConnectOption {
        public static final String SELECT_CHANNEL_PLAYER = "SELECT_CHANNEL_PLAYER";
        public static final String UPDATE_CHANNEL = "UPDATE_CHANNEL";
        public static final String CANCEL = "CANCEL";

        private final String type;
        private final String playerID;
        private final String channelName;
        private final String channelID;

        public ChannelConnectOption(String type, String playerID, String channelName, String channelID) {
            this.type = type;
            this.playerID = playerID;
            this.channelName = channelName;
            this.channelID = channelID;
        }

        public String getType() {
            return type;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getChannelID() {
            return channelID;
        }
    }

    /** One earlier use of a one-time code of this player: the device that copied it and when. */
    public static class OTPAuthenticationHistory {
        private final String deviceKey;
        private final long authenticatedDate;

        public OTPAuthenticationHistory(String deviceKey, long authenticatedDate) {
            this.deviceKey = deviceKey;
            this.authenticatedDate = authenticatedDate;
        }
    }

    /** The player a one-time code belongs to and when the code expires. */
    public static class OTPInfo {
        private final String playerID;
        private final long expireDate;

        public OTPInfo(String playerID, long expireDate) {
            this.playerID = playerID;
            this.expireDate = expireDate;
        }
    }

    /** Failed code entries on this device, and how long code entry stays blocked. */
    public static class RestrictOTPInput {
        private final int failCount;
        private final int maxFailCount;
        private final long remainSeconds;

        public RestrictOTPInput(int failCount, int maxFailCount, long remainSeconds) {
            this.failCount = failCount;
            this.maxFailCount = maxFailCount;
            this.remainSeconds = remainSeconds;
        }

        public long getRemainSeconds() {
            return remainSeconds;
        }
    }

    private Session() {
    }

    /** Loads the configuration and plug-ins for this activity; false without an activity. */
    public static synchronized boolean createSession(Activity activity) {
        if (activity == null) {
            Log.e("Session", "createSession: activity is null");
            return false;
        }
        ActivityManager.getInstance().setActivity(activity);
        SessionImpl.getInstance().create(activity);
        if (instance == null)
            instance = new Session();
        return true;
    }

    public static Session getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        ActivityManager.getInstance().setActivity(activity);
    }

    public void setChannelSignInListener(ChannelSignInListener listener) {
        SessionImpl.getInstance().setChannelSignInListener(listener);
    }

    public void signIn(SignInListener listener) {
        SessionImpl.getInstance().signIn(listener);
    }

    public void connectToChannel(String channelName, ConnectToChannelListener listener) {
        SessionImpl.getInstance().connectToChannel(channelName, listener);
    }

    public void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener) {
        SessionImpl.getInstance().selectChannelConnectOption(option, listener);
    }

    public void disconnectFromChannel(String channelName, DisconnectFromChannelListener listener) {
        SessionImpl.getInstance().disconnectFromChannel(channelName, listener);
    }

    public String getChannelID(String channelName) {
        return SessionImpl.getInstance().getChannelID(channelName);
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    public String getGameToken() {
        return SessionImpl.getInstance().getGameToken();
    }

    public String getCountryCode() {
        return SessionImpl.getInstance().getCountryCode();
    }

    public String getJoinedCountryCode() {
        return SessionImpl.getInstance().getJoinedCountryCode();
    }

    public String getIPAddress() {
        return SessionImpl.getInstance().getIPAddress();
    }

    public String getRegion() {
        return SessionImpl.getInstance().getRegion();
    }

    public void resetSession() {
        SessionImpl.getInstance().resetSession();
    }

    public Cipher getCipherData(CipherType cipherType) {
        return SessionImpl.getInstance().getCipherData(cipherType);
    }

    public void issueOTP(IssueOTPListener listener) {
        SessionImpl.getInstance().issueOTP(listener);
    }

    public void requestOTPInfo(String otp, RequestOTPInfoListener listener) {
        SessionImpl.getInstance().requestOTPInfo(otp, listener);
    }

    public void copyPlayerIDWithOTP(String playerID, CopyPlayerIDWithOTPListener listener) {
        SessionImpl.getInstance().copyPlayerIDWithOTP(playerID, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SessionImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SessionImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume() {
        SessionImpl.getInstance().onResume();
    }

    public void onPause() {
        SessionImpl.getInstance().onPause();
    }

    public void onStop() {
        SessionImpl.getInstance().onStop();
    }

    public void onDestroy() {
        SessionImpl.getInstance().onDestroy();
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        SessionImpl.getInstance().onConfigurationChanged(newConfig);
    }
}
