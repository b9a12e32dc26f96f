/*
 * One queued input record, either a touch or a key. Each constructor zeroes the other kind's
 * fields, so a reader can switch on _eventType and ignore the rest.
 */
package com.evneza.engine;

public class DSInputEvent {
    enum EventType { EventTypeKey, EventTypeTouch };
    
    int       _event;       // Event
    EventType _eventType;   // Event type

    // Touch
    int       _index;       // Finger index
    float     _x, _y;       // Coordinates
    
    // Key
    int       _keyCode;      // Key
    int       _keyCharacter; // Char
    
    /**
     * Touch record: index carries whatever finger number the delegate passes, which is a pointer
     * id for multi-touch and 0 for single touch.
     */
    DSInputEvent(int event, float x, float y, int index) {
        _event      = event;
        _eventType  = EventType.EventTypeTouch;
        _index      = index;
        _x          = x;
        _y          = y;
        _keyCode       = 0;
        _keyCharacter  = 0;
    }

    DSInputEvent(int event, int keyCode, int keyCharacter) {
        _event      = event;
        _eventType  = EventType.EventTypeKey;
        _index      = 0;
        _x          = 0.0f;
        _y          = 0.0f;
        _keyCode      = keyCode;
        _keyCharacter = keyCharacter;
    }
}
