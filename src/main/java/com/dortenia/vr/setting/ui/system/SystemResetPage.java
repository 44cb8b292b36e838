/*
 * Builds the VR factory-reset page: a background, a title, a back button, a block of warning text
 * and a confirm button, all held in one container plane. Pressing confirm attaches a ConFirmDialog
 * to the page and sets DialogOn, which then routes gaze and trigger handling to the dialog. The
 * dialog reports back through the DialogButtonClickListener methods. A positive answer sends the
 * master-clear broadcast, and removeDialog detaches the dialog.
 */
package com.dortenia.vr.setting.ui.system;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleActivity;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.view.Button;
import com.dortenia.vr.setting.view.ConFirmDialog;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.LongTextView;
import com.dortenia.vr.setting.view.View;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class SystemResetPage implements ConFirmDialog.DialogButtonClickListener {
    public static String TAG = "VRE";
    private double PAGE_Z = -3.1;

    private Context mContext;
    private VRExampleRenderer mVRRenderer;
    private SystemSettingPage mSystemSettingPage;

    private Plane mPagePlane;
    private LabelView mTitleText;
    private ImageView mBackImage;
    private Button mConfirmButton;

    private ConFirmDialog mConFirmDialog;
    /**
     * While true, processLookingAt, processTrigger and onBackPressed all act on the dialog instead
     * of the page.
     */
    public boolean DialogOn = false;

    public SystemResetPage(SystemSettingPage msystemSettingPage, Context context, VRExampleRenderer renderer) {
        mContext = context;
        mVRRenderer = renderer;
        mSystemSettingPage = msystemSettingPage;
        initUI();

        // The dialog is built once and reused; it is attached to and detached from mPagePlane
        // rather than created anew each time.
        mConFirmDialog = new ConFirmDialog(mContext, mVRRenderer, this,
                mContext.getString(R.string.system_reset_warm),
                mContext.getString(R.string.system_reset_notice),
                mContext.getString(R.string.system_reset_confirm));
    }

    public void initUI() {
        mPagePlane = new Plane();
        mPagePlane.isContainer(true);

        Plane mBackgroundPlane = new Plane();
        Material mBackGround = new Material();
        try {
            mBackGround.addTexture(new Texture("bg_image", R.drawable.homeitembk_normal));
            // A colour influence of 0 lets only the texture set the plane's colour.
            mBackGround.setColorInfluence(0);
        } catch (ATexture.TextureException error) {
            error.printStackTrace();
        }
        mBackgroundPlane.setMaterial(mBackGround);
        mBackgroundPlane.setPosition(0.0, 0.0, PAGE_Z);
        mBackgroundPlane.setTransparent(true);
        mBackgroundPlane.setScale(3.0,1.9f,0.0);
        mPagePlane.addChild(mBackgroundPlane);

        mTitleText = new LabelView(mContext.getString(R.string.system_reset));
        mTitleText.setPosition(0.0,0.6f,PAGE_Z);
        mTitleText.setTextConfig(Color.WHITE,16.f,150,100, 1);
        mTitleText.addToContainer(mPagePlane);

        mBackImage = new ImageView("back_image");
        try {
            mBackImage.setImage(R.drawable.ic_back, R.drawable.ic_back_on);
        } catch (ATexture.TextureException error) {
            error.printStackTrace();
        }
        mBackImage.setScale(0.5, 0.5, 0.5);
        mBackImage.setPosition(0.0, -3.0, -8.0);
        mBackImage.setOnLookingListener(new View.OnLookingListener() {
            public void onLookingAt() {
                mBackImage.updateFocusedImage();
            }
            public void onLookingOut() {
                mBackImage.updateNormalImage();
            }
        });
        mBackImage.addToContainer(mPagePlane);

        // A 2 by 2 plane with one segment per side carries the tip text; the LongTextView serves
        // as its material, so the text is drawn as a texture.
        Plane mTipPlane = new Plane(2.0f, 2.0f, 1, 1);
        mTipPlane.setTransparent(true);
        LongTextView tTip = new LongTextView();
        tTip.setTextConfig(Color.WHITE, 13.f, 250, 250);
        tTip.updateTextString(mContext.getString(R.string.system_reset_tip));
        tTip.setColorInfluence(0);
        mTipPlane.setMaterial(tTip);
        mTipPlane.setPosition(0.0,-0.4f,PAGE_Z);
        mPagePlane.addChild(mTipPlane);

        // The button centre sits at y = -0.6, just below the tip plane at y = -0.4, at the page
        // depth.
        mConfirmButton = new Button(mContext.getString(R.string.system_confirm_reset), new Vector3(0.0, -0.6, PAGE_Z));
        mPagePlane.addChild(mConfirmButton.getButtonPlane());
    }

    public void processLookingAt() {
        if (DialogOn == true) {
            mConFirmDialog.processLookingAt();
        } else {
            mBackImage.processLooking(mVRRenderer);
            mConfirmButton.processLookingAt(mVRRenderer);
        }
    }

    public void processTrigger() {
        if (DialogOn == true) {
            mConFirmDialog.processTrigger();
        } else {
            // The back button wins if both it and the confirm button are looked at; confirm is
            // tested against its background plane only.
            if (mBackImage.isBeingLookAt(mVRRenderer)) {
                onBackPressed();
            } else if (mVRRenderer.isLookingAtObject(mConfirmButton.getBackGroundPlane())) {
                // Adding the dialog plane as a child shows the dialog over the page; DialogOn must
                // be set alongside it so that input reaches the dialog.
                mPagePlane.addChild(mConFirmDialog.getViewPlane());
                DialogOn = true;
            }
        }
    }

    public void onBackPressed() {
        // Back first closes an open dialog and only leaves the page when no dialog is shown.
        if (DialogOn == true) {
            removeDialog();
        } else {
            mSystemSettingPage.CurItemPage = SystemSettingPage.HOME;
            mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mSystemSettingPage.getPagePlane());
        }
    }

    public Plane getPagePlane() {
        return mPagePlane;
    }

    private void doMasterClear() {
        // Sends the system master-clear request with foreground delivery, a reason extra, and
        // external storage excluded from the wipe.
        Intent intent = new Intent("android.intent.action.MASTER_CLEAR");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("android.intent.extra.REASON", "MasterClearConfirm");
        intent.putExtra("android.intent.extra.WIPE_EXTERNAL_STORAGE", false);
        // Requires mContext to be the VRExampleActivity; any other context makes this cast throw
        // ClassCastException.
        VRExampleActivity mActivity = (VRExampleActivity) mContext;
        mActivity.sendBroadcast(intent);
    }

    @Override
    public void removeDialog() {
        // Detaching the plane and clearing DialogOn together send input back to the page's own
        // controls.
        mPagePlane.removeChild(mConFirmDialog.getViewPlane());
        DialogOn = false;
    }

    @Override
    public void onPositiveButtonClick() {
        doMasterClear();
    }

    @Override
    public void onNegativeButtonClick() {}
}
