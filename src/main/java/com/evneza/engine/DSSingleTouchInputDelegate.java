/*
 * Queues every touch event as a single-finger DSInputEvent with index 0, using the raw action code
 * and the first pointer's coordinates, under the queue's lock.
 */
package com.evneza.engine;

import android.view.MotionEvent;

import java.util.ArrayList;

public class DSSingleTouchInputDelegate extends DSInputDelegate {
    public DSSingleTouchInputDelegate(DSRendererSimple renderer) {
        super(renderer);
    }

    public DSSingleTouchInputDelegate(DSRenderer renderer) {
        super(renderer);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        int event   = ev.getAction();
        float x     = ev.getX();
        float y     = ev.getY();

        // Add event
        final ArrayList<DSInputEvent> queue = getRendererQueue();
        synchronized(queue) {
            queue.add(new DSInputEvent(event, x, y, 0));
        }

        // An interrupt during the 1 ms pause is only printed; the event is already queued and true
        // is still returned.
        try 
        {
            Thread.sleep(1);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        
        return true;
    }
}
