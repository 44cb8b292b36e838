/*
 * Shows a gaze-driven confirmation dialog at depth -4. It has a background, a red title, white
 * notice text, yellow confirm text, and cancel and confirm buttons, all inside one container
 * plane. processLookingAt updates the focus of the two buttons. processTrigger turns a trigger
 * press into listener callbacks based on where the user is looking.
 */
package com.dortenia.vr.setting.view;

import android.content.Context;
import android.graphics.Color;

import com.dortenia.vr.setting.R;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.vr.renderer.VRRenderer;

public class ConFirmDialog {
    private Plane mBackgroundPlane, mTitlePlane, mViewPlane;
    private LeftTextView tDevice, tFile;
    private Context mContext;
    private String mTitle, mNoticeInfo, mConFirmInfo;
    private Button mCancelButton, mConfirmButton;
    private VRRenderer mVRRenderer;
    private DialogButtonClickListener mListener;

    /**
     * Depth shared by every dialog element so they stay coplanar.
     */
    private double VIEW_Z = -4;

    public ConFirmDialog(Context context, VRRenderer vrRenderer, DialogButtonClickListener listener,
                         String title, String noticeInfo, String ConfirmInfo) {
        mContext = context;
        mVRRenderer = vrRenderer;
        mTitle = title;
        mNoticeInfo = noticeInfo;
        mConFirmInfo = ConfirmInfo;
        mListener = listener;

        initView();
    }

    public void initView() {
        /**总容器*/
        mViewPlane = new Plane();
        mViewPlane.isContainer(true);

        /**背景板*/
        mBackgroundPlane = new Plane();
        Material mBackGround = new Material();
        try {
            mBackGround.addTexture(new Texture("confirm_background_plane", R.drawable.homeitembk_normal));
            mBackGround.setColorInfluence(0f);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackgroundPlane.setMaterial(mBackGround);
        mBackgroundPlane.setPosition(0, 0, VIEW_Z);
        mBackgroundPlane.setTransparent(true);
        mBackgroundPlane.setScale(2.5, 1.5, 0);
        mViewPlane.addChild(mBackgroundPlane);

        /**标题板*/
        mTitlePlane = new Plane(2.0f, 1.0f, 1, 1);
        mTitlePlane.setTransparent(true);
        TextView tTitle = new TextView();
        tTitle.setTextConfig(Color.RED, 13, 180, 100);
        tTitle.updateTextString(mTitle);
        tTitle.setColorInfluence(0f);
        mTitlePlane.setMaterial(tTitle);
        mTitlePlane.setPosition(0, 0.4f, VIEW_Z);
        mViewPlane.addChild(mTitlePlane);

        Plane mDevicePlane = new Plane(2.0f, 1.0f, 1, 1);
        mDevicePlane.setTransparent(true);
        tDevice = new LeftTextView();
        tDevice.setTextConfig(Color.WHITE, 13, 180, 100);
        tDevice.updateTextString(mNoticeInfo);
        tDevice.setColorInfluence(0f);
        mDevicePlane.setMaterial(tDevice);
        // Notice and confirm text are shifted 0.2 right and stacked at y 0.1 and -0.2, between the
        // title at 0.4 and the buttons at -0.45.
        mDevicePlane.setPosition(0.2f, 0.1f, VIEW_Z);
        mViewPlane.addChild(mDevicePlane);

        Plane mReceiveTip = new Plane(2.0f, 1.0f, 1, 1);
        mReceiveTip.setTransparent(true);
        LeftTextView tTip = new LeftTextView();
        tTip.setTextConfig(Color.YELLOW, 13, 180, 100);
        tTip.updateTextString(mConFirmInfo);
        tTip.setColorInfluence(0f);
        mReceiveTip.setMaterial(tTip);
        mReceiveTip.setPosition(0.2f, -0.2f, VIEW_Z);
        mViewPlane.addChild(mReceiveTip);

        // Cancel sits at x 0.2 and confirm at x 0.7, level with each other on the same row.
        mCancelButton = new Button(mContext.getString(R.string.Button_cancel),
                new Vector3(0.2, -0.45, VIEW_Z));
        mViewPlane.addChild(mCancelButton.getButtonPlane());

        /**确认按钮*/
        mConfirmButton = new Button(mContext.getString(R.string.Button_confirm),
                new Vector3(0.7, -0.45, VIEW_Z));
        mViewPlane.addChild(mConfirmButton.getButtonPlane());
    }

    public Plane getViewPlane() {
        return mViewPlane;
    }

    /**
     * Each button is tested on its own, so focus moves off a button as soon as the gaze leaves it.
     */
    public void processLookingAt() {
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
     * Confirm is checked first. A press on a button fires its callback and then closes the dialog.
     * A press outside the background only closes it. A press on the background but off both
     * buttons does nothing.
     */
    public void processTrigger() {
        if (mVRRenderer.isLookingAtObject(mConfirmButton.getBackGroundPlane())) {
            mListener.onPositiveButtonClick();
            mListener.removeDialog();
        } else if (mVRRenderer.isLookingAtObject(mCancelButton.getBackGroundPlane())) {
            mListener.onNegativeButtonClick();
            mListener.removeDialog();
        } else if (!mVRRenderer.isLookingAtObject(mBackgroundPlane)) {
            mListener.removeDialog();
        }
    }
    /**
     * The host supplies these callbacks; removeDialog is expected to take the dialog out of the
     * scene.
     */
    public interface DialogButtonClickListener {
        public void onNegativeButtonClick();

        public void onPositiveButtonClick();

        public void removeDialog();
    }
}
