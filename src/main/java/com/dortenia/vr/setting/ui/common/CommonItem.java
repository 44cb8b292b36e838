/*
 * Builds one gaze-selectable row of the common page and keeps its value text current. The
 * constructor places a background, a name label, a value label and an arrow as children of one
 * container plane, each offset along x from the given location: name −0.8, value +0.3, arrow +1.
 * The renderer puts getItemPlane in the scene. onLookAt and onNoLookAt swap the background image
 * and move the whole row by 0.1 in z and back. updateCurValue replaces only the yellow value text.
 */
package com.dortenia.vr.setting.ui.common;

import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

/**
 * One row of the common page: a background, the label on the left, the current value in yellow
 * to its right and an arrow, all in the container mItemPlane.
 */
public class CommonItem {
    /**
     * Container for every part of the row, so one position change moves all four together.
     */
    private Plane mItemPlane;
    private ImageView mBgImage;
    private LabelView mValueText;
    private String mItemName;
    /**
     * Base point of the row. The offset children each take a clone before adding, so one child's
     * offset does not carry into the next.
     */
    private Vector3 mLocation;
    /**
     * Pairs onLookAt with onNoLookAt, so the +0.1 z shift is undone exactly once.
     */
    private boolean isLookingAt = false;

    public CommonItem(String itemName, Vector3 location) {
        mItemName = itemName;
        mLocation = location;
        initItem();
    }

    public void initItem() {
        mItemPlane = new Plane();
        mItemPlane.isContainer(true);

        mBgImage = new ImageView("item_bg");
        try {
            mBgImage.setImage(R.drawable.ic_item_bg2_normal, R.drawable.ic_item_bg2_on);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        // The background alone gives the row its wide, thin size, 2.3 by 0.23.
        mBgImage.setScale(2.3, 0.23, 0);
        mBgImage.setPosition(mLocation);
        mBgImage.addToContainer(mItemPlane);

        LabelView mItemNameText = new LabelView(mItemName);
        mItemNameText.setPosition(mLocation.clone().add(-0.8, 0, 0));
        // This draws at once: white, size 13, on a 140 by 100 px bitmap, align ordinal 1, which is
        // centred. LabelView scales that to a 1.4 by 1 plane.
        mItemNameText.setTextConfig(Color.WHITE, 13, 140, 100, 1);
        mItemNameText.addToContainer(mItemPlane);

        // Starts empty. The setTextConfig below draws it right away as a blank 200 by 100 px
        // bitmap, which is a 2 by 1 plane.
        mValueText = new LabelView("");
        mValueText.setPosition(mLocation.clone().add(0.3, 0, 0));
        mValueText.setTextConfig(Color.YELLOW, 13, 200, 100, 1);
        mValueText.addToContainer(mItemPlane);

        ImageView mDetailImage = new ImageView("item_detail_arrow");
        try {
            mDetailImage.setOneImage(R.drawable.arrow);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mDetailImage.setScale(0.1, 0.1, 0.1);
        mDetailImage.setPosition(mLocation.clone().add(1, 0, 0));
        mDetailImage.addToContainer(mItemPlane);
    }

    public Plane getItemPlane() {
        return mItemPlane;
    }

    public Plane getBackGroundPlane() {
        return mBgImage.getBasePlane();
    }

    /**
     * Reads the container position, shifts it by +0.1 in z and writes it back. The flag keeps
     * repeated per-frame calls from stacking shifts.
     */
    public void onLookAt() {
        if (!isLookingAt) {
            isLookingAt = true;
            mBgImage.updateFocusedImage();
            Vector3 v3 = mItemPlane.getPosition();
            v3.add(0, 0, 0.1);
            mItemPlane.setPosition(v3);
        }
    }

    public void onNoLookAt() {
        if (isLookingAt) {
            isLookingAt = false;
            mBgImage.updateNormalImage();
            Vector3 v3 = mItemPlane.getPosition();
            v3.add(0, 0, -0.1);
            mItemPlane.setPosition(v3);
        }
    }

    /**
     * A Timer calls this every second with the clock, so an unchanged value redraws nothing.
     */
    public void updateCurValue(String value, int delayMs) {
        // The compare uses the text LabelView holds, so hiding happens only on a real change. For
        // example, a new value with delayMs 500 redraws the label and hides it for 500 ms.
        if (!value.equals(mValueText.getText())) {
            mValueText.setText(value, delayMs);
        }
    }
}
