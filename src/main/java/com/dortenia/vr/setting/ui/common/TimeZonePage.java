/*
 * Shows the time-zone picker page: a backdrop, a title, a back icon and a TimeZoneList grid, all
 * under one container plane. processLookingAt tracks a single focused tile by remembering the
 * background plane last looked at. processTrigger either returns to the CommonPage or applies the
 * focused tile's zone through AlarmManager. In the second case, it leaves once the default zone
 * reports the new ID.
 */
package com.dortenia.vr.setting.ui.common;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.View;

import java.util.List;
import java.util.TimeZone;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.primitives.Plane;

public class TimeZonePage {
    public final double PAGE_Z = -3.1f;
    private List<TimeZoneList.TimeZoneItem> mTZItemList;
    private Plane mPagePlane;
    private Context mContext;
    private VRExampleRenderer mVRRenderer;
    private ImageView mBackImage;
    private TimeZoneList mTimeZoneList;

    public TimeZonePage(Context context, VRExampleRenderer vrRenderer) {
        mContext = context;
        mVRRenderer = vrRenderer;
        initUI();
    }

    public void initUI() {
        mPagePlane = new Plane();
        mPagePlane.isContainer(true);
        ImageView mBgImage = new ImageView("bg_image");
        try {
            mBgImage.setOneImage(R.drawable.homeitembk_normal);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBgImage.setScale(3d, 1.9f, 0);
        mBgImage.setPosition(0, 0, PAGE_Z);
        mPagePlane.addChild(mBgImage.getBasePlane());

        LabelView mTitleText = new LabelView(mContext.getString(R.string.menu_item_time_zone));
        mTitleText.setPosition(0, 0.6f, PAGE_Z);
        mTitleText.setTextConfig(Color.WHITE, 16, 150, 100, 1);
        mTitleText.addToContainer(mPagePlane);

        mBackImage = new ImageView("back_image");
        try {
            mBackImage.setImage(R.drawable.ic_back, R.drawable.ic_back_on);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackImage.setScale(0.5, 0.5, 0.5);
        mBackImage.setPosition(0, -3, -8);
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

        mTimeZoneList = new TimeZoneList(mContext, mVRRenderer);
        // The page keeps the list's own item list for gaze tests. The TimeZoneList constructor has
        // already filled it, so it is complete here.
        mTZItemList = mTimeZoneList.getItemList();
        mPagePlane.addChild(mTimeZoneList.getViewPlane());

    }

    public Plane getPagePlane() {
        return mPagePlane;
    }

    /**
     * tmp is a placeholder plane used instead of null, so mLastLooking.equals can be called before
     * any tile has been focused.
     */
    private Plane tmp = new Plane();
    private Plane mLastLooking = tmp;
    private TimeZoneList.TimeZoneItem mFocusedItem = null;

    public void processLookingAt() {
        mBackImage.processLooking(mVRRenderer);
        for (TimeZoneList.TimeZoneItem mItem : mTZItemList) {
            // The first pass acts only on the currently focused tile. If that tile is still under
            // the gaze the method returns with nothing changed; otherwise the tile loses focus.
            if (!mLastLooking.equals(mItem.getBackgroundPlane())) {
                continue;
            }

            if (mVRRenderer.isLookingAtObject(mItem.getBackgroundPlane())) {
                return;
            } else {
                mItem.onNoLookAt();
            }
        }
        // The second pass focuses the first tile under the gaze and returns. Each tile before it
        // that is not looked at resets focus to none, so when no tile is looked at the pass ends
        // with mLastLooking = tmp and mFocusedItem = null.
        for (TimeZoneList.TimeZoneItem mItem : mTZItemList) {
            if (mVRRenderer.isLookingAtObject(mItem.getBackgroundPlane())) {
                if (!mLastLooking.equals(mItem.getBackgroundPlane())) {
                    mLastLooking = mItem.getBackgroundPlane();

                    mFocusedItem = mItem;
                    mItem.onLookAt();
                    return;
                }
            } else {
                mLastLooking = tmp;
                mFocusedItem = null;
            }
        }
    }

    public void processTrigger(final CommonPage mCommonPage) {
        if (mBackImage.isBeingLookAt(mVRRenderer)) {
            onBackPressed(mCommonPage);
        } else if (mFocusedItem != null) {
            // The ID is copied into a final local so the thread below keeps the chosen zone even
            // if mFocusedItem changes on a later gaze update.
            final String timeZoneId = mFocusedItem.getTimeZoneId();
            setTimeZone(timeZoneId);
            // wait until the new default time zone has been applied, then leave the page
            new Thread() {
                @Override
                public void run() {
                    while (!TimeZone.getDefault().getID().equals(timeZoneId)) {
                    }
                    onBackPressed(mCommonPage);
                }
            }.start();
        }
    }

    /**
     * Swaps this page's container for the CommonPage's container in the current scene, refreshes
     * that page, and clears its TimeZonePage flag.
     */
    public void onBackPressed(CommonPage mCommonPage) {
        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mCommonPage.getPagePlane());
        mCommonPage.onResume();
        mCommonPage.TimeZonePage = false;
    }

    /**
     * 调整时区
     *
     * @param timeZoneId id
     */
    public void setTimeZone(String timeZoneId) {
        AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.setTimeZone changes the system default time zone, which the loop in
        // processTrigger then polls for through TimeZone.getDefault.
        mAlarmManager.setTimeZone(timeZoneId);
    }
}
