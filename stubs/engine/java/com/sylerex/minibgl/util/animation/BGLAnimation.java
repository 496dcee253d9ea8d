package com.sylerex.minibgl.util.animation;

/**
 * Stand-in for the MiniBGL engine: an animation of a target (a camera or an object). A subclass
 * says what it does at a time from 0 to 1 and at the end; nothing in the project starts one.
 */
public abstract class BGLAnimation<T> {

    public interface BGLAnimationListener {
        void onAnimationStart(BGLAnimation<?> animation);

        void onAnimationEnd(BGLAnimation<?> animation);

        void onAnimationRepeat(BGLAnimation<?> animation);
    }

    protected abstract void applyTransformation(float interpolatedTime, T target);

    protected abstract void applyEndTransformation(T target);
}
