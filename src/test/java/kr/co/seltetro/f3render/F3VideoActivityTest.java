/*
 * Robolectric tests that start videos through the activity's static play call and check three
 * things: which source reaches the shadow media player, which native callbacks the activity
 * reports, and the surface sizes it picks for each scaling mode. The setup gives every shadow
 * player a 5000 ms clip and records each player as it is created. It also names a file-descriptor
 * source by its first eight bytes, so an asset entry and an expansion-file entry can be told apart
 * by their content. Each test calls play, then startSurface fires the surface-created callbacks
 * and reports a video size. Only after that are the controls and the counted native calls checked.
 */
package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralnomex.ModooMarbleKakao.AppTestBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nativeside.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class F3VideoActivityTest extends AppTestBase {
    /**
     * Prefix of the recorded native method names, so N + "nativeOnPlaying" selects the activity's
     * playing callbacks.
     */
    private static final String N = "F3VideoActivity.";
    /**
     * Players in creation order: index 0 is a test's first player, and playedSource uses the size
     * before play to find the new one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The activity's content view; the layout play adds is its last child, holding the screen
     * surface at index 0 and the video surface at index 1.
     */
    private ViewGroup content;

    @Before
    public void start() {
        // The expansion path is static, so it is cleared to keep one test's zip from serving
        // another test's sources.
        F3VideoActivity.setObbfilepath(null);
        // MediaInfo(5000, 0) gives each source a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // a descriptor source is named by the eight bytes it starts with
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                // Asset and zip entries reach the player as a descriptor plus offset, so reading
                // must start at the offset to see the entry's own bytes.
                FileInputStream in = new FileInputStream(fd);
                in.getChannel().position(offset);
                // Eight bytes match the eight-character payloads such as "ASSETMP4" and
                // "OBBVIDEO", which then serve as the source's name.
                return new String(in.readNBytes(8), "UTF-8");
            } catch (Exception e) {
                // A read failure becomes the source's name, so it shows up as a mismatched string
                // in the assertions.
                return e.toString();
            }
        });
        launch(null);
        content = activity.findViewById(android.R.id.content);
    }

    @Test
    public void playedFileReportsEachStateToNative() throws Exception {
        // Counted before play so the test can check that doFinish takes the added layout away
        // again.
        int views = content.getChildCount();
        File file = write("intro.mp4", "FILEDATA".getBytes());
        F3VideoActivity.play(file.getPath());
        SurfaceView video = startSurface(1280, 720);
        // A plain file path is passed to the player unchanged.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(players.get(0)).getDataSource());
        assertEquals(1, calls(N + "nativeOnPlaying").size());
        assertTrue(players.get(0).isPlaying());

        F3VideoActivity.sharedInstance().pause();
        idle();
        assertEquals(1, calls(N + "nativeOnPaused").size());
        F3VideoActivity.sharedInstance().resume();
        idle();
        assertEquals(2, calls(N + "nativeOnPlaying").size());
        // A down and an up at the same point make one tap, reported once as nativeOnTouched.
        video.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals(1, calls(N + "nativeOnTouched").size());
        F3VideoActivity.sharedInstance().stop();
        idle();
        assertEquals(1, calls(N + "nativeOnStopped").size());
        // Completion is still reported after stop, once per completion event.
        shadowOf(players.get(0)).invokeCompletionListener();
        idle();
        assertEquals(1, calls(N + "nativeOnCompleted").size());
        F3VideoActivity.sharedInstance().doFinish();
        idle();
        assertEquals(views, content.getChildCount());

        // The controller is cleared because the activity has already been destroyed here.
        controller.pause().stop().destroy();
        controller = null;
        idle();
        assertEquals(1, calls(N + "nativeOnDestroy").size());
        assertEquals(0, calls(N + "nativeOnError").size());
    }

    @Test
    public void sourceIsAssetOrExpansionEntry() throws Exception {
        // The entry is stored uncompressed, and its "assets/" prefix makes it an asset once the
        // archive is added as an asset path.
        File apk = zip("assets.apk", "assets/video/intro.mp4", "ASSETMP4", true);
        ReflectionHelpers.callInstanceMethod(activity.getAssets(), "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));
        // Without an expansion path, the relative name resolves to the asset entry.
        assertEquals("ASSETMP4", playedSource("video/intro.mp4"));

        File obb = zip("main.1.obb", "video/intro.mp4", "OBBVIDEO", true);
        // With an expansion path set, the same name is read from the zip entry instead of the
        // assets.
        F3VideoActivity.setObbfilepath(obb.getPath());
        assertEquals("OBBVIDEO", playedSource("video/intro.mp4"));
        assertEquals(0, calls(N + "nativeOnError").size());

        // a compressed entry or a missing one cannot be played from the expansion file
        F3VideoActivity.setObbfilepath(zip("packed.obb", "video/intro.mp4", "PACKED00", false).getPath());
        playedSource("video/intro.mp4");
        playedSource("video/none.mp4");
        // One error for the deflated entry and one for the missing entry.
        assertEquals(2, calls(N + "nativeOnError").size());
    }

    @Test
    public void scalingFollowsWhatNativeAsks() throws Exception {
        F3VideoActivity.play(write("intro.mp4", "FILEDATA".getBytes()).getPath());
        // A 4:3 video (1440x1080) on a 1920x1080 landscape screen.
        SurfaceView video = startSurface(1440, 1080);
        // The screen surface is what reports the screen size through surfaceChanged.
        SurfaceView screen = (SurfaceView) ((FrameLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        NativeCalls.setAnswer(N + "nativeScalingModeAspectFit", true);
        // Fit limits by height: 1080/1080 = 1, so the video stays 1440x1080.
        holder(screen).emitSurfaceChanged(0, 1920, 1080);
        assertSize(video, 1440, 1080);

        NativeCalls.setAnswer(N + "nativeScalingModeAspectFit", false);
        NativeCalls.setAnswer(N + "nativeScalingModeAspectFill", true);
        // doChangeScalingMode asks native again, and its result is applied on the looper, hence
        // idle.
        F3VideoActivity.sharedInstance().doChangeScalingMode();
        idle();
        // Fill limits by width: 1920/1440 = 4/3, giving 1920x1440.
        assertSize(video, 1920, 1440);

        NativeCalls.setAnswer(N + "nativeScalingModeAspectFill", false);
        F3VideoActivity.sharedInstance().doChangeScalingMode();
        idle();
        // When native asks for neither mode, the video is stretched to the parent.
        assertSize(video, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // on a portrait screen fit keeps the wide video inside it, and fill covers it
        NativeCalls.setAnswer(N + "nativeScalingModeAspectFit", true);
        holder(screen).emitSurfaceChanged(0, 1080, 1920);
        // Portrait fit: 1080/1440 = 0.75, giving 1080x810.
        assertSize(video, 1080, 810);
        NativeCalls.setAnswer(N + "nativeScalingModeAspectFit", false);
        NativeCalls.setAnswer(N + "nativeScalingModeAspectFill", true);
        F3VideoActivity.sharedInstance().doChangeScalingMode();
        idle();
        // Portrait fill: 1920/1080 = 16/9, giving 2560x1920.
        assertSize(video, 2560, 1920);

        // A zero video size yields exactly one error call, carrying the message "size is zero".
        sizeChanged(0, 0);
        assertEquals(List.of(args("size is zero")), calls(N + "nativeOnError"));
    }

    @Test
    public void recreatedActivityPlaysAgain() throws Exception {
        File file = write("intro.mp4", "FILEDATA".getBytes());
        F3VideoActivity.play(file.getPath());
        startSurface(1280, 720);
        // The first activity is torn down, which reports nativeOnDestroy once.
        controller.pause().stop().destroy();
        idle();
        assertEquals(1, calls(N + "nativeOnDestroy").size());

        // the new activity hands itself to init and resumes before the game plays again
        launch(null);
        content = activity.findViewById(android.R.id.content);
        F3VideoActivity.play(file.getPath());
        startSurface(1280, 720);
        // Lifecycle pause and resume of the new activity reach native as paused and playing
        // callbacks.
        controller.pause();
        idle();
        assertEquals(1, calls(N + "nativeOnPaused").size());
        controller.resume();
        idle();
        assertEquals(2, calls(N + "nativeOnPlaying").size());
    }

    /** Plays the named source and gives the name of what reached the player, then closes the video. */
    private String playedSource(String name) {
        // The new player is the first one created after this point.
        int before = players.size();
        F3VideoActivity.play(name);
        startSurface(640, 480);
        DataSource played = shadowOf(players.get(before)).getDataSource();
        // The shadow's dataSource field holds the transformed name for descriptor sources; it is
        // null when no source was set, as with an entry that fails to open.
        String source = played == null ? null : ReflectionHelpers.getField(played, "dataSource");
        // Closing the video removes its layout, so the next call finds its own layout as the last
        // child.
        F3VideoActivity.sharedInstance().doFinish();
        idle();
        return source;
    }

    /** The window creates the video surface, and the player reports the video size. */
    private SurfaceView startSurface(int width, int height) {
        idle();
        // Child 1 of the newest layout is the video surface; child 0 is the screen surface.
        SurfaceView video = (SurfaceView) ((FrameLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(1);
        // The callbacks are copied before iterating, so a callback that changes the holder's list
        // cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder(video).getCallbacks())) {
            // The fake holder does not create surfaces itself, so each registered callback is told
            // directly.
            callback.surfaceCreated(holder(video));
        }
        sizeChanged(width, height);
        return video;
    }

    private void sizeChanged(int width, int height) {
        // The most recently created player is the one showing the current video.
        MediaPlayer player = players.get(players.size() - 1);
        // The listener is read from the player's private field and called directly, just as a
        // decoder reporting its size would call it.
        MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        listener.onVideoSizeChanged(player, width, height);
        idle();
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(SurfaceView view) {
        return ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
    }

    private static void assertSize(SurfaceView view, int width, int height) {
        assertEquals(List.of(width, height), List.of(view.getLayoutParams().width, view.getLayoutParams().height));
    }

    private File write(String name, byte[] data) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private File zip(String name, String entryName, String data, boolean stored) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        byte[] bytes = data.getBytes();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // A leading entry places the video entry at a nonzero offset, so the descriptor
            // transform's positioning is exercised.
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("expansion".getBytes());
            ZipEntry entry = new ZipEntry(entryName);
            // ZipOutputStream rejects a STORED entry unless its size and CRC are set before
            // putNextEntry; unset entries default to DEFLATED.
            if (stored) {
                CRC32 crc = new CRC32();
                crc.update(bytes);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(bytes.length);
                entry.setCrc(crc.getValue());
            }
            out.putNextEntry(entry);
            out.write(bytes);
        }
        return file;
    }
}
