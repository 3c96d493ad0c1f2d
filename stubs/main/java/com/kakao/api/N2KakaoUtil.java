/*
 * Stand-in for the Kakao helper that clears the Kakao cache: it deletes the images made for
 * KakaoTalk messages (temp*.png in the app's external cache and external "temp" folders).
 */
package com.kakao.api;

import android.content.Context;

import com.kakaogame.KGLocalAccount;

import java.io.File;

public class N2KakaoUtil {
    public static void removeCache() {
        Context context = KGLocalAccount.getContext();
        if (context == null)
            return;
        delete(context.getExternalCacheDir());
        delete(context.getExternalFilesDir("temp"));
    }

    private static void delete(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith("temp") && file.getName().endsWith(".png"))
                file.delete();
        }
    }
}
