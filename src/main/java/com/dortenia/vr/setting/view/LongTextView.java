/*
 * Renders a block of left-aligned text into a bitmap and uses it as the texture of a Rajawali
 * material, so a 3D object can show it. The setters store color, text size and box size in the
 * current fields and then redraw through updateTexture, which releases the old textures through
 * reCycled before drawing new bitmaps. A background bitmap sized to the same box is rebuilt with
 * each redraw. Focus changes and UI-thread callbacks feed into the same redraw path.
 */
package com.dortenia.vr.setting.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.util.BitmapUtil;
import com.dortenia.vr.setting.util.UiThread;
import com.dortenia.vr.setting.util.ViewEvent;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;

public class LongTextView extends Material implements ViewEvent,UiThread.UiThreadCallback{

    private Texture mTexture = null;
    private Texture mBackTexture = null;
    private String currentText ="";
    private int currentColor =Color.BLACK;//默认为黑色
    /**
     * A value of -1 marks size and box as unset, and updateTextString skips drawing while any of
     * the three is still negative.
     */
    private float currentSize = -1;
    private int currentWidth = -1;
    private int currentHeight = -1;
    private boolean hasFocus = false;

    private Bitmap mBackground;
    private Bitmap mDrawBitmap;

    private UiThread mUiThread;

    public LongTextView() {
        super();
        init();
    }

    public LongTextView(String text) {
        super();
        currentText = text;
        init();
    }

    public LongTextView(String text, VertexShader customVertexShader,
                  FragmentShader customFragmentShader,
                  boolean deferCapabilitiesCheck) {
        super(customVertexShader, customFragmentShader, deferCapabilitiesCheck);
        currentText = text;
        init();
    }

    public LongTextView(String text, VertexShader customVertexShader,
                  FragmentShader customFragmentShader) {
        super(customVertexShader, customFragmentShader);
        currentText = text;
        init();
    }

    public LongTextView(String text, boolean deferCapabilitiesCheck) {
        super(deferCapabilitiesCheck);
        currentText = text;
        init();
    }

    private void init(){
    }


    public void updateTextString(String text){
        currentText = text;
        // Text set before setTextConfig is only stored: with width -1 this returns, and a later
        // setTextConfig(BLACK, 24f, 512, 128) draws "Hello" if updateTextString("Hello") came
        // first.
        if(currentWidth <0 || currentHeight < 0 || currentSize <0) return;
        updateTexture(true);
    }

    public void setTextConfig(int color, float textsize, int width, int height){
        currentColor = color;
        currentSize = textsize;
        currentWidth = width;
        currentHeight = height;
        updateTexture(true);
    }

    /**
     * Unlike updateTextString, this setter and the two below redraw without checking that size and
     * box were set.
     */
    public void updateColor(int color){
        currentColor = color;
        updateTexture(true);
    }

    public void updateTextSize(float textsize){
        currentSize = textsize;
        updateTexture(true);
    }

    public void updateWidth(int width, int height){
        this.currentWidth = width;
        this.currentHeight = height;
        updateTexture(true);
    }

    // Rebuilds the textures when forced or when they do not exist yet
    private void updateTexture(boolean cache){
        // Every setter passes true; only onFocus passes false, which rebuilds only when a texture
        // is missing, for example after reSetTexture has left the background texture null.
        if(cache || mBackTexture == null || mTexture == null) {
            // The previous textures and text bitmap are released first, so redraws do not stack.
            reCycled();
            mDrawBitmap = BitmapUtil.createLongBitmapWithLeftAlign(currentWidth, currentHeight, currentColor, currentSize, currentText);
            mTexture = new Texture("TextView1", mDrawBitmap);

            // reCycled does not touch the background bitmap, so it is recycled here before being
            // replaced.
            if (mBackground != null) mBackground.recycle();
            mBackground = BitmapUtil.createBackgroundWithSize(R.drawable.homeitembk_normal, currentWidth, currentHeight);

            mBackTexture = new Texture("TextViewBackground", mBackground);

            // An exception from addTexture is printed and swallowed, and mTexture then holds a
            // texture that is not on the material.
            try {
                addTexture(mTexture);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a real change of focus acts; hasFocus is not read while drawing, so the call just fills
     * in missing textures.
     */
    @Override
    public void onFocus(boolean focus) {
        if(hasFocus != focus){
            hasFocus = focus;
            updateTexture(false);
        }
    }

    /**
     * UiThread callback that forces a full redraw with the current settings.
     */
    @Override
    public void uiUpdateRun() {
        updateTexture(true);
    }


     /**
      * Each texture is detached from the material, marked for recycling and its field cleared, so
      * repeated calls skip those steps; the text bitmap is recycled but its field keeps the
      * reference.
      */
     public void reCycled(){
        if(mTexture != null) {
            removeTexture(mTexture);
            mTexture.shouldRecycle(true);
            mTexture = null;
        }
        if(mBackTexture != null) {
            removeTexture(mBackTexture);
            mBackTexture.shouldRecycle(true);
            mBackTexture = null;
        }
         if(mDrawBitmap!= null) mDrawBitmap.recycle();
     }

    /**
     * Draws the given text with the non-left-aligned createBitmap and does not store it in
     * currentText, so the next forced redraw shows currentText again; the background texture stays
     * released.
     */
    public void reSetTexture(String text){
        reCycled();
        mDrawBitmap = BitmapUtil.createBitmap(currentWidth, currentHeight, currentColor, currentSize, text);
        mTexture = new Texture("TextView1", mDrawBitmap);

        try {
             addTexture(mTexture);

        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

}
