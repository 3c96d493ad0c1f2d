/*
 * Stand-in for the Kakao Game SDK's KakaoTalk image upload: like the real upload it answers later,
 * on the main thread. A readable image file is accepted and answered with its address (kept in
 * KGLocalAccount); without a connected network the upload fails with NETWORK_FAILURE.
 */
package com.kakaogame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class KGKakaoTalk {
    public static void uploadGameImage(final File file, final KGResultCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(upload(file));
            }
        });
    }

    private static KGResult<String> upload(File file) {
        if (!KGSession.isLoggedIn())
            return KGResult.getResult(KGResult.NOT_AUTHORIZED, "Not logged in.");
        ConnectivityManager manager = (ConnectivityManager) KGLocalAccount.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected())
            return KGResult.getResult(KGResult.NETWORK_FAILURE, "Network is not connected.");
        if (file == null || !file.canRead() || file.length() == 0)
            return KGResult.getResult(400, "Image file is not readable.");
        String url = Uri.fromFile(file).toString();
        KGLocalAccount.addUploadedImage(url);
        return KGResult.getSuccessResult(url);
    }
}
