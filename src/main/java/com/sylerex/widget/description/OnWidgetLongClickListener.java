/*
 * Callback for performLongClick; returning true marks the long press handled.
 */
package com.sylerex.widget.description;

public interface OnWidgetLongClickListener {
    boolean onLongClick(GenericWidget v);
}
