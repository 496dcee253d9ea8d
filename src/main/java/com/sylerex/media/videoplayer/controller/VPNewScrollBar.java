package com.sylerex.media.videoplayer.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylerex.videoviewer3d.R;

/**
 * A seek bar along an arc of a circle centred in the view, from startDegree to endDegree (degrees
 * clockwise from the positive x axis, as on screen). The detect map, drawn over the whole view,
 * is the track: only its opaque pixels take a touch, so overlapping bars share one area. The
 * thumb is drawn on the arc.
 */
public class VPNewScrollBar extends View {
    private Drawable mThumb;
    private Drawable mDetectMap;
    private Bitmap mDetectBitmap;
    private int mStartDegree;
    private int mEndDegree;
    private boolean mClockwise;
    private int mPercentage = 0;
    private boolean mTracking = false;
    private OnVPSeekBarChangeListener mListener;

    public VPNewScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VPSeekBar);
        mDetectMap = a.getDrawable(R.styleable.VPSeekBar_detectmap);
        mThumb = a.getDrawable(R.styleable.VPSeekBar_thumb);
        mStartDegree = a.getInt(R.styleable.VPSeekBar_startDegree, 0);
        mEndDegree = a.getInt(R.styleable.VPSeekBar_endDegree, 360);
        mClockwise = a.getBoolean(R.styleable.VPSeekBar_clockwise, true);
        a.recycle();
    }

    public void setOnVPSeekBarChangeListener(OnVPSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Places the thumb at this share (0..100) of the arc from startDegree, without telling the
     * listener.
     */
    public void setPercentage(int percentage) {
        mPercentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    private float getRadius() {
        int thumbSize = mThumb != null ? mThumb.getIntrinsicWidth() : 0;
        return (Math.min(getWidth(), getHeight()) - thumbSize) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDetectBitmap = null;
        if (mDetectMap != null && w > 0 && h > 0) {
            mDetectBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mDetectMap.setBounds(0, 0, w, h);
            mDetectMap.draw(new Canvas(mDetectBitmap));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDetectMap != null) {
            mDetectMap.setBounds(0, 0, getWidth(), getHeight());
            mDetectMap.draw(canvas);
        }
        if (mThumb != null) {
            double angle = Math.toRadians(mStartDegree + (mEndDegree - mStartDegree) * mPercentage / 100.0);
            int x = (int) (getWidth() / 2f + getRadius() * Math.cos(angle));
            int y = (int) (getHeight() / 2f + getRadius() * Math.sin(angle));
            int w = mThumb.getIntrinsicWidth() / 2;
            int h = mThumb.getIntrinsicHeight() / 2;
            mThumb.setBounds(x - w, y - h, x + w, y + h);
            mThumb.draw(canvas);
        }
    }

    private boolean isDetected(float x, float y) {
        if (mDetectBitmap == null) {
            return true;
        }
        int px = (int) x;
        int py = (int) y;
        if (px < 0 || py < 0 || px >= mDetectBitmap.getWidth() || py >= mDetectBitmap.getHeight()) {
            return false;
        }
        return (mDetectBitmap.getPixel(px, py) >>> 24) != 0;
    }

    /**
     * Moves the thumb to the touch and returns the value for the listener: the share of the arc
     * counted in the clockwise direction if clockwise is set, else counter-clockwise.
     */
    private int trackTouch(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        double middle = (mStartDegree + mEndDegree) / 2.0;
        while (angle < middle - 180) angle += 360;
        while (angle >= middle + 180) angle -= 360;
        double share = (angle - mStartDegree) / (mEndDegree - mStartDegree);
        setPercentage((int) Math.round(100 * Math.max(0, Math.min(1, share))));
        boolean growsClockwise = mEndDegree > mStartDegree;
        return growsClockwise == mClockwise ? mPercentage : 100 - mPercentage;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isDetected(event.getX(), event.getY())) {
                    return false;
                }
                mTracking = true;
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // fall through: the touch point is the first position
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    int progress = trackTouch(event.getX(), event.getY());
                    if (mListener != null) {
                        mListener.onSeekBarChanged(this, progress, true);
                    }
                }
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                    return true;
                }
                return false;
            default:
                return mTracking;
        }
    }

    public interface OnVPSeekBarChangeListener {
        void onSeekBarChanged(VPNewScrollBar seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch(VPNewScrollBar seekBar);
        void onStopTrackingTouch(VPNewScrollBar seekBar);
    }
}
