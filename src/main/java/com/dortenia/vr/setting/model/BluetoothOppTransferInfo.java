/*
 * Holds the public fields describing one Bluetooth file transfer (id, status, direction, file,
 * peer, byte counts, URIs, timestamp) and has no behavior.
 */
package com.dortenia.vr.setting.model;

import android.net.Uri;

public class BluetoothOppTransferInfo {
    public int mID;
    public int mStatus;
    public int mDirection;
    public String mFileName;
    public String mFileType;
    public String mDestAddr;
    public int mTotalBytes;
    public long mCurrentBytes;
    public String mFileUri;
    public boolean mHandoverInitiated;
    public String mDeviceName;
    public Long mTimeStamp;
    public Uri mUri;
}
