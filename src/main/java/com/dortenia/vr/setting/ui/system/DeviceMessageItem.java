/*
 * One row of the about-device list: a container plane holding a background image that takes gaze
 * focus, a white name label on the left and a yellow value label on the right, all placed around
 * one location. The page calls onLookAt and onNoLookAt to show focus, and updateValue to replace
 * the value text.
 */
package com.dortenia.vr.setting.ui.system;

import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class DeviceMessageItem {
    private Plane mItemPlane;
    private ImageView mBgImage;
    private LabelView mItemValueText;
    private Vector3 mLocation;
    private String mItemName;
    private String mItemValue;
    /**
     * Guards the z-offset so repeated onLookAt or onNoLookAt calls move the row only once.
     */
    private boolean isLookingAt = false;

    public DeviceMessageItem(String itemName, String value, Vector3 location) {
        mItemName = itemName;
        mLocation = location;
        mItemValue = value;
        initItem();
    }

    public void initItem() {
        mItemPlane = new Plane();
        mItemPlane.isContainer(true);

        mBgImage = new ImageView("item_bg");
        try {
            mBgImage.setImage(R.drawable.ic_item_bg2_normal, R.drawable.ic_item_bg2_on);
        } catch (ATexture.TextureException error) {
            error.printStackTrace();
        }
        // The thin, wide scale makes the background a bar about 2.3 units wide and 0.23 tall, and
        // this bar is the plane the page hit-tests.
        mBgImage.setScale(2.3, 0.23, 0.0);
        mBgImage.setPosition(mLocation);
        mBgImage.addToContainer(mItemPlane);

        LabelView mItemNameText = new LabelView(mItemName);
        // The name and value labels are offset 0.5 left and right of the row centre; clone keeps
        // the shared location vector unchanged.
        mItemNameText.setPosition(mLocation.clone().add(-0.5,0.0,0.0));
        mItemNameText.setTextConfig(Color.WHITE,13.f,150, 100, 0);
        mItemNameText.addToContainer(mItemPlane);

        mItemValueText = new LabelView(mItemValue);
        mItemValueText.setPosition(mLocation.clone().add(0.5,0.0,0.0));
        mItemValueText.setTextConfig(Color.YELLOW,13.f,150, 100, 2);
        mItemValueText.addToContainer(mItemPlane);
    }

    public Plane getItemPlane() {
        return mItemPlane;
    }

    public Plane getBackGroundPlane() {
        return mBgImage.getBasePlane();
    }

    public String getName() {
        return mItemName;
    }

    public void onLookAt() {
        if (isLookingAt == false) {
            isLookingAt = true;
            mBgImage.updateFocusedImage();
            // Focus shifts the whole row by +0.1 along z, and onNoLookAt applies the matching
            // -0.1. For example, at z = 0 the row goes to 0.1 and then back to 0.
            Vector3 v3 = mItemPlane.getPosition();
            v3.add(0.0, 0.0, 0.1);
            mItemPlane.setPosition(v3);
        }
    }

    public void onNoLookAt() {
        if (isLookingAt == true) {
            isLookingAt = false;
            mBgImage.updateNormalImage();
            Vector3 v3 = mItemPlane.getPosition();
            v3.add(0.0, 0.0, -0.1);
            mItemPlane.setPosition(v3);
        }
    }

    /**
     * Updates both the label and the stored string, so getValue reports what is displayed.
     */
    public void updateValue(String value) {
        mItemValueText.setText(value);
        mItemValue = value;
    }

    public String getValue() {
        return mItemValue;
    }
}
