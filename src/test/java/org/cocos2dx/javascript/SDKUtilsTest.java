/*
 * Tests the SDKUtils bridge calls (device id, vibration, screen images, the screenshot listener,
 * links and sharing) and FMScreenShotUtil. Their effects are checked through Robolectric shadows:
 * broadcasts, started intents, content resolver inserts, and the script calls logged by the
 * bridge. Most tests launch the activity first. The fallback test instead clears SDKUtils'
 * activity, and the external-directory test needs no activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

public class SDKUtilsTest extends AppTestBase {

    /**
     * Returns the most recent broadcast sent through the application. It throws when nothing has
     * been broadcast yet, because the index would be -1.
     */
    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    /** Whether the process still holds a descriptor open on the file. */
    private static boolean isOpen(String path) throws IOException {
        // The path is made canonical because the targets of the /proc/self/fd links are resolved
        // paths. This check only works where /proc exists, as on Linux.
        String file = new File(path).getCanonicalPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // A descriptor can close between the listing and the link read; such a failure is
            // skipped so that it does not count as open.
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    @Test
    public void beforeInitTheBridgeFallsBack() {
        // Clearing the static field by reflection puts SDKUtils back in its state before
        // initialisation, without any launch.
        ReflectionHelpers.setStaticField(SDKUtils.class, "mActivity", null);
        assertEquals("000", SDKUtils.getDeviceId());
        assertFalse(SDKUtils.openLink("https://example.org"));
        assertFalse(SDKUtils.originalShareImage("1", "/a.png"));
        assertEquals("", SDKUtils.saveScreenImage());
    }

    @Test
    public void vibratorRunsForTheTimeAskedAndStopsWhenTheGameCloses() {
        launch();
        SDKUtils.startVibrator(250);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());
        // Destroying the activity must cancel a vibration that is still running.
        controller.pause().stop().destroy();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void deviceIdIsStableAndChannelAndRewardFlagAreFixed() {
        launch();
        String id = SDKUtils.getDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(id, SDKUtils.getDeviceId());
        // The channel "2" and the reward-ad flag are fixed answers; they do not depend on the
        // config.
        assertEquals("2", SDKUtils.getCurrentChannel());
        assertTrue(SDKUtils.hasRewardAd());
    }

    @Test
    public void screenImageIsSavedAndPutInTheGallery() throws IOException {
        launch();
        String path = SDKUtils.saveScreenImage();
        // Checks that the writer closed the file after saving it.
        assertFalse(isOpen(path));
        Bitmap image = BitmapFactory.decodeFile(path);
        View window = activity.getWindow().getDecorView();
        // The saved image must have the size of the window's decor view.
        assertEquals(window.getWidth(), image.getWidth());
        assertEquals(window.getHeight(), image.getHeight());
        SDKUtils.saveToPhoto(path);
        // Saving to the gallery must both insert a row under the external images URI and broadcast
        // a media scan for the file.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, lastBroadcast().getAction());
    }

    /**
     * Adds an image, added that many seconds ago, to the media store and tells the observers as the
     * media provider does. (The test's name is part of the stored path: it must not look like a
     * screenshot's.)
     */
    private void mediaAdded(String relativePath, String name, int ageSeconds) {
        // Gives a row whose DATE_ADDED is that many seconds before now. For example, an ageSeconds
        // of 9 stores now/1000 - 9, set by an update after the insert.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000 - ageSeconds);
        activity.getContentResolver().update(uri, values, null, null);
        // The change notice triggers the app's content observer, and idle(50) lets the resulting
        // work run on the main looper.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle(50);
    }

    @Test
    public void aNewCaptureReachesTheScriptOnlyWhileResumed() {
        launch();
        SDKUtils.setScreenCutListener("didShot");
        // The test expects no call for these two images: old.png is 11 seconds old, and photo.jpg
        // is not in a Screenshots folder. Only a.png, in a Screenshots folder and 9 seconds old,
        // reaches the script.
        mediaAdded("Pictures/Screenshots/", "old.png", 11);
        mediaAdded("DCIM/Camera/", "photo.jpg", 10);
        assertTrue(scripts().toString(), scripts().isEmpty());
        mediaAdded("Pictures/Screenshots/", "a.png", 9);
        assertEquals(1, scripts().size());
        // The callback name from setScreenCutListener is called with the image's full path quoted.
        assertTrue(scripts().get(0), scripts().get(0).matches("didShot\\(\".*/Pictures/Screenshots/a.*\\.png\"\\)"));
        // Once the activity is paused, a new capture must produce no further call.
        controller.pause();
        mediaAdded("Pictures/Screenshots/", "paused.png", 8);
        assertEquals(1, scripts().size());
    }

    @Test
    public void getScreenShotGivesTheScriptAPngOfTheNextFrame() throws Exception {
        launch();
        SDKUtils.getScreenShot("onShot");
        await(() -> !scripts().isEmpty());
        String script = scripts().get(0);
        // Removes the leading `onShot("` and the closing `")` (2 characters) to get the file path.
        // The check then compares the file's first four bytes with the PNG signature.
        byte[] file = Files.readAllBytes(new File(script.substring("onShot(\"".length(), script.length() - 2)).toPath());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(file, 4));
        // A second request while the first frame is still being written waits for the next frame.
        SDKUtils.getScreenShot("first");
        // Only one frame (16 ms) is run, so the second request arrives while the first is still
        // pending. The test expects three calls in all: onShot plus one each for first and second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        SDKUtils.getScreenShot("second");
        await(() -> scripts().size() == 3);
        assertTrue(scripts().toString(), scripts().stream().anyMatch(call -> call.startsWith("first(\"/")));
        assertTrue(scripts().toString(), scripts().stream().anyMatch(call -> call.startsWith("second(\"/")));
    }

    @Test
    public void openLinkAndShareStartTheirIntents() {
        launch();
        assertTrue(SDKUtils.openLink("https://example.org/pub"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/pub", view.getDataString());
        String path = SDKUtils.saveScreenImage();
        assertTrue(SDKUtils.originalShareImage("1", path));
        // The started activity is a chooser, and the send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // A path with no file behind it gives false, and no share is started.
        assertFalse(SDKUtils.originalShareImage("1", path + ".missing"));
    }

    @Test
    public void externalDirIsMadeAndEndsWithASlash() {
        // Runs without launch, so getExternalDir must create the directory itself and return it
        // with a trailing slash.
        String dir = SDKUtils.getExternalDir();
        assertTrue(dir, dir.endsWith("/pubTapUniversity/"));
        assertTrue(new File(dir).isDirectory());
    }

    @Test
    public void glFrameIsWrittenToStorageAndScanned() {
        launch();
        // RGBA bytes of red, as glReadPixels leaves them in a little-endian int
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    // In glReadPixels(x, y, width, height, format, type, pixels), the pixel buffer
                    // is the seventh argument, index 6. Every int left in it is filled.
                    IntBuffer pixels = (IntBuffer) args[6];
                    while (pixels.hasRemaining()) {
                        pixels.put(0xFF0000FF);
                    }
                    return null;
                });
        // Captures a 4 by 3 region starting at the origin.
        FMScreenShotUtil.screenShot(activity, gl, 0, 0, 4, 3);
        Intent scan = lastBroadcast();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The file is found through the data URI of the scan broadcast, not through a returned
        // path.
        Bitmap image = BitmapFactory.decodeFile(scan.getData().getPath());
        assertEquals(4, image.getWidth());
        int pixel = image.getPixel(1, 1);
        // The colour is checked with bounds rather than exact values. The pixel at (1, 1) must
        // come out mostly red with little blue.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);
    }
}
