/*
 * Builds and drives a VR Bluetooth settings page as a tree of Rajawali planes: an on/off switch,
 * refresh, back and paging buttons, a tip line, a list of bonded devices and a paged list of
 * available devices. A broadcast receiver, registered in onResume, sorts discovered devices into
 * two raw lists by bond state. When discovery finishes or a bond completes, it posts a message to
 * a handler on a background HandlerThread; updateItem then builds device items on a worker thread,
 * and the handler swaps the list planes into the page under the renderer's lock. The renderer
 * calls processLookingAt repeatedly to update gaze highlights and the refresh spin, and
 * processTrigger on a click to toggle the adapter, rescan, turn pages, start pairing or open the
 * remove-bond page. Pairing requests put a passkey confirmation or PIN entry view into the scene.
 */
package com.dortenia.vr.setting.ui.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.ui.HomeMenu;
import com.dortenia.vr.setting.view.LeftTextView;
import com.dortenia.vr.setting.view.Switch;
import com.dortenia.vr.setting.view.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class BlueToothSelectPage {
    public static String TAG = "VRE";
    private Context mContext;

    /**
     * Raw named, unbonded devices from the current scan. The receiver fills this list, and
     * startDiscover and reset clear it; getPageCount counts pages from it, not from the built
     * items.
     */
    private List<BluetoothDevice> mDeviceList = new ArrayList<>();
    /**
     * Raw bonded devices from the current scan, plus any device that bonds while this page is
     * pairing it. Its size sets how many rows the available list gets and how far that list is
     * shifted down.
     */
    private List<BluetoothDevice> mBondedList = new ArrayList<>();

    /**
     * Visual items built from mDeviceList in the same order, so a page index maps straight to a
     * subList of this list.
     */
    private List<BlueToothDeviceItem> mDeviceItemList = new ArrayList<>();
    private List<BlueToothDeviceItem> mBondedDeviceItemList = new ArrayList<>();

    /**
     * Degrees that the refresh icon turns per doRefresh call.
     */
    private static final int REFRESH_ANGLE = 5;

    private VRExampleRenderer mVRRenderer;

    /**
     * Shared depth of the page's planes in front of the camera. The back and paging buttons use
     * their own depth instead.
     */
    private double PAGE_Z = -3.1;

    private BroadcastReceiver mReceiver;
    private BluetoothAdapter mBluetoothAdapter;

    private Switch mBlueToothSwitch;
    private Plane mAvailableTextPlane;
    private Plane mBondedTextPlane;
    private Plane mRefreshPlane;
    private Plane mBackPlane;

    private Texture t_back1;
    private Texture t_back2;
    private Plane mNextPagePlane;

    private Plane mPagePlane;

    private Texture tRefresh_1;
    private Texture tRefresh_2;

    private Texture tNext_1;
    private Texture tNext_2;

    private Texture tPrev_1;
    private Texture tPrev_2;

    private Plane mPrevPagePlane;
    private Plane mTipPlane;

    private PairingKeyConfirmationView mConfirmView;

    /**
     * Rows per page of available devices. It is static, so every instance shares it, and
     * updateDeviceItemList rewrites it on each rebuild.
     */
    public static int PAGE_ITEM_COUNT = 4;
    /**
     * Zero-based index of the available-device page on show.
     */
    private int mCurPageNum = 0;

    private UserEntryView mEntryView;
    /**
     * True once a scan has produced a list or an empty result. While false, processTrigger ignores
     * every click except back and the switch.
     */
    boolean mListCompletedFlag = false;
    /**
     * Set when refresh is clicked and cleared when results arrive, so a second refresh cannot
     * start while one is running.
     */
    boolean mListRefreshing = false;
    /**
     * mIsRefreshing and mIsRefreshed drive the refresh icon's spin-then-settle animation in
     * doRefresh. count is that animation's call counter.
     */
    boolean mIsRefreshing = false;
    boolean mIsRefreshed = false;
    int count = 0;

    private Plane mCurItemPagePlane;
    private Plane mBondedItemPagePlane;
    private TextView tTip;
    /**
     * While this is non-null a pairing is in progress: refresh clicks and discovery results are
     * ignored, and bond-state broadcasts update this item's label.
     */
    public BlueToothDeviceItem mBondingItem;//需要与 远端设备要通信成功才能置位null
    private Material mUnderLianeMaterial;
    private RemoveBondPage mRemoveBondPage;
    public boolean removePage = false;

    /**
     * Sentinel plane meaning "nothing is looked at". mLastLooking starts at it and falls back to
     * it whenever no item is under the gaze.
     */
    private Plane tmp = new Plane();
    private Plane mLastLooking = tmp;
    private BlueToothDeviceItem mFocusedItem = null;

    //处理蓝牙打开，自动搜索
    public final static int MSG_SCAN = 0x01;//搜索
    /**
     * Message codes handled by mHandler. A scan, its result and tip changes all pass through this
     * single queue.
     */
    public final static int MSG_SCAN_FINISHED = 0x02;
    public final static int MSG_SCAN_RESULT_EMPTY = 0x03;

    public final static int TIP_CHANGE_FINISHED = 0x04;
    private final static int UPDATE_ITEM_FINISHED = 0x05;

    /**
     * Static, so the thread is started once for all instances. mHandler is also static but is
     * replaced on each construction, so messages go to the most recently built page.
     */
    private static HandlerThread mHandlerThread;
    private static Handler mHandler;

    /**
     * Order matters: initData creates the adapter before initUI reads it for the switch, and
     * initUI creates mAvailableTextPlane before getItemPage adds it. At this point both raw lists
     * are empty, so both list containers start out empty.
     */
    public BlueToothSelectPage(Context context, VRExampleRenderer vrRenderer) {
        this.mContext = context;
        this.mVRRenderer = vrRenderer;
        createHandle();
        initData();
        initUI();
        //先获取未配对列表
        mCurItemPagePlane = getItemPage(mCurPageNum);
        mPagePlane.addChild(mCurItemPagePlane);
        //增加配对列表项
        mBondedItemPagePlane = getBondedItemPage();
        mPagePlane.addChild(mBondedItemPagePlane);
    }


    /**
     * Reuses the existing HandlerThread if one is running. Every message below is therefore
     * handled on that background looper, not on the renderer's thread.
     */
    private void createHandle() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("thumb");
            mHandlerThread.start();
        }
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SCAN:
                        //刷新列表
                        mHandler.removeMessages(MSG_SCAN);
                        // Drops any further queued scan requests first, so several triggers close
                        // together start only one discovery.
                        startDiscover();
                        break;
                    case MSG_SCAN_FINISHED:
                        // Rebuilds the items off the handler thread. updateItem then posts
                        // UPDATE_ITEM_FINISHED back here.
                        updateItem(mDeviceList, mBondedList);
                        break;
                    case MSG_SCAN_RESULT_EMPTY:
                        // An empty result is shown only if the adapter is still on; otherwise the
                        // "turn on first" tip set by the switch stays.
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            ChangeTipText(mContext.getString(R.string.bluetooth_no_device));
                            mListRefreshing = false;
                            mListCompletedFlag = true;
                        }
                        break;
                    case TIP_CHANGE_FINISHED:
                        // Second half of ChangeTipText: the tip plane was hidden while its texture
                        // changed and is shown again here.
                        Plane p = (Plane) msg.obj;
                        p.setVisible(true);
                        break;
                    case UPDATE_ITEM_FINISHED:
                        // Swaps the newly built items into the scene. This happens under the
                        // renderer's lock so that a frame cannot draw a half-replaced tree.
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            synchronized (VRExampleRenderer.mLock) {
                                mListRefreshing = false;
                                mListCompletedFlag = true;
                                // Every rebuild returns to the first page, because page boundaries
                                // may have moved with PAGE_ITEM_COUNT.
                                mCurPageNum = 0;
                                // An empty string clears the tip line once results are shown.
                                ChangeTipText("");
                                replaceCurItemPlane();
                                //根据配对的列表的情况调整间距
                                mAvailableTextPlane.setPosition(-0.5, 0.05f, PAGE_Z);
                                if (mBondedList.size() > 0) {
                                    replaceBondedItemPlane();
                                    for (int i = 0; i < mDeviceItemList.size(); i++) {
                                        BlueToothDeviceItem item = mDeviceItemList.get(i);
                                        // moveUp gets -0.34 for each bonded row. For example, two
                                        // bonded devices give -0.68, which places the available
                                        // list below the bonded rows.
                                        item.moveUp(-0.34 * mBondedList.size());
                                    }
                                    mAvailableTextPlane.moveUp(-0.34 * mBondedList.size());
                                }

                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }


    public void initData() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mRemoveBondPage = new RemoveBondPage(mContext, mVRRenderer, this);
        mConfirmView = new PairingKeyConfirmationView(mContext, mVRRenderer);//初始化配对框
        mEntryView = new UserEntryView(mContext, mVRRenderer);
    }


    /**
     * Both parameters shadow the fields of the same names, but the handler passes those fields in.
     * Item creation runs on a fresh thread, and the scene is changed only later, from the handler.
     */
    public void updateItem(final List<BluetoothDevice> mDeviceList, final List<BluetoothDevice> mBondedDeviceList) {
        new Thread() {
            @Override
            public void run() {
                updateDeviceItemList(mDeviceList);
                updateBondedDeviceItemList(mBondedDeviceList);
                // Can't edit ui on thread
                mHandler.sendEmptyMessage(UPDATE_ITEM_FINISHED);
            }
        }.start();

    }

    /**
     * Holds the renderer's lock for the whole rebuild. If the list is empty, the old items are
     * kept, not cleared. Old items are recycled before the list is cleared, so their resources are
     * released before new items are made.
     */
    public void updateDeviceItemList(List<BluetoothDevice> mDeviceList) {
        synchronized (VRExampleRenderer.mLock) {
            Log.d(TAG, "updateDeviceItemList: mDeviceList.size:" + mDeviceList.size());
            if (mDeviceList != null && mDeviceList.size() > 0) {
                if (mDeviceItemList != null && mDeviceItemList.size() > 0) {
                    for (int i = 0; i < mDeviceItemList.size(); i++) {//回收 蓝牙设备单例
                        mDeviceItemList.get(i).recycle();
                    }
                    mDeviceItemList.clear();
                }
                // The four visible rows are shared between bonded and available devices, so each
                // bonded device takes one row from the available page. For example, with one
                // bonded device three available devices show per page, and at least one always
                // shows. This static value is shared by every instance.
                PAGE_ITEM_COUNT = Math.max(1, 4 - mBondedList.size());
                for (BluetoothDevice mBlueToothDevice : mDeviceList) {
                    BlueToothDeviceItem item = new BlueToothDeviceItem(mContext, this, mBlueToothDevice);
                    // Each item gets a reference to the list that owns it.
                    item.setItemList(mDeviceItemList);
                    mDeviceItemList.add(item);
                }
                // Measuring and drawing are done in a second pass, only once the whole list
                // exists.
                for (BlueToothDeviceItem item : mDeviceItemList) {
                    item.onMeasure();
                    item.onDraw();
                }
            }
        }
    }

    /**
     * Same rebuild as for available devices, but page size is not touched, and every item is
     * labelled as bonded right after drawing.
     */
    public void updateBondedDeviceItemList(List<BluetoothDevice> mBondedDeviceList) {
        synchronized (VRExampleRenderer.mLock) {
            Log.d(TAG, "updateBondedDeviceItemList: mBondedDevice.size:" + mBondedDeviceList.size());
            if (mBondedDeviceList != null && mBondedDeviceList.size() > 0) {
                if (mBondedDeviceItemList != null && mBondedDeviceItemList.size() > 0) {
                    for (int i = 0; i < mBondedDeviceItemList.size(); i++) {//回收 蓝牙设备单例
                        mBondedDeviceItemList.get(i).recycle();
                    }
                    mBondedDeviceItemList.clear();
                }
                for (BluetoothDevice mBlueToothDevice : mBondedDeviceList) {
                    BlueToothDeviceItem item = new BlueToothDeviceItem(mContext, this, mBlueToothDevice);
                    mBondedDeviceItemList.add(item);
                    item.setItemList(mBondedDeviceItemList);
                    //一进来就默认显示连接状态
                }
                for (BlueToothDeviceItem item : mBondedDeviceItemList) {
                    item.onMeasure();
                    item.onDraw();
                    // Bonded items are shown as paired from the moment they appear, with no
                    // pairing step.
                    item.changeState(mContext.getString(R.string.bluetooth_device_bond_success));
                }
            }

        }
    }

    /**
     * 把已经配对的设备加入列表中，显示在未配对的前面
     * 需要加入 所有列表项的 平面图
     */
    public Plane getBondedItemPage() {
        // Builds a new container on every call and stores it in mBondedItemPagePlane. The caller
        // must remove the old container from mPagePlane first, as replaceBondedItemPlane does. The
        // emptiness test uses the raw list, while the rows come from the built items.
        mBondedItemPagePlane = new Plane();
        mBondedItemPagePlane.isContainer(true);
        //查看已经配对的设备
        if (mBondedList.size() == 0) {//如果没有，则返回
            return mBondedItemPagePlane;
        }
        // The "bonded" label lives only inside this container, so it appears and disappears with
        // the bonded rows.
        mBondedItemPagePlane.addChild(mBondedTextPlane);
        for (BlueToothDeviceItem item : mBondedDeviceItemList) {
            // Each device item contributes four planes: name, detail, connection state and
            // background. The background plane is the one that gaze and click tests use.
            mBondedItemPagePlane.addChild(item.getDeviceNamePlane());
            mBondedItemPagePlane.addChild(item.getDetailPlane());
            mBondedItemPagePlane.addChild(item.getConnectStatePlane());
            mBondedItemPagePlane.addChild(item.getBackGroundPlane());
            Log.d(TAG, "addDeviceToBondedItemPage: " + item.getDeviceInfo().getName());
        }
        return mBondedItemPagePlane;
    }

    /**
     * 获得当前页的 设备列表
     */
    public Plane getItemPage(int index) {
        // Overwrites mCurItemPagePlane, so callers that need the old plane must save it first. An
        // index at or past the page count gives an empty container without the label. For example,
        // with no devices getPageCount is 0, so page 0 is empty.
        mCurItemPagePlane = new Plane();
        mCurItemPagePlane.isContainer(true);
        if (index >= getPageCount()) {
            return mCurItemPagePlane;
        }
        mCurItemPagePlane.addChild(mAvailableTextPlane);
        List<BlueToothDeviceItem> curPageItems = getDeviceItemsOnPage(index);
        for (BlueToothDeviceItem item : curPageItems) {

            mCurItemPagePlane.addChild(item.getDeviceNamePlane());
            mCurItemPagePlane.addChild(item.getDetailPlane());
            mCurItemPagePlane.addChild(item.getConnectStatePlane());
            mCurItemPagePlane.addChild(item.getBackGroundPlane());
        }
        return mCurItemPagePlane;
    }
    //////////////翻动部分///////////////

    /**
     * 翻到下一页，并返回处于的页数
     */
    public int nextPage() {
        //将当前items 的 plane 删除，然后替换成新的plane进去
        Plane oldItemPagePlane = mCurItemPagePlane;
        // The old plane is saved first because getItemPage replaces mCurItemPagePlane. Example: 5
        // devices at 4 per page give 2 pages; from page 1 the index becomes 2, is clamped back to
        // 1, and nothing is swapped.
        int pageCount = getPageCount();
        // On the last page the index is clamped, never below 0, and the visible plane is left
        // unchanged.
        if (++mCurPageNum > pageCount - 1) {//最大的页面 是pageCount，则 最大值可以为pageCount-1
            mCurPageNum = Math.max(0, pageCount - 1);
        } else {
            mCurItemPagePlane = getItemPage(mCurPageNum);
            mPagePlane.removeChild(oldItemPagePlane);
            mPagePlane.addChild(mCurItemPagePlane);
        }
        return mCurPageNum;
    }


    /**
     * 翻到前一页，并返回处于的页数
     */
    public int prePage() {
        // Saves the old plane for the same reason as nextPage. From page 0 the index drops to -1
        // and is reset to 0, with no swap.
        Plane oldItemPagePlane = mCurItemPagePlane;
        if (--mCurPageNum < 0) {//最小的页面 是1，则最小值可以为0
            mCurPageNum = 0;
        } else {
            mCurItemPagePlane = getItemPage(mCurPageNum);
            mPagePlane.removeChild(oldItemPagePlane);
            mPagePlane.addChild(mCurItemPagePlane);
        }
        return mCurPageNum;
    }


    /**
     * Rounds up so that a partly filled last page counts. For example, 5 devices at 3 per page
     * give ceil(1.67) = 2, and 0 devices give 0.
     */
    public int getPageCount() {
        return (int) Math.ceil((double) mDeviceList.size() / PAGE_ITEM_COUNT);
    }

    //返回当前页的 列表项
    public List<BlueToothDeviceItem> getDeviceItemsOnPage(int pageNum) {
        // Example: 5 devices at 3 per page, page 1: 5 - 3 = 2 rows are shown, from index 3 to 5.
        // The count is capped at PAGE_ITEM_COUNT for full pages.
        int showItemCount = mDeviceList.size() - (PAGE_ITEM_COUNT * pageNum);//总共4 最后一页显示1 或2 或3
        if (showItemCount > PAGE_ITEM_COUNT)
            showItemCount = PAGE_ITEM_COUNT;
        //对当前页进行判断
        int curPageItemStartIndex = pageNum * PAGE_ITEM_COUNT;
        int curPageItemEndIndex = curPageItemStartIndex + showItemCount;

        List<BlueToothDeviceItem> result = new ArrayList<>();
        // If the raw list has grown past the built items, the end index runs past them and an
        // empty list is returned instead of throwing. The result is a new list, so callers may
        // append to it.
        if (mDeviceItemList != null && mDeviceItemList.size() > 0) {
            if (mDeviceItemList.size() >= curPageItemEndIndex) {
                result.addAll(mDeviceItemList.subList(curPageItemStartIndex, curPageItemEndIndex));
            }
        }
        return result;
    }

    /**
     * A new receiver is made on every call, so each call should be paired with onPause to
     * unregister it. The filter covers discovery, adapter power, bond state and pairing requests.
     */
    public void onResume() {
        mReceiver = new BlueReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙状态改变
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//搜索完成
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//配对状态改变主要是 配对/未配对
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);//配对请求
        filter.setPriority(100000);
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Setting the field to null makes a second call harmless.
     */
    public void onPause() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Runs on the handler thread. The raw lists are emptied before discovery starts so that
     * ACTION_FOUND fills them from scratch. The built items stay on screen until new results are
     * posted.
     */
    private void startDiscover() {
        ChangeTipText(mContext.getString(R.string.bluetooth_device_discovering));
        mDeviceList.clear();
        mBondedList.clear();
        mBluetoothAdapter.startDiscovery();
    }


    /**
     * Builds the fixed part of the page once. Each button keeps a default and a focused texture
     * that processLookingAt swaps between. The two section labels are not added here; the list
     * containers carry them.
     */
    public void initUI() {
        mPagePlane = new Plane();//新建父节点
        mPagePlane.isContainer(true);

        //bk plane
        Plane mBackgroundPlane = new Plane();
        // Texture errors are only printed, so a missing drawable leaves that plane untextured and
        // construction goes on.
        Material mBackGround = new Material();
        try {
            mBackGround.addTexture(new Texture("bt_background_plane", R.drawable.homeitembk_normal));
            mBackGround.setColorInfluence(0f);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackgroundPlane.setMaterial(mBackGround);
        mBackgroundPlane.setPosition(0, 0, PAGE_Z);
        mBackgroundPlane.setTransparent(true);
        mBackgroundPlane.setScale(3f, 2.2f, 0f);
        mPagePlane.addChild(mBackgroundPlane);
        //4个蓝牙设备  下面如果有 已配对的，则位置呈阶梯状
        /**
         * 可用的设备
         */
        mAvailableTextPlane = new Plane();

        // Left-aligned yellow text for the "available" heading, placed at the left edge of the
        // list area.
        LeftTextView mText1 = new LeftTextView();
        mText1.setTextConfig(Color.YELLOW, 12, 160, 100);
        mText1.updateTextString(mContext.getString(R.string.bluetooth_available_device));
        mText1.setColorInfluence(0f);
        mAvailableTextPlane.setMaterial(mText1);
        mAvailableTextPlane.setPosition(-0.5, 0.05f, PAGE_Z);
        mAvailableTextPlane.setTransparent(true);

        //刷新按钮
        mRefreshPlane = new Plane();
        // The refresh icon is the plane that doRefresh turns about Z; it starts with its default
        // texture.
        mRefreshPlane.setTransparent(true);

        mRefreshPlane.setPosition(0.8f, 0.05, PAGE_Z);
        Material mRefresh = new Material();
        mRefresh.setColorInfluence(0);
        tRefresh_1 = new Texture("refresh_1", R.drawable.ic_scan_default);
        tRefresh_2 = new Texture("refresh_2", R.drawable.ic_scan_focused);
        try {
            mRefresh.addTexture(tRefresh_1);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mRefreshPlane.setScale(0.12, 0.12, 0);
        mRefreshPlane.setMaterial(mRefresh);
        mPagePlane.addChild(mRefreshPlane);

        //已经配对
        mBondedTextPlane = new Plane();
        // This plane is placed at the same spot as the available heading; its container is shifted
        // by the rows that follow.
        mBondedTextPlane.setTransparent(true);
        LeftTextView mText2 = new LeftTextView();
        mText2.setTextConfig(Color.YELLOW, 12, 160, 100);
        mText2.updateTextString(mContext.getString(R.string.bluetooth_bonded_device));
        mText2.setColorInfluence(0f);
        mBondedTextPlane.setMaterial(mText2);
        mBondedTextPlane.setPosition(-0.5, 0.05f, PAGE_Z);

        //提示
        mTipPlane = new Plane();
        // The tip line between the heading and the lists. ChangeTipText hides it, swaps its
        // texture and shows it again.
        mTipPlane.setTransparent(true);

        tTip = new TextView();
        tTip.setTextConfig(Color.WHITE, 14, 200, 100);
        tTip.updateTextString("");
        tTip.setColorInfluence(0f);
        mTipPlane.setMaterial(tTip);
        mTipPlane.setPosition(0, -0.2f, PAGE_Z);
        mPagePlane.addChild(mTipPlane);

        //蓝牙标题
        Plane mTitlePlane = new Plane();
        mTitlePlane.setTransparent(true);
        TextView tTitle = new TextView();
        tTitle.setTextConfig(Color.WHITE, 16, 150, 100);
        tTitle.updateTextString(mContext.getString(R.string.bluetooth_title));
        tTitle.setColorInfluence(0f);
        mTitlePlane.setMaterial(tTitle);
        mTitlePlane.setPosition(0, 0.6f, PAGE_Z);
        mPagePlane.addChild(mTitlePlane);

        //设置一个打开/关闭的按钮
        //新建一个text plane
        Plane switchTextPlane = new Plane();
        TextView switchText = new TextView();
        switchText.setTextConfig(Color.WHITE, 14, 140, 100);
        switchText.updateTextString(mContext.getString(R.string.bluetooth_title));
        switchText.setColorInfluence(0f);
        switchTextPlane.setMaterial(switchText);
        switchTextPlane.setPosition(-0.6f, 0.3f, PAGE_Z);
        switchTextPlane.setTransparent(true);
        mPagePlane.addChild(switchTextPlane);

        //新建一个按钮
        mBlueToothSwitch = new Switch(mBluetoothAdapter.isEnabled(), new Vector3(0.8f, 0.3f, PAGE_Z));
        // The switch starts in the adapter's current state; processTrigger updates it by hand when
        // clicked.
        mPagePlane.addChild(mBlueToothSwitch.getViewPlane());

        Plane mUnderLianePlane = new Plane();
        mUnderLianePlane.setTransparent(true);
        mUnderLianeMaterial = new Material();
        Texture mUnderLineTexture = new Texture("underline_plane", R.drawable.ic_blue_background);
        try {
            mUnderLianeMaterial.setColorInfluence(0f);
            mUnderLianeMaterial.addTexture(mUnderLineTexture);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mUnderLianePlane.setMaterial(mUnderLianeMaterial);
        mUnderLianePlane.setScale(2.0, 0.01, 0);
        mUnderLianePlane.setPosition(0, 0.2, PAGE_Z);
        mPagePlane.addChild(mUnderLianePlane);

        mBackPlane = new Plane();
        mBackPlane.setTransparent(true);
        Material mBack = new Material();
        mBack.setColorInfluence(0f);
        // The back button sits lower and deeper than the page, at z -8, like the paging buttons.
        t_back1 = new Texture("back_1", R.drawable.ic_back);
        t_back2 = new Texture("back_2", R.drawable.ic_back_on);
        try {
            mBack.addTexture(t_back1);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackPlane.setMaterial(mBack);
        mBackPlane.setPosition(1, -3, -8);
        mBackPlane.setScale(0.5, 0.5, 0.5);
        mPagePlane.addChild(mBackPlane);

        /**
         * 翻页按钮
         * */
        mNextPagePlane = new Plane();
        mNextPagePlane.setTransparent(true);
        mNextPagePlane.setPosition(0, -3.0, -8);

        Material mNextPage = new Material();
        // Next and previous buttons each start with their default texture.
        tNext_1 = new Texture("wifi_next_1", R.drawable.ic_next_default);
        tNext_2 = new Texture("wifi_next_2", R.drawable.ic_next_focused);
        try {
            mNextPage.addTexture(tNext_1);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mNextPagePlane.setScale(0.5, 0.5, 0.5);
        mNextPage.setColorInfluence(0f);
        mNextPagePlane.setMaterial(mNextPage);

        mPagePlane.addChild(mNextPagePlane);

        mPrevPagePlane = new Plane();
        mPrevPagePlane.setTransparent(true);

        Material mPrePage = new Material();
        tPrev_1 = new Texture("wifi_prev_1", R.drawable.ic_previous_default);
        tPrev_2 = new Texture("wifi_prev_2", R.drawable.ic_previous_focused);
        try {
            mPrePage.addTexture(tPrev_1);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mPrePage.setColorInfluence(0f);
        mPrevPagePlane.setPosition(-1.0, -3.0, -8);
        mPrevPagePlane.setScale(0.5, 0.5, 0.5);
        mPrevPagePlane.setMaterial(mPrePage);

        mPagePlane.addChild(mPrevPagePlane);
    }


    public Plane getPagePlane() {
        return mPagePlane;
    }


    /**
     * Takes the renderer's lock for the whole frame update. While the remove-bond page is open,
     * everything is passed to it and this page's own buttons are not checked.
     */
    public void processLookingAt() {
        synchronized (VRExampleRenderer.mLock) {
            if (removePage) {
                mRemoveBondPage.processLookingAt();
            } else {
                // Advances the refresh icon animation once per call.
                doRefresh();

                // Each button shows its focused texture while looked at and its default texture
                // otherwise; both textures are rechecked on every call.
                if (mVRRenderer.isLookingAtObject(mBackPlane)) {
                    try {
                        mBackPlane.getMaterial().removeTexture(t_back1);
                        mBackPlane.getMaterial().addTexture(t_back2);

                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mBackPlane.getMaterial().removeTexture(t_back2);
                        mBackPlane.getMaterial().addTexture(t_back1);
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                }

                if (mVRRenderer.isLookingAtObject(mNextPagePlane)) {
                    try {
                        mNextPagePlane.getMaterial().removeTexture(tNext_1);
                        mNextPagePlane.getMaterial().addTexture(tNext_2);
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mNextPagePlane.getMaterial().removeTexture(tNext_2);
                        mNextPagePlane.getMaterial().addTexture(tNext_1);
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                }
                if (mVRRenderer.isLookingAtObject(mPrevPagePlane)) {
                    try {
                        mPrevPagePlane.getMaterial().removeTexture(tPrev_1);
                        mPrevPagePlane.getMaterial().addTexture(tPrev_2);
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mPrevPagePlane.getMaterial().removeTexture(tPrev_2);
                        mPrevPagePlane.getMaterial().addTexture(tPrev_1);
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                }
                if (mVRRenderer.isLookingAtObject(mRefreshPlane)) {
                    try {
                        mRefreshPlane.getMaterial().removeTexture(tRefresh_1);
                        mRefreshPlane.getMaterial().addTexture(tRefresh_2);
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mRefreshPlane.getMaterial().removeTexture(tRefresh_2);
                        mRefreshPlane.getMaterial().addTexture(tRefresh_1);
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }
                }

                // Candidates for focus are the visible page's available items plus every bonded
                // item. Appending is allowed because getDeviceItemsOnPage returns a fresh list.
                List<BlueToothDeviceItem> curPageMenuItems = getDeviceItemsOnPage(mCurPageNum);
                if (mBondedDeviceItemList != null) {
                    for (int i = 0; i < mBondedDeviceItemList.size(); i++) {
                        curPageMenuItems.add(mBondedDeviceItemList.get(i));
                    }
                }
                synchronized (mLastLooking) {
                    // First pass: if the item focused last time is still looked at, focus stays;
                    // if not, that item gets onNoLookAt.
                    boolean stillLooking = false;
                    for (BlueToothDeviceItem item : curPageMenuItems) {
                        if (mLastLooking.equals(item.getBackGroundPlane())) {
                            if (mVRRenderer.isLookingAtObject(item.getBackGroundPlane())) {
                                // 仍然注视同一项，无需更新焦点
                                stillLooking = true;
                                break;
                            } else {
                                item.onNoLookAt();
                                //清理掉没有看到的对象
                            }
                        }
                    }
                    // Second pass picks the first looked-at item that is not already focused.
                    // Example: items A and B with B looked at: A clears focus to the sentinel,
                    // then B becomes mLastLooking and mFocusedItem, gets onLookAt, and the loop
                    // stops.
                    if (!stillLooking) {
                        for (BlueToothDeviceItem item : curPageMenuItems) {
                            if (!mVRRenderer.isLookingAtObject(item.getBackGroundPlane())) {
                                mLastLooking = tmp;
                                mFocusedItem = null;
                                continue;
                            }
                            if (!mLastLooking.equals(item.getBackGroundPlane())) {
                                mLastLooking = item.getBackGroundPlane();//新的lastplane
                                mFocusedItem = item;
                                item.onLookAt();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void doRefresh() {
        // Spin phase: turns the icon 5 degrees per call until count passes 60, which takes 61
        // calls, or 305 degrees when count starts at 0.
        if (mIsRefreshing) {
            mIsRefreshed = false;
            count++;
            if (count > 60) {
                mIsRefreshing = false;
            }
            mRefreshPlane.rotate(Vector3.Axis.Z, REFRESH_ANGLE);
        } else {
            // Settle phase: keeps turning until the total angle is a whole number of turns, then
            // marks the animation as done and resets count.
            if (!mIsRefreshed) {
                count++;
                // Example: count reaches 62 after the spin, so angled is 305 and the remainder to
                // 360 is 55. A full 5 degree step is taken, and 11 steps later angled is 360, the
                // remainder is 0 and the animation stops.
                int angled = (count - 1) * REFRESH_ANGLE;
                // The step is the full 5 degrees unless less than that is left before a whole
                // turn; then only the remainder is turned.
                int i = 360 - angled % 360 > REFRESH_ANGLE ? REFRESH_ANGLE : 360 - angled % 360;
                // A whole number of turns is already reached, so no step is taken.
                if (angled % 360 != 0) mRefreshPlane.rotate(Vector3.Axis.Z, i);
                if (i != REFRESH_ANGLE || angled % 360 == 0) {
                    count = 0;
                    mIsRefreshed = true;
                }
            }
        }
    }


    /**
     * The order of checks matters: back and the switch work even while a list is loading, but the
     * completion check returns early and blocks refresh, paging and item clicks until a scan has
     * finished.
     */
    public void processTrigger(HomeMenu mHomeMenu) {
        if (removePage) {
            mRemoveBondPage.processTrigger();
        } else {
            if (mVRRenderer.isLookingAtObject(mBackPlane)) {
                onBackPressed(mHomeMenu);
            } else if (mVRRenderer.isLookingAtObject(mBlueToothSwitch.getBackGroundPlane())) {
                // Clicks during STATE_TURNING_ON or STATE_TURNING_OFF match neither branch and do
                // nothing.
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    //点击关闭 蓝牙
                    reset();
                    mBlueToothSwitch.setChecked(false);
                    mCurItemPagePlane.setVisible(false);
                    ChangeTipText(mContext.getString(R.string.bluetooth_open_first));
                    // Lists and the visible page are cleared before the adapter is turned off, so
                    // no stale devices stay on screen.
                    mBluetoothAdapter.disable();//需要时间，没有关闭就开启，会失败
                } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    //点击打开 蓝牙
                    ChangeTipText(mContext.getString(R.string.bluetooth_turning_on));
                    mBlueToothSwitch.setChecked(true);
                    // No scan is queued here; the STATE_ON broadcast queues it once the adapter is
                    // actually on.
                    mBluetoothAdapter.enable();
                }
            } else if (!mListCompletedFlag) {//如果设备列表还没有获取完成 上面的 蓝牙关闭按钮还能监听到
                return;
            } else if (mVRRenderer.isLookingAtObject(mRefreshPlane)) {
                //点击了刷新按钮
                if (mBondingItem != null) {
                    return;//pair状态，不予理会
                }
                if (mListRefreshing) {//列表刷新中 不予理会
                    return;
                }
                if (!mBluetoothAdapter.isEnabled()) {
                    return;//如果蓝牙关闭，不予理会
                }
                if (mBluetoothAdapter.isEnabled()) {
                    reset();
                    mIsRefreshing = true;
                    mListRefreshing = true;
                    // Goes through the handler so the scan starts on the handler thread, after
                    // reset has cleared the lists.
                    mHandler.sendEmptyMessageDelayed(MSG_SCAN, 0);
                }
            } else if (mVRRenderer.isLookingAtObject(mNextPagePlane)) {
                synchronized (VRExampleRenderer.mLock) {
                    if (mListCompletedFlag) {
                        if (nextPage() == getPageCount() - 1) {
                            Log.d(TAG, "processTrigger: no more page");
                        }
                    }
                }
            } else if (mVRRenderer.isLookingAtObject(mPrevPagePlane)) {
                synchronized (VRExampleRenderer.mLock) {
                    if (mListCompletedFlag) {
                        if (prePage() == 0) {
                            Log.d(TAG, "processTrigger: no pre page");
                        }
                    }
                }
            }


            // Runs after the button branches, for whatever item is focused at the time of the
            // click.
            if (mFocusedItem != null) {
                if (mBondedDeviceItemList.size() > 0) {
                    for (BlueToothDeviceItem item : mBondedDeviceItemList) {
                        if (mFocusedItem.equals(item)) {
                            Log.d(TAG, "processTrigger: click on bonded item" + item.getDeviceInfo().getName());
                            BaseApplication.getInstance().setRemoveBondDecice(item.getDeviceInfo());
                            mRemoveBondPage.updateTitle();
                            // Clicking a bonded item stores its device in BaseApplication and
                            // swaps the whole page for the remove-bond page. removePage then sends
                            // later gaze and clicks to that page.
                            mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mRemoveBondPage.getPagePlane());
                            removePage = true;
                            return;
                        }
                    }
                }
                // Only one pairing runs at a time. mBondingItem is set before the bond state is
                // checked and is cleared by the bond-state broadcast, or at once when createBond
                // fails, since no broadcast follows then.
                if (mBondingItem == null && mVRRenderer.isLookingAtObject(mFocusedItem.getBackGroundPlane())) {
                    // Only an unbonded device starts createBond. For any other bond state, only
                    // mBondingItem is set, and the bond-state broadcast or reset clears it.
                    synchronized (this) {
                        Log.d(TAG, "processTrigger: click on normal item" + mFocusedItem.getDeviceInfo().getName());
                        BluetoothDevice mCurrentDevice = mFocusedItem.getDeviceInfo();
                        mBondingItem = mFocusedItem;
                        switch (mCurrentDevice.getBondState()) {
                            case (BluetoothDevice.BOND_NONE):
                                boolean result = mCurrentDevice.createBond();
                                Log.d(TAG, "result:" + result);
                                if (!result) mBondingItem = null;
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * With the remove-bond page open, back goes to that page. Otherwise the receiver is
     * unregistered before the home menu resumes and takes this page's place in the scene.
     */
    public void onBackPressed(HomeMenu mHomeMenu) {
        if (removePage) {
            mRemoveBondPage.onBackPressed();
        } else {
            mVRRenderer.mCurPage = VRExampleRenderer.PAGE_HOMEMENUR;
            onPause();
            mHomeMenu.onResume();
            mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mHomeMenu.getPagePlane());
        }
    }

    /**
     * 划分等级
     */
    private void sortList() {
        // Orders devices with higher getBondState values first. Collections.sort is stable, so
        // devices with equal state keep their discovery order.
        Collections.sort(mDeviceList, new Comparator<BluetoothDevice>() {
            @Override
            public int compare(BluetoothDevice s1, BluetoothDevice s2) {
                if (s2.getBondState() - s1.getBondState() > 0)
                    return 1;
                else if (s2.getBondState() - s1.getBondState() == 0)
                    return 0;
                else
                    return -1;
            }
        });
    }

    /**
     * true clears the lists and queues a scan; false only shows the "turn on first" tip.
     */
    public void addTipToScene(boolean state) {
        if (state) {
            reset();
            //延时开始刷新列表
            mHandler.sendEmptyMessageDelayed(MSG_SCAN, 0);
        } else {
            ChangeTipText(mContext.getString(R.string.bluetooth_open_first));
        }
    }

    /**
     * Runs on the thread that delivers the broadcast and only records state or posts messages. The
     * list rebuild itself goes through mHandler.
     */
    class BlueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as 0, which matches none of the states handled below.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Turning on queues a scan; every other state drops any scan still queued.
                if (state == BluetoothAdapter.STATE_ON) {//蓝牙接通
                    mHandler.sendEmptyMessageDelayed(MSG_SCAN, 0);
                    Log.d(TAG, "onReceive: 蓝牙打开啦...");
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    mHandler.removeMessages(MSG_SCAN);
                    Log.d(TAG, "onReceive: 蓝牙关闭啦...");
                } else if (state == BluetoothAdapter.STATE_TURNING_ON) {//状态改变，包括在搜索设备的时候 也会有改变
                    mHandler.removeMessages(MSG_SCAN);
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    mHandler.removeMessages(MSG_SCAN);
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //扫描到一个设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "onReceive: 扫描到了一个设备" + device.getName());
                // Devices with no name are skipped. contains keeps a device from being added twice
                // when it is reported more than once in a scan.
                if (!TextUtils.isEmpty(device.getName())) { //去除掉没有名字的设备

                    device.getBluetoothClass().getMajorDeviceClass();

                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        if (!mBondedList.contains(device)) mBondedList.add(device);
                    } else if (!mDeviceList.contains(device)) {
                        mDeviceList.add(device);
                    }

                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                //当配对状态改变，才启动该设置
                if (mBondingItem == null) return;// 针对 配对失败后，BOND_NONE后又变成10=BOND_NONE
                // Bond changes are handled only for a pairing started from this page; once
                // mBondingItem is cleared, later broadcasts are ignored.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "onReceive: ACTION_BOND_STATE_CHANGED： " + device.getName() + " state:" + device.getBondState());
                int connectState = device.getBondState();
                switch (connectState) {
                    // A failed bond is shown on the item and ends the pairing, which allows
                    // refresh and new item clicks again.
                    case BluetoothDevice.BOND_NONE:
                        mBondingItem.changeState(mContext.getString(R.string.bluetooth_device_bond_failed));
                        mBondingItem = null;
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        mBondingItem.changeState(mContext.getString(R.string.bluetooth_device_bonding));
                        break;
                    // On success the device moves from the available list to the bonded list, and
                    // MSG_SCAN_FINISHED rebuilds both sections with the new split.
                    case BluetoothDevice.BOND_BONDED:
                        synchronized (VRExampleRenderer.mLock) {
                            mBondingItem.changeState(mContext.getString(R.string.bluetooth_device_bond_success));
                            mBondingItem = null;
                            mBondedList.add(device);
                            mDeviceList.remove(device);
                            sortList();
                            Log.d(TAG, "updateScene: mDeviceList.size:" + mDeviceList.size() + "   mBondedList.size:" + mBondedList.size());
                            mHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
                        }
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //扫描完毕
                if (mBondingItem == null) {//正在配对中的时候，就不显示
                    // Results that arrive while a pairing is running are dropped, so the list does
                    // not rebuild under the item being paired.
                    Log.d(TAG, "onReceive: 扫描完毕，蓝牙设备个数为：" + mDeviceList.size() + mBondedList.size());
                    if ((mDeviceList != null && mDeviceList.size() > 0) || (mBondedList != null && mBondedList.size() > 0)) {
                        mHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
                    } else {
                        //点开刷新，但是没有发现设备
                        mHandler.sendEmptyMessage(MSG_SCAN_RESULT_EMPTY);
                    }
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                // The dialog is registered and flagged so that the renderer routes input to it.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Both extras default to BluetoothDevice.ERROR when they are missing.
                int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
                int key = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, BluetoothDevice.ERROR);
                if (variant == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION) {
                    mConfirmView.setBtDevice(device);
                    // The key is zero-padded to six digits; for example, 42 is shown as "000042".
                    mConfirmView.updateView(String.format("%06d", key));
                    BaseApplication.getInstance().setPairConfirmView(mConfirmView);
                    mVRRenderer.getCurrentScene().addChild(mConfirmView.getViewPlane());
                    VRExampleRenderer.PairConfirmView = true;
                } else if (variant == BluetoothDevice.PAIRING_VARIANT_PIN) {
                    // PIN requests go to the entry view with a type argument of 0.
                    mEntryView.setBtDeviceAndType(device, 0);
                    BaseApplication.getInstance().setEntryView(mEntryView);
                    mVRRenderer.getCurrentScene().addChild(mEntryView.getViewPlane());
                    VRExampleRenderer.UserEntryView = true;
                }
            }
        }
    }

    /**
     * Planes are only removed when their item lists are non-empty, and the backing lists are
     * cleared together with them, after their items are recycled. Clearing mListCompletedFlag
     * blocks paging and refresh until the next list finishes.
     */
    public void reset() {

        // The heading goes back to its base position, since UPDATE_ITEM_FINISHED shifts it down by
        // the bonded rows.
        mAvailableTextPlane.setPosition(-0.5, 0.05f, PAGE_Z);

        if (mBondedDeviceItemList != null && mBondedDeviceItemList.size() > 0) {
            mPagePlane.removeChild(mBondedItemPagePlane);
            mBondedList.clear();
            for (BlueToothDeviceItem item : mBondedDeviceItemList) item.recycle();
            mBondedDeviceItemList.clear();
        }

        if (mDeviceItemList != null && mDeviceItemList.size() > 0) {
            mPagePlane.removeChild(mCurItemPagePlane);
            mDeviceList.clear();
            for (BlueToothDeviceItem item : mDeviceItemList) item.recycle();
            mDeviceItemList.clear();
        }

        // Any pairing still marked in progress is dropped, so refresh and item clicks work after
        // the reset.
        mBondingItem = null;

        mListCompletedFlag = false;

    }

    /**
     * The synchronized lock covers only starting the thread. The tip is hidden while its texture
     * changes, and after a 100 ms pause the handler shows it again through TIP_CHANGE_FINISHED.
     */
    public synchronized void ChangeTipText(final String text) {
        //给tip 加个延时
        new Thread() {
            @Override
            public void run() {
                mTipPlane.setVisible(false);
                tTip.resetTexture(text);
                try {
                    Thread.sleep(100);
                } catch (Exception e) {

                }

                Message msg = new Message();
                msg.what = TIP_CHANGE_FINISHED;
                msg.obj = mTipPlane;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Reads the device stored by the bonded-item click. It removes both list planes, puts the
     * device first in the available list, drops it from the bonded list and posts a rebuild. If no
     * bonded devices remain, the bonded plane is not added back, because UPDATE_ITEM_FINISHED
     * rebuilds it only for a non-empty bonded list.
     */
    public void updateAfterRemoveBond() {
        synchronized (VRExampleRenderer.mLock) {
            mPagePlane.removeChild(mCurItemPagePlane);
            mPagePlane.removeChild(mBondedItemPagePlane);
            mDeviceList.add(0, BaseApplication.getInstance().getRemoveBondDecice());
            mBondedList.remove(BaseApplication.getInstance().getRemoveBondDecice());
            mHandler.sendEmptyMessage(BlueToothSelectPage.MSG_SCAN_FINISHED);
        }
    }

    /**
     * 替换掉当前设备列表面板
     */
    public void replaceCurItemPlane() {
        // The old plane must be removed before getItemPage runs, because that call overwrites
        // mCurItemPagePlane.
        mPagePlane.removeChild(mCurItemPagePlane);
        mCurItemPagePlane = getItemPage(mCurPageNum);
        mPagePlane.addChild(mCurItemPagePlane);
    }

    /**
     * 替换掉配对设备列表面板
     */
    public void replaceBondedItemPlane() {
        // The same removal order as replaceCurItemPlane, because getBondedItemPage overwrites
        // mBondedItemPagePlane.
        mPagePlane.removeChild(mBondedItemPagePlane);
        mBondedItemPagePlane = getBondedItemPage();
        mPagePlane.addChild(mBondedItemPagePlane);
    }
}
