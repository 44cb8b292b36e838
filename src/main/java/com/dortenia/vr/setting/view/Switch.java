/*
 * Builds a two-state toggle as a container plane holding one child plane whose material shows
 * either the on or the off drawable. setChecked stores the new state, notifies the registered
 * listener and then swaps the texture on the child's material, unless the lock set through
 * setEnabled(false) is on. Adding a listener clears that lock. getViewPlane returns the container
 * and getBackGroundPlane the child that carries the texture.
 */
package com.dortenia.vr.setting.view;

import com.dortenia.vr.setting.R;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class Switch {

    public Plane mViewPage;
    private Plane switchBottomPlane;

    private Texture tSwitch_on;
    private Texture tSwitch_off;

    public boolean switch_state;
    /**
     * While true, setChecked returns at once, so state, texture and listener all stay unchanged.
     */
    public boolean mSwitchLock = false;//初始状态为false
    private OnSwitchChangeListener mSwitchChangeListener;

    public Vector3 mLocation;


     public Switch(boolean switchstate, Vector3 location) {
         this.switch_state = switchstate;
         this.mLocation = location;
         initSwitch();
     }

    /**
     * Both textures are created once here so setChecked can swap them without reloading the
     * drawables; only the one matching switch_state is added at first.
     */
    public void initSwitch() {
        mViewPage = new Plane();
        mViewPage.isContainer(true);

        switchBottomPlane = new Plane();
        switchBottomPlane.setTransparent(true);
        Material mSwitchBottom = new Material();

        tSwitch_on = new Texture("switch_on_plane", R.drawable.icon_switch_on);
        tSwitch_off = new Texture("switch_off_plane_",R.drawable.icon_switch_off);
        try {
            // A color influence of 0 lets the texture alone decide the color.
            mSwitchBottom.setColorInfluence(0);
            if (switch_state)
                mSwitchBottom.addTexture(tSwitch_on);
            else
                mSwitchBottom.addTexture(tSwitch_off);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        switchBottomPlane.setMaterial(mSwitchBottom);
        // Scales the unit plane to a 2:1 shape, 0.3 wide by 0.15 high.
        switchBottomPlane.setScale(0.3, 0.15, 0.1);
        switchBottomPlane.setPosition(mLocation);
        mViewPage.addChild(switchBottomPlane);
    }

    public Plane getViewPlane(){
        return mViewPage;
    }
    public Plane getBackGroundPlane(){
        return switchBottomPlane;
    }

    public void setChecked(boolean state){
        if(mSwitchLock) return;
        this.switch_state = state;
        if(state) {
            try {
                // The listener runs before the swap and sees the new state already stored; if it
                // throws, the empty catch skips the swap and the old image stays.
                if (mSwitchChangeListener != null)
                    mSwitchChangeListener.onSwitchChanged(this, true);

                // Removing the opposite texture first keeps only the new one on the material.
                switchBottomPlane.getMaterial().removeTexture(tSwitch_off);
                switchBottomPlane.getMaterial().addTexture(tSwitch_on);

            }catch (Exception e){

            }
        }else {
            try {
                if (mSwitchChangeListener != null)
                    mSwitchChangeListener.onSwitchChanged(this, false);

                   switchBottomPlane.getMaterial().removeTexture(tSwitch_on);
                   switchBottomPlane.getMaterial().addTexture(tSwitch_off);

            }catch (Exception e){

            }
        }

    }
    public void setEnabled(boolean state){
        if(state) mSwitchLock = false;
        else
            mSwitchLock = true;
    }

    /**
     * Registering replaces any previous listener and re-enables a locked switch.
     */
    public void addOnSwitchChangeListener(OnSwitchChangeListener l){
        if(mSwitchLock == true) setEnabled(true);
        mSwitchChangeListener = l ;
    }

    public void removeOnSwitchChangeListener(){
        mSwitchChangeListener = null;
    }

    public boolean getState(){
        return this.switch_state;
    }

    public interface OnSwitchChangeListener {
        void onSwitchChanged(Switch aSwitch, boolean isChecked);
    }
}
