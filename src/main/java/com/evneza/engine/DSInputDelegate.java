/*
 * Base touch handler bound to one of two renderer kinds. Subclasses override onTouchEvent and push
 * events into the queue that getRendererQueue returns, while this base version consumes nothing.
 */
package com.evneza.engine;

import android.view.MotionEvent;

import java.util.ArrayList;

public class DSInputDelegate {
    private DSRenderer        _renderer       = null;
    private DSRendererSimple  _rendererSimple = null;
    
    /**
     * Prefers the full renderer's queue, and returns null only when neither renderer was given.
     */
    protected ArrayList<DSInputEvent> getRendererQueue() {
        if (_renderer != null)
            return _renderer.getEventsQueue();
        
        if (_rendererSimple != null)
            return _rendererSimple.getEventsQueue();
        
        return null;
    }
    
    public DSInputDelegate(DSRendererSimple renderer) {
        _rendererSimple = renderer;
        _renderer       = null;
    }

    public DSInputDelegate(DSRenderer renderer) {
        _rendererSimple = null;
        _renderer       = renderer;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
