package com.sylerex.util;

import android.graphics.Color;

/**
 * What TextBitmap.createTextBitmap draws: text in a bitmap of width by height at textSize,
 * aligned as given. By default the text is bold and white with no outline (outline colour 0),
 * and it is not clipped with an ellipsis.
 */
public class TextBitmapParam {
    final int mWidth;
    final int mHeight;
    final int mTextSize;
    final TextBitmap.Style mStyle;
    final TextBitmap.Align mAlign;
    final TextBitmap.VAlign mVAlign;
    final String mText;
    TextBitmap.SingleLineClip mLineClip = null;
    boolean mBold = true;
    int mColor = Color.WHITE;
    int mOutlineColor = 0;

    public TextBitmapParam(int width, int height, int textSize, TextBitmap.Style style,
            TextBitmap.Align align, TextBitmap.VAlign valign, String text) {
        mWidth = width;
        mHeight = height;
        mTextSize = textSize;
        mStyle = style;
        mAlign = align;
        mVAlign = valign;
        mText = text;
    }

    public void setLineClip(TextBitmap.SingleLineClip clip) {
        mLineClip = clip;
    }

    public void setBlod(boolean bold) {
        mBold = bold;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setOutlineColor(int color) {
        mOutlineColor = color;
    }
}
