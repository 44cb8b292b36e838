/*
 * Wraps the Android WifiManager so the settings UI can switch the adapter on and off, read its
 * state, manage saved networks and turn scan results into a sorted list of AccessPoint beans.
 * Saved networks are matched by comparing each configuration's SSID with the plain SSID wrapped in
 * double quotes. deaList is the main path: it filters a scan, sets aside the network the device is
 * connected to, attaches saved configurations and sorts saved networks first, then by signal
 * level. Several getters read a WifiInfo snapshot taken in the constructor rather than live data.
 */
package com.dortenia.vr.setting.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.bean.AccessPoint;
import com.dortenia.vr.setting.ui.wifi.AccessPointItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiUtils {

    /**
     * Codes returned by getNetCardState; 5 stands for any other adapter state.
     */
    public static int WIFI_CLOSING = 0;
    public static int WIFI_CLOSED = 1;
    public static int WIFI_OPENING = 2;
    public static int WIFI_OPENED = 3;

    private String TAG = "WifiUtils";

    private Context mContext = null;

    private WifiManager mWifiManager;
    /**
     * Snapshot taken once in the constructor and never refreshed; disconnectWifi sets it to null,
     * after which getIPAddress gives 0 and the string getters give "NULL".
     */
    private WifiInfo mWifiInfo;
    private List<ScanResult> listResult;
    private ScanResult mScanResult;
    private List<WifiConfiguration> mWifiConfiguration;
    /**
     * Assigned only by creatWifiLock, so that must run before acquireWifiLock or releaseWifiLock.
     */
    WifiManager.WifiLock mWifiLock;

    private StringBuffer mStringBuffer = new StringBuffer();
    private WifiInfo mConnectedWifi;

    /**
     * Coarse connection state built by isWifiContected from the Wi-Fi NetworkInfo detailed state.
     */
    enum CONNECT_STATE {
        WIFI_CONNECTING,
        WIFI_CONNECTED,
        WIFI_CONNECT_FAILED;
    }

    public WifiUtils(Context context) {
        mContext = context;

        // 取得WifiManager对象
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // 取得WifiInfo对象
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * True only when the adapter is fully off. An adapter that is still closing gives false.
     */
    public boolean isWifiDisable() {

        return getNetCardState() == WIFI_CLOSED;
    }

    /**
     * get WiFiManager instance
     */
    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * Only requests enabling when the adapter reports disabled; the switch is asynchronous, so
     * getNetCardState can still return WIFI_OPENING right after this call.
     */
    public void openNetCard(Handler mHandler) {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    // 关闭Wifi网卡
    public void closeNetCard() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Disables, disconnects from and deletes the first saved network whose quoted SSID matches,
     * then persists the change; nothing happens when no entry matches.
     */
    private void removeNetWork(String SSID) {
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                mWifiManager.disableNetwork(existingConfig.networkId);
                mWifiManager.disconnect();
                mWifiManager.removeNetwork(existingConfig.networkId);
                mWifiManager.saveConfiguration();
                break;
            }
        }
    }

    /**
     * Returns the first saved configuration for the SSID, or null when the network was never
     * saved.
     */
    private WifiConfiguration isExsitLastTime(String SSID) {
        WifiConfiguration existingConfig = null;
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : existingConfigs) {
            if (config.SSID.equals("\"" + SSID + "\"")) {
                existingConfig = config;
                break;
            }
        }
        return existingConfig;
    }

    /**
     * get the state of Net card
     */
    public int getNetCardState() {

        // 5 is returned for any other state, such as WIFI_STATE_UNKNOWN.
        int status = 5;// 没有获取到状态
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
            status = WIFI_CLOSING;
        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            status = WIFI_CLOSED;
        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            status = WIFI_OPENING;
        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            Log.i(TAG, "网卡已经打开");
            status = WIFI_OPENED;
        } else {
            Log.i(TAG, "没有获取到状态-_-");
        }

        return status;
    }


    /**
     * OBTAINING_IPADDR and CONNECTING both count as connecting and only CONNECTED counts as
     * connected; every other detailed state, including idle or disconnected, is reported as
     * WIFI_CONNECT_FAILED.
     */
    public CONNECT_STATE isWifiContected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR || wifiNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
            return CONNECT_STATE.WIFI_CONNECTING;
        } else if (wifiNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            return CONNECT_STATE.WIFI_CONNECTED;
        }
        return CONNECT_STATE.WIFI_CONNECT_FAILED;
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * get wifis info
     */
    public List<ScanResult> getScanResult() {
        return mWifiManager.getScanResults();
    }

    /**
     * Disconnect current network
     */
    public void disconnectWifi() {
        // Uses the live connection info, so netId is 0 when no info is available; clearing
        // mWifiInfo afterwards makes checkNetWorkState log a disconnect.
        int netId = getNetworkId();
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
        mWifiManager.saveConfiguration();
        mWifiInfo = null;
    }

    /**
     * check wifi connection state
     */
    public void checkNetWorkState() {

        if (mWifiInfo != null) {
            Log.i(TAG, "网络正常工作");
        } else {
            Log.i(TAG, "网络已断开");
        }
    }

    /**
     * get id of network
     */
    public int getNetworkId() {
        // Queries the live connection info, unlike the snapshot-based getters below.
        return (getConnectionInfo() == null) ? 0 : getConnectionInfo().getNetworkId();
    }

    /**
     * get ip address of network
     */
    public int getIPAddress() {
        return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
    }

    /**
     * acquire the wifi lock
     */
    public void acquireWifiLock() {
        mWifiLock.acquire();
    }

    public void releaseWifiLock() {
        // 判断时候锁定
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    public void creatWifiLock() {
        mWifiLock = mWifiManager.createWifiLock("Test");
    }

    public List<WifiConfiguration> getSavedConfigurations() {
        return mWifiManager.getConfiguredNetworks();
    }

    /**
     * The list is fetched again on each call, so index refers to the current order of
     * getConfiguredNetworks; an index past the end does nothing.
     */
    public void connectConfiguration(int index) {
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
        // 索引小于配置好的网络数量时才连接
        if (index < mWifiConfiguration.size()) {
            // 连接配置好的指定ID的网络
            mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, true);
        }
    }

    public String getMacAddress() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
    }

    public String getBSSID() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
    }

    public String getWifiInfo() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
    }

    /**
     * Enables the new network with disableOthers set to true, so the device moves to it straight
     * away; the id from addNetwork is returned to the caller.
     */
    public int addNetwork(WifiConfiguration wcg) {
        int wcgID = mWifiManager.addNetwork(wcg);
        mWifiManager.enableNetwork(wcgID, true);
        return wcgID;
    }

    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * Returns null for a null scan. Otherwise returns the named scan entries as AccessPoints,
     * sorted and with saved configurations attached. When the device is connected, the entry for
     * that network is left out and published to BaseApplication instead.
     */
    public List<AccessPoint> deaList(final List<ScanResult> result) {
        List<AccessPoint> mList = new ArrayList<>();
        ScanResult current = null;
        mConnectedWifi = mWifiManager.getConnectionInfo();
        boolean needAddConnected = false;
        if(mConnectedWifi != null){
            // A connection counts only when the info has an SSID and the connectivity state is
            // CONNECTED; a still-connecting network stays in the list.
            if(!TextUtils.isEmpty(mConnectedWifi.getSSID())){
                // the device wifi is connected right now
                if(CONNECT_STATE.WIFI_CONNECTED == isWifiContected()) {
                    needAddConnected = true;
                }else{
                    needAddConnected =false;
                }
            }
        }

        mList.clear();
        if (result == null) {
            mList = null;
        } else {
            // Walks the scan from the end and drops entries with an empty SSID, such as hidden
            // networks.
            for (int i = result.size() - 1; i > -1; i--) {
                ScanResult temp = result.get(i);
                if (!TextUtils.isEmpty(temp.SSID)) {

                    if(needAddConnected){
                        // Connection info holds the SSID in quotes, so scan SSID Home is compared
                        // as "Home"; when several entries match, the one with the lowest index is
                        // kept.
                        if(mConnectedWifi.getSSID().equals("\"" + temp.SSID + "\"")) {
                            current = temp;
                        }else {
                            mList.add(new AccessPoint(temp));
                        }
                    }else{
                       mList.add(new AccessPoint(temp));
                    }
                }
            }
            final  List<WifiConfiguration> savedConfigs = mWifiManager.getConfiguredNetworks();
            Log.d(TAG, "deaList: " + savedConfigs.size());
            // Attaches each saved configuration by name so callers can tell known networks from
            // new ones.
            for (int i = 0;i<mList.size();i++){
                if(contain(savedConfigs,mList.get(i))){
                    mList.get(i).setConfig(getSavedConfiguationByName(mList.get(i).getSSID()));
                }
            }
            // Saved networks sort ahead of unsaved ones; within each group the stronger signal
            // comes first.
            Collections.sort(mList, new Comparator<AccessPoint>() {
                @Override
                public int compare(AccessPoint s1, AccessPoint s2) {
                    if (contain(savedConfigs, s1) && !contain(savedConfigs, s2)) {
                        return -1;
                    } else if (!contain(savedConfigs, s1) && contain(savedConfigs, s2)) {
                        return 1;
                    } else {
                        // Levels are negative dBm values: for s1 at -50 and s2 at -70 this gives
                        // -70 - (-50) = -20, so s1 sorts first.
                        return s2.getLevel() - s1.getLevel();
                    }
                }
            });
            // Publishes the connected network separately so the UI can show it apart from the
            // sorted list.
            if(current!=null){
                AccessPoint mConnectedAccessPoint = new AccessPoint(current);
                BaseApplication.getInstance().setConnectedAccessPoint(mConnectedAccessPoint);
            }
        }
        return mList;
    }

    /**
     * Reorders the list in place by the same rule as deaList; the saved list is fetched once and
     * shared by every comparison.
     */
    public void sortByLevel(List<AccessPoint> mList) {
        final  List<WifiConfiguration> savedConfigs = mWifiManager.getConfiguredNetworks();
        Collections.sort(mList, new Comparator<AccessPoint>() {
            @Override
            public int compare(AccessPoint s1, AccessPoint s2) {
                if (contain(savedConfigs, s1) && !contain(savedConfigs, s2)) {
                    return -1;
                } else if (!contain(savedConfigs, s1) && contain(savedConfigs, s2)) {
                    return 1;
                } else {
                    return s2.getLevel() - s1.getLevel();
                }
            }
        });
    }

    /**
     * Same ordering as sortByLevel, applied to the AccessPoint held by each item.
     */
    public void sortItemByLevel(List<AccessPointItem> mList) {
        final  List<WifiConfiguration> savedConfigs = mWifiManager.getConfiguredNetworks();
        Collections.sort(mList, new Comparator<AccessPointItem>() {
            @Override
            public int compare(AccessPointItem s1, AccessPointItem s2) {
                if (contain(savedConfigs, s1.getAccessPoint()) && !contain(savedConfigs, s2.getAccessPoint())) {
                    return -1;
                } else if (!contain(savedConfigs, s1.getAccessPoint()) && contain(savedConfigs, s2.getAccessPoint())) {
                    return 1;
                } else {
                    return s2.getAccessPoint().getLevel() - s1.getAccessPoint().getLevel();
                }
            }
        });
    }

    /**
     * Linear scan by quoted SSID; an AccessPoint with SSID Home matches a saved entry stored as
     * "Home".
     */
    public boolean contain(List<WifiConfiguration> savedConfigs, AccessPoint ap){
        boolean result = false;
        for(int i=0 ; i< savedConfigs.size() ; i++){
            if(savedConfigs.get(i).SSID.equals("\"" + ap.getSSID() + "\"")){
                result =true;
                break;
            }
        }
        return result;
    }

    /**
     * Fetches the saved list again on each call and returns the first match, or null when there is
     * none.
     */
    public WifiConfiguration getSavedConfiguationByName(String mSSID) {
        List<WifiConfiguration> savedConfigs = mWifiManager.getConfiguredNetworks();

        WifiConfiguration current = null;
        for(WifiConfiguration configuration : savedConfigs) {
            if(configuration.SSID.equals("\"" + mSSID + "\"")){
                current = configuration;
                break;
            }
        }

        return current;
    }
}
