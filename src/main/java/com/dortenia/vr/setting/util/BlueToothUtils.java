/*
 * Reaches BluetoothDevice methods outside the public API by looking them up by name with
 * reflection and invoking them on the given device.
 */
package com.dortenia.vr.setting.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Calls hidden BluetoothDevice methods through reflection.
 */
public class BlueToothUtils {

    /**
     * Returns the hidden removeBond() result, or false when the call cannot be made.
     */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            Method removeBond = BluetoothDevice.class.getMethod("removeBond");
            // The boxed Boolean is unboxed as the result. Any lookup or invoke failure falls to
            // the catch.
            return (Boolean) removeBond.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Cancels the pairing in progress through btClass's hidden cancelBondProcess().
     */
    public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device) throws Exception {
        // Unlike removeBond, failures are thrown to the caller. The method is looked up on btClass
        // rather than on BluetoothDevice.
        Method cancel = btClass.getMethod("cancelBondProcess");
        return (Boolean) cancel.invoke(device);
    }
}
