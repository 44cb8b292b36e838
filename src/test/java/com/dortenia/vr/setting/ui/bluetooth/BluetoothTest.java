/*
 * Plays the Bluetooth system against the Bluetooth page: it sets shadow adapter and device state,
 * sends the broadcasts the system would send (found, discovery finished, bond state changed,
 * pairing request, incoming file), and aims and triggers at the page's controls. beforeStart turns
 * the adapter on before the activity exists. The @Before method opens the page from the home grid
 * and waits until discovery runs and the tip shows the discovering text. Page internals are read
 * by field name through reflection. Most checks poll with await, because the page rebuilds its
 * lists, rows and tips on worker threads.
 */
package com.dortenia.vr.setting.ui.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.VRTestBase;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.util.LocationUtil;
import com.dortenia.vr.setting.view.EditText;
import com.dortenia.vr.setting.view.LeftTextView;
import com.dortenia.vr.setting.view.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.rajawali3d.Object3D;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/**
 * Opens the Bluetooth tile and plays the system: adapter and device states and the broadcasts.
 * Device rows sit at y = -0.12 - 0.17 * row; dialogs sit at z = -4, the keyboard at z = -3.1.
 */
public class BluetoothTest extends VRTestBase {

    /**
     * Depth of the page's rows and controls and of the on-screen keyboard.
     */
    private static final double Z = -3.1;
    private static final double DIALOG_Z = -4;

    private BluetoothAdapter adapter;
    private BlueToothSelectPage page;
    private BluetoothDevice phone;
    private BluetoothDevice headset;

    @Override
    protected void beforeStart() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow keeps the state and the enabled flag separately, so both are set.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
    }

    @Before
    public void openBluetoothPage() {
        phone = device("00:11:22:33:44:01", "Phone");
        headset = device("00:11:22:33:44:02", "Headset");
        // The first home tile; the await below confirms that it opens the Bluetooth page.
        trigger(LocationUtil.ITEM_COORD_TABLE[0][0]);
        await(() -> renderer.mCurPage == VRExampleRenderer.PAGE_BLUETOOTH_SELECT);
        // Read only once the page is current, through the home menu's field.
        page = getField(getField(renderer, "mHomeMenu"), "mBlueToothSelectPage");
        await(adapter::isDiscovering);
        // Each tip change runs on a thread of its own, so the test lets one land before the next.
        await(() -> activity.getString(R.string.bluetooth_device_discovering).equals(tip()));
    }

    @Test
    public void switchTurnsTheAdapterOffAndOn() {
        // The switch at (0.8, 0.3) turns the adapter off synchronously, as the next line shows,
        // while the tip changes on another thread and has to be awaited.
        trigger(0.8, 0.3, Z);
        assertFalse(adapter.isEnabled());
        await(() -> activity.getString(R.string.bluetooth_open_first).equals(tip()));
        // Turning the adapter back on shows the turning-on tip, not the discovering one.
        trigger(0.8, 0.3, Z);
        assertTrue(adapter.isEnabled());
        await(() -> activity.getString(R.string.bluetooth_turning_on).equals(tip()));
    }

    @Test
    public void scanListsFoundDevicesOrSaysNoneWasFound() {
        // The list keeps the order in which the found broadcasts arrive: Phone, then Headset.
        found(phone);
        found(headset);
        finishDiscovery();
        await(() -> getField(page, "mListCompletedFlag"));
        assertEquals(Arrays.asList("Phone", "Headset"), names(getField(page, "mDeviceItemList")));

        // After a scan that found devices the tip is empty; discovery is cancelled first so the
        // await below proves the refresh control at (0.8, 0.05) started a new scan.
        await(() -> "".equals(tip()));
        adapter.cancelDiscovery();
        trigger(0.8, 0.05, Z);
        await(adapter::isDiscovering);
        await(() -> activity.getString(R.string.bluetooth_device_discovering).equals(tip()));
        // A scan that finishes with no found broadcast shows the no-device tip.
        finishDiscovery();
        await(() -> activity.getString(R.string.bluetooth_no_device).equals(tip()));
    }

    @Test
    public void pairingMovesTheDeviceToTheBondedList() {
        listDevices(phone, headset);
        shadowOf(phone).setCreatedBond(true);
        // Row 0 sits at y = -0.12 - 0.17 * 0; triggering an available row starts bonding.
        trigger(0, -0.12, Z);
        assertEquals(BluetoothDevice.BOND_BONDED, phone.getBondState()); // createBond was called

        // The item is fetched only after the bonding broadcast, while Phone is still row 0 of the
        // available list.
        bondState(phone, BluetoothDevice.BOND_BONDING);
        BlueToothDeviceItem item = ((List<BlueToothDeviceItem>) getField(page, "mDeviceItemList")).get(0);
        await(() -> activity.getString(R.string.bluetooth_device_bonding).equals(stateText(item)));
        // The bonded broadcast moves Phone to the bonded list as a new item, so its state text is
        // read from that new item, not from the old one.
        bondState(phone, BluetoothDevice.BOND_BONDED);
        await(() -> names(getField(page, "mBondedDeviceItemList")).equals(Arrays.asList("Phone")));
        await(() -> names(getField(page, "mDeviceItemList")).equals(Arrays.asList("Headset")));
        BlueToothDeviceItem bonded = ((List<BlueToothDeviceItem>) getField(page, "mBondedDeviceItemList")).get(0);
        await(() -> activity.getString(R.string.bluetooth_device_bond_success).equals(stateText(bonded)));
        await(() -> shown(bonded));
    }

    @Test
    public void pagingAfterPairingTheOnlyDeviceStaysOnTheFirstPage() {
        listDevices(phone);
        shadowOf(phone).setCreatedBond(true);
        trigger(0, -0.12, Z);
        bondState(phone, BluetoothDevice.BOND_BONDED);
        await(() -> names(getField(page, "mBondedDeviceItemList")).equals(Arrays.asList("Phone")));
        BlueToothDeviceItem bonded = ((List<BlueToothDeviceItem>) getField(page, "mBondedDeviceItemList")).get(0);
        await(() -> shown(bonded));
        // With no available rows left, the page number must stay at 0 instead of moving to an
        // empty page.
        trigger(0, -3, -8); // next page, then a frame looks at the empty list
        assertEquals(0, (int) getField(page, "mCurPageNum"));
    }

    @Test
    public void fourBondedDevicesLeaveARowForTheAvailableOnes() {
        List<BluetoothDevice> devices = new ArrayList<>();
        // Paired 3 to Paired 6 are bonded and Headset is not; all five rows fit on one page, and
        // the available row is still drawn.
        for (int i = 3; i < 7; i++) {
            BluetoothDevice paired = device("00:11:22:33:44:0" + i, "Paired " + i);
            shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
            devices.add(paired);
        }
        devices.add(headset);
        listDevices(devices.toArray(new BluetoothDevice[0]));
        assertEquals(1, page.getPageCount());
        await(() -> shown(((List<BlueToothDeviceItem>) getField(page, "mDeviceItemList")).get(0)));
    }

    @Test
    public void unpairingReturnsTheDeviceToTheAvailableList() {
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(phone).setCreatedBond(true);
        // Phone is reported once here and once more by listDevices, yet the available list holds
        // only Headset: a bonded device does not appear there, and a repeat report adds no row.
        found(phone); // discovery may report a bonded device twice
        listDevices(phone, headset);
        assertEquals(Arrays.asList("Headset"), names(getField(page, "mDeviceItemList")));
        // Row 0 is the bonded Phone; triggering it opens the removal dialog, and (-0.7, 0.2)
        // confirms the unpairing.
        trigger(0, -0.12, Z);
        assertTrue(page.removePage);
        trigger(-0.7, 0.2, Z);
        assertEquals(BluetoothDevice.BOND_NONE, phone.getBondState());
        assertFalse(page.removePage);
        // Once unbonded, Phone goes back to the head of the available list, ahead of Headset.
        await(() -> names(getField(page, "mDeviceItemList")).equals(Arrays.asList("Phone", "Headset")));
        await(() -> {
            // A copy, because workers replace the list while this lambda polls it.
            List<BlueToothDeviceItem> rows = new ArrayList<>(getField(page, "mDeviceItemList"));
            return !rows.isEmpty() && shown(rows.get(0));
        });
    }

    @Test
    public void passkeyConfirmationAnswersTheRequest() {
        // The dialog shows the EXTRA_PAIRING_KEY value 123456 as the text "123456".
        pairingRequest(BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION);
        assertTrue(VRExampleRenderer.PairConfirmView);
        PairingKeyConfirmationView view = getField(page, "mConfirmView");
        assertEquals("123456", ((TextView) getField(view, "tKey")).getCurrentText());
        // At dialog depth, (0.7, -0.45) accepts and (0.2, -0.45) rejects; both answers set the
        // device's pairing confirmation and close the dialog.
        trigger(0.7, -0.45, DIALOG_Z);
        assertEquals(Boolean.TRUE, shadowOf(phone).getPairingConfirmation());
        assertFalse(VRExampleRenderer.PairConfirmView);

        pairingRequest(BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION);
        trigger(0.2, -0.45, DIALOG_Z);
        assertEquals(Boolean.FALSE, shadowOf(phone).getPairingConfirmation());
        assertFalse(VRExampleRenderer.PairConfirmView);
    }

    @Test
    public void pinEntryNeedsFourCharactersAndSendsThePin() {
        // The device is put in BONDING so the test can tell a cancel from no effect: a background
        // trigger leaves BONDING, while the outside trigger at the end drops it to NONE.
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDING);
        pairingRequest(BluetoothDevice.PAIRING_VARIANT_PIN);
        assertTrue(VRExampleRenderer.UserEntryView);
        UserEntryView view = getField(page, "mEntryView");
        EditText editText = getField(view, "mEditText");
        trigger(0, 0.2, DIALOG_Z); // the dialog's background, no control
        assertEquals(BluetoothDevice.BOND_BONDING, phone.getBondState());
        assertTrue(VRExampleRenderer.UserEntryView);

        // The PIN field; triggering it brings up the keyboard at z = -3.1 while the dialog stays
        // open.
        trigger(0, -0.08, DIALOG_Z);
        assertTrue(VRExampleRenderer.UserEntryView);
        // Keys on the top row sit at y = -0.28, 0.27 apart in x: -1.23, -0.96, -0.69 and -0.42.
        type(-1.23, -0.28); // q
        type(-0.96, -0.28); // w
        type(-0.69, -0.28); // e
        assertEquals("qwe", editText.getCurrentText());
        // The keyboard has to be hidden at (1.21, -1.03) before the dialog's OK at (0.7, -0.3) can
        // be triggered.
        trigger(1.21, -1.03, Z); // hide
        trigger(0.7, -0.3, DIALOG_Z);
        // Three characters are refused with a toast, and the dialog stays open.
        assertEquals(activity.getString(R.string.pin_too_short), toast());
        assertTrue(VRExampleRenderer.UserEntryView);

        trigger(0, -0.08, DIALOG_Z);
        type(-0.42, -0.28); // r
        trigger(1.21, -1.03, Z);
        trigger(0.7, -0.3, DIALOG_Z);
        // Four characters are accepted; the PIN reaches the device as the UTF-8 bytes of the typed
        // text.
        assertArrayEquals("qwer".getBytes(StandardCharsets.UTF_8), shadowOf(phone).getPin());
        assertFalse(VRExampleRenderer.UserEntryView);

        // The next request starts with an empty PIN; a trigger outside the dialog cancels it.
        pairingRequest(BluetoothDevice.PAIRING_VARIANT_PIN);
        trigger(0, -0.08, DIALOG_Z);
        type(-1.23, -0.28); // q
        assertEquals("q", editText.getCurrentText());
        trigger(1.21, -1.03, Z);
        // (0, 2) lies above the dialog, so this trigger cancels the request and the bond drops to
        // NONE.
        trigger(0, 2, DIALOG_Z);
        assertEquals(BluetoothDevice.BOND_NONE, phone.getBondState());
        assertFalse(VRExampleRenderer.UserEntryView);
    }

    @Test
    public void incomingFileIsReceivedOrDeclined() {
        // The page looks up the transfer's details from this authority, so the provider must be
        // registered before the broadcast.
        Robolectric.setupContentProvider(TransferProvider.class, "com.android.bluetooth.opp");
        Uri transfer = Uri.parse("content://com.android.bluetooth.opp/btopp/1");
        int children = renderer.getCurrentScene().getNumChildren();
        incomingFile(transfer);
        incomingFile(transfer);
        // The same notification sent twice adds only one dialog to the scene.
        assertEquals(children + 1, renderer.getCurrentScene().getNumChildren());
        assertTrue(VRExampleRenderer.FileConfirmView);
        FileConfirmView view = BaseApplication.getInstance().getFileConfirmView();
        // The file label shows the row's hint; the device label shows "Phone", the name of the
        // device whose address matches the row's destination.
        assertEquals(activity.getString(R.string.bluetooth_opp_file_name) + "photo.jpg",
                ((LeftTextView) getField(view, "tFile")).getCurrentText());
        assertEquals(activity.getString(R.string.bluetooth_opp_device_name) + "Phone",
                ((LeftTextView) getField(view, "tDevice")).getCurrentText());

        trigger(0.7, -0.45, DIALOG_Z);
        assertAnswer(transfer, true);
        assertFalse(VRExampleRenderer.FileConfirmView);

        incomingFile(transfer);
        trigger(0.2, -0.45, DIALOG_Z);
        assertAnswer(transfer, false);
    }

    @Test
    public void backReturnsHomeAndStopsListening() {
        // (1, -3, -8) is the back image; after it, no BlueReceiver may still be registered with
        // the application.
        trigger(1, -3, -8);
        assertEquals(VRExampleRenderer.PAGE_HOMEMENUR, renderer.mCurPage);
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof BlueToothSelectPage.BlueReceiver);
        }
    }

    /** Serves one transfer record with the Bluetooth share's columns. */
    public static class TransferProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns hint and destination; the same single row comes back for any uri, projection
            // or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"hint", "destination"});
            cursor.addRow(new Object[]{"photo.jpg", "00:11:22:33:44:01"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void assertAnswer(Uri transfer, boolean accepted) {
        // The answer goes out as an activity start to the system's confirm activity, not as a
        // broadcast.
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.android.bluetooth.opp.BluetoothOppIncomingFileConfirmActivity", answer.getComponent().getClassName());
        // The default is the opposite of the expected answer, so a missing extra fails.
        assertEquals(accepted, answer.getBooleanExtra("buttonClick", !accepted));
        assertEquals(transfer, answer.getData());
        // Exactly one start per answer.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    private void incomingFile(Uri transfer) {
        activity.sendBroadcast(new Intent("android.btopp.intent.action.INCOMING_FILE_NOTIFICATION").setData(transfer));
        // The frame drains the looper, so the dialog is built and drawn before the test aims at
        // it.
        frame();
    }

    private BluetoothDevice device(String address, String name) {
        // Name and class are set on the shadow so that the page reads them as it would from a real
        // device.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.PHONE_SMART));
        return device;
    }

    private void found(BluetoothDevice device) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        frame();
    }

    private void finishDiscovery() {
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        frame();
    }

    private void listDevices(BluetoothDevice... devices) {
        for (BluetoothDevice device : devices) {
            found(device);
        }
        finishDiscovery();
        // Waits for the worker to mark the list complete; the extra frame then draws the rebuilt
        // rows before the test aims at them.
        await(() -> getField(page, "mListCompletedFlag"));
        frame();
    }

    private void bondState(BluetoothDevice device, int state) {
        // The shadow state changes before the broadcast, so anything that reads the device's bond
        // state on receipt sees the new value.
        shadowOf(device).setBondState(state);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        frame();
    }

    private void pairingRequest(int variant) {
        // Always for Phone and always with key 123456.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, phone)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, variant)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 123456));
        frame();
    }

    private void type(double x, double y) {
        trigger(x, y, Z);
    }

    private String tip() {
        return ((TextView) getField(page, "tTip")).getCurrentText();
    }

    /** Null while a worker has listed the row but not drawn it yet. */
    private static String stateText(BlueToothDeviceItem item) {
        TextView text = getField(item, "mConnectStateText");
        // A null text means the row is not drawn yet; callers compare with equals, so null counts
        // as not matching.
        return text == null ? null : text.getCurrentText();
    }

    /** The row is on the page that the list handler put in place. */
    private boolean shown(BlueToothDeviceItem item) {
        // A drawn row's background sits in a container whose parent is the page plane; a null
        // parent means the row is detached or not drawn yet.
        Object3D container = item.getBackGroundPlane().getParent();
        return container != null && container.getParent() == page.getPagePlane();
    }

    /** Copies the list first: workers rebuild it while the test polls. */
    private static List<String> names(List<BlueToothDeviceItem> items) {
        List<String> names = new ArrayList<>();
        for (BlueToothDeviceItem item : new ArrayList<>(items)) {
            names.add(item.getDeviceInfo().getName());
        }
        return names;
    }
}
