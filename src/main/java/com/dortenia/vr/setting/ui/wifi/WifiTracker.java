/*
 * Tracks Wi-Fi scans and connection state and turns them into a sorted AccessPoint list, plus a
 * separately held connected point, which is delivered to a WifiListener. startTracking starts the
 * Scanner and registers the broadcast receiver, and stopTracking undoes both. A successful
 * startScan sets needUpdate, and the next scan-results broadcast posts a rebuild to WorkHandler.
 * That rebuild runs updateAccessPoints and fetchScanResults, then posts MSG_ACCESS_POINT_CHANGED,
 * so listener callbacks run on the work looper. Connected-network broadcasts build the connected
 * point from its saved configuration and post MSG_CONNECTED_CHANGED. mConnectedAccessPoint,
 * mAccessPoints and needUpdate are shared between the receiver, which runs on the main thread, and
 * the work handler.
 */
package com.dortenia.vr.setting.ui.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dortenia.vr.setting.bean.AccessPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WifiTracker {
    private static final String TAG = "WifiTracker";
    private static final boolean DBG = true;
    private final Context mContext;
    private final WifiManager mWifiManager;
    private final IntentFilter mFilter;
    private final WifiListener mListener;
    /**
     * Keyed by SSID, so results from several BSSIDs with one SSID collapse to the last one
     * iterated, except that the connected BSSID keeps its SSID's entry.
     */
    private HashMap<String, ScanResult> mScanResultCache = new HashMap<>();
    /**
     * Maps each BSSID to the mScanId of the last fetch that saw it, so fetchScanResults can expire
     * access points that stop appearing.
     */
    private HashMap<String, Integer> mSeenBssids = new HashMap<>();
    /**
     * Counts fetches since the last resume; it starts again from 1 after handleResume.
     */
    private Integer mScanId = 0;
    private boolean mRegistered;
    private final WorkHandler mWorkHandler;
    /**
     * Non-null only between resumeScanning and pauseScanning; updateWifiState uses that to tell
     * whether tracking is active.
     */
    Scanner mScanner;
    private List<AccessPoint> mAccessPoints;
    private AccessPoint mConnectedAccessPoint;
    private WifiInfo mConnectedInfo;
    /**
     * Set by a successful startScan and cleared once its results broadcast has queued a rebuild,
     * so a results broadcast arriving with no pending scan of our own causes no rebuild.
     */
    boolean needUpdate = false;
    final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra reads as unknown, and every state except enabled clears the
                // connected point.
                WifiTracker.this.updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN));
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {

                if (needUpdate) {
                    // The rebuild runs on the work handler, not in the receiver.
                    WifiTracker.this.mWorkHandler.sendEmptyMessage(WorkHandler.MSG_UPDATE_ACCESS_POINTS);
                    needUpdate = false;
                }
            }else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
                // Connection broadcasts are ignored while Wi-Fi is not enabled.
                if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    NetworkInfo info = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Only the CONNECTED state is handled here; other network states leave the
                    // connected point as it was.
                    if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                        mConnectedInfo =mWifiManager.getConnectionInfo();
                        if (mConnectedInfo != null) {
                            // A connection with no saved configuration for its network id posts
                            // nothing, so the listener is not told of it.
                            WifiConfiguration config = getWifiConfigurationForNetworkId(mConnectedInfo
                                    .getNetworkId());
                            if (config != null) {
                                mConnectedAccessPoint = new AccessPoint(
                                        context, config);
                                mConnectedAccessPoint.IsConnectedItem = true;
                                mWorkHandler.sendEmptyMessage(
                                        WorkHandler.MSG_CONNECTED_CHANGED);
                            }
                        }
                    }
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                mWorkHandler.sendEmptyMessage(WorkHandler.MSG_UPDATE_NETWORK_INFO);
            }
        }
    };

    /**
     * A null looper makes the work handler use the main looper, so the rebuilds then run on the UI
     * thread.
     */
    WifiTracker(Context context, WifiListener wifiListener,
                Looper workerLooper) {
        super();
        mContext = context;
        mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        mListener = wifiListener;
        mWorkHandler = new WorkHandler(workerLooper == null ? Looper.getMainLooper() : workerLooper);
        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

    }

    /**
     * Runs on the work handler through MSG_RESUME, so it is ordered with rebuilds. Resetting
     * mScanId means expiry starts again only from the fourth fetch, and a callback before the next
     * rebuild sees no connected point.
     */
    private void handleResume() {
        this.mScanResultCache.clear();
        this.mSeenBssids.clear();
        this.mConnectedAccessPoint = null;
        this.mConnectedInfo = null;
        this.mScanId = 0;
    }

    /**
     * The Scanner is created on the calling thread and bound to its looper. With Wi-Fi off, no
     * scan starts now; updateWifiState starts one when the enabled broadcast arrives.
     */
    public void resumeScanning() {
        if (this.mScanner == null) {
            this.mScanner = new Scanner();
        }

        mWorkHandler.sendEmptyMessage(WorkHandler.MSG_RESUME);

        if (this.mWifiManager.isWifiEnabled()) {
            this.mScanner.resume();
        }
    }

    /**
     * Clearing the reference also stops updateWifiState from restarting scans after Wi-Fi is
     * re-enabled.
     */
    public void pauseScanning() {
        if (this.mScanner != null) {
            this.mScanner.pause();
            this.mScanner = null;
        }
    }

    /**
     * resumeScanning runs on every call, but the mRegistered guard keeps repeated calls from
     * registering the receiver twice.
     */
    public void startTracking() {
        resumeScanning();
        if (!this.mRegistered) {
            this.mContext.registerReceiver(this.mReceiver, this.mFilter);
            this.mRegistered = true;
        }
    }

    public void stopTracking() {
        if (this.mRegistered) {
            // Only rebuild messages are removed; an already queued MSG_CONNECTED_CHANGED or
            // MSG_ACCESS_POINT_CHANGED still reaches the listener after stopping.
            this.mWorkHandler.removeMessages(WorkHandler.MSG_UPDATE_ACCESS_POINTS);
            this.mWorkHandler.removeMessages(WorkHandler.MSG_UPDATE_NETWORK_INFO);
            this.mContext.unregisterReceiver(this.mReceiver);
            this.mRegistered = false;
        }
        // Runs even when the receiver was not registered, so stopping is always enough to halt
        // pending scan retries.
        pauseScanning();
    }

    /**
     * The enabled state resumes scanning only while a scanner exists, that is while tracking.
     */
    private void updateWifiState(int state) {
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            if (this.mScanner != null) {
                this.mScanner.resume();
            }
        } else {
            this.mConnectedAccessPoint = null;
        }
    }

    /**
     * Linear search of the saved configurations; it returns null when the list is null or no entry
     * has this network id.
     */
    private WifiConfiguration getWifiConfigurationForNetworkId(int networkId) {
        List<WifiConfiguration> configs = this.mWifiManager
                .getConfiguredNetworks();
        if (configs != null) {
            Iterator<WifiConfiguration> result = configs.iterator();

            while (result.hasNext()) {
                WifiConfiguration config = result.next();
                if (networkId == config.networkId) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the list from the latest scan; the connected point is found again, kept apart and
     * left out of the list.
     */
    private void updateAccessPoints() {
        ArrayList<AccessPoint> accessPoints = new ArrayList<>();
        // Cleared first, so if the connected BSSID is missing from this scan, the listener
        // receives a null connected point.
        this.mConnectedAccessPoint = null;
        this.mConnectedInfo = this.mWifiManager.getConnectionInfo();
        WifiConfiguration connectConfig = null;
        if (this.mConnectedInfo != null) {
            // Without a saved configuration for the connection, no item is marked connected, and
            // the matching scan result stays in the list.
            connectConfig = getWifiConfigurationForNetworkId(this.mConnectedInfo.getNetworkId());
        }

        List<WifiConfiguration> configs = this.mWifiManager
                .getConfiguredNetworks();
        // An empty list lets the matching loop below run zero times instead of failing.
        if (configs == null) {
            configs = Collections.emptyList();
        }

        Collection<ScanResult> result = fetchScanResults();
        if (result != null) {
            Iterator<ScanResult> resultIterator = result.iterator();

            while (resultIterator.hasNext()) {
                ScanResult scanResult = resultIterator.next();
                // Drops hidden networks (null or empty SSID) and ad-hoc entries whose capabilities
                // contain [IBSS].
                if (scanResult.SSID != null && scanResult.SSID.length() != 0 && !scanResult.capabilities.contains("[IBSS]")) {
                    AccessPoint accessPoint = new AccessPoint(this.mContext, scanResult);
                    Iterator<WifiConfiguration> configIterator = configs.iterator();

                    // Every saved configuration that matches is applied, in list order.
                    while (configIterator.hasNext()) {
                        WifiConfiguration config = configIterator.next();
                        if (accessPoint.matches(config)) {
                            accessPoint.update(config);
                        }
                    }
                    // The connected item is found by BSSID, not SSID, so another BSSID with the
                    // same SSID stays an ordinary list entry.
                    if (this.mConnectedInfo != null && this.mConnectedInfo.getBSSID() != null && this.mConnectedInfo.getBSSID().equals(scanResult.BSSID) && connectConfig != null) {
                        accessPoint.update(connectConfig);
                        accessPoint.IsConnectedItem = true;
                        this.mConnectedAccessPoint = accessPoint;
                    } else {
                        accessPoints.add(accessPoint);
                    }
                }
            }
        }

        // Collections.sort relies on AccessPoint's own compareTo order.
        Collections.sort(accessPoints);
        // A new list object replaces the reference, so a list already given to the listener is not
        // changed by this rebuild.
        this.mAccessPoints = accessPoints;
        this.mWorkHandler.sendEmptyMessage(WorkHandler.MSG_ACCESS_POINT_CHANGED);

        Log.d(TAG, "the size of scan result is:" + result.size());
    }

    private Collection<ScanResult> fetchScanResults() {
        // Each call counts as one scan for the expiry below.
        this.mScanId = this.mScanId + 1;

        List<ScanResult> scanResults = this.mWifiManager.getScanResults();
        Log.d(TAG, "fetchScanResults: 原先的wifi个数:" + scanResults.size());

        this.mScanResultCache.clear();
        Iterator<ScanResult> iterator = scanResults.iterator();

        while (iterator.hasNext()) {
            ScanResult result = iterator.next();
            ScanResult cached = this.mScanResultCache.get(result.SSID);
            // An SSID's entry is replaced unless it already holds the connected BSSID. For SSID A
            // with connected BSSID x, the order x then y keeps x. The order y then x stores y,
            // then x replaces it. With no connection info, the last result per SSID wins.
            if (cached == null || this.mConnectedInfo == null || !cached.BSSID.equals(this.mConnectedInfo.getBSSID())) {
                this.mScanResultCache.put(result.SSID, result);
            }
            this.mSeenBssids.put(result.BSSID, this.mScanId);
        }
        // At mScanId 5 the threshold is 2, so a BSSID last seen at scan 1 is removed and one seen
        // at 2 or later stays. A BSSID therefore survives while it appeared in any of the last
        // four fetches.
        if (this.mScanId > 3) {
            Log.d(TAG, "------ Dumping SSIDs that were expired on this scan ------");
            int threshold = this.mScanId - 3;
            Iterator<Map.Entry<String, Integer>> seenIterator = this.mSeenBssids.entrySet().iterator();

            while (seenIterator.hasNext()) {
                Map.Entry<String, Integer> entry = seenIterator.next();
                if (entry.getValue() < threshold) {
                    ScanResult mCurrentResult = this.mScanResultCache.get(entry.getKey());
                    // the cache is keyed by SSID, so an expired BSSID usually has no cached result
                    Log.d(TAG, "Removing " + entry.getKey() + ":(" + (mCurrentResult != null ? mCurrentResult.SSID : null) + ")");
                    this.mScanResultCache.remove(entry.getKey());
                    seenIterator.remove();
                }
            }

            Log.d(TAG, "---- Done Dumping SSIDs that were expired on this scan ----");
        }

        Log.d(TAG, "fetchScanResults: 第一步剔除后wifi个数:" + this.mScanResultCache.values().size());
        // Returns the cache's live values view, which the next fetch clears. The caller must
        // finish iterating before then, which holds because both run on the work handler.
        return this.mScanResultCache.values();

    }


    /**
     * Callbacks are invoked from WorkHandler on the work looper; the connected point is passed
     * separately and is never part of the list.
     */
    public interface WifiListener {
        void onWifiStateChanged(int state);

        void onAccessPointsChanged(List<AccessPoint> accessPoints, AccessPoint connectedAccessPoint);

        void onConnectedChanged(AccessPoint connectedAccessPoint);
    }

    private static class Multimap<K, V> {
        private final HashMap<K, List<V>> store;

        private Multimap() {
            this.store = new HashMap<>();
        }

        List<V> getAll(K key) {
            List<V> values = this.store.get(key);
            return values != null ? values : Collections.emptyList();
        }

        void put(K key, V val) {
            List<V> curVals = this.store.get(key);
            if (curVals == null) {
                curVals = new ArrayList<>(3);
                this.store.put(key, curVals);
            }

            curVals.add(val);
        }
    }

    /**
     * Serialises rebuilds and listener callbacks on one looper.
     */
    private final class WorkHandler extends Handler {

        public static final int MSG_ACCESS_POINT_CHANGED = 4;
        private static final int MSG_CONNECTED_CHANGED = 3;
        private static final int MSG_RESUME = 2;
        private static final int MSG_UPDATE_ACCESS_POINTS = 0;
        private static final int MSG_UPDATE_NETWORK_INFO = 1;

        public WorkHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESUME:
                    WifiTracker.this.handleResume();
                    return;
                case MSG_UPDATE_ACCESS_POINTS:
                    WifiTracker.this.updateAccessPoints();
                    return;
                case MSG_CONNECTED_CHANGED:
                    WifiTracker.this.mListener.onConnectedChanged(WifiTracker.this.mConnectedAccessPoint);
                    return;
                case MSG_ACCESS_POINT_CHANGED:
                    // The fields are read when the message is handled, not when it was posted, so
                    // a connected point set by the receiver in between is what the listener gets.
                    WifiTracker.this.mListener.onAccessPointsChanged(WifiTracker.this.mAccessPoints, WifiTracker.this.mConnectedAccessPoint);
                    return;
                default:
            }
        }
    }

    /**
     * MSG_SCAN starts a scan; failures retry up to three tries, 2000 ms apart.
     */
    class Scanner extends Handler {
        static final int MSG_SCAN = 0;
        private int mRetry = 0;

        /**
         * Uses the default Handler binding, so the thread creating it must have a looper, and
         * scans run on that looper.
         */
        Scanner() {
        }

        /**
         * Skips queuing if a scan or retry is already pending, so repeated resumes do not stack
         * scans.
         */
        void resume() {
            if (!this.hasMessages(MSG_SCAN)) {
                this.sendEmptyMessage(MSG_SCAN);
            }
        }

        /**
         * Drops a pending delayed retry and scans at once.
         */
        void forceScan() {
            this.removeMessages(MSG_SCAN);
            this.sendEmptyMessage(MSG_SCAN);
        }

        /**
         * Resets the retry count, so the next resume gets a full set of tries.
         */
        void pause() {
            this.mRetry = 0;
            this.removeMessages(MSG_SCAN);
        }

        boolean isScanning() {
            return this.hasMessages(MSG_SCAN);
        }

        public void handleMessage(Message message) {
            if (message.what == MSG_SCAN) {
                // Nothing reschedules a scan after success; the next scan needs another resume or
                // forceScan.
                if (WifiTracker.this.mWifiManager.startScan()) {
                    needUpdate = true;
                    this.mRetry = 0;
                } else if (++this.mRetry >= 3) {
                    this.mRetry = 0;
                    if (WifiTracker.this.mContext != null) {
                        Log.e(TAG, "Wifi Fail To Scan.");
                    }

                    return;
                } else {
                    this.sendEmptyMessageDelayed(MSG_SCAN, 2000L);
                }
            }
        }
    }

}
