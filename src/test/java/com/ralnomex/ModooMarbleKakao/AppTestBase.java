package com.ralnomex.ModooMarbleKakao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommon;

import nativeside.NativeCalls;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does and reads what reached the native side. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<ModooMarbleKakao> controller;
    protected ModooMarbleKakao activity;

    protected ModooMarbleKakao launch(String uri) {
        NativeCalls.reset();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
            // the link opens the launcher activity through its manifest filters
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertEquals(uri, ModooMarbleKakao.class.getName(), target.activityInfo.name);
        }
        controller = Robolectric.buildActivity(ModooMarbleKakao.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
        // the destroyed activity's GL view must not take later tests' render-thread work
        N2ZalvovanSCommon.getInstance().setGLSurfaceView(null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The arguments of each call to the native "Class.method", oldest first. */
    protected static List<List<Object>> calls(String name) {
        List<List<Object>> found = new ArrayList<>();
        for (NativeCalls.Call call : NativeCalls.named(name)) {
            found.add(List.of(call.args));
        }
        return found;
    }

    protected static List<Object> args(Object... values) {
        return List.of(values);
    }
}
