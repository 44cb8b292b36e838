/*
 * Builds a VR checkbox as a container holding a text label and a box image placed 0.6 to its
 * right. setChecked swaps between the unchecked and checked images and records the state.
 */
package com.dortenia.vr.setting.view;

import android.graphics.Color;

import com.dortenia.vr.setting.R;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class CheckBox {
    /**
     * Counter shared by all instances, used to give each checkbox unique label and image names;
     * the first box uses 1, the next 2, because it is raised only after initView.
     */
    public static int id  =1;

    private String mText;
    private Vector3 mLocation;
    private Plane mViewPlane;
    private ImageView mBoxImage;
    boolean isChecked = false;

    public CheckBox(final String text, Vector3 location) {
        mText = text;
        mLocation = location;
        initView();
        id ++;
    }

    public void initView() {
        mViewPlane = new Plane();
        mViewPlane.isContainer(true);

        LabelView mButtonText = new LabelView("boxText"+id,mText);
        mButtonText.setPosition(mLocation);
        mButtonText.setTextConfig(Color.WHITE, 13.0f, 140, 100, 2);
        mButtonText.addToContainer(mViewPlane);


        mBoxImage = new ImageView("boxImage"+id);
        try {
            mBoxImage.setImage(R.drawable.check_box_uncheck, R.drawable.check_box_ischeck);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBoxImage.setScale(0.13, 0.13, 0.1);
        // Cloning keeps mLocation unchanged while offsetting the box image 0.6 to the right of the
        // label.
        mBoxImage.setPosition(mLocation.clone().add(0.6,0,0));
        mBoxImage.addToContainer(mViewPlane);
    }

    public Plane getViewPlane() {
        return mViewPlane;
    }

    public Plane getBoxPlane() {
        return mBoxImage.getBasePlane();
    }
    /**
     * The checked state is shown through the image's focused slot, which holds check_box_ischeck.
     */
    public void setChecked(boolean checked){
        if(checked){
            mBoxImage.updateFocusedImage();
            isChecked = true;
        }else {
            mBoxImage.updateNormalImage();
            isChecked = false;
        }
    }
}
