/*
 * Callback taking an event type, its Item and four integer arguments.
 */
package com.sylerex.widget.viewer;

public interface EventHandler {
    void CallBack(EventHandler handler, int EventType, Item item, int Param1, int Param2, int Param3, int Param4);
}
