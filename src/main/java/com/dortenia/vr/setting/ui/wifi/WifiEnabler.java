/*
 * Keeps a VR switch in step with the system Wi-Fi state and turns Wi-Fi on or off when the user
 * flips the switch. State comes from the first getWifiState read in setupSwitchBar and from Wi-Fi
 * state broadcasts. Both pass through handleWifiStateChanged, which forwards each new state to the
 * listener page and updates the switch. The constructor calls resume itself, so the object starts
 * listening, and pause undoes that registration.
 */
package com.dortenia.vr.setting.ui.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dortenia.vr.setting.view.Switch;

/**
 * A class keeping track of user requests to enabled/disable WiFi. It ignores spurious requests
 * arising from an out-of-sync switch widget and a {@link WifiManager WifiManager}.
 */
public class WifiEnabler implements Switch.OnSwitchChangeListener {

    private Context mContext;
    private Switch mSwitch;

    /**
     * True only while this class sets the switch itself, so onSwitchChanged can tell those changes
     * from the user's.
     */
    private boolean mStateMachineEvent;
    private onWifiStateChangeListener mListenerPage;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                handleWifiStateChanged(intent
                        .getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                                WifiManager.WIFI_STATE_UNKNOWN));
            }
        }
    };
    private final WifiManager mWifiManager;
    private final IntentFilter mIntentFilter;
    /**
     * Stops the switch listener being added twice, since setupSwitchBar and resume both add it.
     */
    private boolean mListeningToOnSwitchChange = false;

    public WifiEnabler(onWifiStateChangeListener listenerPage, Context context, Switch switch_) {
        mContext = context;
        mSwitch = switch_;
        mListenerPage = listenerPage;

        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        setupSwitchBar();
        resume();
    }

    public void resume() {
        mContext.registerReceiver(mReceiver, mIntentFilter);
        if (!mListeningToOnSwitchChange) {
            mSwitch.addOnSwitchChangeListener(this);
            mListeningToOnSwitchChange = true;
        }
    }

    public void pause() {
        mContext.unregisterReceiver(mReceiver);
        if (mListeningToOnSwitchChange) {
            mSwitch.removeOnSwitchChangeListener();
            mListeningToOnSwitchChange = false;
        }
    }

    public void setupSwitchBar() {
        final int state = mWifiManager.getWifiState();
        handleWifiStateChanged(state);
        if (!mListeningToOnSwitchChange) {
            mSwitch.addOnSwitchChangeListener(this);
            mListeningToOnSwitchChange = true;
        }
    }

    /**
     * Last state handled; its start value matches no WifiManager state constant, so the first
     * state is always processed and repeats of the same state are dropped.
     */
    int stateLast = 9;

    public interface onWifiStateChangeListener {
        public void handlerWifiStateChange(int state);
    }

    private void handleWifiStateChanged(int state) {
        if (stateLast != state) {
            Log.d("----------", "wifi state changed " + state);
            stateLast = state;
            mListenerPage.handlerWifiStateChange(state);
            switch (state) {
                // Transitional states disable the switch so it cannot be toggled mid-change;
                // settled or unknown states re-enable it and set its checked state.
                case WifiManager.WIFI_STATE_ENABLING:
                    mSwitch.setEnabled(false);
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    setSwitchBarChecked(true);
                    mSwitch.setEnabled(true);
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    mSwitch.setEnabled(false);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    setSwitchBarChecked(false);
                    mSwitch.setEnabled(true);
                    break;
                default:
                    setSwitchBarChecked(false);
                    mSwitch.setEnabled(true);
                    break;
            }
        }
    }

    private void setSwitchBarChecked(boolean checked) {
        // If setChecked notifies listeners during the call, onSwitchChanged sees the flag and
        // returns, so a programmatic change does not call setWifiEnabled.
        mStateMachineEvent = true;
        mSwitch.setChecked(checked);
        mStateMachineEvent = false;
    }

    @Override
    public void onSwitchChanged(Switch switch_, boolean isChecked) {
        //Do nothing if called as a result of a state machine event
        if (mStateMachineEvent) {
            return;
        }
        // Checked enables Wi-Fi and unchecked disables it.
        mWifiManager.setWifiEnabled(isChecked);
    }
}
