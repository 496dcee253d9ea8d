/*
 * Every constant here has its own value from 1 to 13, so a view type, direction, fade type, object
 * type or event type held in a plain int can't be mistaken for another group's.
 */
package com.sylerex.widget.viewer;

public class ScrollingDirectionDef {
    public static final int ViewType_vtEntering = 1;
    public static final int ViewType_vtExiting = 2;
    public static final int ViewType_vtViewing = 3;
    public static final int ViewType_vtRowScrolling = 4;
    public static final int ViewType_vtFading = 5;
    public static final int ViewType_vtPageScrolling = 6;
    public static final int ScrollingDirection_sdUp = 7;
    public static final int ScrollingDirection_sdDown = 8;
    public static final int FadingType_ftIn = 9;
    public static final int FadingType_ftOut = 10;
    public static final int ObjectType_otNormal = 11;
    public static final int ObjectType_otStillImage = 12;
    public static final int EventType_etIconPressed = 13;
}
