/*
 * Material that draws its text as a left-aligned bitmap texture. setTextConfig only stores the
 * settings. updateTextString, resetTexture and updateColor each drop the current texture with
 * recycled, change one setting, and add a freshly drawn texture. Only resetTexture takes the lock.
 */
package com.dortenia.vr.setting.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortenia.vr.setting.util.BitmapUtil;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;

/**
 * Same flow as TextView, but the bitmap is drawn left-aligned.
 */
public class LeftTextView extends Material {

	/**
	 * The texture currently added to this material, or null after recycled.
	 */
	private Texture mTexture = null;
	private String currentText ="";
	private int currentColor =Color.BLACK;//默认为黑色
	private float currentSize = -1;
	private int currentWidth = -1;
	private int currentHeight = -1;

	private Bitmap mDrawBitmap;

	/**
	 * Only stores the values; no redraw happens here.
	 */
	public void setTextConfig(int color, float textSize, int width, int height){
		currentColor =color;
		currentSize = textSize;
		currentWidth = width;
		currentHeight = height;
	}

	/**
	 * Adds a new texture without releasing the old one. updateTextString, resetTexture and
	 * updateColor call recycled first.
	 */
	public void updateTexture(){
			mDrawBitmap = BitmapUtil.createBitmapWithLeftAlign(currentWidth, currentHeight, currentColor, currentSize, currentText);
			mTexture = new Texture("TextView1", mDrawBitmap);
			try {
				addTexture(mTexture);
			} catch (ATexture.TextureException e) {
				e.printStackTrace();
			}
	}

	@Override
	public int getColor() {
		return currentColor;
	}

	public void updateTextString(String text){

		currentText = text;
		// Before setTextConfig the text is only stored; the early return avoids drawing with the
		// -1 sizes.
		if(currentWidth <0 || currentHeight < 0 || currentSize <0) return;
		recycled();
		updateTexture();
	}

	/**
	 * Releases only the texture; the bitmap is neither recycled nor cleared here.
	 */
	public void recycled(){
		if(mTexture!= null) {
			removeTexture(mTexture);
			mTexture.shouldRecycle(true);
			mTexture = null;
		}
	}

	/**
	 * Redraws with whatever sizes are stored; the -1 check that updateTextString makes is not
	 * repeated here.
	 */
	public void resetTexture(String text){//避免同时进入，必须同步
		synchronized (this) {
			recycled();
			currentText = text;
			updateTexture();
		}
	}
	

	/**
	 * Replaces the texture with the same text redrawn in the new colour.
	 */
	public void updateColor(int color){
		recycled();
		currentColor = color;
		updateTexture();
	}

	/**
	 * Returns the stored text even if it has not been drawn yet.
	 */
	public String getCurrentText(){
		return currentText;
	}
}
