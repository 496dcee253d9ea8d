/*
 * Callback that performClick runs with the widget when a tap completes.
 */
package com.sylerex.widget.description;

public interface OnWidgetClickListener {
    void onClick(GenericWidget v);
}
