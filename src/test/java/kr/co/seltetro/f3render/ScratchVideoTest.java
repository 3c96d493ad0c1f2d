package kr.co.seltetro.f3render;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import nativeside.NativeCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ScratchVideoTest {
  static class GLView extends GLSurfaceView {
    GLView(Context c) { super(c); }
    @Override public void queueEvent(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
  }

  @Test
  public void playFile() throws Exception {
    NativeCalls.reset();
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    List<MediaPlayer> players = new ArrayList<>();
    ShadowMediaPlayer.setCreateListener((mp, smp) -> players.add(mp));
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    F3VideoActivity.init(a, new GLView(a));
    File f = new File(a.getFilesDir(), "intro.mp4");
    try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[100]); }
    File zip = new File(a.getFilesDir(), "main.obb");
    try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
      byte[] d = "0123456789abcdef".getBytes();
      java.util.zip.ZipEntry e = new java.util.zip.ZipEntry("video/intro.mp4");
      e.setMethod(java.util.zip.ZipEntry.STORED); e.setSize(d.length);
      java.util.zip.CRC32 crc = new java.util.zip.CRC32(); crc.update(d); e.setCrc(crc.getValue());
      z.putNextEntry(e); z.write(d); z.closeEntry();
    }
    File apk = new File(a.getFilesDir(), "assets.apk");
    try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new FileOutputStream(apk))) {
      byte[] d = "0123456789abcdef".getBytes();
      java.util.zip.ZipEntry e = new java.util.zip.ZipEntry("assets/video/intro.mp4");
      e.setMethod(java.util.zip.ZipEntry.STORED); e.setSize(d.length);
      java.util.zip.CRC32 crc = new java.util.zip.CRC32(); crc.update(d); e.setCrc(crc.getValue());
      z.putNextEntry(e); z.write(d); z.closeEntry();
    }
    Object r = ReflectionHelpers.callInstanceMethod(a.getAssets(), "addAssetPath", ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));
    System.out.println("addAssetPath " + r);
    try { android.content.res.AssetFileDescriptor afd = a.getAssets().openFd("video/intro.mp4"); System.out.println("asset afd " + afd.getStartOffset() + " " + afd.getLength()); } catch (Exception ex) { System.out.println("asset fail " + ex); }
    android.content.res.AssetFileDescriptor zafd = new com.android.vending.expansion.zipfile.ZipResourceFile(zip.getPath()).getAssetFileDescriptor("video/intro.mp4");
    System.out.println("zip afd " + zafd.getStartOffset() + " " + zafd.getLength());
    java.io.FileInputStream in = new java.io.FileInputStream(zafd.getFileDescriptor()); in.getChannel().position(zafd.getStartOffset()); byte[] b = new byte[16]; in.read(b); System.out.println(new String(b));
    F3VideoActivity.play(f.getPath());
    shadowOf(Looper.getMainLooper()).idle();
    ViewGroup content = a.findViewById(android.R.id.content);
    FrameLayout overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    System.out.println("children " + overlay.getChildCount());
    SurfaceView sv = (SurfaceView) overlay.getChildAt(1);
    ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(sv)).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("players " + players.size() + " " + NativeCalls.all());
    MediaPlayer mp = players.get(0);
    MediaPlayer.OnVideoSizeChangedListener l = ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
    l.onVideoSizeChanged(mp, 1920, 1080);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("after size " + NativeCalls.all() + " playing=" + mp.isPlaying() + " lp=" + sv.getLayoutParams().width + "x" + sv.getLayoutParams().height);
  }
}
