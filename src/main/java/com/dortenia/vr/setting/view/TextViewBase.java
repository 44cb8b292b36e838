/*
 * Material that draws text with BitmapUtil.createTextView and uses the bitmap as its texture.
 * Color, size, box and text live in fields; each setter updates them and redraws through
 * updateTexture(true), except updateTextString, which waits until size and box are set. onFocus
 * and uiUpdateRun reuse the same path, the former only filling in a missing texture. mBackTexture
 * is released on redraw, but no background is drawn here.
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

public class TextViewBase extends Material implements ViewEvent,UiThread.UiThreadCallback{
	private Texture mTexture = null;
	private Texture mBackTexture = null;
	private String currentText ="";
	private int currentColor =Color.BLACK;//默认为黑色
	/**
	 * A value of -1 means not configured yet.
	 */
	private float currentSize = -1;
	private int currentWidth = -1;
	private int currentHeight = -1;

	private boolean hasFocus = false;

	private Bitmap mBackground;
	private Bitmap mDrawBitmap;

	private UiThread mUiThread;

	public TextViewBase() {
		super();
	}

	public TextViewBase(String text) {
		super();
		currentText = text;
	}

	public TextViewBase(String text, VertexShader customVertexShader,
					FragmentShader customFragmentShader,
					boolean deferCapabilitiesCheck) {
		super(customVertexShader, customFragmentShader, deferCapabilitiesCheck);
		currentText = text;
	}

	public TextViewBase(String text, VertexShader customVertexShader,
					FragmentShader customFragmentShader) {
		super(customVertexShader, customFragmentShader);
		currentText = text;
	}

	public TextViewBase(String text, boolean deferCapabilitiesCheck) {
		super(deferCapabilitiesCheck);
		currentText = text;
	}


	public void updateTextString(String text){
		currentText = text;
		// With the default -1 values the text is only stored: updateTextString("Hello") returns
		// here, and a later setTextConfig(BLACK, 24f, 512, 128) draws "Hello".
		if(currentWidth <0 || currentHeight < 0 || currentSize <0) return;
		updateTexture(true);
	}

	public void setTextConfig(int color, float textsize, int width, int height){
		currentColor = color;
		currentSize = textsize;
		currentWidth = width;
		currentHeight = height;
		// Redraws at once, unlike RightTextView where setTextConfig only stores values.
		updateTexture(true);
	}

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

	// Releases the old textures and bitmap, then draws the text again when forced or missing
	private void updateTexture(boolean cache){
		// Every setter passes true; with false only a missing text texture triggers drawing.
		if(cache || mTexture == null) {
			if(mTexture!= null) {
				removeTexture(mTexture);
				mTexture.shouldRecycle(true);
				mTexture = null;
			}
			if(mBackTexture!= null) {
				removeTexture(mBackTexture);
				mBackTexture.shouldRecycle(true);
				mBackTexture = null;
			}

			// The old bitmap is recycled only after its texture has been removed from the
			// material.
			if(mDrawBitmap!= null){
				mDrawBitmap.recycle();
			}

			mDrawBitmap = BitmapUtil.createTextView(currentText, currentSize, currentWidth, currentHeight, currentColor);
			mTexture = new Texture("TextViewBase", mDrawBitmap);

			// An exception from addTexture is printed and swallowed, leaving mTexture set but not
			// on the material.
			try {
				addTexture(mTexture);
			} catch (ATexture.TextureException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Focus is only recorded; since drawing ignores it, a change just draws when no texture exists
	 * yet.
	 */
	@Override
	public void onFocus(boolean focus) {
		if(hasFocus != focus){
			hasFocus = focus;
			updateTexture(false);
		}
	}

	@Override
	public void uiUpdateRun() {
		updateTexture(true);
	}

}
