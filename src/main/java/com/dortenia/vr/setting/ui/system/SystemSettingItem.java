/*
 * One entry of the system settings list: a container plane with a background bar that takes gaze
 * focus, a left-side name label, a small arrow icon on the right and a thin underline, all laid
 * out around one location. The owning page hit-tests the background plane and calls onLookAt or
 * onNoLookAt to toggle the focused image and a small z shift.
 */
package com.dortenia.vr.setting.ui.system;

import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class SystemSettingItem {
    private Plane mItemPlane;
    private ImageView mBgImage;
    private LabelView mItemNameText;
    private Vector3 mLocation;
    private String mItemName;
    /**
     * A boxed Boolean, compared with == against boolean literals, which unboxes it; it keeps the
     * focus shift from being applied twice.
     */
    private Boolean isLookingAt = false;

    public SystemSettingItem(String itemName, Vector3 location) {
        mItemName = itemName;
        mLocation = location;

        initItem();
    }

    /**
     * Every part is positioned relative to mLocation, so moving the item means passing a different
     * location, not moving the parts one by one.
     */
    public void initItem() {
        mItemPlane = new Plane();
        mItemPlane.isContainer(true);

        mBgImage = new ImageView("item_bg");
        try {
            mBgImage.setImage(R.drawable.ic_item_bg2_normal, R.drawable.ic_item_bg2_on);
        } catch (ATexture.TextureException error) {
            error.printStackTrace();
        }
        mBgImage.setScale(2.3, 0.23, 0.0);
        mBgImage.setPosition(mLocation);
        mBgImage.addToContainer(mItemPlane);

        mItemNameText = new LabelView(mItemName);
        mItemNameText.setPosition(mLocation.clone().add(-0.4,0.0,0.0));
        mItemNameText.setTextConfig(Color.WHITE,13.f,150, 100, 0);
        mItemNameText.addToContainer(mItemPlane);


        ImageView mDetailImage = new ImageView("item_detail");
        try {
            mDetailImage.setOneImage(R.drawable.ic_next_default);
        } catch (ATexture.TextureException error) {
            error.printStackTrace();
        }
        mDetailImage.setScale(0.13, 0.13, 0.0);
        // The arrow icon sits 0.8 to the right of centre, inside the 2.3-wide background bar.
        mDetailImage.setPosition(mLocation.clone().add(0.8,0.0,0.0));
        mDetailImage.addToContainer(mItemPlane);

        ImageView mUnderLineImage = new ImageView("item_underLine");
        try {
            mUnderLineImage.setOneImage(R.drawable.ic_blue_background);
        } catch (ATexture.TextureException error) {
            error.printStackTrace();
        }
        // The underline is 1.9 wide and 0.011 tall, drawn 0.1 below centre, just under the name
        // label.
        mUnderLineImage.setScale(1.9, 0.011, 0.0);
        mUnderLineImage.setPosition(mLocation.clone().add(0.0,-0.1,0.0));
        mUnderLineImage.addToContainer(mItemPlane);
    }

    public Plane getItemPlane() {
        return mItemPlane;
    }

    public Plane getBackGroundPlane() {
        return mBgImage.getBasePlane();
    }

    public void onLookAt() {
        if (isLookingAt == false) {
            isLookingAt = true;
            mBgImage.updateFocusedImage();
            // On focus the whole container moves +0.1 along z; onNoLookAt moves it -0.1, so a
            // look-at followed by a look-out returns it to where it started.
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
}
