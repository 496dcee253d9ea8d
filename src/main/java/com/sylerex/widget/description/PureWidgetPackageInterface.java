package com.sylerex.widget.description;

/**
 * A package creates and deletes its own widgets. createWidget receives the 3D-capable
 * ShellInterface, not just PureShellInterface.
 */
public interface PureWidgetPackageInterface {
    /**
     * Get widget name
     */
    abstract String getWidgetName();

    /**
     * Create new widget in its own package
     * @param sylerexShell the shell
     * @param data User assign data
     */
    abstract PureWidgetInterface createWidget(ShellInterface sylerexShell, Object data);

    /**
     * Delete the widget
     */
    abstract boolean deleteWidget(PureWidgetInterface widget);
}
