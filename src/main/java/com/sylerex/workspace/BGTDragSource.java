/*
 * Drag origin contract: it is given a drag controller, then told whether a drop on a view or
 * widget succeeded.
 */
package com.sylerex.workspace;

import android.view.View;

import com.sylerex.widget.description.PureWidgetInterface;

public interface BGTDragSource{
    void setDragController(DragController dragger);
    void onDropCompleted(View target, boolean success);
    void onDropCompleted(PureWidgetInterface target, boolean success);
}
