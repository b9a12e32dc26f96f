/*
 * Holds the input queue for the simple renderer; callers get the live list and lock it when
 * adding.
 */
package com.evneza.engine;

import java.util.ArrayList;

public class DSRendererSimple {
    private ArrayList<DSInputEvent> _eventsQueue = new ArrayList<DSInputEvent>();   // Input events
    
    public ArrayList<DSInputEvent> getEventsQueue() {
        return _eventsQueue;
    }
}
