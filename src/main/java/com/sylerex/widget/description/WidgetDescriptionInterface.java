/*
 * Describes one widget kind before any instance exists: its type, name, class name, picture and
 * description resource ids, a preview drawable, an instance limit, and a factory that builds the
 * widget.
 */
package com.sylerex.widget.description;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface WidgetDescriptionInterface {
    public static final int WIDGET_TYPE_HOME = 1;
    public static final int WIDGET_TYPE_CELL = 2;

    public abstract int getWidgetType();
    public abstract String getName();
    public abstract String getWidgetClassName();
    public abstract int getPictureResource();
    public abstract int getDescriptionResource();
    public abstract PureWidgetInterface createWidget(ShellInterface sylerexShell, Context context);
    public abstract int getMaxInstanceNumber();

    abstract Drawable getPreviewDrawable(ShellInterface sylerexShell);
}
