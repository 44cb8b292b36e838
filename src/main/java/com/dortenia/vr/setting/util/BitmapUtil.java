/*
 * Draws text, and scaled resource images, into new bitmaps that labels and materials turn into
 * textures. The aligned single-line helpers all lead to createTextView with a Paint.Align ordinal,
 * which sets both the paint alignment and the x anchor. createLongBitmapWithLeftAlign wraps long
 * text instead, and createBackgroundWithSize decodes a drawable through the TextureManager's
 * context.
 */
package com.dortenia.vr.setting.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.rajawali3d.materials.textures.TextureManager;

/**
 * Text and background bitmaps for the material-based text views. Each call returns a new
 * transparent ARGB_8888 bitmap of width by height.
 */
public class BitmapUtil {

    public static Bitmap createBitmap(int w, int h, int color, float size, String text) {
        return createTextView(text, size, w, h, color, Paint.Align.CENTER.ordinal());
    }

    public static Bitmap createBitmapWithLeftAlign(int w, int h, int color, float size, String text) {
        return createTextView(text, size, w, h, color, Paint.Align.LEFT.ordinal());
    }

    public static Bitmap createBitmapWithRightAlign(int w, int h, int color, float size, String text) {
        return createTextView(text, size, w, h, color, Paint.Align.RIGHT.ordinal());
    }

    public static Bitmap createTextView(String text, float size, int w, int h, int color) {
        return createTextView(text, size, w, h, color, Paint.Align.CENTER.ordinal());
    }

    /**
     * One line of text, aligned as LabelView asks. align is the Paint.Align ordinal: 0 left,
     * 1 centre, 2 right. The text is centred vertically.
     */
    public static Bitmap createTextView(String text, float size, int w, int h, int color, int align) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.values()[align]);
        // x is 0, w/2 or w for ordinals 0, 1 and 2, the anchor Paint expects for that alignment.
        // With w = 200, centred text is anchored at x = 100.
        float x = align * w / 2f;
        // ascent is negative and descent positive, so subtracting their mean from h/2 centres the
        // glyph box. For h = 100, ascent −12 and descent 3, y = 50 + 4.5 = 54.5.
        float y = h / 2f - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }

    /**
     * Left-aligned text wrapped into lines that fit within w, character by character, so that
     * text without spaces wraps too.
     */
    public static Bitmap createLongBitmapWithLeftAlign(int w, int h, int color, float size, String text) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        // Lines advance by the full ascent-to-descent height. The first baseline sits at −ascent,
        // so the top of the first line touches y = 0.
        float lineHeight = paint.descent() - paint.ascent();
        float y = -paint.ascent();
        int start = 0;
        while (start < text.length()) {
            // breakText counts how many characters from start fit within w pixels, measuring
            // forward.
            int end = start + paint.breakText(text, start, text.length(), true, w, null);
            // A single character wider than w gives a count of 0. Forcing one character keeps the
            // loop moving, and that character is drawn clipped.
            if (end == start) end++;
            canvas.drawText(text, start, end, 0, y, paint);
            y += lineHeight;
            start = end;
        }
        return bitmap;
    }

    public static Bitmap createBackgroundWithSize(int resId, int w, int h) {
        Bitmap source = BitmapFactory.decodeResource(TextureManager.getInstance().getContext().getResources(), resId);
        // The source is stretched to exactly w by h with filtering, so its aspect ratio is not
        // kept.
        return Bitmap.createScaledBitmap(source, w, h, true);
    }
}
