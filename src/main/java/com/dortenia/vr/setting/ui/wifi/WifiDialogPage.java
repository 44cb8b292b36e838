/*
 * Shows a VR dialog for one Wi-Fi access point and carries out the chosen action. setAccessPoint
 * rebuilds the page through reset and updateView, which show one of three layouts: a disconnect
 * item for the connected network, forget and connect items for a saved one, or otherwise a
 * password row with an on-screen keyboard. processLookingAt tracks gaze focus, and processTrigger
 * acts on it; in the item layouts the trigger acts only on the item that processLookingAt last
 * focused. Keyboard building and password redraws run on worker threads and finish through a
 * Handler on a private HandlerThread. The static KEYBOARD flag and WifiSettingPage.wifiDialog are
 * shared with other code.
 */
package com.dortenia.vr.setting.ui.wifi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.bean.AccessPoint;
import com.dortenia.vr.setting.util.HiddenWifiManager;
import com.dortenia.vr.setting.util.VRToast;
import com.dortenia.vr.setting.view.Button;
import com.dortenia.vr.setting.view.EditText;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.KeyBoard;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.View;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class WifiDialogPage implements KeyBoard.EditablePage {
    private VRExampleRenderer mVRRenderer;
    private Context mContext;
    private WifiSettingPage mWifiSettingPage;

    /**
     * Depth shared by the background, title, items and password row, so they all lie in one plane
     * in front of the viewer.
     */
    private double PAGE_Z = -3.1;
    /**
     * When true the password is drawn as one asterisk per character; triggering on the eye icon
     * toggles it.
     */
    private boolean Hide_PassWord = true;

    /**
     * Static, so one texture pair is shared by every instance of the dialog.
     */
    private static Texture texture_hide_password = new Texture(
            "texture_hide_password", R.drawable.eye_focused);
    private static Texture texture_show_password = new Texture(
            "texture_show_password", R.drawable.eye_normal);

    private static final int TEXT_CHANGE_FINISHED = 1;
    private static final int KEYBOARD_FINISHED = 2;
    /**
     * Static and public, so every instance and other classes read and write it; it is set true
     * once the keyboard plane is added to the scene, and it decides whether gaze and trigger go to
     * the keyboard.
     */
    public static boolean KEYBOARD = false;
    /**
     * True from the start of the keyboard's build until KEYBOARD_FINISHED, so a second trigger
     * starts no second build.
     */
    private boolean isKeyBoardCreating = false;

    private Plane mPagePlane;
    private LabelView mTitleText;
    private ImageView mBackImage;

    private KeyBoard mKeyBoard;
    private Button btn_confirm;

    private Plane mPassWordEntryPlane;
    private ImageView mHidePwdImage;
    private EditText mEditText;
    /**
     * Items currently attached to the page; processLookingAt scans only these, so reset clears the
     * list before updateView adds the items for a new access point.
     */
    private List<configItem> mItemList = new ArrayList<WifiDialogPage.configItem>();
    private configItem mDisConnectedItem;
    private configItem mForgetItem;
    private configItem mConnectItem;

    private AccessPoint mAccessPoint;
    /**
     * Layout values for mPointType, which picks the controls that processTrigger and
     * processLookingAt handle.
     */
    public final int CONNECTED_POINT = 1;
    public final int SAVED_POINT = 2;
    public final int NORMAL_POINT = 3;

    private int mPointType = NORMAL_POINT;

    /**
     * Completion messages from the keyboard and text worker threads are handled on this thread's
     * looper, not on the caller's thread.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public WifiDialogPage(Context context, VRExampleRenderer renderer,
                          WifiSettingPage wifiSettingPage) {
        // Runs before the other fields are set; the handler reads them only when messages arrive
        // later.
        createHandle();
        mContext = context;
        mVRRenderer = renderer;
        mWifiSettingPage = wifiSettingPage;
        initUI();
    }

    private void createHandle() {
        // The thread is created once, but a new Handler is built on its looper on every call.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("WifiDialogPage");
            mHandlerThread.start();
        }

        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TEXT_CHANGE_FINISHED:
                        // The edit text's text plane, which updateEditText hides while it redraws
                        // and which is shown again here once the redraw is done.
                        Plane mPlane = (Plane) msg.obj;
                        mPlane.setVisible(true);
                        break;
                    case KEYBOARD_FINISHED:
                        // Cleared before the dialog check, so the build flag is reset even when
                        // the keyboard is not added.
                        isKeyBoardCreating = false;
                        // Back may have closed the dialog while the keyboard was built.
                        if (!WifiSettingPage.wifiDialog) {
                            break;
                        }
                        // Inserted at the child count minus one, ahead of the current last child;
                        // with 5 scene children it goes to index 4.
                        mVRRenderer
                                .getCurrentScene()
                                .addChildAt(
                                        mKeyBoard.getKeyBoardPlane(),
                                        mVRRenderer.getCurrentScene()
                                                .getNumChildren() - 1);
                        KEYBOARD = true;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Needed before any trigger, since the title, the chosen layout and every connect or forget
     * action read mAccessPoint.
     */
    public void setAccessPoint(AccessPoint accessPoint) {
        this.mAccessPoint = accessPoint;

        updateView();
    }

    public void updateView() {
        // Runs first so the items and password row from the previous access point are detached and
        // dropped from mItemList before the new layout is added.
        reset();
        mTitleText.setText(mAccessPoint.getSSID(), 100);

        // A saved config with the connected flag gives only the disconnect item, a saved config
        // without it gives forget and connect, and no config gives the password row.
        if (mAccessPoint.getConfig() != null) {
            if (mAccessPoint.IsConnectedItem) {
                mPagePlane.addChild(mDisConnectedItem.getItemPlane());
                mItemList.add(mDisConnectedItem);
                mPointType = CONNECTED_POINT;
            } else {
                mPagePlane.addChild(mForgetItem.getItemPlane());
                mPagePlane.addChild(mConnectItem.getItemPlane());
                mItemList.add(mForgetItem);
                mItemList.add(mConnectItem);
                mPointType = SAVED_POINT;
            }
        } else {
            mPagePlane.addChild(mPassWordEntryPlane);
            mPointType = NORMAL_POINT;
        }
    }

    /**
     * Builds every plane once; the items and password row are created only here and are later
     * attached or detached by updateView and reset.
     */
    public void initUI() {
        mPagePlane = new Plane();
        mPagePlane.isContainer(true);
        // bg
        ImageView mBgImage = new ImageView("bg_image");
        try {
            mBgImage.setOneImage(R.drawable.homeitembk_normal);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }

        // A z scale of 0 flattens the background onto the page depth.
        mBgImage.setScale(3.0, 1.9f, 0);
        mBgImage.setPosition(0, 0, PAGE_Z);
        mPagePlane.addChild(mBgImage.getBasePlane());

        // tittle
        mTitleText = new LabelView("");
        mTitleText.setPosition(0, 0.6f, PAGE_Z);
        mTitleText.setTextConfig(
                Color.WHITE,
                16,
                150,
                100,
                Paint.Align.CENTER.ordinal());
        mTitleText.addToContainer(mPagePlane);

        // back image
        mBackImage = new ImageView("back_image");
        try {
            mBackImage.setImage(R.drawable.ic_back,
                    R.drawable.ic_back_on);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackImage.setScale(0.5, 0.5, 0.5);
        // Placed well below and behind the panel, at y -3 and z -8, so the back icon sits outside
        // the dialog.
        mBackImage.setPosition(0, -3f, -8f);
        // Swaps the back icon between its normal and focused textures as gaze enters and leaves
        // it.
        mBackImage.setOnLookingListener(new View.OnLookingListener() {
            @Override
            public void onLookingAt() {
                mBackImage.updateFocusedImage();
            }

            @Override
            public void onLookingOut() {
                mBackImage.updateNormalImage();
            }
        });
        mBackImage.addToContainer(mPagePlane);
        // Connect cancel item

        mDisConnectedItem = new configItem(mContext.getString(R.string.wlan_cancel_connect),
                new Vector3(0, 0.20, PAGE_Z));

        mConnectItem = new configItem(mContext.getString(R.string.wifi_begin_connect),
                new Vector3(0, 0.20, PAGE_Z));

        mForgetItem = new configItem(mContext.getString(R.string.wifi_forget_config),
                new Vector3(0, 0, PAGE_Z));

        // Kept and reattached on each update rather than rebuilt.
        mPassWordEntryPlane = getPassWordEntryPlane();
    }

    public Plane getPagePlane() {
        return this.mPagePlane;
    }

    /**
     * Also assigns mEditText, mHidePwdImage and btn_confirm, which processTrigger and
     * processLookingAt use, so calling it again would point those fields at controls on a new
     * plane.
     */
    public Plane getPassWordEntryPlane() {
        Plane mPlane = new Plane();
        mPlane.isContainer(true);
        LabelView mPwdTipText = new LabelView(mContext.getString(R.string.wlan_password));
        mPwdTipText.setTextConfig(
                Color.WHITE,
                13,
                140,
                100,
                Paint.Align.CENTER.ordinal());
        mPwdTipText.setPosition(-0.7f, 0.08f, PAGE_Z);
        mPwdTipText.addToContainer(mPlane);

        mEditText = new EditText(new Vector3(0.2, 0.08, PAGE_Z));
        mPlane.addChild(mEditText.getView());

        mHidePwdImage = new ImageView("hide_password");
        mHidePwdImage.setTwoTexture(texture_hide_password,
                texture_show_password);

        mHidePwdImage.setScale(0.13, 0.13, 0.13);
        mHidePwdImage.setPosition(0.6, 0.08f, PAGE_Z);
        mHidePwdImage.addToContainer(mPlane);

        btn_confirm = new Button(mContext.getString(R.string.password_confirm), new Vector3(0,-0.3,PAGE_Z));
        mPlane.addChild(btn_confirm.getButtonPlane());

        return mPlane;
    }

    public void processTrigger() {
        // Checked before any layout, so looking at the back icon always closes the keyboard or the
        // dialog.
        if (mBackImage.isBeingLookAt(mVRRenderer)) {
            onBackPressed();
        } else {
            switch (mPointType) {
                case NORMAL_POINT:
                    // Flips Hide_PassWord, swaps the icon texture and, if the keyboard exists,
                    // redraws the current input so the mask changes at once.
                    if (mVRRenderer.isLookingAtObject(mHidePwdImage.getBasePlane())) {
                        if (Hide_PassWord) {
                            Hide_PassWord = false;
                            mHidePwdImage.updateFocusedImage();
                        } else {
                            Hide_PassWord = true;
                            mHidePwdImage.updateNormalImage();
                        }
                        if (mKeyBoard != null) {
                            updateEditText(mKeyBoard.input);
                        }
                    } else if (KEYBOARD) {
                        mKeyBoard.processTrigger();
                    } else if (mVRRenderer.isLookingAtObject(
                            mEditText.getBackGroundPlane(), 6)) {
                        showKeyBoard();
                    } else if (mVRRenderer.isLookingAtObject(btn_confirm
                            .getBackGroundPlane())) {
                        // Confirm does nothing until the keyboard has been built once, since the
                        // typed input is held in it.
                        if (mKeyBoard != null) {
                            // 0 characters shows the empty-password toast and 1 to 7 the too-short
                            // toast; 8 or more, e.g. "abc12345", builds a configuration from the
                            // password and starts connecting.
                            if (mKeyBoard.input.length() == 0) {
                                VRToast.makeTextAndShow(mContext,
                                        mContext.getString(R.string.password_is_null),
                                        Toast.LENGTH_SHORT);
                            } else  if (mKeyBoard.input.length() < 8) {
                                VRToast.makeTextAndShow(mContext,
                                        mContext.getString(R.string.password_too_short),
                                        Toast.LENGTH_SHORT);
                            } else {
                                WifiConfiguration config = AccessPoint.getConfigByPassWord(
                                        mAccessPoint, mKeyBoard.input.toString());

                                HiddenWifiManager.connect(config);
                                mWifiSettingPage.updateAfterBeginConnect();
                                // Reaching confirm means KEYBOARD is false, so this returns to the
                                // settings page and clears the typed password.
                                onBackPressed();
                            }
                        }
                    }
                    break;
                case CONNECTED_POINT:
                case SAVED_POINT:
                    // mFocusedItem is set only by processLookingAt, so a trigger with no item
                    // under gaze does nothing.
                    if (mFocusedItem != null) {
                        if (mFocusedItem.equals(mDisConnectedItem)) {
                            BaseApplication.getInstance().getmWifiUtils().disconnectWifi();
                            mWifiSettingPage.updateAfterSuccessRemove();
                            onBackPressed();
                        } else if (mFocusedItem.equals(mConnectItem)) {
                            HiddenWifiManager.connect(mAccessPoint.getConfig());
                            mWifiSettingPage.updateAfterBeginConnect();
                            onBackPressed();
                        } else if (mFocusedItem.equals(mForgetItem)) {
                            // Reachable only in SAVED_POINT, where updateView found a saved config
                            // to take the network id from.
                            HiddenWifiManager.forget(mAccessPoint.getConfig().networkId);
                            mWifiSettingPage.updateAfterForget();
                            onBackPressed();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Works in two levels: the first call with the keyboard shown removes only the keyboard; a
     * call without it swaps the settings page back in, marks the dialog closed and clears both the
     * keyboard input and the shown text.
     */
    public void onBackPressed() {
        if (KEYBOARD) {
            removeKeyBoard();
        } else {
            mVRRenderer.getCurrentScene().replaceChild(mPagePlane,
                    mWifiSettingPage.getPagePlane());
            WifiSettingPage.wifiDialog = false;
            if(mKeyBoard != null){
                mKeyBoard.input.delete(0,mKeyBoard.input.length());
            }
            updateEditText(new StringBuffer(""));
        }
    }

    /**
     * tmp is a sentinel plane meaning no item has focus; mLastLooking is reset to it rather than
     * to null so equals and synchronized can still be called on it.
     */
    private Plane tmp = new Plane();
    private Plane mLastLooking = tmp;
    private configItem mFocusedItem = null;

    public void processLookingAt() {
        if (KEYBOARD) {
            mKeyBoard.processLookingAt();
        } else {
            mBackImage.processLooking(mVRRenderer);
            itemSwitch:
            switch (mPointType) {
                case CONNECTED_POINT:
                case SAVED_POINT:
                    // The first loop keeps everything as is while the focused item stays under
                    // gaze and unfocuses it otherwise; the second loop focuses the first item
                    // under gaze.
                    synchronized (mLastLooking) {
                        for (configItem item : mItemList) {
                            if (mLastLooking.equals(item.getBackGroundPlane())) {
                                // still looking at the focused item: nothing to update
                                if (mVRRenderer.isLookingAtObject(item
                                        .getBackGroundPlane())) {
                                    break itemSwitch;
                                }
                                item.onNoLookAt();
                            }
                        }

                        for (configItem item : mItemList) {
                            if (mVRRenderer.isLookingAtObject(item
                                    .getBackGroundPlane())) {
                                if (mLastLooking.equals(item.getBackGroundPlane())) {
                                    continue;
                                }

                                mLastLooking = item.getBackGroundPlane();
                                mFocusedItem = item;
                                item.onLookAt();
                                break;
                            } else {
                                // Reset on every miss; a later hit overwrites it and breaks, so
                                // the result is the first item under gaze or none. E.g. with
                                // forget then connect and gaze on connect, forget clears focus and
                                // connect then takes it.
                                mLastLooking = tmp;
                                mFocusedItem = null;
                            }
                        }

                        // Ends the switch here, so the item layouts do not fall through to the
                        // confirm button.
                        break;
                    }
                case NORMAL_POINT:
                    // Only the confirm button gets gaze highlighting in the password layout.
                    btn_confirm.processLookingAt(mVRRenderer);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Calling onNoLookAt on each item undoes any focus offset before its plane is detached, so
     * items start in their rest position next time.
     */
    private void reset() {
        KEYBOARD = false;
        mLastLooking = tmp;
        mFocusedItem = null;
        mItemList.clear();
        mPagePlane.removeChild(mConnectItem.getItemPlane());
        mConnectItem.onNoLookAt();

        mPagePlane.removeChild(mDisConnectedItem.getItemPlane());
        mDisConnectedItem.onNoLookAt();

        mPagePlane.removeChild(mForgetItem.getItemPlane());
        mForgetItem.onNoLookAt();

        mPagePlane.removeChild(mPassWordEntryPlane);
    }

    /**
     * The first call builds the keyboard on a worker thread. It is added to the scene later by the
     * KEYBOARD_FINISHED handler, if the dialog is still open, and KEYBOARD stays false until then.
     */
    public void showKeyBoard() {
        // Both guards stop repeat triggers from adding the keyboard twice or starting a second
        // build.
        if (!KEYBOARD && !isKeyBoardCreating) {
            if (mKeyBoard == null) {
                isKeyBoardCreating = true;
                new Thread() {
                    @Override
                    public void run() {
                        mKeyBoard = new KeyBoard(mVRRenderer, WifiDialogPage.this);
                        mHandler.sendEmptyMessage(KEYBOARD_FINISHED);
                    }
                }.start();

            } else {
                // Later calls reuse the built keyboard and add it to the scene at once.
                mVRRenderer
                        .getCurrentScene()
                        .addChildAt(mKeyBoard.getKeyBoardPlane(),
                                mVRRenderer.getCurrentScene().getNumChildren() - 1);
                KEYBOARD = true;
            }
        }
    }

    @Override
    public void updateEditText(final StringBuffer sb) {
        synchronized (this) {
            // Input longer than 17 characters is not redrawn, so the field keeps its last shown
            // text.
            if (sb.length() <= 17) {
                new Thread() {
                    @Override
                    public void run() {
                        // Hidden while its content changes and shown again by the
                        // TEXT_CHANGE_FINISHED handler after a 40 ms pause.
                        mEditText.getTextPlane().setVisible(false);
                        if (Hide_PassWord) {
                            // Masked output has one asterisk per input character, e.g. "secret"
                            // becomes "******".
                            StringBuilder showSb = new StringBuilder();
                            for (int i = 0; i < sb.length(); i++) {
                                showSb.append("*");
                            }
                            mEditText.updateText(showSb.toString());
                        } else {
                            mEditText.updateText(sb.toString());
                        }

                        try {
                            Thread.sleep(40);
                        } catch (Exception e) {
                        }

                        Message msg = new Message();
                        msg.what = TEXT_CHANGE_FINISHED;
                        msg.obj = mEditText.getTextPlane();
                        mHandler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }

    @Override
    public void removeKeyBoard() {
        KEYBOARD = false;
        mVRRenderer.getCurrentScene().removeChild(mKeyBoard.getKeyBoardPlane());
    }

    /**
     * One selectable row made of a background, a label and a right arrow, grouped in one container
     * plane so it can be attached and detached as a unit.
     */
    private class configItem {
        private Plane mItemPlane;

        private ImageView mBgImage;
        private LabelView mItemNameText;
        private String mItemName;
        private Vector3 mLocation;
        private boolean isLookingAt = false;

        public configItem(String itemName, Vector3 location) {
            this.mItemName = itemName;
            this.mLocation = location;

            initItem();
        }

        /**
         * 设置item背景
         * 设置item文字
         * 设置item 右侧箭头
         *
         */
        public void initItem() {
            mItemPlane = new Plane();
            mItemPlane.isContainer(true);

            mBgImage = new ImageView("item_bg");
            try {
                mBgImage.setImage(R.drawable.ic_item_bg2_normal, R.drawable.ic_item_bg2_on);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            // The background spans 2.3 by 0.23; the label starts 0.4 left of its centre and the
            // arrow sits 0.8 right of it.
            mBgImage.setScale(2.3, 0.23, 0);
            mBgImage.setPosition(mLocation);
            mBgImage.addToContainer(mItemPlane);

            mItemNameText = new LabelView(mItemName);
            // Cloned because add changes the vector it is called on, and mLocation must stay at
            // the row centre.
            mItemNameText.setPosition(mLocation.clone().add(-0.4, 0, 0));
            mItemNameText.setTextConfig(Color.YELLOW,
                    13, 150, 100, Paint.Align.LEFT.ordinal());
            mItemNameText.addToContainer(mItemPlane);

            ImageView mDetailImage = new ImageView("item_detail");
            try {
                mDetailImage.setOneImage(R.drawable.ic_next_default);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            mDetailImage.setScale(0.13, 0.13, 0);
            mDetailImage.setPosition(mLocation.clone().add(0.8, 0, 0));
            mDetailImage.addToContainer(mItemPlane);
        }

        public Plane getItemPlane() {
            return this.mItemPlane;
        }

        /**
         * The background plane is the gaze target used to test whether the row is looked at.
         */
        public Plane getBackGroundPlane() {
            return mBgImage.getBasePlane();
        }

        public void onLookAt() {
            // The flag makes repeat calls no-ops, so the 0.1 forward shift is applied once and
            // undone once by onNoLookAt.
            if (!isLookingAt) {
                isLookingAt = true;
                mBgImage.updateFocusedImage();

                Vector3 v3 = mItemPlane.getPosition();
                v3.add(0, 0, 0.1);
                mItemPlane.setPosition(v3);
            }
        }

        public void onNoLookAt() {
            if (isLookingAt) {
                isLookingAt = false;
                mBgImage.updateNormalImage();

                Vector3 v3 = mItemPlane.getPosition();
                v3.add(0, 0, -0.1);
                mItemPlane.setPosition(v3);
            }
        }
    }
}
