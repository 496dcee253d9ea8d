/*
 * Contract for anything that can scroll one step left or right.
 */
package com.sylerex.workspace;

public interface BGTDragScroller{
    void scrollLeft();
    void scrollRight();
}
