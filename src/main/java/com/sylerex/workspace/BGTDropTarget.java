package com.sylerex.workspace;

import android.graphics.Rect;

/**
 * Something that can take a dropped item: told when a drag enters, moves over, leaves or is
 * dropped on it. The last four methods are the View methods of the same names.
 */
public interface BGTDropTarget {
    boolean acceptDrop(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDrop(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragEnter(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragOver(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragExit(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    Rect estimateDropLocation(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle);

    void getHitRect(Rect outRect);

    void getLocationOnScreen(int[] loc);

    int getLeft();

    int getTop();
}
