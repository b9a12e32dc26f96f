/*
 * Feeds hand-built MotionEvents straight to the single- and multi-touch input delegates and reads
 * back what they put in the renderer's event queue, checking action, pointer index and coordinates
 * of each queued DSInputEvent. The touch helper is public so other tests can build the same
 * multi-pointer events.
 */
package com.evneza.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchDelegatesTest {
    /** A touch event with one pointer per id, at the x, y pairs given in order. */
    public static MotionEvent touch(int action, int[] ids, float... xy) {
        // xy must hold two values per id, or reading past its end throws.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // downTime and eventTime 0, meta state 0, precision 1 and 1, and zero for device, edge
        // flags, source and flags.
        return MotionEvent.obtain(0, 0, action, ids.length, ids, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void assertEvent(DSInputEvent ev, int event, int index, float x, float y) {
        assertEquals(event, ev._event);
        assertEquals(index, ev._index);
        assertEquals(x, ev._x, 0);
        assertEquals(y, ev._y, 0);
    }

    @Test
    public void singleTouchQueuesTheRawActionAtTheFirstPointer() {
        DSRenderer renderer = new DSRenderer();
        // The pointer has id 4, yet the queued index is 0: the single-touch delegate reports the
        // first pointer by its position in the event.
        assertTrue(new DSSingleTouchInputDelegate(renderer).onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] { 4 }, 12, 34)));
        assertEquals(1, renderer.getEventsQueue().size());
        assertEvent(renderer.getEventsQueue().get(0), MotionEvent.ACTION_DOWN, 0, 12, 34);
    }

    @Test
    public void multiTouchQueuesEachPointerWithItsOwnIdAndPosition() {
        // The queue is read once by reference, so its size after each event shows what that event
        // added.
        DSRendererSimple renderer = new DSRendererSimple();
        DSMultiTouchInputDelegate delegate = new DSMultiTouchInputDelegate(renderer);
        ArrayList<DSInputEvent> queue = renderer.getEventsQueue();

        // A MOVE queues one event per pointer, indexed by the pointer ids 3 and 7 rather than by
        // position.
        delegate.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] { 3, 7 }, 10, 20, 300, 200));
        assertEquals(2, queue.size());
        assertEvent(queue.get(0), MotionEvent.ACTION_MOVE, 3, 10, 20);
        assertEvent(queue.get(1), MotionEvent.ACTION_MOVE, 7, 300, 200);

        // a second finger down is queued as a plain DOWN for that finger alone
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The action's upper bits carry pointer index 1, which selects id 7 at 300,200; only that
        // pointer is queued, so the size grows from 2 to 3.
        delegate.onTouchEvent(touch(pointerDown, new int[] { 3, 7 }, 10, 20, 300, 200));
        assertEquals(3, queue.size());
        assertEvent(queue.get(2), MotionEvent.ACTION_DOWN, 7, 300, 200);
    }
}
