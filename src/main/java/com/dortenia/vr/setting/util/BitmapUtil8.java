package com.dortenia.vr.setting.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a line of text into a new transparent bitmap, aligned as TextView8 asks.
 */
public class BitmapUtil8 {

    /**
     * align is the Paint.Align ordinal: 0 left, 1 centre, 2 right. The text is centred vertically.
     */
    public static Bitmap createTextView(String text, float size, int w, int h, int color, int align) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.values()[align]);
        float x = align * w / 2f;
        float y = h / 2f - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }
}
