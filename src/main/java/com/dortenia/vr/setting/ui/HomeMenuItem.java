/*
 * Builds one gaze-selectable home-menu tile and keeps its highlight in step with where the user
 * looks. The constructor builds a container plane that holds a background image, a title label
 * below the location and an icon above it. On each call, processLookingAt asks the renderer
 * whether the gaze hits the background plane and calls onLookAt or onNoLookAt. Those two methods
 * apply or undo the highlight once per change, guarded by isLookingAt. ChangeState swaps the icon
 * pair and sets tempUpdate, so the next look pass only redraws the icon.
 */
package com.dortenia.vr.setting.ui;

import android.graphics.Color;
import android.util.Log;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.vr.renderer.VRRenderer;

public class HomeMenuItem {

    /**
     * Shared by every tile: each constructor builds its icon name from the current value and then
     * increments it, so the first tile's icon is "HMItem_Icon1" and the next one's is
     * "HMItem_Icon2".
     */
    public static int id = 1;
    private String mItemName;
    private Vector3 mLocation;
    private Plane mItemPlane;
    private LabelView mTitleText;
    private ImageView mBgImage;

    private int icon_normal;
    private int icon_focused;

    private int icon_on_normal;
    private int icon_on_focused;
    private int icon_off_normal;
    private int icon_off_focused;

    private ImageView mIconImage;
    private VRRenderer mVRRenderer;

    boolean isLookingAt = false;
    /**
     * Set by ChangeState; the next onLookAt or onNoLookAt clears it and redraws only the icon.
     */
    boolean tempUpdate = false;

    /**
     * Passing -1 for the off icons makes a tile without an on/off state, and ChangeState then does
     * nothing.
     */
    public HomeMenuItem(VRRenderer VRRenderer, String text, Vector3 location, int on_normal, int on_focused, int off_normal, int off_focused) {
        this.mVRRenderer = VRRenderer;
        this.mItemName = text;
        this.mLocation = location;
        icon_on_normal = on_normal;
        icon_on_focused = on_focused;
        icon_off_normal = off_normal;
        icon_off_focused = off_focused;
        initUI();

        id++;
    }

    public void initUI() {
        mItemPlane = new Plane();
        mItemPlane.isContainer(true);

        if (icon_off_focused == -1 && icon_off_normal == -1) { //not change state just two
            icon_normal = icon_on_normal;
            icon_focused = icon_on_focused;
        } else {
            icon_normal = icon_on_normal;
            icon_focused = icon_on_focused;
        }

        mBgImage = new ImageView("HMItem_bg");
        try {
            mBgImage.setImage(R.drawable.homeitembk_normal, R.drawable.homeitembk_focused);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBgImage.setScale(1.5,1.5,0);
        mBgImage.setPosition(mLocation);
        mBgImage.addToContainer(mItemPlane);

        mTitleText = new LabelView(mItemName);
        // Offsets from location: the label sits 0.3 below, the icon 0.2 above, and the background
        // is centred on it.
        mTitleText.setPosition(mLocation.clone().add(0, -0.3, 0));
        mTitleText.setTextConfig(Color.WHITE, 15f, 70, 70,1);
        mTitleText.addToContainer(mItemPlane);

        mIconImage = new ImageView("HMItem_Icon" + id);
        mIconImage.setImage(icon_normal);
        mIconImage.setScale(0.6,0.6,0);
        mIconImage.setPosition(mLocation.clone().add(0,0.2,0));
        mIconImage.addToContainer(mItemPlane);
    }

    public Plane getItemPlane() {
        return mItemPlane;
    }

    public Plane getBackGroundPlane() {
        return mBgImage.getBasePlane();
    }

    public void ChangeState(boolean isOn){
        // One off icon being -1 is enough to ignore the call, so icon_normal and icon_focused keep
        // their on values.
        if(icon_off_normal == -1 || icon_off_focused == -1){
            Log.w("-----","ChangeState: change state on part common or system,return/");
            return;
        }

        if(isOn){
            icon_normal = icon_on_normal;
            icon_focused = icon_on_focused;
        }else{
            icon_normal = icon_off_normal;
            icon_focused = icon_off_focused;
        }

        tempUpdate = true;
    }

    public void onLookAt() {
        // A pending icon refresh takes the whole pass, and isLookingAt stays false, so the
        // highlight itself is applied on the following call.
        if (!isLookingAt || tempUpdate) {
            if(tempUpdate){
                tempUpdate = false;
                mIconImage.updateImage(icon_focused);
            }else {
                isLookingAt = true;
                mTitleText.setTextColor(Color.parseColor("#0AB3D7"));
                // Moves the whole tile 0.2 toward +z while it is focused; onNoLookAt subtracts the
                // same 0.2, and the isLookingAt guard keeps the shift from building up.
                Vector3 v3 = mItemPlane.getPosition();
                v3.add(0.0, 0.0, 0.2);
                mItemPlane.setPosition(v3);
                mBgImage.updateFocusedImage();
                mIconImage.updateImage(icon_focused);
            }
        }
    }

    public void onNoLookAt() {
        if (isLookingAt || tempUpdate) {
            if(tempUpdate){
                tempUpdate = false;
                mIconImage.updateImage(icon_normal);
            }else {
                isLookingAt = false;
                mTitleText.setTextColor(Color.WHITE);
                Vector3 v3 = mItemPlane.getPosition();
                v3.add(0.0, 0.0, -0.2);
                mItemPlane.setPosition(v3);
                mBgImage.updateNormalImage();
                mIconImage.updateImage(icon_normal);
            }
        }
    }

    public void processLookingAt() {
        // Only the background plane is hit-tested, so gaze on the label or icon counts only where
        // it also falls on that plane.
        boolean isBeingLooking = mVRRenderer.isLookingAtObject(mBgImage.getBasePlane(), 3f);
        if (isBeingLooking) {
            onLookAt();
        } else {
            onNoLookAt();
        }
    }
}
