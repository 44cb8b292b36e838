/*
 * Invokes WifiManager methods the SDK hides: forget by network id, connect with a configuration,
 * and matching a scan result to a saved configuration. Every call acts on the WifiManager held by
 * BaseApplication's wifi helper. Each method is looked up by name and exact parameter types on
 * every call, with nothing cached between calls.
 */
package com.dortenia.vr.setting.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.dortenia.vr.setting.application.BaseApplication;

import java.lang.reflect.Method;

/**
 * Calls hidden WifiManager methods through reflection; any failure is printed and swallowed, so
 * callers get no signal.
 */
public class HiddenWifiManager {

    private static final String TAG= "My HiddenWifiManager";

    public static  void forget(int netId) {
        WifiManager mWifiManger = BaseApplication.getInstance().getmWifiUtils().getWifiManager();
        try {
            Class cWifiManager = mWifiManger.getClass();
            // The listener type is nested in WifiManager, so it is named with $. Its Class is
            // needed to match the exact two-parameter signature.
            Class cActionListener = Class.forName("android.net.wifi.WifiManager$ActionListener");
            // getDeclaredMethod on the runtime class finds only methods that class itself
            // declares, not inherited ones.
            Method mForget = cWifiManager.getDeclaredMethod("forget",int.class, cActionListener);
            // With a null listener the outcome of the call is never reported.
            mForget.invoke(mWifiManger, netId, null);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static  void connect(WifiConfiguration config) {
        WifiManager mWifiManger = BaseApplication.getInstance().getmWifiUtils().getWifiManager();
        try {
            Class cWifiManager = mWifiManger.getClass();
            Class cActionListener = Class.forName("android.net.wifi.WifiManager$ActionListener");
            Method mConnect = cWifiManager.getDeclaredMethod("connect",WifiConfiguration.class, cActionListener);
            // A null listener here too, so the connection outcome is not reported back through
            // this call.
            mConnect.invoke(mWifiManger, config, null);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the reflective call fails or finds no match.
     */
    public static  WifiConfiguration getMatchingWifiConfig(ScanResult scanResult) {
        WifiManager mWifiManger = BaseApplication.getInstance().getmWifiUtils().getWifiManager();
        try {
            // The class is looked up by name here, not taken from the instance as forget and
            // connect do.
            Class<?> cWifiManager = Class.forName("android.net.wifi.WifiManager");
            Method m = cWifiManager.getDeclaredMethod("getMatchingWifiConfig", ScanResult.class);
            // The invoked result is cast directly, so a null return from the hidden method passes
            // through as null.
            return (WifiConfiguration) m.invoke(mWifiManger, scanResult);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
