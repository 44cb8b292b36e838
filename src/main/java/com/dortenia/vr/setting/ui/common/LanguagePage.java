/*
 * Builds a VR language menu as one container plane and lets the user pick a locale by gaze and
 * trigger. The page holds a background, a title, a back button and two language rows.
 * processLookingAt moves the highlight to whichever row's background the renderer reports as
 * looked at, and records that row in mFocusedItem. processTrigger then reads it: the back button
 * wins first, otherwise the focused row's locale is pushed to the system configuration through
 * reflection. Going back swaps this page's plane for the common page's plane in the current scene.
 */
package com.dortenia.vr.setting.ui.common;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class LanguagePage {

    private Plane mPagePlane;
    private Context mContext;
    private VRExampleRenderer mVRRenderer;
    private ImageView mBackImage;
    /**
     * Rows in gaze-scan order; processLookingAt walks them front to back and stops at the first
     * newly looked-at row.
     */
    private List<LanguageItem> mItemList = new ArrayList<>();
    private LanguageItem mChineseItem;
    private LanguageItem mEnglishItem;

    /**
     * Depth shared by the background, title and both rows so they sit on one layer.
     */
    public final double PAGE_Z = -3.1f;
    /**
     * Sentinel plane that belongs to no row; assigning it to mLastLooking means no row has focus,
     * and it is never equal to any row's background.
     */
    private Plane tmp = new Plane();
    private Plane mLastLooking = tmp;
    /**
     * Set and cleared only by processLookingAt; processTrigger reads it to pick the locale.
     */
    private LanguageItem mFocusedItem = null;

    /**
     * Static, so it outlives the page: reset to false each time a page is built, set to true once
     * a locale update is attempted.
     */
    public static boolean isLanguageChange=false;

    public LanguagePage(Context context,VRExampleRenderer vrRenderer){
        mContext=context;
        mVRRenderer=vrRenderer;

        initUI();
    }

    private void initUI(){
        isLanguageChange=false;

        mPagePlane=new Plane();
        mPagePlane.isContainer(true);

        ImageView mBgImage=new ImageView("bg_image");
        try {
            mBgImage.setOneImage(R.drawable.homeitembk_normal);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBgImage.setScale(3d,1.9f,0);
        mBgImage.setPosition(0,0, PAGE_Z);
        mPagePlane.addChild(mBgImage.getBasePlane());

        LabelView mTitleText=new LabelView(mContext.getString(R.string.menu_item_language));
        mTitleText.setPosition(0d,0.6f,PAGE_Z);
        mTitleText.setTextConfig(Color.WHITE,16,150,100, 1);
        mTitleText.addToContainer(mPagePlane);

        mBackImage=new ImageView("back_image");
        try {
            mBackImage.setImage(R.drawable.ic_back,R.drawable.ic_back_on);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackImage.setScale(0.5f,0.5f,0.5f);
        // The back button is placed lower and deeper than the page layer, not at PAGE_Z.
        mBackImage.setPosition(0,-3d,-8d);
        mBackImage.setOnLookingListener(new View.OnLookingListener() {
            @Override
            public void onLookingAt() {
                mBackImage.updateFocusedImage();
            }

            @Override
            public void onLookingOut() {
                mBackImage.updateNormalImage();
            }
        });
        mBackImage.addToContainer(mPagePlane);

        // Rows are 0.2 apart on y at the page depth, Chinese above English.
        mChineseItem = new LanguageItem(mContext.getString(R.string.chinese),new Vector3(0,0.3,PAGE_Z));
        mPagePlane.addChild(mChineseItem.getItemPlane());
        mItemList.add(mChineseItem);

        mEnglishItem = new LanguageItem(mContext.getString(R.string.english),new Vector3(0,0.1,PAGE_Z));
        mPagePlane.addChild(mEnglishItem.getItemPlane());
        mItemList.add(mEnglishItem);
    }

    public Plane getPagePlane(){
        return mPagePlane;
    }

    /**
     * Keeps at most one row highlighted. Example: gaze moves from Chinese to English. The first
     * loop finds Chinese as the last looked-at row, sees it is no longer looked at and
     * un-highlights it. The second loop then resets focus on Chinese, reaches English, sees it
     * looked at and different from the last one, and highlights it.
     */
    public void processLookingAt(){
        mBackImage.processLooking(mVRRenderer);

        synchronized (mLastLooking){
            // Only the row matching mLastLooking passes; if gaze is still on it the method returns
            // early, so the highlight stays and the second loop does not run.
            for(LanguageItem item:mItemList){
                if(!mLastLooking.equals(item.getBackGroundPlane())){
                    continue;
                }

                if(mVRRenderer.isLookingAtObject(item.getBackGroundPlane())){
                    return;
                }else{
                    item.onNoLookAt();
                }
            }

            // A row not looked at clears focus, so a row earlier in the list can clear focus
            // before a later one sets it. The break stops a later non-looked-at row from clearing
            // the focus just set.
            for(LanguageItem item:mItemList){
                if(!mVRRenderer.isLookingAtObject(item.getBackGroundPlane())){
                    mLastLooking = tmp;
                    mFocusedItem = null;
                }else{
                    if(!mLastLooking.equals(item.getBackGroundPlane())) {
                        mLastLooking = item.getBackGroundPlane();
                        mFocusedItem = item;
                        item.onLookAt();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Call after processLookingAt so mFocusedItem reflects the current gaze; with no focus and the
     * back button not looked at, nothing happens.
     */
    public void processTrigger(CommonPage mCommonPage){
        if(mBackImage.isBeingLookAt(mVRRenderer)){
            onBackPressed(mCommonPage);
        }else if(mFocusedItem != null){
            if(mFocusedItem.equals(mChineseItem)){
                updateLanguage(Locale.CHINA);
            }
            if(mFocusedItem.equals(mEnglishItem)){
                updateLanguage(Locale.ENGLISH);
            }
        }
    }

    public void onBackPressed(CommonPage mCommonPage){
        // Replaces this page's container in place, so the common page takes its slot in the scene
        // graph.
        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mCommonPage.getPagePlane());
        mCommonPage.onResume();
        mCommonPage.LanguagePage = false;
    }

    private void updateLanguage(Locale locale){

        Log.d("ANDROID_LAB", locale.toString());
        // Set before the reflective calls, so it is true even if applying the locale throws.
        isLanguageChange=true;

        // Applies the locale system-wide through the hidden IActivityManager API
        try
        {
            Class<?> clzIActMag = Class.forName("android.app.IActivityManager");
            Class clzActMagNative = Class.forName("android.app.ActivityManagerNative");
            Method mtdActMagNative$getDefault = clzActMagNative.getDeclaredMethod("getDefault");
            Object objIActMag = mtdActMagNative$getDefault.invoke(clzActMagNative);
            Method mtdIActMag$getConfiguration = clzIActMag.getDeclaredMethod("getConfiguration");
            Configuration config = (Configuration) mtdIActMag$getConfiguration.invoke(objIActMag);
            // Reads the current system configuration, changes only the locale, and writes it back,
            // so the other configuration fields are kept.
            config.locale = locale;
            Class clzConfig = config.getClass();
            // Marks the locale as chosen by the user rather than defaulted.
            Field userSetLocale = clzConfig.getDeclaredField("userSetLocale");
            userSetLocale.setBoolean(config,true);
            Class[] clzParams = { Configuration.class };
            Method mtdIActMag$updateConfiguration = clzIActMag.getDeclaredMethod("updateConfiguration", clzParams);
            mtdIActMag$updateConfiguration.invoke(objIActMag, config);
            // Tells the backup service that the settings provider's data changed, so the new
            // setting is included in the next backup.
            BackupManager.dataChanged("com.android.providers.settings");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One selectable row: a two-state background, the name label 0.8 to the left of the row
     * centre, and an arrow 1 to the right, all in one container so they move together.
     */
    class LanguageItem{
        private String mItemName;
        private Vector3 mLocation;
        private ImageView mBgImage;
        private LabelView mItemNameText;
        private Plane mItemPlane;
        private boolean isLookingAt=false;

        public LanguageItem(String itemName,Vector3 location){
            mItemName=itemName;
            mLocation=location;
            initItem();
        }

        public void initItem(){
            mItemPlane=new Plane();
            mItemPlane.isContainer(true);

            mBgImage=new ImageView("item_bg");
            try {
                mBgImage.setImage(R.drawable.ic_item_bg2_normal,R.drawable.ic_item_bg2_on);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            mBgImage.setScale(2.3,0.23,0);
            mBgImage.setPosition(mLocation);
            mBgImage.addToContainer(mItemPlane);

            mItemNameText=new LabelView(mItemName);
            mItemNameText.setPosition(mLocation.clone().add(-0.8,0,0));
            mItemNameText.setTextConfig(Color.WHITE,13,140,100, 1);
            mItemNameText.addToContainer(mItemPlane);

            ImageView mDetailImage=new ImageView("item_detail_arrow");
            try {
                mDetailImage.setOneImage(R.drawable.arrow);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            mDetailImage.setScale(0.1,0.1,0.1);
            mDetailImage.setPosition(mLocation.clone().add(1,0,0));
            mDetailImage.addToContainer(mItemPlane);
        }

        public Plane getItemPlane(){
            return mItemPlane;
        }

        /**
         * This plane is what gaze hit tests and the mLastLooking comparison use, not the whole row
         * container.
         */
        public Plane getBackGroundPlane(){
            return mBgImage.getBasePlane();
        }

        /**
         * The isLookingAt guard makes repeated calls harmless, so the 0.1 shift along +z is
         * applied only once per focus.
         */
        public void onLookAt(){
            if(!isLookingAt){
                isLookingAt = true;
                mBgImage.updateFocusedImage();
                Vector3 v3 = mItemPlane.getPosition();
                v3.add(0,0,0.1);
                mItemPlane.setPosition(v3);
            }
        }

        /**
         * Mirrors onLookAt: restores the normal texture and moves the row back by 0.1, so a focus
         * and unfocus pair leaves the position unchanged.
         */
        public void onNoLookAt(){
            if(isLookingAt){
                isLookingAt = false;
                mBgImage.updateNormalImage();
                Vector3 v3 = mItemPlane.getPosition();
                v3.add(0,0,-0.1);
                mItemPlane.setPosition(v3);
            }
        }

    }

}
