/*
 * Shows a gaze-driven page that offers to remove the bond with one Bluetooth device, opened from
 * BlueToothSelectPage. initUI builds a container with a background, a title, a yellow cancel-bond
 * text and a back icon. updateTitle shows the name of the device that the application singleton
 * holds for unbonding. A trigger on the cancel text removes that bond through BlueToothUtils,
 * refreshes the select page and swaps this container for the select page's container in the scene.
 * Back makes the same swap without touching the bond, and both paths clear the select page's
 * removePage flag.
 */
package com.dortenia.vr.setting.ui.bluetooth;

import android.content.Context;
import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.util.BlueToothUtils;
import com.dortenia.vr.setting.view.TextView;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.primitives.Plane;

public class RemoveBondPage {

    /**
     * Depth shared by the background, title and cancel text; the back icon uses its own position.
     */
    private double PAGE_Z = -3.1;
    private Context mContext;
    private VRExampleRenderer mVRRenderer;
    private BlueToothSelectPage mBlueToothSelectPage;

    //page container
    private Plane mPagePlane;
    private Plane mCancelPlane;
    private Plane mBackPlane;
    private TextView tTitle;
    /**
     * Normal and highlighted back icons; processLookingAt keeps exactly one of them on the back
     * plane's material.
     */
    private Texture t_back1;
    private Texture t_back2;


    public RemoveBondPage(Context context, VRExampleRenderer renderer, BlueToothSelectPage page){
        mContext = context;
        mVRRenderer = renderer;
        mBlueToothSelectPage = page;
        initUI();
    }

    public void initUI(){
        mPagePlane = new Plane();
        mPagePlane.isContainer(true);

        Plane mPackgroundPlane = new Plane();
        Material mBackGounnd = new Material();
        try {
            mBackGounnd.addTexture(new Texture("wifi_background_plane", R.drawable.homeitembk_normal));
            mBackGounnd.setColorInfluence(0.0f);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mPackgroundPlane.setMaterial(mBackGounnd);
        mPackgroundPlane.setPosition(0, 0, PAGE_Z);
        mPackgroundPlane.setTransparent(true);
        // Scales the background to 3.0 by 1.9 so it covers the title and the cancel text.
        mPackgroundPlane.setScale(3.0, 1.9f, 0);

        mPagePlane.addChild(mPackgroundPlane);

        Plane mTitlePlane = new Plane();
        mTitlePlane.setTransparent(true);
        tTitle = new TextView();
        tTitle.setTextConfig(Color.WHITE, 14, 140, 100);
        // Empty until updateTitle writes the device name.
        tTitle.updateTextString("");
        tTitle.setColorInfluence(0.0f);
        mTitlePlane.setMaterial(tTitle);
        mTitlePlane.setPosition(0, 0.6f, PAGE_Z);
        mPagePlane.addChild(mTitlePlane);

        mCancelPlane = new Plane();
        mCancelPlane.setTransparent(true);
        TextView tCancel = new TextView();
        tCancel.setTextConfig(Color.YELLOW, 14, 140, 100);
        tCancel.updateTextString(mContext.getString(R.string.bluetooth_cancel_bond));
        tCancel.setColorInfluence(0.0f);
        mCancelPlane.setMaterial(tCancel);
        mCancelPlane.setPosition(-0.7f, 0.2f, PAGE_Z);
        mPagePlane.addChild(mCancelPlane);

        mBackPlane =
                new Plane();
        mBackPlane.setTransparent(true);
        Material mBack =
                new Material();
        mBack.setColorInfluence(0.0f);
        t_back1 =
                new Texture("back_1", R.drawable.ic_back);
        t_back2 =
                new Texture("back_2", R.drawable.ic_back_on);
        try {
            mBack.addTexture(t_back1);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackPlane.setMaterial(mBack);
        // The back icon sits below and further from the camera than the page, at z -8 and half
        // scale.
        mBackPlane.setPosition(0, -2.5, -8);
        mBackPlane.setScale(0.5, 0.5, 0.5);
        mPagePlane.addChild(mBackPlane);
    }

    public Plane getPagePlane() {return mPagePlane;}

    /**
     * Reads the device stored on the application singleton and calls getName on it directly, so
     * that device must be set before this runs.
     */
    public void updateTitle() {
        tTitle.resetTexture(BaseApplication.getInstance().getRemoveBondDecice().getName());
    }

    /**
     * Back is checked before the cancel text, so a gaze on both counts as back.
     */
    public void processTrigger(){
        if (mVRRenderer.isLookingAtObject(mBackPlane)) {
            onBackPressed();
        } else if (mVRRenderer.isLookingAtObject(mCancelPlane)) {
            BlueToothUtils.removeBond(BaseApplication.getInstance().getRemoveBondDecice());
            // The select page refreshes its list before its container is put back into the scene.
            mBlueToothSelectPage.updateAfterRemoveBond();
            // replaceChild puts the select page's container where this page's container was.
            mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mBlueToothSelectPage.getPagePlane());
            mBlueToothSelectPage.removePage = false;
        }
    }

    /**
     * Returns to the select page and leaves the bond in place.
     */
    public void onBackPressed() {
        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mBlueToothSelectPage.getPagePlane());
        mBlueToothSelectPage.removePage = false;
    }

    /**
     * Swaps the two back textures on every call, not only when the gaze moves on or off the icon.
     */
    public void processLookingAt(){
        if (mVRRenderer.isLookingAtObject(mBackPlane)) {
            try {
                mBackPlane.getMaterial().removeTexture(t_back1);
                mBackPlane.getMaterial().addTexture(t_back2);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
        }else {
            try {
                mBackPlane.getMaterial().removeTexture(t_back2);
                mBackPlane.getMaterial().addTexture(t_back1);
            } catch (ATexture.TextureException e1) {
                e1.printStackTrace();
            }
        }
    }
}
