/*
 * Builds and drives a VR page that lists nearby Wi-Fi access points four to a page, with back,
 * next and previous buttons, a Wi-Fi switch, a status tip and a separate slot above the list for
 * the connected or connecting network. When the tracker reports a scan, the flags are reset and
 * the item list is rebuilt on a worker thread, then a message to a private handler thread swaps
 * the page planes in and marks the list complete. The renderer calls processLookingAt for gaze
 * focus and processTrigger on a trigger; open networks connect at once, while secured ones hand
 * off to WifiDialogPage. Connection progress is followed by MyWifiTestThread polling and by
 * onConnectedChanged, which move items between the list and the slot under
 * VRExampleRenderer.mLock.
 */
package com.dortenia.vr.setting.ui.wifi;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.bean.AccessPoint;
import com.dortenia.vr.setting.ui.HomeMenu;
import com.dortenia.vr.setting.util.BitmapUtil;
import com.dortenia.vr.setting.util.HiddenWifiManager;
import com.dortenia.vr.setting.util.WifiUtils;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.Switch;
import com.dortenia.vr.setting.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

/**
 * 显示wifi列表
 */
public class WifiSettingPage implements WifiEnabler.onWifiStateChangeListener, WifiTracker.WifiListener {

    private static final String TAG = "WifiSettingPage";
    /**
     * The three results isWifiConnected maps the Wi-Fi network's detailed state onto; every state
     * other than connecting, obtaining an address or connected lands in WIFI_CONNECT_FAILED.
     */
    enum CONNECT_STATE {
        WIFI_CONNECTING,
        WIFI_CONNECTED,
        WIFI_CONNECT_FAILED,
    }

    /**
     * Message codes handled by mHandler on the handler thread; each is a distinct value, so a
     * switch case matches exactly one of them.
     */
    private static final int ACCESSPOINT_ITEMS_FINISHED = 1;
    private static final int MSG_CONNECTED_CHANGED = 2;
    private static final int MSG_CONNECT_FAILED = 4;

    /**
     * While true, processLookingAt, processTrigger and onBackPressed forward to mWifiDialog
     * instead of this page; this class sets it to true only when a secured network is triggered.
     */
    public static boolean wifiDialog = false;

    /**
     * Items per page; getPageCount and getMenuItemsOnPage slice mAccessPointItems by it, so 9
     * items give pages of 4, 4 and 1.
     */
    public static int PAGE_ITEM_COUNT = 4;

    /**
     * Status label textures made from localized strings in initData; each initData call replaces
     * these static references.
     */
    public static Texture texture_connecting;
    public static Texture texture_connected;
    public static Texture texture_error;
    public static Texture texture_saved;


    private ImageView mBackImage;
    private ImageView mNextPageImage;
    private ImageView mPrePageImage;

    /**
     * The ordinary list, sorted and remeasured after every change; the connected or connecting
     * item is taken out of it and shown in mConnectItemPlane instead.
     */
    private List<AccessPointItem> mAccessPointItems;

    private final WifiUtils mWifiUtils;
    /**
     * Taken from the same application-wide WifiUtils as mWifiUtils; it is assigned in a field
     * initializer, before the constructor body runs.
     */
    private WifiManager mWifiManager = BaseApplication.getInstance().getmWifiUtils().getWifiManager();


    /**
     * Zero-based index of the page on display; resetMark and reSetMarkNotRemoveItem put it back to
     * 0.
     */
    private int mCurPageNum = 0;

    private LabelView mTitleText;

    private VRExampleRenderer mVRRenderer;
    private Context mContext;

    /**
     * Root container for the whole page; mCurItemPagePlane is the container for the current page
     * of items, rebuilt by getPage and swapped in as a whole.
     */
    private Plane mPagePlane;
    private Plane mCurItemPagePlane;

    /**
     * Plane of mConnectAccessPointItem; it is removed and re-added whenever the slot shows another
     * network or state.
     */
    public Plane mConnectItemPlane;
    private LabelView mTipText;



    private List<AccessPoint> mAccessPoints;
    /**
     * Null means the slot shows nothing; set by onAccessPointsChanged and onConnectedChanged and
     * cleared by the reset methods.
     */
    public AccessPoint mConnectedAccessPoint;
    public AccessPointItem mConnectAccessPointItem;
    private WifiTracker mWifiTracker;
    private WifiEnabler mWifiEnabler;
    private Switch mWifiSwitch;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Becomes true only when ACCESSPOINT_ITEMS_FINISHED has put the planes in place; until then
     * gaze over items, paging and item triggers are ignored, and MSG_CONNECTED_CHANGED keeps
     * retrying.
     */
    private boolean mListCompleted = false;
    /**
     * The item last chosen by a trigger; updateAfterBeginConnect and updateAfterForget act on it.
     */
    private AccessPointItem mSelectedAccessItem;
    /**
     * The item whose connection is in progress, held outside mAccessPointItems; null when no
     * attempt is pending or after a reset.
     */
    private AccessPointItem mConnectingAccessPointItem;
    private MyWifiTestThread mThread;
    private LabelView mUsableText;
    /**
     * Set by MyWifiTestThread once a connection is seen; onConnectedChanged then rescans instead
     * of posting MSG_CONNECTED_CHANGED. Cleared by reSetMarkNotRemoveItem.
     */
    private boolean ListUpdate = false;
    private WifiDialogPage mWifiDialog;

    /**
     * Depth at which the background and text sit; the float literal is widened to double.
     */
    public final double PAGE_Z = - 3.1f;

    /**
     * Order matters: initData needs the looper from createHandle and the switch and labels from
     * initUI.
     */
    public WifiSettingPage(Context ctx, VRExampleRenderer vrRenderer) {
        mWifiUtils = BaseApplication.getInstance().getmWifiUtils();
        mContext = ctx;
        mVRRenderer = vrRenderer;
        createHandle();
        initUI();
        initData();
    }

    /**
     * Reuses the handler thread if it already exists; the handler is bound to its looper, so every
     * message runs off the render thread and takes mLock to keep the renderer from reading the
     * list mid-change.
     */
    private void createHandle() {
        if (mHandlerThread == null){
            mHandlerThread = new HandlerThread("wifiSettingPage");
            mHandlerThread.start();
        }
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Moves the connected network out of the list into the slot above it.
                    case MSG_CONNECTED_CHANGED: {
                        synchronized (VRExampleRenderer.mLock) {
                            if (mListCompleted) {
                                // A reset since the message was posted has cleared the network, so
                                // there is nothing to move.
                                if (mConnectedAccessPoint == null) {
                                    Log.d(TAG, "重启返回.");
                                    break;
                                }
                                int N = mAccessPointItems.size();
                                boolean isChnaged = false;
                                for (int i = 0; i < N; i++) {
                                    AccessPointItem accessPointItem = mAccessPointItems.get(i);
                                    AccessPoint accessPoint = accessPointItem.getAccessPoint();
                                    // Only the first match is removed; the connected reference is
                                    // replaced by that list item's own AccessPoint object, which
                                    // is then flagged as the connected item.
                                    if (accessPoint.matches(mConnectedAccessPoint.getConfig())) {
                                        Log.d(TAG, "remove connectedItem from list.");
                                        mConnectedAccessPoint = mAccessPointItems.remove(i).getAccessPoint();
                                        mConnectedAccessPoint.IsConnectedItem = true;
                                        isChnaged = true;
                                        break;
                                    }
                                }
                                // The removal shifts the remaining items, so they are resorted and
                                // remeasured before the current page and the slot are rebuilt;
                                // with no match nothing is redrawn.
                                if (isChnaged) {
                                    Collections.sort(mAccessPointItems);
                                    for (AccessPointItem mItem : mAccessPointItems) {
                                        mItem.onRemeasureByList(mAccessPointItems);
                                    }
                                    replaceCurItemPage();
                                    if (mConnectedAccessPoint != null) {
                                        replaceConnectedItemPlane();
                                    }
                                }
                            } else {
                               // The list is still being built, so the same message is tried again
                               // every 500 ms until mListCompleted is true.
                               mHandler.sendEmptyMessageDelayed(MSG_CONNECTED_CHANGED, 500);
                            }
                        }
                        break;
                    }
                    // Posted once a rebuilt list is ready; the planes are made visible again
                    // because updateAfterSuccessRemove hides them before posting this.
                    case ACCESSPOINT_ITEMS_FINISHED: {
                        synchronized (VRExampleRenderer.mLock) {
                            replaceCurItemPage();
                            if (mConnectedAccessPoint != null) {
                                replaceConnectedItemPlane();
                            }
                            mCurItemPagePlane.setVisible(true);
                            mConnectItemPlane.setVisible(true);
                            // Set last so gaze processing starts only after both planes are on the
                            // page.
                            mListCompleted = true;
                        }
                    }break;

                    // Marks the pending item as failed, returns it to the list and empties the
                    // slot.
                    case MSG_CONNECT_FAILED: {
                        synchronized (VRExampleRenderer.mLock) {
                            Log.d(TAG, "handleMessage: 密码连接失败了");
                            // A reset or list rebuild may have cleared the pending item after the
                            // message was posted.
                            if (mConnectingAccessPointItem == null) {
                                Log.d(TAG, "重启返回.");
                                break;
                            }
                            mConnectingAccessPointItem.updateState(AccessPointItem.WIFI_STATE_ERROR);

                            mAccessPointItems.add(mConnectingAccessPointItem);
                            Collections.sort(mAccessPointItems);
                            for (AccessPointItem mItem : mAccessPointItems) {
                                mItem.onRemeasureByList(mAccessPointItems);
                            }
                            mPagePlane.removeChild(mConnectItemPlane);
                            replaceCurItemPage();

                            // Cleared so the test thread and later messages see no attempt
                            // pending.
                            mConnectingAccessPointItem = null;
                        }
                    }break;
                }
            }
        };

    }

    /**
     * Builds the fixed widgets once; the previous, next and back buttons sit in a row below at x
     * -1, 0 and 1, and each swaps to its focused image while gazed at.
     */
    public void initUI() {
        mPagePlane = new Plane();
        mPagePlane.isContainer(true);

        ImageView mBgImage = new ImageView("bg_image");
        try {
            mBgImage.setOneImage(R.drawable.homeitembk_normal);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBgImage.setScale(3.0f, 2.1f, 0);
        mBgImage.setPosition(0, 0, PAGE_Z);
        mBgImage.addToContainer(mPagePlane);

        //标题
        mTitleText = new LabelView(mContext.getString(R.string.wlan_title));
        mTitleText.setPosition(0, 0.6f, PAGE_Z);
        mTitleText.setTextConfig(Color.WHITE, 16, 150, 100, 1);
        mTitleText.addToContainer(mPagePlane);

        //返回按钮
        mBackImage = new ImageView("back_image");
        try {
            mBackImage.setImage(R.drawable.ic_back, R.drawable.ic_back_on);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackImage.setScale(0.5f, 0.5f, 0.5f);
        mBackImage.setPosition(1, -2.5f, -8);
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

        //下一页按钮
        mNextPageImage = new ImageView("next_image");
        try {
            mNextPageImage.setImage(R.drawable.ic_next_default, R.drawable.ic_next_focused);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mNextPageImage.setScale(0.5f, 0.5f, 0.5f);
        mNextPageImage.setPosition(0, -2.5f, -8);
        mNextPageImage.setOnLookingListener(new View.OnLookingListener() {
            @Override
            public void onLookingAt() {
                mNextPageImage.updateFocusedImage();
            }

            @Override
            public void onLookingOut() {
                mNextPageImage.updateNormalImage();
            }
        });
        mNextPageImage.addToContainer(mPagePlane);

        mPrePageImage = new ImageView("pre_image");
        try {
            mPrePageImage.setImage(R.drawable.ic_previous_default, R.drawable.ic_previous_focused);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mPrePageImage.setScale(0.5f, 0.5f, 0.5f);
        mPrePageImage.setPosition(-1, -2.5f, -8);
        mPrePageImage.setOnLookingListener(new View.OnLookingListener() {
            @Override
            public void onLookingAt() {
                mPrePageImage.updateFocusedImage();
            }

            @Override
            public void onLookingOut() {
                mPrePageImage.updateNormalImage();
            }
        });
        mPrePageImage.addToContainer(mPagePlane);

        // Not added to the page here; getPage attaches its base plane to every page it builds, so
        // it only shows when at least one item exists.
        mUsableText = new LabelView(mContext.getString(R.string.wifi_usable));
        mUsableText.setPosition(-0.4f, -0.08f, PAGE_Z);
        mUsableText.setTextConfig(Color.YELLOW, 11, 160, 100, 0);


        // Starts empty; changeTipText later shows Wi-Fi state and loading messages here.
        mTipText = new LabelView("");
        mTipText.setPosition(0, 0, PAGE_Z);
        mTipText.setTextConfig(Color.WHITE, 13, 150, 100, 1);
        mTipText.addToContainer(mPagePlane);


        LabelView mSwitchText = new LabelView(mContext.getString(R.string.wlan_title));
        mSwitchText.setPosition(-0.4f, 0.3f, PAGE_Z);
        mSwitchText.setTextConfig(Color.WHITE, 13, 140, 100, 0);
        mSwitchText.addToContainer(mPagePlane);

        // The switch starts from the real Wi-Fi state, and its plane is attached directly rather
        // than through addToContainer.
        mWifiSwitch = new Switch(mWifiUtils.isWifiEnabled(), new Vector3(0.8f, 0.3f, PAGE_Z));
        mPagePlane.addChild(mWifiSwitch.getViewPlane());

    }

    /**
     * mAccessPointItems must exist before getPage, since getPageCount reads its size; with zero
     * items getPage returns an empty container.
     */
    public void initData() {
         mWifiDialog = new WifiDialogPage(mContext, mVRRenderer, WifiSettingPage.this);
        mAccessPointItems = new ArrayList<>();
        mCurItemPagePlane = getPage(mCurPageNum);
        // The slot item starts without an access point; replaceConnectedItemPlane and
        // replaceConnectingItemPlane fill it.
        mConnectAccessPointItem = new AccessPointItem(mContext);
        mConnectItemPlane = mConnectAccessPointItem.getItemPlane();
        // The tracker is given the same looper as mHandler.
        mWifiTracker = new WifiTracker(mContext, this, mHandlerThread.getLooper());
        mWifiEnabler = new WifiEnabler(this, mContext, mWifiSwitch);
        texture_connecting = new Texture("texture_connecting",
                BitmapUtil.createTextView(mContext.getString(R.string.wlan_connecting), 12, 160, 100, Color.WHITE, 0));
        texture_connected = new Texture("texture_connected",
                BitmapUtil.createTextView(mContext.getString(R.string.wlan_connected), 12, 160, 100, Color.WHITE, 0));
        texture_error = new Texture("texture_error",
                BitmapUtil.createTextView(mContext.getString(R.string.wlan_connect_failed), 12, 160, 100, Color.WHITE, 0));
        texture_saved = new Texture("texture_saved",
                BitmapUtil.createTextView(mContext.getString(R.string.wifi_saved), 12, 160, 100, Color.WHITE, 0));
    }

    /**
     * Reads the detailed state of the TYPE_WIFI network; for example AUTHENTICATING falls into the
     * last branch and is reported as a failure, which MyWifiTestThread only acts on after repeated
     * polls.
     */
    public CONNECT_STATE isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR || wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
            return CONNECT_STATE.WIFI_CONNECTING;
        } else if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED){
            return CONNECT_STATE.WIFI_CONNECTED;
        } else {
            return CONNECT_STATE.WIFI_CONNECT_FAILED;
        }
    }

    /**
     * Rebuilds the item list from a scan. With an empty list nothing is rebuilt and no finish
     * message is posted, so after reSetMarkNotRemoveItem the list stays incomplete until a
     * non-empty scan.
     */
    public void updateAccessPointsItem(final List<AccessPoint> accessPoints) {
        synchronized (VRExampleRenderer.mLock) {
            Log.d(TAG, "the size of accessPoints is: " + accessPoints.size());
            if (accessPoints != null && accessPoints.size() > 0) {
                // A copy, so getCacheOrCreate can remove matched items without touching the live
                // list.
                final List<AccessPointItem> mCachedAccessPointItems = getAccessPointItems();
                final ArrayList<AccessPointItem> accessPointItems =
                        new ArrayList<>();
                // The building runs on its own thread; the lock only covers starting it, and the
                // new list is assigned from that thread.
                Thread thread = new Thread() {
                    public void run() {

                        long time1 = new Date().getTime();
                        for (int i = 0; i < accessPoints.size(); i++) {
                            // Each access point, in order, reuses a matching cached item or gets a
                            // new one.
                            final AccessPointItem item = getCacheOrCreate(accessPoints.get(i), mCachedAccessPointItems);
                            accessPointItems.add(item);
                        }
                        // Items are remeasured against the whole sorted list, so each takes its
                        // layout from its sorted position.
                        Collections.sort(accessPointItems);
                        for (AccessPointItem item : accessPointItems) {
                            item.onRemeasureByList(accessPointItems);
                        }
                        changeTipText("");
                        // The list is assigned before the finish message is sent, so the handler
                        // builds the page from the new list.
                        mAccessPointItems = accessPointItems;
                        mHandler.sendEmptyMessage(ACCESSPOINT_ITEMS_FINISHED);
                        long time2 = new Date().getTime();
                        Log.d(TAG, "总共用时:" + (time2 - time1));
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * Returns a copy taken while holding the list object's monitor.
     */
    public List<AccessPointItem> getAccessPointItems() {
        synchronized (mAccessPointItems) {
            return new ArrayList<>(mAccessPointItems);
        }
    }

    /**
     * Linear search; the first match is removed from the cache, so a cached item is reused at most
     * once. With cache [A, B] and points [B, C], B is reused and refreshed with the new data, C is
     * created and A is dropped.
     */
    private AccessPointItem getCacheOrCreate(AccessPoint accessPoint, List<AccessPointItem> cache) {
        AccessPointItem item;
        int N = cache.size();
        for (int i = 0; i < N; i++) {
            if (cache.get(i).getAccessPoint().matches(accessPoint)) {
                item = cache.remove(i);
                item.updateItem(accessPoint);
                return item;
            }
        }
        item = new AccessPointItem(mContext, accessPoint);
        return item;
    }

    /**
     * Rebuilds the page at mCurPageNum; if that index is at or past the page count, getPage gives
     * an empty container.
     */
    private void replaceCurItemPage() {
        mPagePlane.removeChild(mCurItemPagePlane);

        mCurItemPagePlane = getPage(mCurPageNum);
        mPagePlane.addChild(mCurItemPagePlane);
    }

    /**
     * Always removes the slot plane, but re-adds it only when a connected network is set, measured
     * with the connect-slot layout.
     */
    private void replaceConnectedItemPlane() {
        mPagePlane.removeChild(mConnectItemPlane);
        if (mConnectedAccessPoint != null) {
            mConnectAccessPointItem.updateItem(mConnectedAccessPoint);
            mConnectAccessPointItem.onConnectItemMeasure();
            mConnectItemPlane = mConnectAccessPointItem.getItemPlane();
            mPagePlane.addChild(mConnectItemPlane);
        }
    }

    /**
     * Needs mConnectingAccessPointItem to be non-null; the slot shows its network in the
     * connecting state, with any gaze highlight cleared.
     */
    private void replaceConnectingItemPlane() {
        Log.d(TAG, "replaceConnectingItemPlane:..");
        mPagePlane.removeChild(mConnectItemPlane);
        mConnectAccessPointItem.updateItemWithState(mConnectingAccessPointItem.getAccessPoint(),
                AccessPointItem.WIFI_STATE_CONNECTING);
        mConnectAccessPointItem.onNoLookAt();
        mConnectItemPlane = mConnectAccessPointItem.getItemPlane();
        mPagePlane.addChild(mConnectItemPlane);

    }

    // 移除完成后
    public void updateAfterSuccessRemove(){
        mCurItemPagePlane.setVisible(false);
        mConnectItemPlane.setVisible(false);
        mPagePlane.removeChild(mConnectItemPlane);
        new Thread(){
            public void run() {
                // Under the renderer lock, since processLookingAt reads the list under it.
                synchronized (VRExampleRenderer.mLock) {
                    // 已连接的item放回普通列表
                    mConnectedAccessPoint.IsConnectedItem = false;
                    AccessPointItem item = new AccessPointItem(mContext, mConnectedAccessPoint);
                    mAccessPointItems.add(item);
                    Collections.sort(mAccessPointItems);
                    for (AccessPointItem mItem : mAccessPointItems) {
                        mItem.onRemeasureByList(mAccessPointItems);
                    }
                    mConnectedAccessPoint = null;
                    mHandler.sendEmptyMessage(ACCESSPOINT_ITEMS_FINISHED);
                }
            };
        }.start();
    }

    /**
     * Steps in order: a connected network goes back to the list as a normal item; a still-pending
     * attempt goes back too and its thread is cancelled; the selected item then moves to the
     * connecting slot, the list is resorted and redrawn, and a new test thread starts.
     */
    public void updateAfterBeginConnect() {
        if (mConnectedAccessPoint != null) {
            AccessPointItem item = new AccessPointItem(mContext);
            // The slot item is reset before its access point is copied into the new list item.
            mConnectAccessPointItem.updateToNormalItem();
            item.updateItem(mConnectAccessPointItem.getAccessPoint());
            mAccessPointItems.add(item);
            mConnectedAccessPoint = null;
        }
        // 如果未连接上之前就点击另一个item链接, 同样操作
        if (mConnectingAccessPointItem != null) {
            mAccessPointItems.add(mConnectingAccessPointItem);
            // A pending item is set only just before a test thread starts, so mThread is non-null
            // here.
            mThread.isCancel = true;
        }
        mConnectingAccessPointItem = mSelectedAccessItem;
        mAccessPointItems.remove(mSelectedAccessItem);
        Collections.sort(mAccessPointItems);
        for (AccessPointItem mItem : mAccessPointItems) {
            mItem.onRemeasureByList(mAccessPointItems);
        }
        replaceCurItemPage();
        replaceConnectingItemPlane();

        // One thread per attempt; the previous one stops through its isCancel flag.
        mThread = new MyWifiTestThread();
        mThread.start();

    }

    /**
     * Drops the saved configuration and state of the selected item, then resorts, remeasures and
     * redraws the page as after any list change.
     */
    public void updateAfterForget() {
        mSelectedAccessItem.getAccessPoint().setConfig(null);
        mSelectedAccessItem.updateState(AccessPointItem.WIFI_STATE_NULL);
        Collections.sort(mAccessPointItems);
        for (AccessPointItem mItem : mAccessPointItems) {
            mItem.onRemeasureByList(mAccessPointItems);
        }
        replaceCurItemPage();
    }

    /**
     * Always returns a fresh container; an index at or past the page count yields an empty one.
     */
    public Plane getPage(int index){
        Plane pagePlane = new Plane();
        pagePlane.isContainer(true);

        if (index < getPageCount()) {
            pagePlane.addChild(mUsableText.getBasePlane());
            List<AccessPointItem> curPageMenuItems = getMenuItemsOnPage(index);

            for (AccessPointItem item : curPageMenuItems){
                pagePlane.addChild(item.getItemPlane());
            }

        }
        return pagePlane;
    }

    //总页数
    public int getPageCount(){
        // Ceiling division: 9 items give ceil(2.25) = 3 pages, and 0 items give 0.
        return (int) Math.ceil((double) mAccessPointItems.size() / PAGE_ITEM_COUNT);
    }

    /**
     * For 9 items, page 0 gives indices 0 to 4 and page 2 gives showItemCount 9 - 8 = 1, indices 8
     * to 9. At a page equal to the count with a multiple of 4 items, such as 8 items and page 2,
     * the result is empty.
     */
    public List<AccessPointItem> getMenuItemsOnPage(int pageNum){
        int showItemCount = mAccessPointItems.size() - PAGE_ITEM_COUNT * pageNum;
        if (showItemCount > PAGE_ITEM_COUNT){
            showItemCount = PAGE_ITEM_COUNT;
        }
        int curPageItemStartIndex = pageNum * PAGE_ITEM_COUNT;
        int curPageItemEndIndex = curPageItemStartIndex + showItemCount;

        List<AccessPointItem> result = new ArrayList<>();
        // A new list, so callers such as processLookingAt can append to it without changing
        // mAccessPointItems.
        result.addAll(mAccessPointItems.subList(curPageItemStartIndex, curPageItemEndIndex));

        return result;
    }

    public int nextPage(){
        Plane oldPagePlane = mCurItemPagePlane;
        int pageCount = getPageCount();
        // Past the last page the increment is undone and no planes change; with 3 pages on page 2
        // it stays 2, and with 0 pages it returns to 0. Returns the resulting index.
        if (++mCurPageNum > (pageCount - 1)){
            mCurPageNum--;
        } else {
            mCurItemPagePlane = getPage(mCurPageNum);
            mPagePlane.removeChild(oldPagePlane);
            mPagePlane.addChild(mCurItemPagePlane);
        }
        return mCurPageNum;
    }

    public int prePage(){
        Plane oldPagePlane = mCurItemPagePlane;
        // Clamped at 0, in which case the page is not rebuilt.
        if (--mCurPageNum < 0){
            mCurPageNum = 0;
        } else {
            mCurItemPagePlane = getPage(mCurPageNum);
            mPagePlane.removeChild(oldPagePlane);
            mPagePlane.addChild(mCurItemPagePlane);
        }
        return mCurPageNum;
    }

    /**
     * Clears the flags and list planes and shows a status tip; the list planes come back only when
     * a rebuild posts ACCESSPOINT_ITEMS_FINISHED.
     */
    public void onResume(){

        if (mWifiEnabler != null) {
            mWifiEnabler.resume();
        }
        resetMark();
        changeTipText(mContext.getString(R.string.wlan_connecting));
        mPagePlane.removeChild(mConnectItemPlane);
        mPagePlane.removeChild(mCurItemPagePlane);
        mWifiTracker.startTracking();
    }

    public void onPause(){
        if (mWifiEnabler != null) {
            mWifiEnabler.pause();
        }
        mWifiTracker.stopTracking();

    }

    public Plane getPagePlane() {
        return mPagePlane;
    }

    /**
     * Called per frame. The first pass keeps focus, and returns, while the last focused plane is
     * still gazed at, else it unhighlights that item. The second pass focuses the first newly
     * gazed item; each item passed without gaze resets the focus to the tmp sentinel, so with no
     * gaze at all the focus ends up cleared.
     */
    public void processLookingAt() {
        if (wifiDialog){
            mWifiDialog.processLookingAt();
        } else {
            mBackImage.processLooking(mVRRenderer);
            mNextPageImage.processLooking(mVRRenderer);
            mPrePageImage.processLooking(mVRRenderer);
            if (mListCompleted) {
                synchronized (VRExampleRenderer.mLock) {
                    List<AccessPointItem> curPageMenuItems = getMenuItemsOnPage(mCurPageNum);
                    if (mConnectedAccessPoint != null) {
                        // The slot item joins the gaze test only while a connected network is
                        // shown.
                        curPageMenuItems.add(mConnectAccessPointItem);
                    }
                    for (AccessPointItem item : curPageMenuItems) {
                        if (mLastLooking.equals(item.getBackGroundPlane())) {
                            if (mVRRenderer.isLookingAtObject(item.getBackGroundPlane())) {
                                return;
                            } else {
                                item.onNoLookAt();
                            }
                        }
                    }
                    for (AccessPointItem item : curPageMenuItems) {
                        if (mVRRenderer.isLookingAtObject(item.getBackGroundPlane())) {
                            if (!mLastLooking.equals(item.getBackGroundPlane())) {
                                mLastLooking = item.getBackGroundPlane();
                                mFocusedItem = item;
                                item.onLookAt();
                                break;
                            }
                        } else {
                            mLastLooking = tmp;
                            mFocusedItem = null;
                        }
                    }
                }
            }
        }
    }
    /**
     * A sentinel plane that belongs to no item, so mLastLooking is never null and matches no item
     * until one is focused.
     */
    private Plane tmp = new Plane();
    private Plane mLastLooking = tmp;
    /**
     * The item processTrigger acts on; null when nothing in the list is gazed at.
     */
    private AccessPointItem mFocusedItem = null;

    /**
     * Checked in priority order: dialog, back button, switch, then paging and items only once the
     * list is complete; paging also needs Wi-Fi on.
     */
    public synchronized void processTrigger(HomeMenu mHomeMenu) {
        if (wifiDialog){
            mWifiDialog.processTrigger();
        } else {
            if (mBackImage.isBeingLookAt(mVRRenderer)) {
                onPause();
                mHomeMenu.onResume();
                // The page plane is swapped out of the scene and mCurPage tells the renderer which
                // page now handles input.
                mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mHomeMenu.getPagePlane());
                mVRRenderer.mCurPage = VRExampleRenderer.PAGE_HOMEMENUR;
            } else if (mVRRenderer.isLookingAtObject(mWifiSwitch.getBackGroundPlane())) {
                // The switch is set opposite to the actual Wi-Fi state, not to its own drawn
                // state.
                mWifiSwitch.setChecked(!mWifiUtils.isWifiEnabled());
            } else if (mListCompleted) {
                if (mNextPageImage.isBeingLookAt(mVRRenderer)) {
                    if (mWifiUtils.isWifiEnabled()) {
                        nextPage();
                    }
                } else if (mPrePageImage.isBeingLookAt(mVRRenderer)) {
                    if (mWifiUtils.isWifiEnabled()) {
                        prePage();
                    }
                } else if (mFocusedItem != null) {
                    mSelectedAccessItem = mFocusedItem;
                    // 无加密的网络直接连接
                    if (mFocusedItem.getAccessPoint().getSecurity() == AccessPoint.SECURITY_NONE) {
                        // An open network gets a generated config and a connect request, then
                        // moves to the connecting slot.
                        mFocusedItem.getAccessPoint().generateOpenNetworkConfig();
                        HiddenWifiManager.connect(mFocusedItem.getAccessPoint().getConfig());
                        updateAfterBeginConnect();
                    } else {
                        // The dialog takes the network and replaces this page in the scene; with
                        // wifiDialog true, later gaze, trigger and back go to it.
                        mWifiDialog.setAccessPoint(mFocusedItem.getAccessPoint());
                        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mWifiDialog.getPagePlane());
                        wifiDialog = true;
                    }
                }
            }
        }
    }

    /**
     * First spins until the current connection info matches the pending network, or the thread is
     * cancelled, the item is cleared or the info is null. It then polls every 2 s: once connected,
     * a match marks the slot connected and a mismatch posts a failure. While not connected, the
     * check passes at count 13, the fourteenth poll after 26 s of sleeps, and posts a failure if
     * an item is still pending; otherwise polling goes on until cancelled or connected.
     */
    private class MyWifiTestThread extends Thread {
        /**
         * Volatile so a cancel written by another thread is seen by both loops.
         */
        public volatile boolean isCancel = false;
        public void run() {
            // 等待连接信息变为正在连接的网络. A cancel, or a rebuilt list that dropped the
            // connecting item, ends the wait.
            while (!isCancel && mWifiManager.getConnectionInfo() != null
                    && mConnectingAccessPointItem != null
                    && !mConnectingAccessPointItem.getAccessPoint().matches(mWifiManager.getConnectionInfo())) {
            }
            int count = 0;
            while (!isCancel) {
                try {
                    CONNECT_STATE state = isWifiConnected();
                    Log.d(TAG, "wifiState : " + state);
                    if (CONNECT_STATE.WIFI_CONNECTED == state) {
                        final WifiInfo info = mWifiManager.getConnectionInfo();
                        Log.d(TAG, "run: 连接" + info.getSSID());
                        // A rebuilt list may have dropped the connecting item meanwhile; then
                        // neither branch runs.
                        AccessPointItem connecting = mConnectingAccessPointItem;
                        if (connecting != null && connecting.getAccessPoint().matches(info)) {
                            // 连接成功, 更新item
                            mConnectAccessPointItem.updateState(AccessPointItem.WIFI_STATE_CONNECTED);

                        }else if (connecting != null) {
                            // 密码错误连接配置错误的情况
                            mHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
                        }
                        // Tells onConnectedChanged to rescan on the next connection broadcast.
                        ListUpdate = true;
                        isCancel = true;
                    } else {
                        if (count > 12) {
                            if (mConnectingAccessPointItem != null) {
                                // 连接失败,显示error
                                isCancel = true;

                                mHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
                            }
                        }
                        count++;
                        sleep(2000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the polling.
                    isCancel = true;
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Same exit as the back button, except that mCurPage is set before pausing.
     */
    public void onBackPressed(HomeMenu mHomeMenu) {
        if (wifiDialog) {
            mWifiDialog.onBackPressed();
        } else {
            mVRRenderer.mCurPage = VRExampleRenderer.PAGE_HOMEMENUR;
            onPause();
            mHomeMenu.onResume();
            mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mHomeMenu.getPagePlane());
        }
    }

    @Override
    public void handlerWifiStateChange(int state) {
        // Disabling or disabled also resets the list and clears its planes; enabling and enabled
        // only change the tip, and any other state is ignored.
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLING:
                resetMark();
                changeTipText(mContext.getString(R.string.wlan_closing));
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                resetMark();
                changeTipText(mContext.getString(R.string.wlan_please_open_wifi_first));
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                changeTipText(mContext.getString(R.string.wlan_opening));
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                changeTipText(mContext.getString(R.string.wlan_list_gaining));
                break;
        }
    }

    @Override
    public void onWifiStateChanged(int state) {
    }

    @Override
    public synchronized void onConnectedChanged(AccessPoint accessPoint) {
        if (mConnectedAccessPoint == null) {
            if (accessPoint != null) {
                Log.d(TAG, accessPoint.getSSID() + "連接廣播....");
                if (mThread != null) {
                    // Stops the polling thread, since this broadcast now decides the result.
                    mThread.isCancel = true;
                }
                mConnectedAccessPoint = accessPoint;
                WifiInfo mConnectedInfo = mWifiManager.getConnectionInfo();
                if (accessPoint.matches(mConnectedInfo)) {
                    if (mConnectingAccessPointItem != null) {
                        if (mConnectingAccessPointItem.getAccessPoint().matches(mConnectedInfo)) {
                            // 连接成功, 更新item
                            mConnectAccessPointItem.updateState(AccessPointItem.WIFI_STATE_CONNECTED);
                            mWifiTracker.startTracking();
                            Log.d(TAG, "onConnectedChanged: 重新Scan1");
                        } else {
                            mHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
                            mWifiTracker.startTracking();
                            Log.d(TAG, "onConnectedChanged: 重新Scan2");
                        }
                    } else {
                        if (ListUpdate) {
                            mWifiTracker.startTracking();
                        } else {
                            Log.d(TAG, "onConnectedChanged: 拟移除已连接的广播");
                            mHandler.sendEmptyMessage(MSG_CONNECTED_CHANGED);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onAccessPointsChanged(List<AccessPoint> accessPoints, AccessPoint connectAccessPoint) {
        reSetMarkNotRemoveItem();
        mAccessPoints = accessPoints;
        mConnectedAccessPoint = connectAccessPoint;
        updateAccessPointsItem(mAccessPoints);
    }

    public void changeTipText(String text){
        mTipText.setText(text, 200);
    }
    /**
     * Unlike reSetMarkNotRemoveItem, this also cancels the test thread and removes both list
     * planes, but leaves ListUpdate as it is.
     */
    public void resetMark(){
        synchronized (VRExampleRenderer.mLock) {
            if (mThread != null) {
                mThread.isCancel = true;
            }
            mCurPageNum = 0;
            mListCompleted = false;
            mConnectedAccessPoint = null;
            mConnectingAccessPointItem = null;
            mPagePlane.removeChild(mConnectItemPlane);
            mPagePlane.removeChild(mCurItemPagePlane);
        }
    }
    /**
     * Leaves the planes in place and the test thread running; the thread then finds no pending
     * item and stops waiting on it.
     */
    public void reSetMarkNotRemoveItem() {
        synchronized (VRExampleRenderer.mLock) {
            mCurPageNum = 0;
            mListCompleted = false;
            ListUpdate = false;
            mConnectedAccessPoint = null;
            mConnectingAccessPointItem = null;
        }
    }
}
