package com.sylerex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Draws one line of text into a transparent bitmap.
 */
public class TextBitmap {

    public enum Style {
        NORMAL
    }

    public enum Align {
        LEFT, CENTER
    }

    /** VCENTER centres the line between the top and bottom of the bitmap. */
    public enum VAlign {
        VCENTER
    }

    /** ELLIPSIS ends text that is wider than the bitmap with an ellipsis. */
    public enum SingleLineClip {
        ELLIPSIS
    }

    /**
     * A bitmap of the param's width and height with its text on one line, at its text size, in
     * its colour, drawn over a stroke of its outline colour when that is not 0. Text too wide for
     * the bitmap is cut at the edge, or ends with an ellipsis if the param asks for it.
     */
    public static Bitmap createTextBitmap(TextBitmapParam param) {
        Bitmap bitmap = Bitmap.createBitmap(param.mWidth, param.mHeight, Bitmap.Config.ARGB_8888);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(param.mTextSize);
        paint.setTypeface(param.mBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        String text = param.mText != null ? param.mText.replace('\n', ' ') : "";
        if (param.mLineClip == SingleLineClip.ELLIPSIS) {
            text = TextUtils.ellipsize(text, paint, param.mWidth, TextUtils.TruncateAt.END).toString();
        }
        float x = param.mAlign == Align.CENTER ? (param.mWidth - paint.measureText(text)) / 2 : 0;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = (param.mHeight - fm.ascent - fm.descent) / 2;

        Canvas canvas = new Canvas(bitmap);
        if (param.mOutlineColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1f, param.mTextSize / 10f));
            paint.setColor(param.mOutlineColor);
            canvas.drawText(text, x, y, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(param.mColor);
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }
}
