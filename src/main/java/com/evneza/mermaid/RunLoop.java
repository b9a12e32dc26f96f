package com.evneza.mermaid;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * Paces the game at Consts.TARGET_FPS: while started, the view is asked for one render every
 * 1000 / TARGET_FPS ms on the main looper, and it renders only when asked.
 */
public class RunLoop implements Runnable {
    private final GameSurfaceView _view;
    private final Handler         _handler = new Handler(Looper.getMainLooper());
    private boolean               _running = false;

    public RunLoop(GameSurfaceView view) {
        _view = view;
        _view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * A second start while running adds nothing.
     */
    public void start() {
        if (_running)
            return;
        _running = true;
        _handler.postDelayed(this, 1000 / Consts.TARGET_FPS);
    }

    public void stop() {
        _running = false;
        _handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        _view.requestRender();
        _handler.postDelayed(this, 1000 / Consts.TARGET_FPS);
    }

    /**
     * One game update.
     */
    public void onRunLoopTick() {
        GameNative.nativeUpdate();
    }
}
