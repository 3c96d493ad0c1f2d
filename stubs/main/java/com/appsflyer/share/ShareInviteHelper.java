/*
 * Stand-in for the AppsFlyer SDK's invite helper: a link generator for a user invite
 * (media source af_app_invites) on the one-link id set with AppsFlyerLib.setAppInviteOneLink.
 */
package com.appsflyer.share;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public class ShareInviteHelper {
    public static LinkGenerator generateInviteUrl(Context context) {
        LinkGenerator generator = new LinkGenerator(AppsFlyerLib.getInstance().getAppInviteOneLink());
        generator.addParameter("pid", "af_app_invites");
        return generator;
    }
}
