/*
 * Shows a read-only VR input field: a textured box plane with a left-aligned text plane of the
 * same size on top, shifted 0.15 right. updateText stores the string and redraws the text texture;
 * getCurrentText returns that stored string.
 */
package com.dortenia.vr.setting.view;

import android.graphics.Color;

import com.dortenia.vr.setting.R;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class EditText {
    private Plane mViewPlane;
    private Vector3 v;
    private Plane mInputBoxPlane;
    private Plane mInputTextPlane;
    private LeftTextView inputText;
    /**
     * Stays null until updateText is first called, even though the texture starts out showing an
     * empty string.
     */
    private String text;
    public EditText(Vector3 v){
        this.v = v;
        initView();
    }
    public void initView(){
        mViewPlane = new Plane();
        mViewPlane.isContainer(true);
        mInputBoxPlane = new Plane(1.2f, 0.25f, 1, 1);
        Material material = new Material();
        try {
            material.addTexture(new Texture("input_box_plane", R.drawable.ic_input_box));
            material.setColorInfluence(0f);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mInputBoxPlane.setMaterial(material);
        mInputBoxPlane.setPosition(v);
        mInputBoxPlane.setTransparent(true);
        mViewPlane.addChild(mInputBoxPlane);

        mInputTextPlane = new Plane(1.2f, 0.25f, 1, 1);
        mInputTextPlane.setTransparent(true);
        inputText = new LeftTextView();
        inputText.setTextConfig(Color.WHITE, 13, 150, 25);
        inputText.updateTextString("");
        inputText.setColorInfluence(0f);
        mInputTextPlane.setMaterial(inputText);
        // The 0.15 x offset keeps the text clear of the box's left edge; the clone leaves v
        // unchanged.
        mInputTextPlane.setPosition(v.clone().add(0.15,0,0));
        mViewPlane.addChild(mInputTextPlane);
    }
    public void updateText(String text){
        this.text = text;
        // Redraws the texture with the new string instead of swapping in a new material.
        inputText.resetTexture(text);
    }

    public String getCurrentText(){
        return text;
    }
    public Plane getView(){

        return mViewPlane;
    }
    /**
     * Returns the box plane, which callers can use as the gaze target for the field.
     */
    public Plane getBackGroundPlane(){
        return mInputBoxPlane;
    }
    public Plane getTextPlane(){
        return mInputTextPlane;
    }
}
