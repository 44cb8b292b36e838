/*
 * Keeps a plane's material showing exactly one texture: either one drawn from the current text
 * settings, or one handed in. Every public change goes through show, which swaps the material's
 * texture, rescales the plane and releases the previous texture only if it was drawn here. draw
 * does nothing until setTextConfig has supplied size, width and height, so setText before that
 * only stores the text.
 */
package com.dortenia.vr.setting.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortenia.vr.setting.util.BitmapUtil;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;

/**
 * A text label on its own plane. The text is drawn with BitmapUtil once setTextConfig has given
 * its size, and the plane takes the bitmap's proportions at 100 px to a scene unit. Worker and
 * Timer threads call setText, so every change of text or texture is synchronized.
 */
public class LabelView extends View {

    private String mName;
    private String mText;
    private int mColor = Color.WHITE;
    /**
     * -1 marks size, width and height as unset. draw checks all three.
     */
    private float mSize = -1;
    private int mWidth = -1;
    private int mHeight = -1;
    private int mAlign;

    /**
     * One material per label, created with the view, so only textures are swapped and never
     * materials.
     */
    private Material mMaterial = new Material();
    private Texture mTexture;
    /**
     * True when mTexture was drawn here. Prebuilt textures passed to updateTexture are shared, so
     * they are never released.
     */
    private boolean mOwnTexture;

    public LabelView(String text) {
        this("LabelView", text);
    }

    public LabelView(String name, String text) {
        super();
        mName = name;
        mText = text;
        // With colour influence 0 the texture alone decides the colour.
        mMaterial.setColorInfluence(0);
        mBasePlane.setMaterial(mMaterial);
        // Transparency lets the bitmap's empty pixels show what lies behind.
        mBasePlane.setTransparent(true);
    }

    /**
     * align is the Paint.Align ordinal: 0 left, 1 centre, 2 right.
     */
    public synchronized void setTextConfig(int color, float size, int width, int height, int align) {
        mColor = color;
        mSize = size;
        mWidth = width;
        mHeight = height;
        mAlign = align;
        draw();
    }

    public synchronized void setText(String text) {
        mText = text;
        draw();
    }

    /**
     * Not synchronized itself: the text is set under the lock, then the hiding and delayed showing
     * happen outside it.
     */
    public void setText(String text, int delayMs) {
        setText(text);
        delayVisible(delayMs);
    }

    public synchronized String getText() {
        return mText;
    }

    public synchronized void setTextColor(int color) {
        mColor = color;
        draw();
    }

    public synchronized void updateTexture(Texture texture) {
        show(texture, false);
    }

    /**
     * Takes the current texture off and releases it if owned. mTexture becomes null and the plane
     * keeps its last scale.
     */
    public synchronized void removeAllTexture() {
        show(null, false);
    }

    private void draw() {
        if (mWidth < 0 || mHeight < 0 || mSize < 0) return;
        // Each draw makes a fresh bitmap and Texture named mName, and marks it owned so that show
        // can release it later.
        show(new Texture(mName, BitmapUtil.createTextView(mText, mSize, mWidth, mHeight, mColor, mAlign)), true);
    }

    /**
     * The new texture is added before the old one is taken off, so a frame never finds the
     * material's texture list shorter than when it started.
     */
    private void show(Texture texture, boolean own) {
        Texture old = mTexture;
        if (texture != null) {
            try {
                mMaterial.addTexture(texture);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = texture.getBitmap();
            if (bitmap != null) {
                // A 200 by 100 px bitmap gives a 2 by 1 plane.
                mBasePlane.setScale(bitmap.getWidth() / 100.0, bitmap.getHeight() / 100.0, 1);
            }
        }
        // Passing the texture already shown skips removal, so showing it again does not detach it.
        if (old != null && old != texture) {
            mMaterial.removeTexture(old);
            // mOwnTexture still describes old at this point, because it is updated only after this
            // step.
            if (mOwnTexture) {
                TextureManager.getInstance().removeTexture(old);
                old.shouldRecycle(true);
            }
        }
        mTexture = texture;
        mOwnTexture = own;
    }
}
