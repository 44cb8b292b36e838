/*
 * Material that renders currentText as a right-aligned bitmap texture and keeps one such texture
 * attached. Each setter changes one stored value and calls updateTexture, which releases the
 * previous texture and bitmap through recycled before drawing and adding a new one. uiUpdateRun
 * and onFocus reach the same path from the UiThread callback and from ViewEvent focus changes.
 * Only resetTexture locks on the instance; everything else runs on the calling thread.
 */
package com.dortenia.vr.setting.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortenia.vr.setting.util.BitmapUtil;
import com.dortenia.vr.setting.util.UiThread;
import com.dortenia.vr.setting.util.ViewEvent;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;

/**
 * Material drawing currentText right-aligned. Every setter except setTextConfig redraws
 * immediately.
 */
public class RightTextView extends Material implements ViewEvent,UiThread.UiThreadCallback{
	/**
	 * The texture currently on the material: null before the first draw, and between recycled and
	 * the next add.
	 */
	private Texture mTexture = null;
	private String currentText ="";
	private int currentColor =Color.BLACK;//默认为黑色
	/**
	 * -1 marks the drawing size as unset. updateTextString checks it; the other setters do not.
	 */
	private float currentSize = -1;
	private int currentWidth = -1;
	private int currentHeight = -1;

	/**
	 * Last focus value, so onFocus can tell a real change from a repeat.
	 */
	private boolean hasFocus = false;

	private Bitmap mBackground;
	private Bitmap mDrawBitmap;

	private UiThread mUiThread;

	public RightTextView() {
		super();
		init();
	}

	public RightTextView(String text) {
		super();
		currentText = text;
		init();
	}

	public RightTextView(String text, VertexShader customVertexShader,
					FragmentShader customFragmentShader,
					boolean deferCapabilitiesCheck) {
		super(customVertexShader, customFragmentShader, deferCapabilitiesCheck);
		currentText = text;
		init();
	}

	public RightTextView(String text, VertexShader customVertexShader,
					FragmentShader customFragmentShader) {
		super(customVertexShader, customFragmentShader);
		currentText = text;
		init();
	}

	public RightTextView(String text, boolean deferCapabilitiesCheck) {
		super(deferCapabilitiesCheck);
		currentText = text;
		init();
	}

	private void init(){
	}


	public void updateTextString(String text){
		currentText = text;
		// Until setTextConfig supplies non-negative sizes, only the text is stored.
		if(currentWidth <0 || currentHeight < 0 || currentSize <0) return;
		updateTexture();
	}

	/**
	 * Only stores the values. Unlike the other setters it does not redraw, so call updateTexture
	 * or updateTextString afterwards.
	 */
	public void setTextConfig(int color, float textsize, int width, int height){
		currentColor = color;
		currentSize = textsize;
		currentWidth = width;
		currentHeight = height;
	}

	public void updateColor(int color){
		currentColor = color;
		updateTexture();
	}

	public void updateTextSize(float textsize){
		currentSize = textsize;
		updateTexture();
	}

	/**
	 * Both dimensions change together, followed by a single redraw.
	 */
	public void updateWidth(int width, int height){
		this.currentWidth = width;
		this.currentHeight = height;
		updateTexture();
	}

	/**
	 * Releases the previous texture and bitmap, then adds a new texture.
	 */
	public void updateTexture(){
		// Releasing first keeps at most one texture from this class on the material at any time.
		recycled();

		// A fresh bitmap is made each time at the current size; the recycled one is never reused.
		mDrawBitmap = BitmapUtil.createBitmapWithRightAlign(currentWidth, currentHeight, currentColor, currentSize, currentText);
		mTexture = new Texture("TextView1", mDrawBitmap);

		try {
			addTexture(mTexture);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFocus(boolean focus) {
		// Redraws only when focus actually changes. The drawn bitmap does not depend on hasFocus.
		if(hasFocus != focus){
			hasFocus = focus;
			updateTexture();
		}
	}

	@Override
	public void uiUpdateRun() {
		// Redraws with the current settings whether or not anything changed.
		updateTexture();
	}


	public void recycled(){
        if(mTexture != null) {
            removeTexture(mTexture);
            mTexture.shouldRecycle(true);
            mTexture = null;
        }

		// The bitmap is recycled but its reference is kept.
		if(mDrawBitmap!= null) mDrawBitmap.recycle();
	}

	public void resetTexture(String text){
		// Identical text skips all work; this check runs outside the lock. currentText must not be
		// null here, or equals throws.
		if(!currentText.equals(text)) {
			synchronized (this) {//避免同时进入，必须同步
				// Text change and redraw happen together under the lock, so two callers cannot
				// interleave one caller's recycled with another's new texture.
				currentText = text;
				updateTexture();
			}
		}

	}

}
