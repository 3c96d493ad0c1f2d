/*
 * Stand-in for the maker SDK's Facebook channel facade: the read permissions asked for at the
 * "Facebook" channel's sign-in, and the server's lookup of which Facebook IDs belong to players,
 * answered from the channel bindings that the session stand-in (core.SessionImpl) keeps.
 */
package com.zalvovan;

import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Facebook {
    private static final String CHANNEL = "Facebook";
    private static final Set<String> permissions = new LinkedHashSet<>();

    public interface RequestProfilesListener {
        void onReceived(Result result, Map<String, String> profiles);
    }

    public interface PostStatusUpdateListener {
        void onPost(Result result);
    }

    public static class FacebookProfile {
        private final String playerID;
        private final String facebookID;
        private final String name;
        private final String profileImageURL;
        private final String profileThumbnailImageURL;

        public FacebookProfile(String playerID, String facebookID, String name, String profileImageURL, String profileThumbnailImageURL) {
            this.playerID = playerID;
            this.facebookID = facebookID;
            this.name = name;
            this.profileImageURL = profileImageURL;
            this.profileThumbnailImageURL = profileThumbnailImageURL;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getFacebookID() {
            return facebookID;
        }

        public String getName() {
            return name;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getProfileThumbnailImageURL() {
            return profileThumbnailImageURL;
        }
    }

    public static void addPermissions(List<String> list) {
        if (list == null)
            return;
        synchronized (permissions) {
            permissions.addAll(list);
        }
    }

    /** Maps each given Facebook ID that is bound to a player to that player's id. */
    public static void requestProfiles(List<String> facebookIDs, RequestProfilesListener listener) {
        if (listener == null)
            return;
        if (SessionImpl.getInstance().getPlayerID() == null) {
            listener.onReceived(new Result(65537, -1, "Not signed in."), new HashMap<String, String>());
            return;
        }
        Map<String, String> profiles = new HashMap<>();
        if (facebookIDs != null) {
            for (String facebookID : facebookIDs) {
                String playerID = facebookID == null ? null : SessionImpl.getInstance().getPlayerIDByChannelID(CHANNEL, facebookID);
                if (playerID != null)
                    profiles.put(facebookID, playerID);
            }
        }
        listener.onReceived(new Result(0, "Success"), profiles);
    }
}
