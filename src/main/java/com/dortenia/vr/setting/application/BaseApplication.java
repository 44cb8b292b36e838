/*
 * Subclasses Application to hold process-wide state for the settings screens, reached through a
 * static getInstance. It stores the selected and connected Wi-Fi entries, a WifiUtils, a Bluetooth
 * device, a date, the renderer, and the three Bluetooth dialog views that the renderer looks up on
 * every frame, trigger and back press. Each field is set and read directly, without
 * synchronization, and stays null until its setter is called.
 */
package com.dortenia.vr.setting.application;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.bean.AccessPoint;
import com.dortenia.vr.setting.ui.bluetooth.FileConfirmView;
import com.dortenia.vr.setting.ui.bluetooth.PairingKeyConfirmationView;
import com.dortenia.vr.setting.ui.bluetooth.UserEntryView;
import com.dortenia.vr.setting.ui.wifi.AccessPointItem;
import com.dortenia.vr.setting.util.WifiUtils;

import java.util.Date;

public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";
    /**
     * Starts as an instance built with new, which the framework never attaches or calls onCreate
     * on. Before onCreate runs, getInstance returns that object and all its getters return null.
     */
    private static BaseApplication mInstance = new BaseApplication();
	private AccessPointItem SelectedWifiItem;
	private WifiUtils mWifiUtils;
	private AccessPoint mConnectedAccessPoint;
	private BluetoothDevice mRemoveBondDecice;
	private Date mModifyDate;
	private VRExampleRenderer mVRRenderer;
	private FileConfirmView mFileConfirmView;
	private UserEntryView mEntryView; 
	private PairingKeyConfirmationView mPairConfirmView;
    public BaseApplication(){

    }
    @Override
    public void onCreate(){
        super.onCreate();
        Log.d(TAG,"BaseApplication::onCreate()");
        // From here on, getInstance returns the instance the framework created for the process.
        mInstance = this;
    }

    public static BaseApplication getInstance(){
    	return mInstance;
	}
    public AccessPointItem getSelectedWifiItem() {
		return SelectedWifiItem;
	}

    public void setSelectedWifiItem(AccessPointItem selectedWifiItem) {
		SelectedWifiItem = selectedWifiItem;
	}

	public WifiUtils getmWifiUtils() {
		return mWifiUtils;
	}

	public void setmWifiUtils(WifiUtils mWifiUtils) {
		this.mWifiUtils = mWifiUtils;
	}

	public void setConnectedAccessPoint(AccessPoint wifiInfo) {
		mConnectedAccessPoint = wifiInfo;
	}
	
	public AccessPoint getConnectedAccessPoint() {
		return mConnectedAccessPoint;
	}
	
	public BluetoothDevice getRemoveBondDecice() {
		return mRemoveBondDecice;
	}
	
	public void setRemoveBondDecice(BluetoothDevice mRemoveBondDecice) {
		this.mRemoveBondDecice = mRemoveBondDecice;
	}
	
	public Date getModifyDate() {
		return mModifyDate;
	}
	
	public void setModifyDate(Date mModifyDate) {
		this.mModifyDate = mModifyDate;
	}
	
	public VRExampleRenderer getVRRenderer() {
		return mVRRenderer;
	}
	
	public void setVRRenderer(VRExampleRenderer mVRRenderer) {
		this.mVRRenderer = mVRRenderer;
	}
	
	/**
	 * The renderer routes input here only while its static FileConfirmView flag is true. If this
	 * view is still null then, it only logs.
	 */
	public void setFileConfirmView(FileConfirmView mFileConfirmView) {
		this.mFileConfirmView = mFileConfirmView;
	}

	public FileConfirmView getFileConfirmView() {
		return mFileConfirmView;
	}

	public UserEntryView getEntryView() {
		return mEntryView;
	}

	public void setEntryView(UserEntryView mEntryView) {
		this.mEntryView = mEntryView;
	}
	/**
	 * Read by the renderer while PairConfirmView is true. A null value makes the renderer log and
	 * skip the view.
	 */
	public PairingKeyConfirmationView getPairConfirmView() {
		return mPairConfirmView;
	}
	
	public void setPairConfirmView(PairingKeyConfirmationView mKeyConfirmView) {
		this.mPairConfirmView = mKeyConfirmView;
	}
	
}
