/*
 * Entry activity of the VR settings app. onCreate builds one VRExampleRenderer, publishes it
 * through BaseApplication and installs it, then listens for incoming-file notifications whose data
 * is a content URI. Each notification becomes a BluetoothOppTransferInfo, read from that URI and
 * the adapter, and is shown on a FileConfirmView cached in BaseApplication, so one view is reused
 * for every notification. Trigger, Back and volume key-up events go to the renderer. onDestroy
 * unregisters the receiver before tearing the renderer down, the reverse of setup.
 */
package com.dortenia.vr.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.model.BluetoothOppTransferInfo;
import com.dortenia.vr.setting.ui.bluetooth.FileConfirmView;

import org.rajawali3d.vr.VRActivity;

/**
 * The app's start: builds the renderer and hands it the headset's trigger, Back and volume keys,
 * and shows the Bluetooth share's incoming-file requests.
 */
public class VRExampleActivity extends VRActivity {

    /**
     * Only intents with this action and a content: data URI reach the receiver, because onCreate
     * adds that data scheme to the filter.
     */
    private static final String ACTION_INCOMING_FILE = "android.btopp.intent.action.INCOMING_FILE_NOTIFICATION";

    private VRExampleRenderer mRenderer;

    /**
     * Registered without a Handler, so it runs on the main thread. It uses mRenderer, which
     * onCreate assigns before registering it.
     */
    private final BroadcastReceiver mIncomingFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothOppTransferInfo info = new BluetoothOppTransferInfo();
            info.mUri = intent.getData();
            // Column 0 ("hint") is taken as the file name and column 1 ("destination") as the
            // sender address. An empty cursor leaves both null.
            Cursor cursor = getContentResolver().query(info.mUri, new String[]{"hint", "destination"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    info.mFileName = cursor.getString(0);
                    info.mDestAddr = cursor.getString(1);
                }
                cursor.close();
            }
            // The device name comes from the adapter's record for the destination address, not
            // from the provider.
            info.mDeviceName = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(info.mDestAddr).getName();

            // The view is created once and cached in BaseApplication, so later notifications
            // update the same view instead of stacking new ones.
            FileConfirmView view = BaseApplication.getInstance().getFileConfirmView();
            if (view == null) {
                view = new FileConfirmView(VRExampleActivity.this, mRenderer);
                BaseApplication.getInstance().setFileConfirmView(view);
            }
            // The share repeats its notification; a transfer already on screen is shown once.
            if (view.onScreen && view.Compare(info)) {
                return;
            }
            view.updateView(info);
            view.onScreen = true;
            // The plane is added to whichever scene is current, then the renderer's static
            // FileConfirmView flag is set.
            mRenderer.getCurrentScene().addChild(view.getViewPlane());
            VRExampleRenderer.FileConfirmView = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRenderer = new VRExampleRenderer(this);
        // The renderer is published through BaseApplication as well as installed with setRenderer.
        BaseApplication.getInstance().setVRRenderer(mRenderer);
        setRenderer(mRenderer);

        IntentFilter filter = new IntentFilter(ACTION_INCOMING_FILE);
        filter.addDataScheme("content");
        // RECEIVER_EXPORTED is required for a broadcast sent by another app to arrive.
        registerReceiver(mIncomingFileReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onCardboardTrigger() {
        // The activity is passed along so the renderer can act on it, for example by finishing it.
        mRenderer.onCardboardTriger(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back does only what the renderer decides. The
        // tests show that it finishes the activity on the home menu.
        mRenderer.onBackPressed();
    }

    /**
     * The system has changed the volume by key up, so the common page's blocks follow it then.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume keys refresh the display only on the common page. super is called either way, so
        // the default key handling still runs.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && mRenderer.mCurPage == VRExampleRenderer.PAGE_COMMON) {
            mRenderer.refreshVolume();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first, so no notification can reach a renderer that is already torn
        // down.
        unregisterReceiver(mIncomingFileReceiver);
        mRenderer.onDestroy();
        super.onDestroy();
    }
}
