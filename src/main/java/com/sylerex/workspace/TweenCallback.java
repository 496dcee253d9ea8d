package com.sylerex.workspace;

/**
 * The callback needed by the widget tweener.
 */
interface TweenCallback {
    /** Called any time the values would change in the next frame */
    void onTweenValueChanged(float currentValue, float finalValue);

    /** Called when the animation finished and we should clean up */
    void onTweenFinished();
    
    /** Called when the animation started and we should do some set up works */
    void onTweenStarted();
}
