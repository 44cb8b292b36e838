/*
 * Runs the VR settings home screen: it builds a container plane with four menu items and an exit
 * button, and routes gaze, trigger and back input to whichever page the renderer's mCurPage names.
 * Each sub-page is built lazily on a plain background thread the first time its item is triggered.
 * That thread then posts a message to a Handler on a dedicated HandlerThread, which swaps the page
 * plane into the scene, resumes the page and sets mCurPage. While a page is being built, its
 * creating flag makes processTrigger ignore input.
 */
package com.dortenia.vr.setting.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleActivity;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.ui.bluetooth.BlueToothSelectPage;
import com.dortenia.vr.setting.ui.common.CommonPage;
import com.dortenia.vr.setting.ui.system.SystemSettingPage;
import com.dortenia.vr.setting.ui.wifi.WifiSettingPage;
import com.dortenia.vr.setting.util.LocationUtil;
import com.dortenia.vr.setting.util.WifiUtils;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.View;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.primitives.Plane;

public class HomeMenu {
  private static final String TAG = "HomeMenu";
  private Context mContext;

  private HomeMenuItem mBlueToothItem;
  private HomeMenuItem mWifiItem;
  private HomeMenuItem mCommonItem;
  private HomeMenuItem mSystemItem;

  private ImageView mExitButton;

  private Plane mPagePlane;

  private BlueToothSelectPage mBlueToothSelectPage;
  private WifiSettingPage mWifiSettingPage;
  private CommonPage mCommonPage;
  private SystemSettingPage mSystemPage;
  private WifiUtils mWifiUtils;

  private HandlerThread mHandlerThread;
  private Handler mHandler;

  /**
   * One message code per page, each sent by that page's creation thread once its constructor
   * returns.
   */
  private static final int SYSTEM_PAGE_FINISHED = 0;
  private static final int COMMON_PAGE_FINISHED = 1;
  private static final int BT_PAGE_FINISHED = 2;
  private static final int WIFI_PAGE_FINISHED = 3;

  /**
   * Set before a creation thread starts and cleared by the handler after the swap; while any is
   * true, processTrigger returns at once, so a second trigger cannot start a duplicate build.
   */
  boolean isWifiPageCreating = false;
  boolean isBluePageCreating = false;
  boolean isCommonPageCreating = false;
  boolean isSystemPageCreating = false;

  private void createHandle() {
    // The thread is started only once, but mHandler is replaced on every call; its messages run on
    // that thread, not on the caller's.
    if (mHandlerThread == null) {
      mHandlerThread = new HandlerThread(TAG);
      mHandlerThread.start();
    }
    mHandler = new Handler(mHandlerThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case SYSTEM_PAGE_FINISHED:
            // replaceChild swaps the home container mPagePlane in the scene for the page's own
            // plane.
            mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mSystemPage.getPagePlane());
            mVRRenderer.mCurPage = VRExampleRenderer.PAGE_SYSTEM;
            isSystemPageCreating = false;
            break;
          case COMMON_PAGE_FINISHED:
            mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mCommonPage.getPagePlane());
            mCommonPage.onResume();
            mVRRenderer.mCurPage = VRExampleRenderer.PAGE_COMMON;
            isCommonPageCreating = false;
            break;
          case BT_PAGE_FINISHED:
            mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mBlueToothSelectPage.getPagePlane());
            mBlueToothSelectPage.onResume();
            mVRRenderer.mCurPage = VRExampleRenderer.PAGE_BLUETOOTH_SELECT;
            // The tip shown depends on whether the default Bluetooth adapter is currently enabled.
            mBlueToothSelectPage.addTipToScene(BluetoothAdapter.getDefaultAdapter().isEnabled());
            isBluePageCreating = false;
            break;
          case WIFI_PAGE_FINISHED:
            mWifiSettingPage.onResume();
            mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mWifiSettingPage.getPagePlane());
            mVRRenderer.mCurPage = VRExampleRenderer.PAGE_WIFIPAGE;
            isWifiPageCreating = false;
            break;
        }
      }
    };
  }


  private VRExampleRenderer mVRRenderer;

  public HomeMenu(Context context, VRExampleRenderer renderer) {
    mContext = context;
    mVRRenderer = renderer;
    // Order matters: the handler must exist before any page build, initData must set mWifiUtils
    // before onResume reads it, and initUI must create the items onResume updates.
    createHandle();
    initData();
    initUI();
    onResume();


  }

  public void initData() {
    mWifiUtils = new WifiUtils(mContext);
    // AccessPoint looks up saved networks through the application's WifiUtils, so it is registered
    // here.
    BaseApplication.getInstance().setmWifiUtils(mWifiUtils);
  }

  public void processTrigger(VRExampleActivity vrActivity) {
    if (isWifiPageCreating || isBluePageCreating || isCommonPageCreating || isSystemPageCreating) {
      return;
    }
    if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_WIFIPAGE) {
      mWifiSettingPage.processTrigger(this);
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_BLUETOOTH_SELECT) {
      mBlueToothSelectPage.processTrigger(this);
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_COMMON) {
      mCommonPage.processTrigger(this);
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_SYSTEM) {
      mSystemPage.processTrigger();
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_HOMEMENUR) {
      // Items are checked in the order Wi-Fi, Bluetooth, common, system, exit, and the first one
      // being looked at wins.
      if (mVRRenderer.isLookingAtObject(mWifiItem.getBackGroundPlane())) {
        if (mWifiSettingPage == null) {
          isWifiPageCreating = true;
          // Until the handler runs, mCurPage stays on the home menu, but the creating flag blocks
          // further triggers.
          new Thread() {
            @Override
            public void run() {
              mWifiSettingPage = new WifiSettingPage(mContext, mVRRenderer);
              mHandler.sendEmptyMessage(WIFI_PAGE_FINISHED);
            }
          }.start();
        } else {
          // An already-built page is swapped in at once on the calling thread.
          mVRRenderer.mCurPage = VRExampleRenderer.PAGE_WIFIPAGE;
          mWifiSettingPage.onResume();
          mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mWifiSettingPage.getPagePlane());
        }

      } else if (mVRRenderer.isLookingAtObject(mBlueToothItem.getBackGroundPlane())) {
        if (mBlueToothSelectPage == null) {
          isBluePageCreating = true;
          new Thread() {
            @Override
            public void run() {
              mBlueToothSelectPage = new BlueToothSelectPage(mContext, mVRRenderer);
              mHandler.sendEmptyMessage(BT_PAGE_FINISHED);
            }
          }.start();
        } else {
          mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mBlueToothSelectPage.getPagePlane());
          mBlueToothSelectPage.onResume();
          mVRRenderer.mCurPage = VRExampleRenderer.PAGE_BLUETOOTH_SELECT;
          mBlueToothSelectPage.addTipToScene(BluetoothAdapter.getDefaultAdapter().isEnabled());
        }
      } else if (mVRRenderer.isLookingAtObject(mCommonItem.getBackGroundPlane())) {
        if (mCommonPage == null) {
          isCommonPageCreating = true;
          new Thread() {
            @Override
            public void run() {
              mCommonPage = new CommonPage(mContext, mVRRenderer);
              mHandler.sendEmptyMessage(COMMON_PAGE_FINISHED);
            }
          }.start();

        } else {
          mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mCommonPage.getPagePlane());
          mCommonPage.onResume();
          mVRRenderer.mCurPage = VRExampleRenderer.PAGE_COMMON;
        }

      } else if (mVRRenderer.isLookingAtObject(mSystemItem.getBackGroundPlane())) {
        if (mSystemPage == null) {
          isSystemPageCreating = true;
          new Thread() {
            @Override
            public void run() {
              // Only the system page gets this HomeMenu in its constructor; the other pages
              // receive it on each trigger or back call.
              mSystemPage = new SystemSettingPage(HomeMenu.this, mContext, mVRRenderer);
              mHandler.sendEmptyMessage(SYSTEM_PAGE_FINISHED);
            }
          }.start();
        } else {
          mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mSystemPage.getPagePlane());
          mVRRenderer.mCurPage = VRExampleRenderer.PAGE_SYSTEM;
        }

      } else if (mExitButton.isBeingLookAt(mVRRenderer)) {
        // The exit button finishes the activity passed in, not mContext.
        vrActivity.finish();
      }
    }
  }

  /**
   * Home-menu gaze goes to every item and the exit button; on any other page, only that page is
   * told.
   */
  public void processLookingAt() {
    if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_HOMEMENUR) {
      mBlueToothItem.processLookingAt();
      mWifiItem.processLookingAt();
      mCommonItem.processLookingAt();
      mSystemItem.processLookingAt();
      mExitButton.processLooking(mVRRenderer);
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_WIFIPAGE) {
      mWifiSettingPage.processLookingAt();
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_BLUETOOTH_SELECT) {
      mBlueToothSelectPage.processLookingAt();
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_COMMON) {
      mCommonPage.processLookingAt();
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_SYSTEM) {
      mSystemPage.processLookingAt();
    }
  }

  public Plane getPagePlane() {
    return mPagePlane;
  }

  public void onBackPressed() {
    if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_WIFIPAGE) {
      mWifiSettingPage.onBackPressed(this);
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_BLUETOOTH_SELECT) {
      mBlueToothSelectPage.onBackPressed(this);
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_COMMON) {
      mCommonPage.onBackPressed(this);
    } else if (mVRRenderer.mCurPage == VRExampleRenderer.PAGE_SYSTEM) {
      mSystemPage.onBackPressed();
    } else {
      ((Activity) mContext).finish();
    }
  }

  public void refreshVolume() {
    // mCommonPage is null until the common page is first opened, so this may only be called after
    // that.
    mCommonPage.refreshVolume();
  }

  public void onResume() {
    // Syncs the item states with the current Bluetooth and Wi-Fi enabled states.
    mBlueToothItem.ChangeState(BluetoothAdapter.getDefaultAdapter().isEnabled());
    mWifiItem.ChangeState(mWifiUtils.isWifiEnabled());
  }

  public void initUI() {
    mPagePlane = new Plane();
    mPagePlane.isContainer(true);
    // Items take their positions from row 0 of LocationUtil.ITEM_COORD_TABLE, columns 0 to 3; the
    // common and system items pass -1 for the last two drawables.
    mBlueToothItem = new HomeMenuItem(mVRRenderer, mContext.getString(R.string.menu_item_bluetooth), LocationUtil.ITEM_COORD_TABLE[0][0], R.drawable.ic_bluetooth_on_01, R.drawable.ic_bluetooth_on_02, R.drawable.ic_bluetooth_off_01, R.drawable.ic_bluetooth_off_02);
    mPagePlane.addChild(mBlueToothItem.getItemPlane());
    mWifiItem = new HomeMenuItem(mVRRenderer, mContext.getString(R.string.menu_item_wifi), LocationUtil.ITEM_COORD_TABLE[0][1], R.drawable.ic_wifi_on_01, R.drawable.ic_wifi_on_02, R.drawable.ic_wifi_off_01, R.drawable.ic_wifi_off_02);
    mPagePlane.addChild(mWifiItem.getItemPlane());

    mCommonItem = new HomeMenuItem(mVRRenderer, mContext.getString(R.string.menu_item_common), LocationUtil.ITEM_COORD_TABLE[0][2], R.drawable.ic_common_01, R.drawable.ic_common_02, -1, -1);
    mPagePlane.addChild(mCommonItem.getItemPlane());

    mSystemItem = new HomeMenuItem(mVRRenderer, mContext.getString(R.string.menu_item_system), LocationUtil.ITEM_COORD_TABLE[0][3], R.drawable.ic_system_01, R.drawable.ic_system_02, -1, -1);
    mPagePlane.addChild(mSystemItem.getItemPlane());


    mExitButton = new ImageView("home_exit");
    try {
      mExitButton.setImage(R.drawable.ic_exit, R.drawable.ic_exit_on);
    } catch (ATexture.TextureException e) {
      e.printStackTrace();
    }
    mExitButton.setScale(0.5, 0.5, 0.5);
    // With scale 0.5 and position (0, -2.5, -8), the exit button sits below the menu items.
    mExitButton.setPosition(0, -2.5, -8);
    mExitButton.setOnLookingListener(new View.OnLookingListener() {
      @Override
      public void onLookingAt() {
        mExitButton.updateFocusedImage();
      }

      @Override
      public void onLookingOut() {
        mExitButton.updateNormalImage();
      }
    });
    // Added to the same container, so it leaves the scene along with the items when a page
    // replaces mPagePlane.
    mExitButton.addToContainer(mPagePlane);
  }


  public void onDestroy() {
    // the bluetooth page only exists once it has been opened
    if (mBlueToothSelectPage != null) {
      // Only the Bluetooth page is paused here; the other pages get no teardown call.
      mBlueToothSelectPage.onPause();
    }
  }
}
