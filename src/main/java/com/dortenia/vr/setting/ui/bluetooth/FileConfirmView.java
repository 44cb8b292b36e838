/*
 * Shows a gaze-driven 3D dialog that asks whether to accept an incoming Bluetooth file, then
 * passes the answer to the system Bluetooth app. initView builds a container plane holding a
 * background, a title, device and file lines, a tip, and cancel and receive buttons, all at depth
 * VIEW_Z. updateView stores the transfer and rewrites the device and file lines; it must run
 * before a button action or Compare, since those read info. On each call, processLookingAt
 * highlights the button under the gaze, and processTrigger turns a trigger into accept or decline.
 * Both answers start the Bluetooth file-confirm activity with the transfer URI and then remove the
 * dialog from the scene.
 */
package com.dortenia.vr.setting.ui.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.model.BluetoothOppTransferInfo;
import com.dortenia.vr.setting.view.Button;
import com.dortenia.vr.setting.view.LeftTextView;
import com.dortenia.vr.setting.view.TextView;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.vr.renderer.VRRenderer;

public class FileConfirmView {

    private Context mContext;
    private VRRenderer mVRRenderer;
    /**
     * Depth shared by every part of the dialog.
     */
    private double VIEW_Z = -4;
    private Plane mTitlePlane;
    private LeftTextView tFile;
    private LeftTextView tDevice;
    private Button mCancelButton;
    private Button mConfirmButton;
    private Plane mBackgroundPlane;
    private Plane mViewPlane;

    public FileConfirmView(Context context, VRRenderer vrRenderer) {
        mContext = context;
        mVRRenderer = vrRenderer;
        initView();
    }

    /**
     * The transfer the dialog shows; only updateView sets it.
     */
    public BluetoothOppTransferInfo info;
    public void initView(){
        mViewPlane = new Plane();
        mViewPlane.isContainer(true);

        mBackgroundPlane = new Plane();
        Material mBackGround = new Material();
        try {
            mBackGround.addTexture(new Texture("confirm_background_plane",R.drawable.homeitembk_normal));
            mBackGround.setColorInfluence(0);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackgroundPlane.setMaterial(mBackGround);
        mBackgroundPlane.setPosition(0,0,VIEW_Z);
        mBackgroundPlane.setTransparent(true);
        // Stretches the background to 2.5 by 1.5 so it sits behind every other part.
        mBackgroundPlane.setScale(2.5,1.5,0);
        mViewPlane.addChild(mBackgroundPlane);

        mTitlePlane = new Plane(2.0f, 1.0f, 1, 1);
        mTitlePlane.setTransparent(true);
        TextView tTitle = new TextView();
        tTitle.setTextConfig(Color.WHITE, 13, 180, 100);
        tTitle.updateTextString(mContext.getString(R.string.bluetooth_file_come_title));
        tTitle.setColorInfluence(0.0f);
        mTitlePlane.setMaterial(tTitle);
        mTitlePlane.setPosition(0,0.4f,VIEW_Z);
        mViewPlane.addChild(mTitlePlane);

        Plane mDevicePlane = new Plane(2.0f, 1.0f, 1, 1);
        mDevicePlane.setTransparent(true);
        tDevice = new LeftTextView();
        tDevice.setTextConfig(Color.WHITE, 13, 180, 100);
        // Initial text, which updateView replaces with the sending device's name.
        tDevice.updateTextString("设备名:小米7");
        tDevice.setColorInfluence(0.0f);
        mDevicePlane.setMaterial(tDevice);
        mDevicePlane.setPosition(0.2f,0.2f,VIEW_Z);
        mViewPlane.addChild(mDevicePlane);
        Plane mFilePlane = new Plane(2.0f, 1.0f, 1, 1);

        mFilePlane.setTransparent(true);
        tFile = new LeftTextView();
        tFile.setTextConfig(Color.WHITE, 13, 180, 100);
        tFile.updateTextString("文件名:aa56456456a.png");
        tFile.setColorInfluence(0.0f);
        mFilePlane.setMaterial(tFile);
        mFilePlane.setPosition(0.2f,0,VIEW_Z);
        mViewPlane.addChild(mFilePlane);

        Plane mReceiveTip = new Plane(2.0f, 1.0f, 1, 1);
        mReceiveTip.setTransparent(true);
        LeftTextView tTip = new LeftTextView();
        tTip.setTextConfig(Color.YELLOW, 13, 180, 100);
        tTip.updateTextString(mContext.getString(R.string.bluetooth_file_receive_tip));
        tTip.setColorInfluence(0.0f);
        mReceiveTip.setMaterial(tTip);
        mReceiveTip.setPosition(0.2f,-0.2f,VIEW_Z);
        mViewPlane.addChild(mReceiveTip);

        // Cancel sits at x 0.2 and receive at x 0.7, both 0.45 below the centre.
        mCancelButton = new Button(mContext.getString(R.string.bluetooth_file_cancel),new Vector3(0.2,-0.45,VIEW_Z));
        mViewPlane.addChild(mCancelButton.getButtonPlane());
        mConfirmButton = new Button(mContext.getString(R.string.bluetooth_file_receive),new Vector3(0.7,-0.45,VIEW_Z));
        mViewPlane.addChild(mConfirmButton.getButtonPlane());
    }

    public void updateView(BluetoothOppTransferInfo info){
        this.info = info;
        // Only the file line is shortened. If the prefixed name is longer than 18 characters, it
        // keeps the first 18 and adds "...", so a 25-character line becomes 21 characters. The
        // device line is used in full.
        String temp = mContext.getString(R.string.bluetooth_opp_file_name) + info.mFileName;
        if(temp.length() > 18){
            temp = temp.substring(0,18) + "...";
        }
        tDevice.resetTexture(mContext.getString(R.string.bluetooth_opp_device_name) + info.mDeviceName);
        tFile.resetTexture(temp);
    }

    public Plane getViewPlane() {
        return mViewPlane;
    }

    /**
     * Each button is tested on its own, so one button's highlight never depends on the other's.
     */
    public void processLookingAt(){
        if(mVRRenderer.isLookingAtObject(mConfirmButton.getBackGroundPlane())){
            mConfirmButton.onLookAt();
        }else {
            mConfirmButton.onNoLookAt();
        }

        if(mVRRenderer.isLookingAtObject(mCancelButton.getBackGroundPlane())){
            mCancelButton.onLookAt();
        }else {
            mCancelButton.onNoLookAt();
        }
    }

    /**
     * Confirm is tested first, so gaze that hits both buttons accepts the transfer. A trigger on
     * the background but on neither button does nothing.
     */
    public void processTrigger(){
        if(mVRRenderer.isLookingAtObject(mConfirmButton.getBackGroundPlane())){
            onPositiveButtonClick();
        }else if(mVRRenderer.isLookingAtObject(mCancelButton.getBackGroundPlane())){
            onNegativeButtonClick();
        }else if(!mVRRenderer.isLookingAtObject(mBackgroundPlane)){
            // A trigger on neither button, with the gaze off the background plane, declines the
            // transfer.
            onNegativeButtonClick();
        }
    }

    public Plane getTitlePlane() {
        return mTitlePlane;
    }

    /**
     * Sends buttonClick true with the transfer URI to the Bluetooth app's incoming-file confirm
     * activity. FLAG_ACTIVITY_NEW_TASK lets the start work from any Context. The dialog is then
     * removed.
     */
    public void onPositiveButtonClick(){
        Intent in = new Intent();
        ComponentName cn = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppIncomingFileConfirmActivity");
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("buttonClick",true);
        in.setDataAndNormalize(info.mUri);
        in.setComponent(cn);
        mContext.startActivity(in);
        removeView();
    }

    /**
     * Sends the same request as onPositiveButtonClick but with buttonClick false, which declines
     * the file. It is also used for back presses and for triggers outside the dialog.
     */
    public void onNegativeButtonClick(){
        Intent in = new Intent();
        ComponentName cn = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppIncomingFileConfirmActivity");
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("buttonClick",false);
        in.setDataAndNormalize(info.mUri);
        in.setComponent(cn);
        mContext.startActivity(in);
        removeView();
    }

    public void onBackPressed(){
        onNegativeButtonClick();
    }

    /**
     * Cleared by removeView; nothing here sets it to true.
     */
    public boolean onScreen = false;

    /**
     * Detaches the container from the renderer's current scene and clears both this flag and the
     * renderer-wide FileConfirmView flag.
     */
    public void removeView(){
        mVRRenderer.getCurrentScene().removeChild(getViewPlane());
        VRExampleRenderer.FileConfirmView = false;
        onScreen = false;
    }

    /**
     * Two transfers count as the same when their URIs are equal; info must already have been set
     * by updateView.
     */
    public boolean Compare(BluetoothOppTransferInfo compareInfo){
        if(compareInfo.mUri.equals(info.mUri)){
            return true;
        }
        return false;
    }
}
