package com.evneza.mermaid;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import standin.PlayStoreBilling;
import standin.StatsServer;

/**
 * Starts the game under Robolectric, doing the device's part and no more: the engine stand-in
 * goes into the native library folder, where onCreate loads it, the stats setting points at a
 * stats stand-in on this machine, the billing stand-in answers the Play Store's billing intent,
 * and GameActivity is brought through create, start and resume.
 * Run it with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static StatsServer stats;
    /** The device's Play Store for the last launch: it answers unpaid and sells only what a test puts in it. */
    public static PlayStoreBilling store;

    /** Installs the engine and store stand-ins and launches GameActivity as the device would. */
    public static GameActivity launch() throws Exception {
        return launch(GameActivity.class);
    }

    /** The same launch for the given GameActivity class. */
    public static <T extends GameActivity> T launch(Class<T> activityClass) throws Exception {
        // the installer's native library folder, which Robolectric leaves unset
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.nativeLibraryDir = new File(new File(info.dataDir).getParentFile(), "app-lib").getPath();
        File lib = new File(info.nativeLibraryDir, "libmermaid.so");
        lib.getParentFile().mkdirs();
        Files.copy(new File(System.getProperty("mermaid.engine", "target/libmermaid.so")).toPath(), lib.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        if (System.getProperty("mermaid.stats") == null) {
            stats = new StatsServer();
            System.setProperty("mermaid.stats", stats.address());
        }
        store = new PlayStoreBilling(RuntimeEnvironment.getApplication());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        return Robolectric.buildActivity(activityClass).create().start().resume().get();
    }

    /** What was logged under the tag since the test began. */
    public static List<String> log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            lines.add(item.msg);
        return lines;
    }

    /** The last count lines logged under the tag, oldest first. */
    public static List<String> lastLogs(String tag, int count) {
        List<String> lines = log(tag);
        return lines.subList(lines.size() - count, lines.size());
    }

    /** The last line logged under the tag. */
    public static String lastLog(String tag) {
        return lastLogs(tag, 1).get(0);
    }

    /** What the engine stand-in logged since the test began. */
    public static List<String> engineLog() {
        return log("engine");
    }

    @Test
    public void start() throws Exception {
        GameActivity activity = launch();
        long now = SystemClock.uptimeMillis();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 80, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        for (String line : engineLog())
            System.out.println("engine: " + line);
    }
}
