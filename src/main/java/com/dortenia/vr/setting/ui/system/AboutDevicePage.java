/*
 * Builds the VR "about device" page: a container plane holding a background, a title, three
 * gaze-driven buttons (back, next, previous) and a swappable sub-plane that shows one page of
 * device facts at a time. initData gathers twelve name/value pairs into DeviceMessageItem rows,
 * and getItemPage groups them five per page into a fresh container. The renderer is expected to
 * call processLookingAt every frame for focus highlighting and processTrigger on a trigger press.
 * processTrigger pages through the items or hands the scene back to SystemSettingPage. onResume
 * returns to page 0 and refreshes the values.
 */
package com.dortenia.vr.setting.ui.system;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.util.DeviceUtils;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.View;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class AboutDevicePage {
    public static String TAG = "AboutDevicePage";
    /**
     * Depth shared by the background, title and every item row; the navigation buttons sit much
     * farther back at z = -8.0.
     */
    private double PAGE_Z = -3.1;

    private Context mContext;
    private VRExampleRenderer mVRRenderer;
    private SystemSettingPage mSystemPage;

    // pagePlane中添加一个curItemPagePlane
    private Plane mPagePlane;

    private LabelView mTitleText;

    private ImageView mBackImage;

    private ImageView mNextPageImage;
    private ImageView mPrePageImage;

    /**
     * Only this sub-plane is swapped when paging; mCurItemPageNum must always name the page it was
     * built from.
     */
    private Plane mCurItemPagePlane;
    private int mCurItemPageNum = 0;

    /**
     * Holds every row across all pages; page slices are taken from it by index, so its order sets
     * what appears on each page.
     */
    private List<DeviceMessageItem> msgItemList;
    public static final int PAGE_ITEM_COUNT = 5; // 每页显示条数

    /**
     * tmp is a sentinel that no item's background plane equals, so setting mLastLooking to it
     * means no row is currently highlighted.
     */
    private Plane tmp = new Plane();
    private Plane mLastLooking = tmp;

    /**
     * initData must run before initUI and getItemPage, because getItemPage reads msgItemList and
     * the first page is then attached to mPagePlane, which initUI creates.
     */
    public AboutDevicePage(SystemSettingPage msystemPage, Context context, VRExampleRenderer renderer) {
        mContext = context;
        mVRRenderer = renderer;
        mSystemPage = msystemPage;

        initData();
        initUI();
        mCurItemPagePlane = getItemPage(mCurItemPageNum);
        mPagePlane.addChild(mCurItemPagePlane);
    }

    public void initData() {
        // msgName and msgValue are parallel arrays: entry i in each must describe the same fact,
        // and updateValue relies on the same order.
        String[] msgName = {
                mContext.getString(R.string.device_name),
                mContext.getString(R.string.device_vr_version),
                mContext.getString(R.string.device_vendor),
                mContext.getString(R.string.device_memory),
                mContext.getString(R.string.device_cpu),
                mContext.getString(R.string.device_screen_resolution),
                mContext.getString(R.string.device_ip_address),
                mContext.getString(R.string.device_net_mac_address),
                mContext.getString(R.string.device_bluetooth_mac_address),
                mContext.getString(R.string.device_storage),
                mContext.getString(R.string.device_android_version),
                mContext.getString(R.string.device_kernel_version)
        };

        String[] msgValue = {
                Build.DEVICE,
                Build.MODEL,
                Build.BRAND,
                DeviceUtils.getMemoryInfo(mContext),
                DeviceUtils.getCpuInfo(mContext),
                DeviceUtils.getScreenResolution(mContext),
                DeviceUtils.getIpAddress(mContext),
                DeviceUtils.getNetMacAddress(mContext),
                DeviceUtils.getBlueToothMacAddress(mContext),
                DeviceUtils.getStorageInfo(mContext),
                android.os.Build.VERSION.RELEASE,
                DeviceUtils.getKernelVersion()
        };

        msgItemList = new ArrayList<>();
        DeviceMessageItem item;
        // Rows repeat the same five y slots on every page: i = 0 gives y = 0.2, i = 4 gives y =
        // -0.6, and i = 5 wraps back to y = 0.2 on page 1.
        for (int i = 0; i < msgName.length; i++) {
            item = new DeviceMessageItem(msgName[i], msgValue[i],
                    new Vector3(0f,
                            (0.2 - (i%PAGE_ITEM_COUNT) * 0.2),
                            PAGE_Z));
            msgItemList.add(item);
        }
    }

    // 获取页面显示内容Plane
    public Plane getItemPage(int index) {
        // A new container is built on each call, so callers must detach the previous page's plane
        // themselves, as nextPage, prePage and onResume do.
        Plane mItemPagePlane = new Plane();
        mItemPagePlane.isContainer(true);

        // An out-of-range index yields an empty container rather than reaching getMenuItemsOnPage,
        // which would fail with a start index past the list end.
        if (index < getPageCount()) {
            List<DeviceMessageItem> curPageItems = getMenuItemsOnPage(index);
            for (DeviceMessageItem item : curPageItems) {
                mItemPagePlane.addChild(item.getItemPlane());
            }
        }
        return mItemPagePlane;
    }

    public List<DeviceMessageItem> getMenuItemsOnPage(int pageNum) {
        // With 12 items, page 2 gives 12 - 10 = 2 rows, while pages 0 and 1 are capped at 5.
        int showItemCount = msgItemList.size() - pageNum*PAGE_ITEM_COUNT;
        if (showItemCount > PAGE_ITEM_COUNT) {
            showItemCount = PAGE_ITEM_COUNT;
        }

        int curPageItemStartIndex = pageNum*PAGE_ITEM_COUNT;
        int curPageItemEndIndex = curPageItemStartIndex + showItemCount;
        // The result is a subList view backed by msgItemList, not a separate list.
        return msgItemList.subList(curPageItemStartIndex, curPageItemEndIndex);
    }

    public int getPageCount() {
        // Ceiling division: 12 items / 5.0 = 2.4, which rounds up to 3 pages.
        return (int)Math.ceil(msgItemList.size()/(PAGE_ITEM_COUNT*1.0));
    }

    public void nextPage() {
        Plane oldItemPagePlane = mCurItemPagePlane;
        int pageCount = getPageCount();
        mCurItemPageNum++;
        // Past the last page the counter is clamped back and the shown plane is left as it is, so
        // pressing next on the last page does nothing visible.
        if (mCurItemPageNum > (pageCount-1)) {
            mCurItemPageNum = pageCount - 1;
        } else {
            mCurItemPagePlane = getItemPage(mCurItemPageNum);
            mPagePlane.removeChild(oldItemPagePlane);
            mPagePlane.addChild(mCurItemPagePlane);
        }
    }

    public void prePage() {
        Plane oldItemPagePlane = mCurItemPagePlane;
        mCurItemPageNum--;
        // Same clamp at the low end: prePage on page 0 keeps page 0 and does not rebuild it.
        if (mCurItemPageNum < 0) {
            mCurItemPageNum = 0;
        } else {
            mCurItemPagePlane = getItemPage(mCurItemPageNum);
            mPagePlane.removeChild(oldItemPagePlane);
            mPagePlane.addChild(mCurItemPagePlane);
        }
    }

    public void initUI() {
        mPagePlane = new Plane();
        mPagePlane.isContainer(true);

        // The background is not kept in a field; it is only attached to mPagePlane.
        ImageView mBgImage = new ImageView("bg_image");
        try {
            mBgImage.setOneImage(R.drawable.homeitembk_normal);
        } catch (ATexture.TextureException error) {
            error.printStackTrace();
        }
        mBgImage.setScale(3.0, 1.9f, 0.0);
        mBgImage.setPosition(0.0, 0.0, PAGE_Z);
        mPagePlane.addChild(mBgImage.getBasePlane());

        mTitleText = new LabelView(mContext.getString(R.string.system_about_device));
        mTitleText.setPosition(0.0,0.6f,PAGE_Z);
        mTitleText.setTextConfig(Color.WHITE,16.f,150,100, 1);
        mTitleText.addToContainer(mPagePlane);

        mBackImage = new ImageView("back_image");
        try {
            mBackImage.setImage(R.drawable.ic_back, R.drawable.ic_back_on);
        } catch (ATexture.TextureException error) {
            error.printStackTrace();
        }
        mBackImage.setScale(0.5, 0.5, 0.5);
        // The three navigation buttons form a row at x = -1, 0 and 1, further from the viewer than
        // the page content.
        mBackImage.setPosition(1.0, -2.5, -8.0);
        // The listener only swaps between the normal and focused images; the actions for each
        // button are handled in processTrigger.
        mBackImage.setOnLookingListener(new View.OnLookingListener() {
            public void onLookingAt() {
                mBackImage.updateFocusedImage();
            }
            public void onLookingOut() {
                mBackImage.updateNormalImage();
            }
        });
        mBackImage.addToContainer(mPagePlane);

        mNextPageImage = new ImageView("next_image");
        try {
            mNextPageImage.setImage(R.drawable.ic_next_default, R.drawable.ic_next_focused);
        } catch (ATexture.TextureException error) {
            error.printStackTrace();
        }
        mNextPageImage.setScale(0.5, 0.5, 0.5);
        mNextPageImage.setPosition(0.0, -2.5, -8.0);
        mNextPageImage.setOnLookingListener(new View.OnLookingListener() {
            public void onLookingAt() {
                mNextPageImage.updateFocusedImage();
            }
            public void onLookingOut() {
                mNextPageImage.updateNormalImage();
            }
        });
        mNextPageImage.addToContainer(mPagePlane);

        mPrePageImage = new ImageView("pre_image");
        try {
            mPrePageImage.setImage(R.drawable.ic_previous_default, R.drawable.ic_previous_focused);
        } catch (ATexture.TextureException error) {
            error.printStackTrace();
        }
        mPrePageImage.setScale(0.5, 0.5, 0.5);
        mPrePageImage.setPosition(-1.0, -2.5, -8.0);
        mPrePageImage.setOnLookingListener(new View.OnLookingListener() {
            public void onLookingAt() {
                mPrePageImage.updateFocusedImage();
            }
            public void onLookingOut() {
                mPrePageImage.updateNormalImage();
            }
        });
        mPrePageImage.addToContainer(mPagePlane);
    }

    public Plane getPagePlane() {
        return mPagePlane;
    }

    public void onResume() {
        mCurItemPageNum = 0;

        // add/replace
        Plane oldItemPagePlane = mCurItemPagePlane;
        // Page 0 is rebuilt and swapped in even if it is already shown, so each resume starts from
        // the first page.
        mCurItemPagePlane = getItemPage(mCurItemPageNum);
        mPagePlane.removeChild(oldItemPagePlane);
        mPagePlane.addChild(mCurItemPagePlane);

        // Values are read again from the device here because items such as the IP address or
        // storage can change while the page is hidden.
        updateValue();
    }

    public void processTrigger() {
        // Checks run in a fixed order and at most one action fires per trigger: back, then next,
        // then previous.
        if (mBackImage.isBeingLookAt(mVRRenderer)) {
            onBackPressed();
        } else if (mNextPageImage.isBeingLookAt(mVRRenderer)) {
            nextPage();
        } else if (mPrePageImage.isBeingLookAt(mVRRenderer)) {
            prePage();
        }
    }

    public void onBackPressed() {
        // Marks the settings home as current and puts its plane into the scene in place of this
        // page's plane.
        mSystemPage.CurItemPage = SystemSettingPage.HOME;
        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mSystemPage.getPagePlane());
    }

    public void processLookingAt() {
        // Each button updates its own focus image from the gaze.
        mBackImage.processLooking(mVRRenderer);
        mPrePageImage.processLooking(mVRRenderer);
        mNextPageImage.processLooking(mVRRenderer);

        // Only rows on the visible page are hit-tested.
        List<DeviceMessageItem> curPageMenuItems = getMenuItemsOnPage(mCurItemPageNum);

        // First pass: if the row that was highlighted is still under the gaze, return and change
        // nothing; if not, remove its highlight.
        for (DeviceMessageItem item : curPageMenuItems) {
            if (mLastLooking.equals(item.getBackGroundPlane())) { //判断上一次look在一条item上
                if (mVRRenderer.isLookingAtObject(item.getBackGroundPlane())) {
                    return;
                } else {
                    item.onNoLookAt();
                }
            }
        }

        // Second pass: the first row under the gaze that is not already highlighted gets the
        // highlight and becomes mLastLooking; each row that is not looked at resets mLastLooking
        // to the sentinel.
        for (DeviceMessageItem item : curPageMenuItems) {
            if (mVRRenderer.isLookingAtObject(item.getBackGroundPlane())) {
                if (!mLastLooking.equals(item.getBackGroundPlane())) {
                    mLastLooking = item.getBackGroundPlane();
                    item.onLookAt();
                    return;
                }
            } else {
                mLastLooking = tmp;
            }
        }
    }

    public void updateValue() {
        // The order must match initData's msgValue, because entries are matched to msgItemList by
        // index.
        String[] msgValue = {
                Build.DEVICE,
                Build.MODEL,
                Build.BRAND,
                DeviceUtils.getMemoryInfo(mContext),
                DeviceUtils.getCpuInfo(mContext),
                DeviceUtils.getScreenResolution(mContext),
                DeviceUtils.getIpAddress(mContext),
                DeviceUtils.getNetMacAddress(mContext),
                DeviceUtils.getBlueToothMacAddress(mContext),
                DeviceUtils.getStorageInfo(mContext),
                android.os.Build.VERSION.RELEASE,
                DeviceUtils.getKernelVersion()
        };

        for (int i = 0; i < msgValue.length; i++) {
            // Only rows whose stored value reference differs are given the new text through
            // DeviceMessageItem.updateValue.
            if (msgItemList.get(i).getValue() != msgValue[i]) {
                msgItemList.get(i).updateValue(msgValue[i]);
            }
        }
    }
}
