/*
 * Opens the System tile after giving the shadow Wi-Fi manager a connection with an IP address and
 * the adapter an address, so About Device has values to show. Tests trigger rows, page images and
 * dialog buttons, read page state through reflection, and check the side effects: the reset
 * broadcast, and the home tile icons after returning home.
 */
package com.dortenia.vr.setting.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.VRTestBase;
import com.dortenia.vr.setting.util.LocationUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Opens the System tile. Its rows sit at (0, 0.3), (0, 0.1) and (0, -0.1) at z = -3.1; back, next
 * and previous images sit at z = -8.
 */
public class SystemTest extends VRTestBase {

    private static final double Z = -3.1;

    private SystemSettingPage page;

    @Before
    public void openSystemPage() throws Exception {
        // Set before the tile opens, so the About Device rows pick up these values when the page
        // is built.
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifiManager).setConnectionInfo(info);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("AA:BB:CC:DD:EE:FF");

        trigger(LocationUtil.ITEM_COORD_TABLE[0][3]);
        await(() -> renderer.mCurPage == VRExampleRenderer.PAGE_SYSTEM);
        page = getField(getField(renderer, "mHomeMenu"), "mSystemPage");
    }

    @Test
    public void aboutDeviceListsTwelveRowsFiveToAPage() {
        trigger(0, -0.1, Z);
        await(() -> page.CurItemPage == SystemSettingPage.ABOUT_DEVICE);
        AboutDevicePage about = getField(page, "mAboutDevicePage");
        List<DeviceMessageItem> rows = getField(about, "msgItemList");
        // Twelve rows; index 6 is the IP address, index 8 the adapter address and index 11 the
        // os.version property.
        assertEquals(12, rows.size());
        assertEquals(activity.getString(R.string.device_ip_address), rows.get(6).getName());
        assertEquals("192.168.1.23", rows.get(6).getValue());
        assertEquals("AA:BB:CC:DD:EE:FF", rows.get(8).getValue());
        assertEquals(System.getProperty("os.version"), rows.get(11).getValue());

        // Twelve rows at five a page give pages 0, 1 and 2 with 5, 5 and 2 rows. Next at (0, -2.5,
        // -8) goes 1, 2, 2 and stops at the last page; previous at (-1, -2.5, -8) goes 1, 0, 0 and
        // stops at the first.
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            trigger(0, -2.5, -8);
            pages.add(getField(about, "mCurItemPageNum"));
        }
        for (int i = 0; i < 3; i++) {
            trigger(-1, -2.5, -8);
            pages.add(getField(about, "mCurItemPageNum"));
        }
        assertEquals(List.of(1, 2, 2, 1, 0, 0), pages);
        assertEquals(2, about.getMenuItemsOnPage(2).size());

        // (1, -2.5, -8) is the back image and returns the page to HOME.
        trigger(1, -2.5, -8);
        assertEquals(SystemSettingPage.HOME, page.CurItemPage);
    }

    @Test
    public void factoryResetAsksFirstAndSendsMasterClearOnConfirm() {
        trigger(0, 0.1, Z);
        await(() -> page.CurItemPage == SystemSettingPage.SYSTEM_RESET);
        SystemResetPage reset = getField(page, "mResetPage");

        // (0, -0.6) opens the dialog. Cancel, a trigger outside the dialog and the back key each
        // close it without a broadcast, and the back key keeps the reset page open.
        trigger(0, -0.6, Z);
        assertTrue(reset.DialogOn);
        trigger(0.2, -0.45, -4); // cancel
        assertFalse(reset.DialogOn);
        trigger(0, -0.6, Z);
        trigger(0, 2, -4); // outside the dialog
        assertFalse(reset.DialogOn);
        trigger(0, -0.6, Z);
        activity.onBackPressed();
        assertFalse(reset.DialogOn);
        assertEquals(SystemSettingPage.SYSTEM_RESET, page.CurItemPage);
        assertTrue(masterClears().isEmpty());

        trigger(0, -0.6, Z);
        trigger(0.7, -0.45, -4); // confirm
        List<Intent> sent = masterClears();
        assertEquals(1, sent.size());
        assertEquals("MasterClearConfirm", sent.get(0).getStringExtra("android.intent.extra.REASON"));
        // The default is true, so a missing extra fails as well as a true one.
        assertFalse(sent.get(0).getBooleanExtra("android.intent.extra.WIPE_EXTERNAL_STORAGE", true));
        assertFalse(reset.DialogOn);
    }

    @Test
    public void updatePageOpensAndItsBackImageReturns() {
        trigger(0, 0.3, Z);
        await(() -> page.CurItemPage == SystemSettingPage.SYSTEM_UPDATE);
        // (0, -0.4) is a control on the update page; it must leave the update page open.
        trigger(0, -0.4, Z);
        assertEquals(SystemSettingPage.SYSTEM_UPDATE, page.CurItemPage);
        trigger(0, -3, -8);
        assertEquals(SystemSettingPage.HOME, page.CurItemPage);
    }

    @Test
    public void backReturnsHomeAndTheTilesFollowTheAdapters() {
        // The adapter is switched off while the System page is open; the home menu's Bluetooth
        // icon follows the adapter on return, by the back image and by the back key alike.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        trigger(0, -3, -8);
        assertEquals(VRExampleRenderer.PAGE_HOMEMENUR, renderer.mCurPage);
        Object homeMenu = getField(renderer, "mHomeMenu");
        assertEquals(R.drawable.ic_bluetooth_off_01, (int) getField(getField(homeMenu, "mBlueToothItem"), "icon_normal"));

        trigger(LocationUtil.ITEM_COORD_TABLE[0][3]);
        assertEquals(VRExampleRenderer.PAGE_SYSTEM, renderer.mCurPage);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity.onBackPressed();
        assertEquals(VRExampleRenderer.PAGE_HOMEMENUR, renderer.mCurPage);
        assertEquals(R.drawable.ic_bluetooth_on_01, (int) getField(getField(homeMenu, "mBlueToothItem"), "icon_normal"));
    }

    private List<Intent> masterClears() {
        List<Intent> sent = new ArrayList<>();
        // Every broadcast the shadow application recorded, filtered down to the master-clear
        // action.
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.MASTER_CLEAR".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }
}
