/*
 * Represents one row of a paged Bluetooth device list as four child planes inside a container
 * plane: name, connection state, detail arrow and background. The constructor only creates the
 * planes. setItemList followed by onMeasure places the row by its position in the shared list, and
 * onDraw builds the textures and materials. onDraw must run with a non-null device before
 * onLookAt, onNoLookAt, changeState or recycle, because those use the textures and text views it
 * creates. Gaze changes swap the background texture, moveUp scrolls the four child planes
 * together, and recycle releases the bitmaps.
 */
package com.dortenia.vr.setting.ui.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.view.LeftTextView;
import com.dortenia.vr.setting.view.TextView;

import java.util.List;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.primitives.Plane;

public class BlueToothDeviceItem {

    /**
     * Depth shared by every child plane, so the parts of a row sit side by side at one z.
     */
    final public double ITEM_Z = -3.1f;
    private Plane mItemPlane;
    private Plane mBackGroundPlane;
    private Plane mConnectStatePlane;
    private Plane mDetailPlane;
    private Plane mDeviceNamePlane;

    private LeftTextView DeviceNameText;
    private TextView mConnectStateText;
    private Texture tDetail;
    private Context mConText;

    private BluetoothDevice mBluetoothDevice;
    private List<BlueToothDeviceItem> mBlueToothDeviceItemList;
    private BlueToothSelectPage mBlueToothSelectPage;
    private Texture tBackGround;
    private Texture tBackGround_on;

    public BlueToothDeviceItem(Context context, BlueToothSelectPage mSelectPage, BluetoothDevice deviceInfo) {
        mBlueToothSelectPage = mSelectPage;
        mBluetoothDevice = deviceInfo;
        mConText = context;
        initData();
    }

    public void initData() {
        mItemPlane = new Plane();
        mItemPlane.isContainer(true);
        mDeviceNamePlane = new Plane();
        mDeviceNamePlane.setTransparent(true);
        mDetailPlane = new Plane();
        mDetailPlane.setTransparent(true);
        mConnectStatePlane = new Plane();
        mConnectStatePlane.setTransparent(true);
        // Sized 2.3 wide by 0.2 high so it spans the whole row behind the name, the state and the
        // arrow.
        mBackGroundPlane = new Plane(2.3f, 0.2f, 1, 1);
        mBackGroundPlane.setTransparent(true);
        mItemPlane.addChild(mDetailPlane);
        mItemPlane.addChild(mDeviceNamePlane);
        mItemPlane.addChild(mConnectStatePlane);
        mItemPlane.addChild(mBackGroundPlane);
    }

    public void setItemList(List<BlueToothDeviceItem> itemlist) {
        mBlueToothDeviceItemList = itemlist;
    }

    public void onMeasure() {
        // Without a list, onMeasure does nothing and the planes stay where they are.
        if (null != mBlueToothDeviceItemList) {
            // Row slot within its page: for slot 2, each child gets y = -0.12 - 2 * 0.17 = -0.46,
            // so rows start at -0.12 and are 0.17 apart. If this item is not in the list, indexOf
            // returns -1, Java's remainder keeps the sign, and y becomes 0.05, above the first
            // row.
            int index = mBlueToothDeviceItemList.indexOf(this);
            int Pageindex = index % BlueToothSelectPage.PAGE_ITEM_COUNT;
            // Columns: the name is at x -0.5, the state at 0 and the arrow at 0.8, with the
            // background centred at 0 under all three.
            mDeviceNamePlane.setPosition(-0.5, -0.12 - Pageindex * 0.17f, ITEM_Z);
            mConnectStatePlane.setPosition(0, -0.12 - Pageindex * 0.17f, ITEM_Z);
            mDetailPlane.setPosition(0.8, -0.12 - Pageindex * 0.17f, ITEM_Z);
            mBackGroundPlane.setPosition(0,-0.12 - Pageindex * 0.17f,ITEM_Z);
        }
    }

    public void onDraw() {
        // Both background textures are created even when the device is null, but the materials
        // below are set only for a non-null device.
        tBackGround_on = new Texture("blueTooth_backGround_on",R.drawable.ic_item_bg2_on);
        tBackGround = new Texture("blueTooth_backGround",R.drawable.ic_item_bg2_normal);
        if (mBluetoothDevice != null) {
            DeviceNameText = new LeftTextView();
            DeviceNameText.setTextConfig(Color.WHITE, 13, 150, 100);
            DeviceNameText.updateTextString(mBluetoothDevice.getName());
            DeviceNameText.setColorInfluence(0.0f);
            mDeviceNamePlane.setMaterial(DeviceNameText);
            Material mBackGround = new Material();
            try {
                mBackGround.setColorInfluence(0.f);
                mBackGround.addTexture(tBackGround);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            mBackGroundPlane.setMaterial(mBackGround);

            mConnectStateText = new TextView();
            mConnectStateText.setTextConfig(Color.WHITE, 13, 150, 100);
            // Starts empty; changeState fills in the connection text later.
            mConnectStateText.updateTextString("");
            mConnectStateText.setColorInfluence(0.0f);
            mConnectStatePlane.setMaterial(mConnectStateText);
            Material mDetail = new Material();
            tDetail = new Texture("blueTooth_device_detail", R.drawable.ic_next_default);
            try {
                mDetail.setColorInfluence(0.f);
                mDetail.addTexture(tDetail);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            mDetailPlane.setMaterial(mDetail);
            // Only the arrow plane is scaled, to 0.13 in x and y.
            mDetailPlane.setScale(0.13,0.13,0);
        }
    }

    public Plane getDetailPlane() {
        return mDetailPlane;
    }

    public Plane getDeviceNamePlane() {
        return mDeviceNamePlane;
    }

    public Plane getConnectStatePlane() {
        return mConnectStatePlane;
    }

    public Plane getBackGroundPlane() {
        return mBackGroundPlane;
    }

    public Plane getItemPlane() {
        return mItemPlane;
    }

    public BluetoothDevice getDeviceInfo() {
        return mBluetoothDevice;
    }

    /**
     * The lock covers only the start of the thread. The hide, the texture reset and the 100 ms
     * wait run on the new thread after this method returns, so threads from two quick calls can
     * run at the same time.
     */
    public synchronized void changeState(final String stateText) {

        new Thread() {
            @Override
            public void run() {
                // The state plane is hidden while its text texture is regenerated and shown again
                // 100 ms later.
                mConnectStatePlane.setVisible(false);
                mConnectStateText.resetTexture(stateText);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mConnectStatePlane.setVisible(true);
            }
        }.start();
    }

    public void onNoLookAt() {
        try {
            // Returns the background to its normal look by adding the normal texture and then
            // removing the highlighted one; onLookAt does the reverse.
            mBackGroundPlane.getMaterial().addTexture(tBackGround);
            mBackGroundPlane.getMaterial().removeTexture(tBackGround_on);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    public void onLookAt() {
        try {
            mBackGroundPlane.getMaterial().addTexture(tBackGround_on);
            mBackGroundPlane.getMaterial().removeTexture(tBackGround);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs onDraw to have run with a device, since every texture and text view used here is
     * created there; textures whose bitmap is already null are skipped.
     */
    public void recycle() {
        if(tBackGround.getBitmap() != null){
            tBackGround.getBitmap().recycle();
            tBackGround.shouldRecycle(true);
        }
        if(tBackGround_on.getBitmap() != null){
            tBackGround_on.getBitmap().recycle();
            tBackGround_on.shouldRecycle(true);
        }

        DeviceNameText.recycled();
        mConnectStateText.recycled();
        if(tDetail.getBitmap() != null){
            tDetail.shouldRecycle(true);
            tDetail.getBitmap().recycle();
        }
    }

    /**
     * Shifts each child plane, not the container, by deltaY for scrolling; onMeasure puts them
     * back at their slot positions.
     */
    public void moveUp(double deltaY) {
        mBackGroundPlane.moveUp(deltaY);
        mDeviceNamePlane.moveUp(deltaY);
        mConnectStatePlane.moveUp(deltaY);
        mDetailPlane.moveUp(deltaY);
    }
}
