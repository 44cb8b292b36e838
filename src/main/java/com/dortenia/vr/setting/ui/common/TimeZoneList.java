/*
 * Builds a grid of time-zone tiles from two parallel string-array resources, one of display names
 * and one of zone IDs. Each tile shows a name and the zone's current GMT offset. initData loads
 * the arrays and registers a receiver for ACTION_DATE_CHANGED, and initView then creates one
 * TimeZoneItem per name inside a container plane. On each date-change broadcast, every tile
 * recomputes its offset text. Tiles handle their own focus look through onLookAt and onNoLookAt,
 * while TimeZonePage decides which tile has focus.
 */
package com.dortenia.vr.setting.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.util.TimeUtils;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class TimeZoneList {
    private Context mContext;
    private Plane mViewPlane;
    private VRExampleRenderer mVRRenderer;
    private List<TimeZoneItem> mItemList;

    public TimeZoneList(Context context, VRExampleRenderer vrRenderer) {
        mContext = context;
        mVRRenderer = vrRenderer;
        // initData has to come first, because initView loops over the arrays it loads.
        initData();
        initView();
    }

    String[] mTZNameArray;
    String[] mTZIdArray;
    /**
     * Centre of the top-left tile. It is static and shared, so initView copies it before adding
     * per-tile offsets.
     */
    public static final Vector3 initLocation = new Vector3(-0.6,0.25,-3.1);

    /***
     * 初始化时区界面数据
     */
    public void initData() {
        // The two arrays are matched by index, and initView loops over the names, so the ID array
        // needs at least as many entries as the name array.
        mTZNameArray = mContext.getResources().getStringArray(R.array.time_zone_name);
        mTZIdArray = mContext.getResources().getStringArray(R.array.time_zone_id);

        mIntentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        // The receiver field is already set here even though it is declared below, because field
        // initializers run before the constructor body.
        mContext.registerReceiver(mDataChangeReceiver, mIntentFilter);
    }

    private IntentFilter mIntentFilter;

    private BroadcastReceiver mDataChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                for (TimeZoneItem mItem : mItemList) {
                    // The offset is computed for a given date, so a date change can alter it, for
                    // example across a daylight-saving switch.
                    mItem.updateTimeZoneInfo();
                }
            }
        }
    };


    /**
     * 初始化时区界面
     */
    public void initView() {
        mViewPlane = new Plane();
        mViewPlane.isContainer(true);
        mItemList = new ArrayList<TimeZoneItem>();
        for (int i = 0; i < mTZNameArray.length; i++) {
            TimeZoneItem mItem = new TimeZoneItem(mTZIdArray[i], mTZNameArray[i],
                    new Vector3(initLocation).add(i%3*0.6, -i/3*0.3, 0));
            mViewPlane.addChild(mItem.getItemPlane());
            mItemList.add(mItem);
        }
    }


    public Plane getViewPlane() {
        return mViewPlane;
    }

    class TimeZoneItem {
        private ImageView mBgImage;
        private LabelView mItemDetailText;
        private String mId, mName;
        private Vector3 mLocation;
        private Plane mItemPlane;
        private boolean isLooking = false;

        public TimeZoneItem(String id, String name, Vector3 location) {
            mLocation = location;
            mId = id;
            mName = name;
            initItemView();
        }

        /**
         * 更新时区信息
         */
        public void updateTimeZoneInfo() {
            // A fresh Date is used on each refresh, so the text shows the offset in effect at that
            // moment.
            mItemDetailText.setText(TimeUtils.getGmtOffsetString(TimeZone.getTimeZone(mId), new Date()));
        }

        public void initItemView() {
            mItemPlane = new Plane();
            mItemPlane.isContainer(true);

            mBgImage = new ImageView("item_menu_bg");
            try {
                mBgImage.setImage(R.drawable.menu_item_normal, R.drawable.menu_item_pressed);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            mBgImage.setScale(0.6, 0.3, 0.3);
            mBgImage.setPosition(mLocation);
            mBgImage.addToContainer(mItemPlane);

            LabelView mItemNameText = new LabelView(mName);
            // clone keeps mLocation unchanged by add. The name sits 0.05 above the tile centre and
            // the offset text 0.05 below it.
            mItemNameText.setPosition(mLocation.clone().add(0,0.05,0));
            mItemNameText.setTextConfig(Color.WHITE, 11, 150, 120, 1);
            mItemNameText.addToContainer(mItemPlane);

            mItemDetailText = new LabelView(TimeUtils.getGmtOffsetString(TimeZone.getTimeZone(mId), new Date()));
            mItemDetailText.setPosition(mLocation.clone().add(0,-0.05,0));
            mItemDetailText.setTextConfig(Color.WHITE, 11, 150, 120, 1);
            mItemDetailText.addToContainer(mItemPlane);
        }


        public String getTimeZoneId() {
            return mId;
        }

        public Plane getBackgroundPlane() {
            return mBgImage.getBasePlane();
        }

        public void onLookAt() {
            // isLooking makes the forward shift of 0.1 happen once per focus, and repeat calls are
            // ignored. onNoLookAt moves the tile back by the same 0.1 only if it was focused.
            if (!isLooking) {
                isLooking = true;
                mBgImage.updateFocusedImage();
                Vector3 v3 = mItemPlane.getPosition();
                v3.add(0,0,0.1);
                mItemPlane.setPosition(v3);
            }
        }

        public void onNoLookAt() {
            if (isLooking) {
                isLooking = false;
                mBgImage.updateNormalImage();
                Vector3 v3 = mItemPlane.getPosition();
                v3.add(0,0,-0.1);
                mItemPlane.setPosition(v3);
            }
        }

        public Plane getItemPlane() {
            return mItemPlane;
        }
    }

    public List<TimeZoneItem> getItemList() {
        return mItemList;
    }
}
