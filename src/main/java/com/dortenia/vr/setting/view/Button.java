/*
 * Draws a gaze-activated VR button: a background image and a text label placed at the same
 * location inside one container plane. processLookingAt hit-tests the background plane against the
 * renderer's gaze. The isLookingAt flag makes sure entering or leaving focus is applied once. When
 * the button is in focus, the container moves forward along z and the pressed image is shown.
 */
package com.dortenia.vr.setting.view;

import android.graphics.Color;

import com.dortenia.vr.setting.R;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.vr.renderer.VRRenderer;

public class Button {
    private String mText;
    private Vector3 mLocation;
    private Plane mButtonPlane;
    private LabelView mButtonText;
    /**
     * Guards onLookAt and onNoLookAt so the 0.05 z offset is added and removed exactly once per
     * focus change.
     */
    private boolean isLookingAt = false;
    private ImageView mBgImage;
    public Button(final String text,
                  Vector3 location
                  ) {
        mText = text;
        mLocation = location;
        initView();
    }
    public void initView(){
        mButtonPlane = new Plane();
        mButtonPlane.isContainer(true);

        mBgImage = new ImageView("button_bg");
        try {
            mBgImage.setImage(R.drawable.menu_item_normal,R.drawable.menu_item_pressed);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBgImage.setScale(0.4,0.25,0);
        mBgImage.setPosition(mLocation);
        mBgImage.addToContainer(mButtonPlane);

        mButtonText = new LabelView(mText);
        mButtonText.setPosition(mLocation);
        mButtonText.setTextConfig(Color.WHITE,11,140,100, 1);
        mButtonText.addToContainer(mButtonPlane);
    }

    /**
     * Gaze hit tests use this textured plane because the container plane itself has no visible
     * surface.
     */
    public Plane getBackGroundPlane(){
        return mBgImage.getBasePlane();
    }

    public Plane getButtonPlane(){
        return mButtonPlane;
    }
    public void onLookAt(){
        if(!isLookingAt){
            isLookingAt = true;
            Vector3 v = mButtonPlane.getPosition();
            // Pushes the whole button 0.05 along z toward the viewer while it is in focus;
            // onNoLookAt subtracts the same amount.
            v.add(0,0,0.05);
            mButtonPlane.setPosition(v);
            mBgImage.updateFocusedImage();
        }
    }
    public void onNoLookAt(){
        if(isLookingAt){
            isLookingAt = false;
            Vector3 v  =mButtonPlane.getPosition();
            v.add(0,0,-0.05);
            mButtonPlane.setPosition(v);
            mBgImage.updateNormalImage();
        }
    }

    public void processLookingAt(VRRenderer vrRenderer){
        boolean hasLookAt = vrRenderer.isLookingAtObject(mBgImage.getBasePlane());
        if(hasLookAt){
            onLookAt();
        }else {
            onNoLookAt();
        }
    }
}
