/*
 * Gathers hardware and network facts as display strings. Each method queries one Android service,
 * system file or property on its own, with no shared state. Memory and storage sizes go through
 * Formatter.formatFileSize, so their units follow the context's locale. The Wi-Fi methods share
 * getWifiManager and read the current connection info.
 */
package com.dortenia.vr.setting.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts for the about page. Each method returns a non-null String.
 */
public class DeviceUtils {

    public static String getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Reports total memory only, not what is free.
        return Formatter.formatFileSize(context, info.totalMem);
    }

    /**
     * The "Hardware" or "model name" line of /proc/cpuinfo, else Build.HARDWARE, then the number
     * of cores.
     */
    public static String getCpuInfo(Context context) {
        String name = Build.HARDWARE;
        // try-with-resources closes the reader on every path. An unreadable file leaves
        // Build.HARDWARE in name.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    // Keeps the trimmed text after the first colon. A line "Hardware\t: ABC" gives
                    // "ABC".
                    name = line.substring(line.indexOf(':') + 1).trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The core count is appended, so an 8-core device yields something like "ABC x8".
        return name + " x" + Runtime.getRuntime().availableProcessors();
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * WifiInfo gives the IPv4 address as a little-endian int.
     */
    public static String getIpAddress(Context context) {
        int ip = getWifiManager(context).getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static String getNetMacAddress(Context context) {
        // String.valueOf turns a null result into "null" instead of throwing.
        return String.valueOf(getWifiManager(context).getConnectionInfo().getMacAddress());
    }

    public static String getBlueToothMacAddress(Context context) {
        return String.valueOf(BluetoothAdapter.getDefaultAdapter().getAddress());
    }

    /**
     * Available and total internal storage, as "available / total".
     */
    public static String getStorageInfo(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Both figures come from one StatFs snapshot of the data directory's file system.
        return Formatter.formatFileSize(context, statFs.getAvailableBytes()) + " / "
                + Formatter.formatFileSize(context, statFs.getTotalBytes());
    }

    public static String getKernelVersion() {
        // Needs no Context, unlike the other methods.
        return System.getProperty("os.version");
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
