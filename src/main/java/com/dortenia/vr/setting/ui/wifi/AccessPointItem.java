/*
 * Each instance is one Wi-Fi access point row in a 3D settings list built from Rajawali planes. A
 * container plane holds a background, SSID text, state label, lock icon, signal-level icon and
 * detail arrow. onDraw builds these child views once, and a measure method then places them at a
 * row height. updateItem and updateItemWithState redraw only the parts whose data differ from the
 * stored AccessPoint, then store the new one. Look-at calls lift the container in z and swap the
 * background texture. The textures are static, so every item shares them.
 */
package com.dortenia.vr.setting.ui.wifi;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.bean.AccessPoint;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.LeftTextView;

import java.util.List;

import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class AccessPointItem implements Comparable<AccessPointItem> {
    public static final int WIFI_STATE_CONNECTING = 1;
    public static final int WIFI_STATE_CONNECTED = 2;
    public static final int WIFI_STATE_ERROR = 3;
    public static final int WIFI_STATE_SAVED = 4;
    public static final int WIFI_STATE_NULL = 5;
    /**
     * Counts constructed items: each constructor adds one, so after the first item is built it
     * reads 2.
     */
    public static int id = 1;
    /**
     * Depth given to every part by the measure methods; focus lifts the container instead of
     * changing this value.
     */
    public final double ITEM_Z = -3.1f;
    private static Texture texture_item_bg_normal = new Texture("texture_item_bg_normal", R.drawable.ic_item_bg2_normal);
    private static Texture texture_item_bg_on = new Texture("texture_item_bg_on", R.drawable.ic_item_bg2_on);
    private static Texture texture_item_unlock_image = new Texture("texture_item_unlock_image", R.drawable.ic_wifi_unlocked);
    private static Texture texture_item_lock_image = new Texture("texture_item_lock_image", R.drawable.ic_wifi_locked);
    private static Texture texture_item_detail_image = new Texture("texture_item_detail_image", R.drawable.ic_next_default);
    private static Texture texture_item_level1 = new Texture("texture_item_level1", R.drawable.ic_wifi_signal_1_dark);
    private static Texture texture_item_level2 = new Texture("texture_item_level2", R.drawable.ic_wifi_signal_2_dark);
    private static Texture texture_item_level3 = new Texture("texture_item_level3", R.drawable.ic_wifi_signal_3_dark);
    private static Texture texture_item_level4 = new Texture("texture_item_level4", R.drawable.ic_wifi_signal_4_dark);

    private LeftTextView mSSIDText;
    private LabelView mStateText;
    private ImageView mLockImage;
    private ImageView mLevelImage;
    private ImageView mDetailImage;

    private Plane mItemPlane;
    private Plane mSSIDPlane;
    private ImageView mBgImage;

    private Context mContext;

    private AccessPoint mAccessPoint;
    /**
     * Guards onLookAt and onNoLookAt so the 0.08 z lift is applied and removed only once each.
     */
    private boolean isLookingAt = false;
    private List<AccessPointItem> mWifiList;

    /**
     * Builds the views and positions them at once, but leaves mAccessPoint null until updateItem
     * or updateItemWithState is called.
     */
    public AccessPointItem(Context context) {
        mContext = context;
        onDraw();
        onMeasure();
        id++;
    }

    /**
     * Builds and fills the row but does not position it, so a measure method must follow before
     * the parts sit at a row height.
     */
    public AccessPointItem(Context context, AccessPoint accessPoint) {
        mContext = context;
        onDraw();
        updateItem(accessPoint);
        id++;
    }

    public void onMeasure() {
        if (mWifiList != null) {
            int index = mWifiList.indexOf(this);
            // The remainder gives the row within the current page, and each row drops 0.17 below
            // -0.23. For example, pageIndex 2 gives y of about -0.23 - 0.34 = -0.57, and pageIndex
            // 0 gives -0.23.
            int pageIndex = index % WifiSettingPage.PAGE_ITEM_COUNT;
            mSSIDPlane.setPosition(-0.40f, (-0.23d - 0.17f * pageIndex), ITEM_Z);
            mStateText.setPosition(0.5d, (-0.23d - 0.17f * pageIndex), ITEM_Z);
            mLockImage.setPosition(0.60f, (-0.23d - 0.17f * pageIndex), ITEM_Z);
            mLevelImage.setPosition(0.75d, (-0.23d - 0.17f * pageIndex), ITEM_Z);
            mDetailImage.setPosition(0.90f, (-0.23d - 0.17f * pageIndex), ITEM_Z);
            mBgImage.setPosition(0d, (-0.23d - 0.17f * pageIndex), ITEM_Z);
        } else {
            // Without a list, the parts go to the fixed height 0.08 that onConnectItemMeasure also
            // uses.
            mSSIDPlane.setPosition(-0.40f, 0.08d, ITEM_Z);
            mStateText.setPosition(0.5d, 0.08f, ITEM_Z);
            mLockImage.setPosition(0.60f, 0.08d, ITEM_Z);
            mLevelImage.setPosition(0.75d, 0.08d, ITEM_Z);
            mDetailImage.setPosition(0.90f, 0.08d, ITEM_Z);
            mBgImage.setPosition(0d, 0.08d, ITEM_Z);
        }
    }

    /**
     * Clears focus first, so a row that moves under the gaze loses its 0.08 lift and highlighted
     * background. If this item is not in mList, indexOf gives -1, and -1 % n is -1 in Java, so y
     * comes out at about -0.06.
     */
    public void onRemeasureByList(List<AccessPointItem> mList) {
        onNoLookAt();
        int index = mList.indexOf(this);
        int pageIndex = index % WifiSettingPage.PAGE_ITEM_COUNT;
        mSSIDPlane.setPosition(-0.40f, (-0.23d - 0.17f * pageIndex), ITEM_Z);
        mStateText.setPosition(0.5d, (-0.23d - 0.17f * pageIndex), ITEM_Z);
        mLockImage.setPosition(0.60f, (-0.23d - 0.17f * pageIndex), ITEM_Z);
        mLevelImage.setPosition(0.75d, (-0.23d - 0.17f * pageIndex), ITEM_Z);
        mDetailImage.setPosition(0.90f, (-0.23d - 0.17f * pageIndex), ITEM_Z);
        mBgImage.setPosition(0d, (-0.23d - 0.17f * pageIndex), ITEM_Z);
    }

    /**
     * Places the row at the fixed height 0.08, above the first list row at -0.23.
     */
    public void onConnectItemMeasure() {
        mSSIDPlane.setPosition(-0.40f, 0.08d, ITEM_Z);
        mStateText.setPosition(0.5d, 0.08f, ITEM_Z);
        mLockImage.setPosition(0.60f, 0.08d, ITEM_Z);
        mLevelImage.setPosition(0.75d, 0.08d, ITEM_Z);
        mDetailImage.setPosition(0.90f, 0.08d, ITEM_Z);
        mBgImage.setPosition(0d, 0.08d, ITEM_Z);
    }


    /**
     * Every part is added to mItemPlane, so moving that container in onLookAt moves them all
     * together. Both constructors call this before any update, because the update methods use
     * these views.
     */
    public void onDraw() {
        mItemPlane = new Plane();
        mItemPlane.isContainer(true);

        mBgImage = new ImageView("item_bg");
        mBgImage.setTwoTexture(texture_item_bg_normal,
                texture_item_bg_on);
        mBgImage.setScale(2.3d, 0.23d, 0d);
        mBgImage.setPosition(0d, 0d, 0d);
        mBgImage.addToContainer(mItemPlane);

        mSSIDPlane = new Plane();
        mSSIDPlane.setTransparent(true);
        mSSIDText = new LeftTextView();
        mSSIDText.setTextConfig(Color.WHITE, 12, 160, 100);
        mSSIDText.setColorInfluence(0f);
        mSSIDPlane.setMaterial(mSSIDText);
        mSSIDPlane.setTransparent(true);
        mItemPlane.addChild(mSSIDPlane);

        mStateText = new LabelView("");
        mStateText.setPosition(0d, 0d, 0d);
        mStateText.addToContainer(mItemPlane);

        mLockImage = new ImageView("item_wifi_lock");
        mLockImage.setTwoTexture(texture_item_unlock_image,
                texture_item_lock_image);
        mLockImage.setScale(0.13d, 0.13d, 0d);
        mLockImage.setPosition(0d, 0d, 0d);
        mLockImage.addToContainer(mItemPlane);

        mLevelImage = new ImageView("item_wifi_level");
        mLevelImage.setWifiLevelTexture(texture_item_level1,
                texture_item_level2,
                texture_item_level3,
                texture_item_level4);
        mLevelImage.setScale(0.2d, 0.2d, 0d);
        mLevelImage.setPosition(0d, 0d, 0d);
        mLevelImage.addToContainer(mItemPlane);

        mDetailImage = new ImageView("item_detail");
        mDetailImage.setOneTexture(texture_item_detail_image);
        mDetailImage.setScale(0.11d, 0.11d, 0.1d);
        mDetailImage.setPosition(0d, 0d, 0d);
        mDetailImage.addToContainer(mItemPlane);
    }

    public void updateItem(AccessPoint accessPoint) {
        // The SSID and lock icon are redrawn on the first update, or when the new access point
        // does not match the stored one.
        if (mAccessPoint == null || !mAccessPoint.matches(accessPoint)) {
            updateSSID(accessPoint);
            updateSecurity(accessPoint);
        }
        // Configs are compared by reference, so a different config object triggers a state redraw
        // even if its contents are equal.
        if (mAccessPoint == null || mAccessPoint.getConfig() != accessPoint.getConfig()) {
            updateState(accessPoint);
        }

        // Maps the raw level into 4 buckets, 0 to 3. nowLevel starts at -1, which matches no
        // bucket, so a bucket change or the first update draws the icon.
        int level = WifiManager.calculateSignalLevel(accessPoint.getLevel(), 4);
        int nowLevel = -1;
        if (mAccessPoint != null) {
            nowLevel = WifiManager.calculateSignalLevel(mAccessPoint
                    .getLevel(), 4);
        }
        if (mAccessPoint == null || nowLevel != level) {
            updateLevel(level);
        }
        // Stored last, so the comparisons above still see the previous access point.
        mAccessPoint = accessPoint;
    }

    public void updateItemWithState(AccessPoint accessPoint, int state) {
        if (mAccessPoint == null || !mAccessPoint.matches(accessPoint)) {
            updateSSID(accessPoint);
            updateSecurity(accessPoint);
        }
        // The caller's state is applied every time, unlike updateItem, which derives it from the
        // config only when the config changes.
        updateState(state);

        int level = WifiManager.calculateSignalLevel(accessPoint.getLevel(), 4);
        int nowLevel = -1;
        if (mAccessPoint != null) {
            nowLevel = WifiManager.calculateSignalLevel(mAccessPoint
                    .getLevel(), 4);
        }
        if (mAccessPoint == null || nowLevel != level) {
            updateLevel(level);
        }
        mAccessPoint = accessPoint;
    }

    public Plane getBackGroundPlane() {
        return mBgImage.getBasePlane();
    }

    public AccessPoint getAccessPoint() {
        return mAccessPoint;
    }

    /**
     * Needs an access point already stored; it clears the connected flag and shows the saved
     * label.
     */
    public void updateToNormalItem() {
        mAccessPoint.IsConnectedItem = false;
        updateState(WIFI_STATE_SAVED);
    }

    /**
     * A non-null config picks the connected or saved label by IsConnectedItem. Without a config,
     * the label is cleared.
     */
    public void updateState(AccessPoint accessPoint) {
        if (accessPoint.getConfig() != null) {
            if (accessPoint.IsConnectedItem) {
                updateState(WIFI_STATE_CONNECTED);
            } else {
                updateState(WIFI_STATE_SAVED);
            }
        } else {
            mStateText.removeAllTexture();
        }
    }

    /**
     * The label textures are static fields of WifiSettingPage. WIFI_STATE_NULL and any unknown
     * value clear the label.
     */
    public void updateState(int state) {
        switch (state) {
            case WIFI_STATE_CONNECTED:
                mStateText.updateTexture(WifiSettingPage.texture_connected);
                break;
            case WIFI_STATE_CONNECTING:
                mStateText.updateTexture(WifiSettingPage.texture_connecting);
                break;
            case WIFI_STATE_ERROR:
                mStateText.updateTexture(WifiSettingPage.texture_error);
                break;
            case WIFI_STATE_SAVED:
                mStateText.updateTexture(WifiSettingPage.texture_saved);
                break;
            default:
                mStateText.removeAllTexture();
        }
    }

    public void updateSSID(final AccessPoint accessPoint) {
        // Hide the SSID plane while its text texture is regenerated
        new Thread() {
            @Override
            public void run() {
                mSSIDPlane.setVisible(false);
                mSSIDText.resetTexture(accessPoint.getSSID());
                try {
                    // Keeps the plane hidden for 100 ms after resetTexture returns, before it is
                    // shown again.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mSSIDPlane.setVisible(true);
            }
        }.start();
    }

    public void updateSecurity(AccessPoint accessPoint) {
        // An open network selects the normal texture, which onDraw set as the unlocked icon. Any
        // other security selects the locked one.
        if (accessPoint.getSecurity() == AccessPoint.SECURITY_NONE) {
            mLockImage.updateNormalImage();
        } else {
            mLockImage.updateFocusedImage();
        }
    }

    /**
     * Buckets 0, 1 and 2 select the first three textures. Any other value, including 3, larger or
     * negative ones, selects the fourth.
     */
    public void updateLevel(int level) {
        if (level == 0) {
            mLevelImage.setLevel1Texture();
        } else if (level == 1) {
            mLevelImage.setLevel2Texture();
        } else if (level == 2) {
            mLevelImage.setLevel3Texture();
        } else {
            mLevelImage.setLevel4Texture();
        }
    }

    /**
     * Adds 0.08 to the container's z and switches the background to its focused texture.
     */
    public void onLookAt() {
        if (!isLookingAt) {
            isLookingAt = true;
            Vector3 v3 = mItemPlane.getPosition();
            v3.add(0.0d, 0.0d, 0.08d);
            mItemPlane.setPosition(v3);
            mBgImage.updateFocusedImage();
        }
    }

    /**
     * Undoes onLookAt exactly: subtracts the same 0.08 and restores the normal background.
     */
    public void onNoLookAt() {
        if (isLookingAt) {
            isLookingAt = false;
            Vector3 v3 = mItemPlane.getPosition();
            v3.add(0.0d, 0.0d, -0.08d);
            mItemPlane.setPosition(v3);
            mBgImage.updateNormalImage();
        }
    }

    public Plane getItemPlane() {
        return mItemPlane;
    }

    /**
     * Ordering is delegated to the access points, so both items must already hold one before a
     * sort.
     */
    @Override
    public int compareTo(AccessPointItem another) {
        return mAccessPoint.compareTo(another.getAccessPoint());
    }
}
