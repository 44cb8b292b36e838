/*
 * Drives the Wi-Fi settings page end to end under Robolectric. Setup saves Home and Work, offers
 * six scan results, connects the device to Home, opens the page from the home menu and waits for
 * its first list. Each test then acts through gaze triggers at scene coordinates and checks either
 * what RecordingWifiManager recorded or the page's private fields, which it reads by reflection.
 * The page builds lists and polls the connection on worker threads, so checks that follow a system
 * change go through await, and helpers such as rebuild and keyboardBuilt wait for those workers
 * before asserting. WifiSettingPage.wifiDialog and WifiDialogPage.KEYBOARD are static flags the
 * tests read to tell whether the dialog and the keyboard are up.
 */
package com.dortenia.vr.setting.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Pair;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.VRTestBase;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.util.LocationUtil;
import com.dortenia.vr.setting.view.KeyBoard;
import com.dortenia.vr.setting.view.LabelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Opens the Wi-Fi tile and plays the system: scan results, saved networks, the connection and the
 * broadcasts. Rows sit at y = -0.23 - 0.17 * row, the connected slot at y = 0.08.
 */
@Config(shadows = WifiTest.RecordingWifiManager.class)
public class WifiTest extends VRTestBase {

    /**
     * Records what the page asks of the system where the host's WifiManager does not act, and
     * guards the saved networks, which the page's poller reads while the test adds to them.
     */
    @Implements(WifiManager.class)
    public static class RecordingWifiManager extends ShadowWifiManager {
        /**
         * Last configuration handed to connect, kept so tests can inspect its SSID, key and key
         * management; null until the page connects.
         */
        WifiConfiguration connected;
        /**
         * Network id the page last asked to forget; null until then.
         */
        Integer forgotten;
        boolean disconnected;
        /** The system gives no saved networks, as while Wi-Fi turns off. */
        boolean savedNetworksUnavailable;
        /** Once set, a join is still in this state when connect returns. */
        NetworkInfo joining;

        /**
         * This method and addNetwork lock the same shadow, so the poller's read never runs while a
         * test is adding a network; with savedNetworksUnavailable set, the page gets null instead
         * of a list.
         */
        @Implementation
        protected synchronized List<WifiConfiguration> getConfiguredNetworks() {
            return savedNetworksUnavailable ? null : super.getConfiguredNetworks();
        }

        @Implementation
        protected synchronized int addNetwork(WifiConfiguration config) {
            // Overridden only to take the shadow's lock around the inherited add.
            return super.addNetwork(config);
        }

        @Implementation
        protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
            // Records the config, then lets the inherited connect run. When joining is set, the
            // Wi-Fi network info is overwritten afterwards, so the page sees the join still under
            // way rather than finished.
            connected = config;
            super.connect(config, listener);
            if (joining != null) {
                shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, joining);
            }
        }

        @Implementation
        protected void forget(int netId, WifiManager.ActionListener listener) {
            // Only records the id: the network stays saved in the shadow, so a test sees just what
            // the page itself changes on forget.
            forgotten = netId;
        }

        @Implementation
        protected boolean disconnect() {
            // Only records the call and reports success; the connection info is left as it is.
            disconnected = true;
            return true;
        }
    }

    private static final double ROW0 = -0.23;
    private static final double ROW_STEP = 0.17;
    /**
     * Depth of the page's plane, shared by every on-page trigger.
     */
    private static final double Z = -3.1;

    private WifiManager wifiManager;
    private RecordingWifiManager wifi;
    /**
     * Ids the shadow gave in setup; Home is added before Work, and the saved-list tests rely on
     * Work sitting at place 1.
     */
    private int homeId;
    private int workId;
    private WifiSettingPage page;

    @Before
    public void openWifiPage() {
        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        wifi = Shadow.extract(wifiManager);
        // Wi-Fi is on before networks are saved and scans are set, so the page opens in its
        // enabled state with a list to build.
        wifiManager.setWifiEnabled(true);
        homeId = wifiManager.addNetwork(psk("Home"));
        workId = wifiManager.addNetwork(psk("Work"));
        wifi.setScanResults(Arrays.asList(
                scan("Home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -45),
                scan("Work", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -75),
                scan("Office", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -40),
                scan("Cafe", "00:00:00:00:00:04", "[ESS]", -50),
                scan("Lab", "00:00:00:00:00:05", "[WPA2-PSK-CCMP][ESS]", -70),
                scan("Guest", "00:00:00:00:00:06", "[ESS]", -85)));
        // The connection to Home, with its saved id, is in place before the page opens, so the
        // first build puts Home in the connected slot rather than in the list.
        wifi.setConnectionInfo(info("Home", "00:00:00:00:00:01", homeId));

        // Triggers the home menu entry whose position is ITEM_COORD_TABLE[0][1]; the await below
        // confirms that it opened the Wi-Fi page.
        trigger(LocationUtil.ITEM_COORD_TABLE[0][1]);
        await(() -> renderer.mCurPage == VRExampleRenderer.PAGE_WIFIPAGE);
        // The page is reached through the renderer's private mHomeMenu field, and every test works
        // on this instance.
        page = getField(getField(renderer, "mHomeMenu"), "mWifiSettingPage");
        // Lists are built on workers, so no test starts before mListCompleted turns true.
        await(() -> getField(page, "mListCompleted"));
    }

    @Test
    public void listShowsSavedThenStrongerFourToAPage() {
        // Home is connected, so it is left out. Saved Work comes first despite its -75, then the
        // rest by strength: Office -40, Cafe -50, Lab -70, Guest -85.
        assertEquals(Arrays.asList("Work", "Office", "Cafe", "Lab", "Guest"), ssids());
        assertEquals("Home", page.mConnectAccessPointItem.getAccessPoint().getSSID());
        assertTrue(stateTextures(page.mConnectAccessPointItem).contains(WifiSettingPage.texture_connected));

        // Five rows at four to a page make two pages. (-1, -2.5, -8) steps back and (0, -2.5, -8)
        // steps forward, and both stop at the ends: back on page 0 stays 0, and forward on page 1
        // stays 1.
        trigger(-1, -2.5, -8);
        assertEquals(0, (int) getField(page, "mCurPageNum"));
        trigger(0, -2.5, -8);
        assertEquals(1, (int) getField(page, "mCurPageNum"));
        trigger(0, -2.5, -8);
        assertEquals(1, (int) getField(page, "mCurPageNum"));
        trigger(-1, -2.5, -8);
        assertEquals(0, (int) getField(page, "mCurPageNum"));
    }

    @Test
    public void switchFollowsTheAdapterAndItsBroadcasts() {
        // The switch changes the adapter at once, while the tip text follows only the state
        // broadcasts sent after it.
        trigger(0.8, 0.3, Z);
        assertFalse(wifiManager.isWifiEnabled());
        sendWifiState(WifiManager.WIFI_STATE_DISABLING);
        assertEquals(activity.getString(R.string.wlan_closing), tip());
        sendWifiState(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(activity.getString(R.string.wlan_please_open_wifi_first), tip());

        wifi.setScanResults(new ArrayList<>()); // nothing found yet, so the list stays pending
        trigger(0.8, 0.3, Z);
        assertTrue(wifiManager.isWifiEnabled());
        sendWifiState(WifiManager.WIFI_STATE_ENABLING);
        assertEquals(activity.getString(R.string.wlan_opening), tip());
        sendWifiState(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(activity.getString(R.string.wlan_list_gaining), tip());
    }

    @Test
    public void openNetworkIsConnectedDirectly() {
        // row(2) = -0.23 - 0.34 = -0.57 is the third row, Cafe. Its capabilities are only [ESS],
        // so it is joined without a dialog and with key management NONE.
        trigger(0, row(2), Z);
        assertEquals("\"Cafe\"", wifi.connected.SSID);
        assertTrue(wifi.connected.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        // The page only asked to connect; adding the network and announcing the join are the
        // system's part, done here.
        systemConnects(wifiManager.addNetwork(wifi.connected), "Cafe", "00:00:00:00:00:04");
        await(() -> stateTextures(page.mConnectAccessPointItem).contains(WifiSettingPage.texture_connected));
        assertEquals("Cafe", page.mConnectAccessPointItem.getAccessPoint().getSSID());
    }

    @Test
    public void securedNetworkAsksForAPassword() {
        // row(1) = -0.40 is Office, which is secured and unsaved, so a password dialog opens
        // instead of a connect.
        trigger(0, row(1), Z);
        WifiDialogPage dialog = getField(page, "mWifiDialog");
        assertTrue(WifiSettingPage.wifiDialog);
        assertEquals("Office", ((LabelView) getField(dialog, "mTitleText")).getText());

        // (0.2, 0.08) opens the keyboard, (1.21, -1.03) hides it and (0, -0.3) is the connect
        // button; an empty password is refused with a toast.
        openKeyboard();
        hideKeyboard();
        trigger(0, -0.3, Z);
        assertEquals(activity.getString(R.string.password_is_null), toast());

        // Two characters are refused as too short. The keyboard keeps its input across hide and
        // reopen, so the six t's below bring the password to eight characters.
        openKeyboard();
        type(-0.69, -0.28); // e
        type(-0.86, -0.53); // s
        KeyBoard keyBoard = getField(dialog, "mKeyBoard");
        assertEquals("es", keyBoard.input.toString());
        hideKeyboard();
        trigger(0, -0.3, Z);
        assertEquals(activity.getString(R.string.password_too_short), toast());

        openKeyboard();
        for (int i = 0; i < 6; i++) {
            type(-0.15, -0.28); // t
        }
        hideKeyboard();
        trigger(0, -0.3, Z);
        // Eight characters pass: the key is stored in quotes, the dialog closes and the keyboard's
        // input is cleared.
        assertEquals("\"Office\"", wifi.connected.SSID);
        assertEquals("\"estttttt\"", wifi.connected.preSharedKey);
        assertTrue(wifi.connected.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertFalse(WifiSettingPage.wifiDialog);
        assertEquals("", keyBoard.input.toString());
        systemConnects(wifiManager.addNetwork(wifi.connected), "Office", "00:00:00:00:00:03");
    }

    @Test
    public void savedNetworkConnectsWithItsConfiguration() {
        // row(0) = -0.23 is Work. Because it is saved, it opens a menu in which (0, 0.2) connects
        // and (0, 0) forgets.
        trigger(0, row(0), Z);
        trigger(0, 0.2, Z);
        // The saved configuration is reused by its id, so no password dialog appears and Work
        // moves into the connected slot at once.
        assertEquals(workId, wifi.connected.networkId);
        assertFalse(WifiSettingPage.wifiDialog);
        assertEquals("Work", page.mConnectAccessPointItem.getAccessPoint().getSSID());
        // The host joins at once, and the page's poller reports it.
        await(() -> stateTextures(page.mConnectAccessPointItem).contains(WifiSettingPage.texture_connected));
    }

    @Test
    public void aSavedNetworkConnectsByItsPlaceInTheSavedList() {
        // Place 1 in the saved list is Work, added after Home; the shadow records the enabled id
        // with true as its second value.
        BaseApplication.getInstance().getmWifiUtils().connectConfiguration(1);
        assertEquals(Pair.create(workId, true), wifi.getLastEnabledNetwork());
    }

    @Test
    public void rebuildsFollowTheConnectionAndSurviveNoSavedNetworks() {
        // Home is also served by a second access point, listed after the connected one.
        List<ScanResult> results = new ArrayList<>(wifiManager.getScanResults());
        // A second Home BSSID, weaker and listed after the connected one, must not bring Home back
        // into the list.
        results.add(scan("Home", "00:00:00:00:00:07", "[WPA2-PSK-CCMP][ESS]", -60));
        wifi.setScanResults(results);
        rebuild();
        assertEquals("Home", page.mConnectedAccessPoint.getSSID());
        assertFalse(ssids().contains("Home"));

        // With empty connection info, the slot empties and Home returns as a row.
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance()); // the device has left Home
        rebuild();
        assertNull(page.mConnectedAccessPoint);
        assertTrue(ssids().contains("Home"));

        // With saved networks null, the build still lists every scan: seven results give six rows,
        // so the two Home entries share one row.
        wifi.savedNetworksUnavailable = true;
        rebuild();
        assertEquals(6, ssids().size());
    }

    @Test
    public void aConnectionCompletingAfterARebuildEndsThePoller() {
        // With joining set, connect leaves the Wi-Fi info at CONNECTING, so the page starts
        // polling for the join.
        wifi.joining = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING);
        trigger(0, row(0), Z);
        trigger(0, 0.2, Z); // connect to Work
        rebuild(); // scan results arrive meanwhile and drop the connecting row
        // The rebuild has dropped the row the poller was tracking.
        assertNull(getField(page, "mConnectingAccessPointItem"));
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The poller must still see CONNECTED and set ListUpdate, even though its row is gone.
        await(() -> getField(page, "ListUpdate"));
    }

    @Test
    public void twoQuickTriggersOnThePasswordBuildOneKeyboard() {
        trigger(0, row(1), Z);
        // Scene children are counted before the keyboard exists; the keyboard adds one.
        int children = renderer.getCurrentScene().getNumChildren();
        lookAt(0.2, 0.08, Z);
        // Two triggers before the workers finish must not build two keyboards.
        activity.onCardboardTrigger();
        activity.onCardboardTrigger();
        keyboardBuilt();
        assertTrue(WifiDialogPage.KEYBOARD);
        assertEquals(children + 1, renderer.getCurrentScene().getNumChildren());
    }

    @Test
    public void backBeforeTheKeyboardIsBuiltLeavesItOut() {
        trigger(0, row(1), Z);
        int children = renderer.getCurrentScene().getNumChildren();
        lookAt(0.2, 0.08, Z);
        activity.onCardboardTrigger();
        // Back arrives while the keyboard is still being built, so nothing may be added once the
        // workers end.
        activity.onBackPressed();
        keyboardBuilt();
        assertFalse(WifiDialogPage.KEYBOARD);
        assertEquals(children, renderer.getCurrentScene().getNumChildren());
    }

    @Test
    public void forgetDropsTheSavedLabel() {
        // Work is the first row and carries the saved texture.
        AccessPointItem work = items().get(0);
        assertTrue(stateTextures(work).contains(WifiSettingPage.texture_saved));
        trigger(0, row(0), Z);
        // (0, 0) is forget in the saved network's menu. Afterwards the state label has no texture
        // and the row's access point has no config.
        trigger(0, 0, Z);
        assertEquals(Integer.valueOf(workId), wifi.forgotten);
        assertTrue(stateTextures(work).isEmpty());
        assertNull(work.getAccessPoint().getConfig());
    }

    @Test
    public void connectedSlotOffersDisconnect() {
        // (0, 0.08) is the connected slot, and (0, 0.2) in its menu disconnects.
        trigger(0, 0.08, Z);
        trigger(0, 0.2, Z);
        assertTrue(wifi.disconnected);
        // The shadow's disconnect changes nothing, so Home being disabled comes from the page
        // itself.
        assertFalse(wifi.isNetworkEnabled(homeId));
        await(() -> ssids().contains("Home"));
        assertNull(page.mConnectedAccessPoint);
    }

    @Test
    public void backReturnsHomeAndTheTileShowsTheAdapter() {
        // Wi-Fi is turned off without a broadcast, so the tile's icon must come from reading the
        // adapter on return.
        wifiManager.setWifiEnabled(false);
        // (1, -2.5, -8) is the back button.
        trigger(1, -2.5, -8);
        assertEquals(VRExampleRenderer.PAGE_HOMEMENUR, renderer.mCurPage);
        Object tile = getField(getField(renderer, "mHomeMenu"), "mWifiItem");
        assertEquals(R.drawable.ic_wifi_off_01, (int) getField(tile, "icon_normal"));
    }

    /** Scan results arrive, as when Wi-Fi is on, and the page puts a new list in place. */
    private void rebuild() {
        // Keeps the current list object: the wait below needs a completed build in a different
        // object, not the old one refilled.
        Object list = items();
        sendWifiState(WifiManager.WIFI_STATE_ENABLED);
        await(() -> items() != list && (boolean) getField(page, "mListCompleted"));
    }

    /** Waits until the dialog's workers are done, then lets it place what they built. */
    private void keyboardBuilt() {
        // Waits until no live thread is a class nested in WifiDialogPage, then runs the dialog
        // handler's queued messages, then a frame. In that order, what the workers built is
        // posted, handled and then placed in the scene.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == WifiDialogPage.class));
        shadowOf(((Handler) getField(getField(page, "mWifiDialog"), "mHandler")).getLooper()).idle();
        frame();
    }

    private void openKeyboard() {
        trigger(0.2, 0.08, Z);
        await(() -> WifiDialogPage.KEYBOARD);
        // A frame places the built keyboard in the scene before any key is typed.
        frame();
    }

    private void hideKeyboard() {
        trigger(1.21, -1.03, Z);
        assertFalse(WifiDialogPage.KEYBOARD);
    }

    private void type(double x, double y) {
        trigger(x, y, Z);
    }

    /**
     * row(0) = -0.23, row(1) = -0.23 - 0.17 = -0.40, row(2) = -0.57.
     */
    private static double row(int row) {
        return ROW0 - ROW_STEP * row;
    }

    private String tip() {
        return ((LabelView) getField(page, "mTipText")).getText();
    }

    private List<AccessPointItem> items() {
        return getField(page, "mAccessPointItems");
    }

    /** Copies the list first: workers rebuild it while the test polls. */
    private List<String> ssids() {
        List<String> ssids = new ArrayList<>();
        for (AccessPointItem item : new ArrayList<>(items())) {
            ssids.add(item.getAccessPoint().getSSID());
        }
        return ssids;
    }

    private static List<?> stateTextures(AccessPointItem item) {
        // The textures of the state label's plane; tests look here for the page's shared connected
        // and saved textures.
        return ((LabelView) getField(item, "mStateText")).getBasePlane().getMaterial().getTextureList();
    }

    private void sendWifiState(int state) {
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        frame();
    }

    /** The system side of a connection: the network is added, joined and announced. */
    private void systemConnects(int networkId, String ssid, String bssid) {
        // Connection info is set before the broadcast, so when the page reacts to it the new
        // network is already reported.
        wifi.setConnectionInfo(info(ssid, bssid, networkId));
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        frame();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static WifiConfiguration psk(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // SSIDs are quoted, as WifiConfiguration stores them; no key is set, only WPA_PSK key
        // management.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return config;
    }

    private static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        // In setup, Cafe and Guest, whose capabilities are only [ESS], are the open networks.
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2412;
        return result;
    }

    private static WifiInfo info(String ssid, String bssid, int networkId) {
        // Unlike in WifiConfiguration, the SSID here is set without quotes.
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(ssid);
        shadow.setBSSID(bssid);
        shadow.setNetworkId(networkId);
        return info;
    }
}
