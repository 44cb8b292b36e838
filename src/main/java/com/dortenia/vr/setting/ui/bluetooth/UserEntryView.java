/*
 * Collects a PIN for a Bluetooth pairing request in a gaze-driven dialog whose text field is
 * filled from a VR KeyBoard. initView builds a container with a background, title, tips,
 * device-name line, edit field and two buttons, and creates the keyboard with this view as its
 * EditablePage. The KEYBOARD flag sends processLookingAt, processTrigger and onBackPressed either
 * to the keyboard or to the dialog's own controls. A trigger on the edit field attaches the
 * keyboard plane, and removeKeyBoard detaches it. Confirm passes the typed text to setPin when the
 * type is 0, and cancel goes through BlueToothUtils.cancelPairingUserInput. Either way the dialog
 * then removes its container and clears its input.
 */
package com.dortenia.vr.setting.ui.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.util.BlueToothUtils;
import com.dortenia.vr.setting.util.VRToast;
import com.dortenia.vr.setting.view.Button;
import com.dortenia.vr.setting.view.EditText;
import com.dortenia.vr.setting.view.KeyBoard;
import com.dortenia.vr.setting.view.LeftTextView;
import com.dortenia.vr.setting.view.TextView;

import java.io.UnsupportedEncodingException;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.vr.renderer.VRRenderer;

public class UserEntryView implements KeyBoard.EditablePage{

    private static final String TAG = "UserEntryView";
    private double VIEW_Z = -4.0;
    /**
     * True while the keyboard plane is attached; it decides where gaze, trigger and back input go.
     */
    private boolean KEYBOARD = false;
    private Context mContext;
    private VRRenderer mVRRenderer;

    // view container
    private Plane mViewPlane;
    private Plane mBackgroundPlane;
    private Button mCancelButton;
    private Button mConfirmButton;
    private LeftTextView tDevice;
    private LeftTextView tTip;
    private LeftTextView tPinEntryTip;
    private EditText mEditText;
    private KeyBoard mKeyBoard;

    private BluetoothDevice mDevice;
    /**
     * Entry type set by the caller; onPair acts only on 0, and removeView resets it to 0.
     */
    private int mType;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public UserEntryView (Context context, VRRenderer renderer){
        mContext = context;
        mVRRenderer = renderer;
        createHandle();
        initView();
    }
    /**
     * Starts a looper thread named thumb and binds mHandler to it; its handleMessage has no cases.
     */
    private void createHandle(){
        // Creates the thread only once, while the Handler is rebuilt on every call.
        if (mHandlerThread == null){
            mHandlerThread = new HandlerThread("thumb");
            mHandlerThread.start();
        }
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                }
            }
        };
    }
    public void initView(){
        mViewPlane = new Plane();
        mViewPlane.isContainer(true);

        mBackgroundPlane = new Plane();
        Material mBackGround = new Material();
        try {
            mBackGround.addTexture(new Texture("user_entry_background_plane", R.drawable.homeitembk_normal));
            mBackGround.setColorInfluence(0.0f);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackgroundPlane.setMaterial(mBackGround);
        mBackgroundPlane.setPosition(0, 0.2, VIEW_Z);
        mBackgroundPlane.setTransparent(true);
        // Taller than the key-confirmation dialog to fit the tip and edit rows; this area is also
        // what clickOut counts as inside.
        mBackgroundPlane.setScale(2.5, 1.8f, 0);

        mViewPlane.addChild(mBackgroundPlane);

        Plane mTitlePlane = new Plane();
        mTitlePlane.setTransparent(true);
        TextView tTitle = new TextView();
        tTitle.setTextConfig(Color.WHITE, 15, 150, 100);
        tTitle.updateTextString(mContext.getString(R.string.bluetooth_pair_request));
        tTitle.setColorInfluence(0.0f);
        mTitlePlane.setMaterial(tTitle);

        mTitlePlane.setPosition(0, 0.7f, VIEW_Z);
        mViewPlane.addChild(mTitlePlane);

        Plane mTipText = new Plane();
        mTipText.setTransparent(true);
        tTip = new LeftTextView();
        tTip.setTextConfig(Color.WHITE, 13, 150, 100);
        tTip.updateTextString(mContext.getString(R.string.bluetooth_pair_tip));
        tTip.setColorInfluence(0.0f);
        mTipText.setMaterial(tTip);

        mTipText.setPosition(-0.2f, 0.45f, VIEW_Z);
        mViewPlane.addChild(mTipText);

        Plane mDevicePlane = new Plane();
        mDevicePlane.setTransparent(true);
        tDevice = new LeftTextView();
        tDevice.setTextConfig(Color.WHITE, 13, 150, 100);
        // Initial device line, replaced with the device name by updateTitle.
        tDevice.updateTextString("小米8");
        tDevice.setColorInfluence(0.0f);
        mDevicePlane.setMaterial(tDevice);

        mDevicePlane.setPosition(-0.2f, 0.3f, VIEW_Z);
        mViewPlane.addChild(mDevicePlane);

        Plane mTip2Text = new Plane();
        mTip2Text.setTransparent(true);
        tPinEntryTip = new LeftTextView();
        tPinEntryTip.setTextConfig(Color.WHITE, 13, 150, 100);
        tPinEntryTip.updateTextString(mContext.getString(R.string.bluetooth_input_tip));
        tPinEntryTip.setColorInfluence(0.0f);
        mTip2Text.setMaterial(tPinEntryTip);

        mTip2Text.setPosition(-0.2f, 0.15f, VIEW_Z);
        mViewPlane.addChild(mTip2Text);

        mEditText = new EditText(new Vector3(0.0, -0.08, VIEW_Z));
        mEditText.updateText("");
        mViewPlane.addChild(mEditText.getView());

        mCancelButton =
                new Button(mContext.getString(R.string.Button_cancel), new Vector3(0.2, -0.3, VIEW_Z));
        mViewPlane.addChild(mCancelButton.getButtonPlane());

        mConfirmButton =
                new Button(mContext.getString(R.string.Button_confirm), new Vector3(0.7, -0.3, VIEW_Z));
        mViewPlane.addChild(mConfirmButton.getButtonPlane());

        // The keyboard gets this page so it can call updateEditText and removeKeyBoard.
        mKeyBoard = new KeyBoard(mVRRenderer,this);
    }

    /**
     * Stores the device and type and refreshes the device line; call it before showing the dialog,
     * since processTrigger ignores the controls while mDevice is null.
     */
    public void setBtDeviceAndType (BluetoothDevice device, int type){
        mDevice = device;
        mType = type;
        updateTitle();
    }
    /**
     * With no device, it only logs an error and the previous text stays.
     */
    public void updateTitle(){
        if (mDevice != null){
            tDevice.resetTexture(mDevice.getName());
        }else {
            android.util.Log.e(TAG,"set a BlueDevice first.");
        }
    }
    public void processLookingAt(){
        if (KEYBOARD) {
            mKeyBoard.processLookingAt();
        }else {
            if (mVRRenderer.isLookingAtObject(mConfirmButton.getBackGroundPlane())) {
                mConfirmButton.onLookAt();
            } else {
                mConfirmButton.onNoLookAt();
            }
            if (mVRRenderer.isLookingAtObject(mCancelButton.getBackGroundPlane())) {
                mCancelButton.onLookAt();
            } else {
                mCancelButton.onNoLookAt();
            }
        }
    }
    public void processTrigger(){
        if (KEYBOARD) {
            mKeyBoard.processTrigger();
        }else {
            if (mDevice != null) {
                // Opening the keyboard returns at once, so the same trigger does not also reach
                // the clickOut check.
                if (mVRRenderer.isLookingAtObject(mEditText.getBackGroundPlane())) {
                    mViewPlane.addChild(mKeyBoard.getKeyBoardPlane());
                    KEYBOARD = true;
                    return;
                } else if (mVRRenderer.isLookingAtObject(mConfirmButton.getBackGroundPlane())) {
                    // Confirm needs at least 4 characters, as a standard PIN has. updateEditText
                    // caps input at 15, so lengths from 4 to 15 get through.
                    if (mEditText.getCurrentText().length() < 4) {
                        VRToast.makeTextAndShow(mContext, mContext.getString(R.string.pin_too_short), Toast.LENGTH_SHORT);
                        return;
                    }
                    // A 4-character entry such as 1234 reaches onPair; a 3-character one only
                    // shows the toast.
                    onPositiveButtonClick();
                    return;
                } else if (mVRRenderer.isLookingAtObject(mCancelButton.getBackGroundPlane())) {
                    onNegativeButtonClick();
                }
            }
            // Runs even when no device is set, and after a trigger that the controls above did not
            // take: a trigger outside the background cancels the pairing.
            if (clickOut()){
                onNegativeButtonClick();
            }
        }
    }
    public void onNegativeButtonClick() {
        onCancel();
        removeView();
    }

    public void onPositiveButtonClick() {
        // The text is passed as typed; onPair decides whether it is usable.
        onPair(mEditText.getCurrentText());
        removeView();
    }

    /**
     * Resets the type to PIN and clears the typed text and the keyboard's buffer, so the next
     * request starts empty.
     */
    public void removeView(){
        VRExampleRenderer.UserEntryView = false;
        mVRRenderer.getCurrentScene().removeChild(mViewPlane);
        mType = 0;
        mKeyBoard.input.delete(0, mKeyBoard.input.length());
        mEditText.updateText("");
    }

    /**
     * Back first closes the keyboard if it is open, and only cancels the pairing when it is not.
     */
    public void onBackPressed(){
        if(KEYBOARD){
            removeKeyBoard();
        }else {
            onNegativeButtonClick();
        }
    }

    public Plane getViewPlane(){
        return mViewPlane;
    }

    /**
     * Only type 0 sends anything. If convertPinToBytes returns null, setPin is skipped, but
     * onPositiveButtonClick still closes the dialog.
     */
    public void onPair(String value) {
        switch (mType) {
            case 0:  // PIN
                byte[] pinBytes = convertPinToBytes(value);
                if (pinBytes == null) {
                    return;
                }
                mDevice.setPin(pinBytes);
                break;

        }
    }
    /**
     * Any exception is printed and swallowed, so onNegativeButtonClick still goes on to
     * removeView.
     */
    private void onCancel() {
        try {
            BlueToothUtils.cancelPairingUserInput(BluetoothDevice.class,mDevice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns null for a null or empty value, or one longer than 16 bytes. Length is counted in
     * UTF-8 bytes, not characters. For example, six characters of three bytes each make 18 bytes
     * and are rejected, even though they pass the 4-character minimum.
     */
    public byte[] convertPinToBytes(String pin) {
        byte[] pinBytes;
        if (pin == null) {
            return null;
        }
        try {
            pinBytes = pin.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, "UTF-8 not supported?!?");  // this should not happen
            return null;
        }
        if (pinBytes.length <= 0 || pinBytes.length > 16) {

            return null;
        }
        return pinBytes;
    }
    /**
     * Returns true when the gaze is outside the background.
     */
    public  boolean clickOut() {
        return !mVRRenderer.isLookingAtObject(mBackgroundPlane);
    }

    @Override
    public void updateEditText(StringBuffer sb) {
        // With 16 or more characters the field keeps its previous text, so it never shows more
        // than 15.
        if (sb.length() <= 15){
            mEditText.updateText(sb.toString());
        }
    }

    @Override
    public void removeKeyBoard() {
        // Only detaches the keyboard plane and clears the flag; the typed text stays in the field.
        KEYBOARD = false;
        mViewPlane.removeChild(mKeyBoard.getKeyBoardPlane());
    }
}
