/*
 * Builds and drives a gaze-controlled dialog in a Rajawali VR scene that asks the user to confirm
 * a Bluetooth pairing key. initView assembles one container plane holding a background, title,
 * tip, device-name and key text planes and two buttons, all at the same depth. The device is set
 * with setBtDevice and the text is filled by updateView. processLookingAt highlights whichever
 * button is under the gaze. processTrigger answers the request through setPairingConfirmation,
 * then removeView takes the container out of the current scene and clears the renderer's
 * PairConfirmView flag.
 */
package com.dortenia.vr.setting.ui.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.view.Button;
import com.dortenia.vr.setting.view.LeftTextView;
import com.dortenia.vr.setting.view.TextView;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.vr.renderer.VRRenderer;

public class PairingKeyConfirmationView {

    /**
     * Shared depth for every child plane and both buttons, so all parts of the dialog lie in one
     * plane.
     */
    private double VIEW_Z = -4.0;
    private Context mContext;
    private VRRenderer mVRRenderer;

    // view container
    private Plane mViewPlane;
    /**
     * Kept as a field because clickOut hit-tests it to decide whether a trigger fell outside the
     * dialog.
     */
    private Plane mBackgroundPlane;
    private Plane mTitlePlane;
    private Button mCancelButton;
    private Button mConfirmButton;
    private LeftTextView tDevice;
    private TextView tKey;
    private LeftTextView tTip;

    private BluetoothDevice mDevice;

    public PairingKeyConfirmationView (Context context, VRRenderer renderer){
        mContext = context;
        mVRRenderer = renderer;
        initView();
    }
    public void initView(){
        mViewPlane = new Plane();
        // Marks the plane as a container, so only the children added below are drawn.
        mViewPlane.isContainer(true);

        mBackgroundPlane = new Plane();
        Material mBackGround = new Material();
        try {
            // A texture failure is only printed; the plane still gets the material and shows
            // without this texture.
            mBackGround.addTexture(new Texture("confirm_background_plane", R.drawable.homeitembk_normal));
            mBackGround.setColorInfluence(0.0f);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackgroundPlane.setMaterial(mBackGround);
        mBackgroundPlane.setPosition(0, 0, VIEW_Z);
        mBackgroundPlane.setTransparent(true);
        // This 2.5 by 1.5 scale is also the area clickOut counts as inside the dialog.
        mBackgroundPlane.setScale(2.5, 1.5, 0);

        mViewPlane.addChild(mBackgroundPlane);

        mTitlePlane = new Plane();
        mTitlePlane.setTransparent(true);
        TextView tTitle = new TextView();
        tTitle.setTextConfig(Color.WHITE, 15, 150, 100);
        tTitle.updateTextString(mContext.getString(R.string.bluetooth_pair_request));
        tTitle.setColorInfluence(0.0f);
        mTitlePlane.setMaterial(tTitle);

        mTitlePlane.setPosition(0, 0.4f, VIEW_Z);
        mViewPlane.addChild(mTitlePlane);

        Plane mTipText = new Plane();
        mTipText.setTransparent(true);
        tTip = new LeftTextView();
        tTip.setTextConfig(Color.WHITE, 13, 150, 100);
        tTip.updateTextString(mContext.getString(R.string.bluetooth_pair_tip));
        tTip.setColorInfluence(0.0f);
        mTipText.setMaterial(tTip);

        mTipText.setPosition(-0.2f, 0.15f, VIEW_Z);
        mViewPlane.addChild(mTipText);

        Plane mDevicePlane = new Plane();
        mDevicePlane.setTransparent(true);
        tDevice = new LeftTextView();
        tDevice.setTextConfig(Color.WHITE, 13, 150, 100);
        // Left empty until updateView writes the device name.
        tDevice.updateTextString("");
        tDevice.setColorInfluence(0.0f);
        mDevicePlane.setMaterial(tDevice);

        mDevicePlane.setPosition(-0.2f, 0.0, VIEW_Z);
        mViewPlane.addChild(mDevicePlane);

        Plane mKeyPlane = new Plane();
        mKeyPlane.setTransparent(true);
        tKey = new TextView();
        tKey.setTextConfig(Color.YELLOW, 15, 100, 100);
        tKey.updateTextString("");
        tKey.setColorInfluence(0.0f);
        mKeyPlane.setMaterial(tKey);

        mKeyPlane.setPosition(0, -0.2f, VIEW_Z);
        mViewPlane.addChild(mKeyPlane);


        mCancelButton =
                new Button(mContext.getString(R.string.Button_cancel), new Vector3(0.2, -0.45, VIEW_Z));
        mViewPlane.addChild(mCancelButton.getButtonPlane());

        mConfirmButton =
                new Button(mContext.getString(R.string.Button_confirm), new Vector3(0.7, -0.45, VIEW_Z));
        mViewPlane.addChild(mConfirmButton.getButtonPlane());
    }

    /**
     * Does nothing until setBtDevice has supplied a device. The device line is the device name
     * followed by a second tip string, and the key is shown on its own yellow line.
     */
    public void updateView(String key){
        if (mDevice != null){
            tDevice.resetTexture(mDevice.getName()+mContext.getString(R.string.bluetooth_pair_tip2));
            tKey.resetTexture(key);
        }
    }

    public void setBtDevice (BluetoothDevice device){
        mDevice = device;
    }

    public Plane getViewPlane(){ return  mViewPlane;}

    /**
     * Each button is tested separately, so on every call each one gets either its look or its
     * no-look state.
     */
    public void processLookingAt(){
        if (mVRRenderer.isLookingAtObject(mConfirmButton.getBackGroundPlane())) {
            mConfirmButton.onLookAt();
        } else {
            mConfirmButton.onNoLookAt();
        }
        if (mVRRenderer.isLookingAtObject(mCancelButton.getBackGroundPlane())) {
            mCancelButton.onLookAt();
        } else {
            mCancelButton.onNoLookAt();
        }
    }
    /**
     * Does nothing while no device is set, because both button handlers dereference mDevice.
     * Confirm is checked before cancel. A trigger on neither button and outside the background is
     * treated as cancel.
     */
    public void processTrigger(){
        if (mDevice != null){
            if (mVRRenderer.isLookingAtObject(mConfirmButton.getBackGroundPlane())) {
                onPositiveButtonClick();
            } else if (mVRRenderer.isLookingAtObject(mCancelButton.getBackGroundPlane())) {
                onNegativeButtonClick();
            } else if (clickOut()){
                onNegativeButtonClick();
            }
        }
    }
    public boolean clickOut() {
        return !mVRRenderer.isLookingAtObject(mBackgroundPlane);
    }

    /**
     * Only clears the device; the container stays where it is, but processTrigger ignores input
     * until a new device is set.
     */
    public void resetView(){
        mDevice = null;
    }

    /**
     * Rejects the pairing on the stored device, then hides the dialog.
     */
    public void onNegativeButtonClick() {
        mDevice.setPairingConfirmation(false);
        removeView();
    }

    public void onPositiveButtonClick() {
        mDevice.setPairingConfirmation(true);
        removeView();
    }

    /**
     * Clears the renderer's static PairConfirmView flag before the container leaves the scene;
     * mDevice is kept.
     */
    public void removeView(){
        VRExampleRenderer.PairConfirmView = false;
        mVRRenderer.getCurrentScene().removeChild(mViewPlane);
    }

    /**
     * Back acts the same as the cancel button.
     */
    public void onBackPressed(){
        onNegativeButtonClick();
    }
}
