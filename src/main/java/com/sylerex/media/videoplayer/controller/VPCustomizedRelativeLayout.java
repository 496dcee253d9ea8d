/*
 * Draws a time string along a circular arc inside a relative layout. Each layout pass rebuilds the
 * arc from the current size, and updateTimeText swaps the string and invalidates so the next
 * onDraw shows it; onDraw needs onLayout to have built the path first.
 */
package com.sylerex.media.videoplayer.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VPCustomizedRelativeLayout extends RelativeLayout {
  private Path m_path;
  private Paint m_paint;
  private String m_time_text = "00:00:00";
  private static final int LEFT_TIME_TEXT = 10;
  private static final int TOP_TIME_TEXT = 45;
  /**
   * Path angles run clockwise from the 3 o'clock direction, so the arc starts between 9 and 12
   * o'clock and its 235-degree sweep ends at 95 degrees, just past 6 o'clock.
   */
  private static final int ARC_START_DEGREE = 220;
  private static final int ARC_SWEEP_DEGREE = 235;
  
  public VPCustomizedRelativeLayout(Context context) {
    super(context);
    makePaintRelated();
  }
  
  public VPCustomizedRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflation from XML uses this constructor. Every constructor creates the paint onDraw uses.
    makePaintRelated();
  }
  
  public VPCustomizedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    makePaintRelated();
  }
  
  private void makePaintRelated() {
    m_paint = new Paint();
    // Paint text size is in pixels, so the text does not scale with screen density.
    m_paint.setTextSize(18);
    m_paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    m_paint.setColor(Color.WHITE);
    m_paint.setTextAlign(Paint.Align.LEFT);
    m_paint.setAntiAlias(true);
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The text starts 7 pixels along the path and is shifted 7 pixels across it.
    canvas.drawTextOnPath(m_time_text, m_path, 7.f, 7.f, m_paint);
  }
  
  public void updateTimeText(String show_text) {
    m_time_text = show_text;
    invalidate();
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    final int width = right - left;
    final int height = bottom - top;
    // For example, a 330-pixel-wide layout is inset 23 pixels on each side, giving arc bounds from
    // 23 to 307.
    final float arc_bounds_width = 0.06969697f * width; // 46/660
    final float arc_bounds_height = 0.06969697f * height; // 46/660
    RectF bounds = new RectF(arc_bounds_width, arc_bounds_height, width - arc_bounds_width, height - arc_bounds_height);
    m_path = new Path();
    m_path.moveTo(0, 0);
    m_path.addArc(bounds, ARC_START_DEGREE, ARC_SWEEP_DEGREE);
    super.onLayout(changed, left, top, right, bottom);
  }
}
