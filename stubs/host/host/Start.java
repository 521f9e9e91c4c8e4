package host;

import android.os.Looper;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import stubserver.ConfigServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine. Robolectric stands in for the Android device: Android launches
 * AppActivity as it would on a phone, with the stand-in config server of stubs/ behind the
 * pubtap.server setting, and the main looper runs for ten seconds. What the app logs, with what it
 * sends to the script side and to Unity, is printed.
 */
public class Start {

    private static final long RUN_MS = 10_000;

    public static void main(String[] args) throws Exception {
        ConfigServer server = ConfigServer.start(new File("stubs/games.json"));
        System.setProperty("pubtap.server", server.address());
        Result result = JUnitCore.runClasses(Device.class);
        server.stop();
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {

        @Test
        public void run() throws InterruptedException {
            ShadowLog.stream = System.out;
            ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
            Log.i("Start", "AppActivity created and resumed");
            long end = System.currentTimeMillis() + RUN_MS;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                Thread.sleep(16);
            }
            controller.pause().stop().destroy();
        }
    }
}
