/*
 * Models one Wi-Fi network for a settings list, built either from a scan result or from a saved
 * WifiConfiguration, and holds its SSID, security type, signal level and optional saved config.
 * Security comes from the scan capability string or from the config's key-management bits, so the
 * matches overloads can compare entries from either source by SSID plus security. compareTo puts
 * points with a saved network id first, then stronger signal, then SSID ignoring case.
 * getConfigByPassWord builds a fresh WifiConfiguration for joining, and update tells any listener
 * set with setListener that a config was stored.
 */
package com.dortenia.vr.setting.bean;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.dortenia.vr.setting.application.BaseApplication;

import java.util.List;

public class AccessPoint implements Comparable<AccessPoint> {

  private Context mContext;

  private AccessPointListener mAccessPointListener;

  public static final int SECURITY_NONE = 0;
  public static final int SECURITY_WEP = 1;
  public static final int SECURITY_PSK = 2;
  public static final int SECURITY_EAP = 3;
  public static final int SECURITY_WAPI_CERT = 5;
  public static final int SECURITY_WAPI_PSK = 4;
  public static final int SECURITY_UNKNOW = -1;

  private String mState = "";
  public boolean IsConnectedItem = false;
  /**
   * Starts as INVALID_NETWORK_ID, which compareTo treats as "no saved config"; update, loadConfig,
   * setConfig and clearConfig keep it in step with mConfig.
   */
  private int networkId = WifiConfiguration.INVALID_NETWORK_ID;
  private WifiConfiguration mConfig;

  private String mSsid;
  private String mBssid;
  private int mSecurity;
  private int mLevel;
  private int mFrequency;
  private String mCapabilities;
  private long mTimestamp;
  private ScanResult mScanResult;

  public interface AccessPointListener {
    void onAccessPointChanged(AccessPoint accessPoint);

    void onLevelChanged(AccessPoint accessPoint);
  }

  /**
   * Only this constructor sets mScanResult, and it also fills capabilities and frequency; mContext
   * stays null.
   */
  public AccessPoint(ScanResult scanResult) {
    mScanResult = scanResult;
    initData();
  }

  public AccessPoint(Context context, ScanResult result) {
    mContext = context;
    // Unlike the one-argument constructor, this leaves mCapabilities and mFrequency unset, so
    // getCapabilities returns null for points built this way.
    initWithScanResult(result);
  }

  private void initWithScanResult(ScanResult result) {
    mSsid = result.SSID;
    mBssid = result.BSSID;
    mSecurity = getSecurity(result);
    mLevel = result.level;
    mTimestamp = result.timestamp;
  }

  public AccessPoint(Context context, WifiConfiguration config) {
    mContext = context;
    // Points built from a config have level 0 and no BSSID, so they sort by SSID among themselves.
    loadConfig(config);
  }

  /**
   * Stores the given configuration and notifies the listener.
   *
   * @param config the saved configuration of this access point
   */
  public void update(WifiConfiguration config) {
    // config must be non-null because its networkId is read; the listener is told only after both
    // fields are set.
    mConfig = config;
    networkId = config.networkId;
    if ((mAccessPointListener != null)) {
      mAccessPointListener.onAccessPointChanged(this);
    }
  }

  public void setListener(AccessPointListener listener) {
    mAccessPointListener = listener;
  }

  /**
   * Check whether this AccessPoint matches the ScanResult given
   */
  public boolean matches(ScanResult result) {
    // mSsid must be non-null; scan SSIDs carry no quotes, so they are compared as they are.
    return mSsid.equals(result.SSID) && mSecurity == getSecurity(result);
  }

  public boolean match(ScanResult result) {
    // Compares SSID only, so a network with the same name but different security also matches.
    return mSsid.equals(result.SSID);
  }

  /**
   * Check whether this AccessPoint matches the WifiConfiguration given
   */
  public boolean matches(WifiConfiguration config) {
    // Saved SSIDs are stored in double quotes and are stripped before the comparison.
    return mSsid.equals(removeDoubleQuotes(config.SSID)) && (mSecurity == getSecurity(config));
  }

  /**
   * 是否是wifi AP
   */
  public boolean matches(WifiInfo wifiInfo) {
    // Looks up the saved network for the connection's id through the application's WifiUtils; with
    // no saved network for that id the result is false.
    WifiConfiguration config = getWifiConfigurationForNetworkId(wifiInfo.getNetworkId());
    if (config == null) {
      return false;
    }
    return mSsid.equals(removeDoubleQuotes(config.SSID)) && (mSecurity == getSecurity(config));

  }

  public boolean matches(AccessPoint accessPoint) {
    return mSsid.equals(accessPoint.getSSID()) && (mSecurity == accessPoint.getSecurity());
  }

  private WifiConfiguration getWifiConfigurationForNetworkId(int networkId) {
    List<WifiConfiguration> configs = BaseApplication.getInstance().getmWifiUtils().getWifiManager()
        .getConfiguredNetworks();
    // A null list from getConfiguredNetworks is treated as no match rather than an error.
    if (configs != null) {

      for (WifiConfiguration config : configs) {
        if (networkId == config.networkId) {
          return config;
        }
      }
    }
    return null;
  }

  /**
   * Order matters: "WAPI-PSK" also contains "PSK", so WAPI is tested first; for example
   * "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK and "[ESS]" gives SECURITY_NONE.
   */
  private static int getSecurity(ScanResult result) {
    if (result.capabilities.contains("WAPI-PSK")) {
      return SECURITY_WAPI_PSK;
    } else if (result.capabilities.contains("WAPI-CERT")) {
      return SECURITY_WAPI_CERT;
    } else if (result.capabilities.contains("WEP")) {
      return SECURITY_WEP;
    } else if (result.capabilities.contains("PSK")) {
      return SECURITY_PSK;
    } else if (result.capabilities.contains("EAP")) {
      return SECURITY_EAP;
    }
    return SECURITY_NONE;
  }

  /**
   * Never yields the WAPI values; WPA_PSK wins over EAP bits, and a non-null first WEP key marks
   * WEP.
   */
  static int getSecurity(WifiConfiguration config) {
    if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
      return SECURITY_PSK;
    }
    if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
        || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
      return SECURITY_EAP;
    }
    return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
  }

  /**
   * Reads mScanResult, so it may only be called on points made with the one-argument constructor.
   */
  public void initData() {
    mSsid = mScanResult.SSID;
    mBssid = mScanResult.BSSID;
    mCapabilities = mScanResult.capabilities;
    mLevel = mScanResult.level;
    mFrequency = mScanResult.frequency;
    mTimestamp = mScanResult.timestamp;
    mSecurity = getSecurity(mScanResult);
  }

  /**
   * 通过已连接保存的wifi，各种wifi ap属性
   */
  public void loadConfig(WifiConfiguration config) {
    // A null SSID becomes "" so later SSID comparisons on this point do not dereference null.
    mSsid = (config.SSID == null ? "" : removeDoubleQuotes(config.SSID));
    mSecurity = getSecurity(config);
    networkId = config.networkId;
    mConfig = config;
  }

  public void clearConfig() {
    mConfig = null;
    // After this the point sorts with unsaved networks in compareTo.
    networkId = WifiConfiguration.INVALID_NETWORK_ID;
  }

  //Gets rid of the beginning and ending quotes
  static String removeDoubleQuotes(String string) {
    if (TextUtils.isEmpty(string)) {
      return "";
    }

    int length = string.length();
    // Requires at least two characters, so "\"Home\"" becomes "Home" while a lone "\"" is returned
    // unchanged.
    if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
      return string.substring(1, length - 1);
    }

    return string;
  }

  //Adds double quotes to the beginning and ending.
  public static String convertToQuotedString(String string) {
    // No escaping is done; "Home" becomes "\"Home\"", and a null argument yields "\"null\"" by
    // string concatenation.
    return "\"" + string + "\"";
  }

  public void setConfig(WifiConfiguration config) {
    mConfig = config;
    if (config != null) {
      networkId = config.networkId;
    } else {
      networkId = WifiConfiguration.INVALID_NETWORK_ID;
    }

  }

  public void generateOpenNetworkConfig() {
    // Only open networks may get a generated config; any other security type throws.
    if (mSecurity != SECURITY_NONE) {
      throw new IllegalStateException();
    }
    // An existing config is kept; a new one is not assigned to networkId, so ordering in compareTo
    // is unaffected.
    if (mConfig == null) {
      mConfig = new WifiConfiguration();
      mConfig.SSID = convertToQuotedString(mSsid);
      mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
      Log.d("---", "new id:" + mConfig.networkId);
    }
  }

  public WifiConfiguration getConfig() {
    return mConfig;
  }

  /**
   * Returns the name associated with the stored access point.
   *
   * @return the ssid
   */
  public String getSSID() {
    return mSsid;
  }

  public void setSSID(String mSsid) {
    this.mSsid = mSsid;
  }

  /**
   * Returns the capabilities reported by the scan result.
   *
   * @return the capabilities
   */
  public String getCapabilities() {
    return mCapabilities;
  }

  /**
   * Returns the raw signal level of the access point.
   *
   * @return the level
   */
  public int getLevel() {
    return mLevel;
  }

  public void setState(String state) {
    mState = state;
  }

  /**
   * Returns the WiFi security scheme chosen.
   */
  public int getSecurity() {
    return mSecurity;
  }

  @Override
  public int compareTo(AccessPoint another) {
    int result;
    // INVALID_NETWORK_ID means there is no saved config. Points with a config sort ahead of those
    // without one.
    if (networkId != WifiConfiguration.INVALID_NETWORK_ID
        && another.networkId == WifiConfiguration.INVALID_NETWORK_ID) { // connected items first.
      result = -1;
    } else if (networkId == WifiConfiguration.INVALID_NETWORK_ID
        && another.networkId != WifiConfiguration.INVALID_NETWORK_ID) {
      result = 1;
    } else {
      // compareSignalLevel(another, this) is negative when this point is stronger: for -40 here
      // and -70 there it gives -30, so this point comes first.
      result = WifiManager.compareSignalLevel(another.mLevel, mLevel); // stronger first.
      if (result == 0) {
        result = mSsid.compareToIgnoreCase(another.mSsid); //alphabetical ordering
      }
    }
    return result;
  }


  /**
   * Returns null for EAP and both WAPI types; for WEP and PSK the password must be non-null since
   * its length and pattern are checked.
   */
  public static WifiConfiguration getConfigByPassWord(AccessPoint mAccessPoint, String mPassWord) {
    WifiConfiguration config = new WifiConfiguration();
    config.SSID = AccessPoint.convertToQuotedString(mAccessPoint.getSSID());
    switch (mAccessPoint.getSecurity()) {
      case AccessPoint.SECURITY_NONE:
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        break;

      case AccessPoint.SECURITY_WEP:
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        // Hex keys of a valid WEP length are kept as is,
        // otherwise the password is surrounded with quotes
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

        // For example "1A2B3C4D5E" (10 hex digits) is stored raw, while "secret" becomes
        // "\"secret\"".
        int length = mPassWord.length();
        // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
        if ((length == 10 || length == 26 || length == 58) &&
            mPassWord.matches("[0-9A-Fa-f]*")) {
          config.wepKeys[0] = mPassWord;
        } else {
          config.wepKeys[0] = '"' + mPassWord + '"';
        }
        break;

      case AccessPoint.SECURITY_PSK:

        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // Exactly 64 hex digits is taken as a raw key; anything else, such as "password123", is
        // quoted as a passphrase.
        if (mPassWord.matches("[0-9A-Fa-f]{64}")) {
          config.preSharedKey = mPassWord;
        } else {
          config.preSharedKey = '"' + mPassWord + '"';
        }
        break;

      default:
        return null;
    }
    return config;
  }
}
