package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnevik.cn.core.AdManager;
import com.solnevik.cn.core.Constants;
import com.solnevik.cn.core.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.ConfigServer;

/**
 * Launches AppActivity as Android does, with the stand-in config server of stubs/ behind the
 * pubtap.server setting, and runs the main looper until what a test waits for holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static ConfigServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void pointAtServer() throws IOException {
        if (server == null) {
            server = ConfigServer.start(new File("stubs/games.json"));
        }
        System.setProperty("pubtap.server", server.address());
        AdManager.setIsDebug(false);
    }

    /** Launches the app and waits for its config sync to store a config. */
    protected AppActivity launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        await(() -> !SPUtils.getInstance().getString(Constants.ConfigData).isEmpty());
        return activity;
    }

    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(16);
        }
    }

    /** Runs the main looper for that many milliseconds of its clock, and lets other threads run. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** What the app handed the game's script side. */
    protected static List<String> scripts() {
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    /** What the app sent to Unity. */
    protected static List<String> unity() {
        return logs("UnityPlayer");
    }
}
