/*
 * Turns each Android multi-touch event into one queued DSInputEvent per pointer it concerns,
 * adding to the shared renderer queue under its lock. Secondary pointer down and up actions are
 * folded into plain down and up, so readers see a single vocabulary.
 */
package com.evneza.engine;

import android.view.MotionEvent;

import java.util.ArrayList;

public class DSMultiTouchInputDelegate extends DSInputDelegate {
    public DSMultiTouchInputDelegate(DSRendererSimple renderer) {
        super(renderer);
    }

    public DSMultiTouchInputDelegate(DSRenderer renderer) {
        super(renderer);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        final int action        = ev.getAction();
        final int maskedAction  = action & MotionEvent.ACTION_MASK;
        // Index of the pointer a down/up action belongs to, taken from bits 8-15. A second finger
        // going down gives action 0x0105, which masks to 5 (ACTION_POINTER_DOWN) with index 1, so
        // only i = 1 is queued, as ACTION_DOWN.
        final int pointerIndex  = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        
        final int pointerCount = ev.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            final int id = ev.getPointerId(i);
            
            float x = ev.getX(i);
            float y = ev.getY(i);
            
            int event = maskedAction;
            if (event == MotionEvent.ACTION_POINTER_DOWN)
                event = MotionEvent.ACTION_DOWN;
            if (event == MotionEvent.ACTION_POINTER_UP)
                event = MotionEvent.ACTION_UP;
            
            // Down/up events are only reported for the pointer that caused them
            if (i != pointerIndex && (event == MotionEvent.ACTION_DOWN || event == MotionEvent.ACTION_UP))
                continue;
            
            // Add the event
            final ArrayList<DSInputEvent> queue = getRendererQueue();
            synchronized(queue) {
                // Stores the pointer id rather than the loop index, since a finger keeps its id
                // across events while its index can shift.
                queue.add(new DSInputEvent(event, x, y, id));
            }
            
            try 
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        
        return true;
    }
}
