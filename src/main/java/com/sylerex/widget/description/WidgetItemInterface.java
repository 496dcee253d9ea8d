package com.sylerex.widget.description;

/**
 * Lets code reach the wrapped widget without knowing the wrapper class.
 */
public interface WidgetItemInterface {
    /*
     * Get the reference that the wrapper class holds.
     */
    abstract public PureWidgetInterface getWidget();
}
