/*
 * Stand-in for the Kakao Game SDK's KakaoTalk image upload: a readable image file is accepted and
 * answered with its address (kept in KGLocalAccount).
 */
package com.kakaogame;

import android.net.Uri;

import java.io.File;

public class KGKakaoTalk {
    public static void uploadGameImage(File file, KGResultCallback<String> callback) {
        if (!KGSession.isLoggedIn()) {
            callback.onResult(KGResult.<String>getResult(KGResult.NOT_AUTHORIZED, "Not logged in."));
            return;
        }
        if (file == null || !file.canRead() || file.length() == 0) {
            callback.onResult(KGResult.<String>getResult(400, "Image file is not readable."));
            return;
        }
        String url = Uri.fromFile(file).toString();
        KGLocalAccount.addUploadedImage(url);
        callback.onResult(KGResult.getSuccessResult(url));
    }
}
