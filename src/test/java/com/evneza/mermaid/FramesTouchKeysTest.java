package com.evneza.mermaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evneza.engine.TouchDelegatesTest;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramesTouchKeysTest {
    private GameActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
    }

    private static GL10 newGl() {
        // Every GL10 call lands in one handler that does nothing and returns null.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> null);
    }

    private int engineCalls(String line) {
        // Counts exact matches, so a single call can be told from a repeat.
        return (int) Launcher.engineLog().stream().filter(line::equals).count();
    }

    @Test
    public void framesReachTheEngineAndFalseFinishesTheActivity() {
        GameRenderer renderer = new GameRenderer(activity);
        renderer.setDrawFrameCallback(activity);
        GL10 gl = newGl();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 800, 480);
        // The renderer's own size follows the last change, 400x240, while the engine must have
        // seen 800x480 exactly once.
        renderer.onSurfaceChanged(gl, 400, 240);
        assertEquals(1, engineCalls("nativeSurfaceCreated"));
        assertEquals(1, engineCalls("nativeSurfaceChanged 800x480"));
        assertEquals(400, renderer.getWidth());
        assertEquals(240, renderer.getHeight());

        // With the activity as draw-frame callback, one frame reaches nativeUpdate once and the
        // activity keeps running.
        renderer.onDrawFrame(gl);
        assertEquals(1, engineCalls("nativeUpdate true"));
        assertFalse(activity.isFinishing());

        // After nativeTerm the next frame finishes the activity.
        GameNative.nativeTerm();
        renderer.onDrawFrame(gl);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCallbackTheRunLoopTickUpdates() {
        // With no callback set a frame still brings exactly one nativeUpdate; the whole engine log
        // is the failure message.
        new GameRenderer(activity).onDrawFrame(newGl());
        assertEquals(Launcher.engineLog().toString(), 1, engineCalls("nativeUpdate true"));
    }

    @Test
    public void runLoopRequestsOneRenderPerFrameUntilStopped() {
        final int[] renders = { 0 };
        // requestRender is overridden to count calls instead of rendering, so the loop's pacing
        // can be measured.
        GameSurfaceView view = new GameSurfaceView(activity) {
            @Override
            public void requestRender() {
                renders[0]++;
            }
        };
        view.setRenderer(new GameRenderer(activity));
        RunLoop loop = new RunLoop(view);
        loop.start();
        // The second start must not post a second task, or the count below would double.
        loop.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Within 1000 ms the loop fires once per 1000 / TARGET_FPS ms in integer steps; at 60 that
        // is 16 ms, and 1000 / 16 gives 62 renders.
        assertEquals(1000 / (1000 / Consts.TARGET_FPS), renders[0]);

        loop.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After stop no further renders are counted.
        assertEquals(1000 / (1000 / Consts.TARGET_FPS), renders[0]);

        // the activity's own loop, started by onCreate and onResume, is the only task left
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        // The activity's next tick must lie ahead and no more than one frame period away.
        assertTrue(next > 0 && next <= 1000 / Consts.TARGET_FPS);
        activity.onPause();
        // Robolectric reports Duration.ZERO when nothing is scheduled, so onPause must have
        // removed the activity's loop.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void moveReportsEachPointerAtItsOwnPosition() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        GameSurfaceView view = (GameSurfaceView) content.getChildAt(0);
        // The MOVE becomes one engine call per pointer, and the second finger down reaches the
        // engine as raw action 261, that is ACTION_POINTER_DOWN 5 plus index 1 shifted left by 8,
        // which is 256.
        view.onTouchEvent(TouchDelegatesTest.touch(MotionEvent.ACTION_MOVE, new int[] { 0, 1 }, 10, 20, 300, 200));
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.onTouchEvent(TouchDelegatesTest.touch(pointerDown, new int[] { 0, 1 }, 10, 20, 300, 200));
        assertEquals(Arrays.asList("nativeTouchScreenEvent 2 0 10 20", "nativeTouchScreenEvent 2 1 300 200",
                "nativeTouchScreenEvent 261 1 300 200"), Launcher.lastLogs("engine", 3));
    }

    @Test
    public void keysReachTheEngineAndBackKeyUpIsConsumed() {
        // A (keycode 29) reaches the engine going down and up; BACK (keycode 4) reaches it going
        // down only, while its up is consumed by the activity, which returns true.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, engineCalls("nativeKeyDown 29"));
        assertEquals(1, engineCalls("nativeKeyUp 29"));
        assertEquals(1, engineCalls("nativeKeyDown 4"));
        assertEquals(0, engineCalls("nativeKeyUp 4"));
    }
}
