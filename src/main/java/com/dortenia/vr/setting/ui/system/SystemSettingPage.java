/*
 * Shows the system settings page in the VR scene. It routes gaze and trigger input either to its
 * own entries or to the active sub page (update, reset or about device), as chosen by CurItemPage.
 * Each sub page is built on a plain thread the first time its entry is triggered. The worker then
 * posts a message to a handler on a dedicated HandlerThread, which swaps the sub page plane into
 * the scene. Sub pages hand control back by setting CurItemPage to HOME and swapping this page's
 * plane back in.
 */
package com.dortenia.vr.setting.ui.system;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.ui.HomeMenu;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.View;

import java.util.ArrayList;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class SystemSettingPage {
	
	/**
	 * These are the values of CurItemPage. The field is public and non-final because sub pages
	 * such as SystemUpdatePage write HOME back into it when they close.
	 */
	public static int HOME =0;
	public static int SYSTEM_UPDATE=1;
	public static int SYSTEM_RESET=2;
	public static int ABOUT_DEVICE=3;	
	public int CurItemPage=HOME;
		
	private Context mContext;
	private Plane mPagePlane;
	private VRExampleRenderer mVRRenderer;
	/**
	 * Depth shared by the background, title and entries, so they lie on one plane in front of the
	 * viewer.
	 */
	private double PAGE_Z = -3.1;
	private SystemResetPage mResetPage;
	private AboutDevicePage mAboutDevicePage;
	private SystemUpdatePage mSystemUpdatePage;
	
	private ArrayList<SystemSettingItem> systemItemList = new ArrayList<SystemSettingItem>();

	/**
	 * Each flag is set while its sub page is built on a worker thread and cleared by the handler
	 * once that page is swapped in. While any flag is set, processTrigger ignores HOME input, so a
	 * second trigger cannot start a duplicate build.
	 */
	boolean isResetPageCreating = false;
	boolean isAboutDevicePageCreating = false;
	boolean isUpdatePageCreating = false;
	private HomeMenu mHomeMenu;
	private LabelView mTitleText;
	private Handler mHandler;
	private HandlerThread mHandlerThread;
	/**
	 * Message codes sent by the worker threads; each case in the handler swaps in the matching
	 * page and records it in CurItemPage.
	 */
	private static final int RESET_PAGE_FINISHED = 1;
	private static final int ABOUT_DEVICE_PAGE_FINISHED = 2;
	private static final int UPDATE_PAGE_FINISHED = 3;
	
	public SystemSettingPage(HomeMenu homeMenu, Context context,
			VRExampleRenderer renderer) {
		
		mContext = context;
		mVRRenderer = renderer;
		mHomeMenu = homeMenu;
		
		createHandle();
		initUI();
	}
	
	
	/**
	 * Starts the HandlerThread only once, then binds a handler to its looper, so completion
	 * messages are handled on that thread rather than on the worker that built the page.
	 */
	private void createHandle() {
		if(null == mHandlerThread){
			mHandlerThread = new HandlerThread("SystemSettingPage");
			mHandlerThread.start();
		}
		// Swaps in a sub page once it has been built on a worker thread.
		mHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case RESET_PAGE_FINISHED:
					mVRRenderer.getCurrentScene().replaceChild(mPagePlane,
							mResetPage.getPagePlane());
					CurItemPage = SYSTEM_RESET;
					isResetPageCreating = false;
					break;
				case ABOUT_DEVICE_PAGE_FINISHED:
					mVRRenderer.getCurrentScene().replaceChild(mPagePlane,
							mAboutDevicePage.getPagePlane());	
					CurItemPage = ABOUT_DEVICE;
					isAboutDevicePageCreating = false;
					break;
				case UPDATE_PAGE_FINISHED:
					mVRRenderer.getCurrentScene().replaceChild(mPagePlane,
							mSystemUpdatePage.getPagePlane());
					CurItemPage = SYSTEM_UPDATE;
					isUpdatePageCreating = false;
					break;
				}
			}
		};
	}


	private ImageView mBackImage;

	/**
	 * Builds every page element as a child of one container plane, so replacing mPagePlane in the
	 * scene shows or hides the whole page at once.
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
		mBgImage.setScale(3, 1.9f, 0);
		mBgImage.setPosition(0, 0, PAGE_Z);
		mPagePlane.addChild(mBgImage.getBasePlane());
		
		mTitleText = new LabelView(
				mContext.getString(R.string.system_title));
		mTitleText.setPosition(0, 0.6f, PAGE_Z);
		mTitleText.setTextConfig(Color.WHITE, 16f, 150, 100,
				1);
		mTitleText.addToContainer(mPagePlane);
		
		mBackImage = new ImageView("back_image");
		try {
			mBackImage.setImage(R.drawable.ic_back, R.drawable.ic_back_on);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		mBackImage.setScale(0.5, 0.5, 0.5);
		// The back icon sits lower and deeper (y -3, z -8) than the panel, so the viewer looks
		// down to reach it.
		mBackImage.setPosition(0, -3, -8);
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
		
		SystemSettingItem titleItem = new SystemSettingItem(
				"", new Vector3(0, 0.5f, PAGE_Z));
		systemItemList.add(titleItem);
		
		// Entries are stacked 0.2 units apart, from 0.3 down to -0.1. processTrigger tells them
		// apart by comparing the focused item with these three fields.
		mUpdateItem = new SystemSettingItem(
				mContext.getString(R.string.system_update),
				new Vector3(0, 0.3, PAGE_Z));
		mPagePlane.addChild(mUpdateItem.getItemPlane());
		systemItemList.add(mUpdateItem);	
		
		mResetItem = new SystemSettingItem(
				mContext.getString(R.string.system_reset),
				new Vector3(0, 0.1, PAGE_Z));
		mPagePlane.addChild(mResetItem.getItemPlane());
		systemItemList.add(mResetItem);	
		
		mAboutItem = new SystemSettingItem(
				mContext.getString(R.string.system_about_device),
				new Vector3(0, -0.1, PAGE_Z));
		mPagePlane.addChild(mAboutItem.getItemPlane());
		systemItemList.add(mAboutItem);	
				
	}
	
	
	/**
	 * tmp is a placeholder plane meaning no entry is looked at. It keeps mLastLooking non-null, so
	 * equals() can always be called on it.
	 */
	private Plane tmp = new Plane();
	private Plane mLastLooking = tmp;
	private SystemSettingItem mFocusedItem = null;
	private SystemSettingItem mResetItem,mAboutItem,mUpdateItem;
	
	/**
	 * Acts on a trigger according to CurItemPage. On HOME, the back icon takes priority over any
	 * focused entry, and a focused entry opens its sub page. On any other page, the trigger is
	 * forwarded to that page.
	 */
	public void processTrigger(){
		if(CurItemPage == HOME){
			if(isResetPageCreating || isAboutDevicePageCreating || isUpdatePageCreating)
				return;   	
			if(mBackImage.isBeingLookAt(mVRRenderer)){
				onBackPressed();				
			} else{
				if(mFocusedItem == null){
					return;
				}
				if(mFocusedItem.equals(mResetItem)){
					// On first use, the page is built off this thread and shown later by the
					// handler on RESET_PAGE_FINISHED. Later uses reuse the cached page and swap it
					// in at once.
					if(mResetPage == null){
						isResetPageCreating = true;
						new Thread(){
							public void run() {
								mResetPage = new SystemResetPage(SystemSettingPage.this,
										mContext, mVRRenderer);
								mHandler.sendEmptyMessage(RESET_PAGE_FINISHED);
							};	
						}.start();
					}else{
						mVRRenderer.getCurrentScene().replaceChild(mPagePlane,
								mResetPage.getPagePlane());
						CurItemPage = SYSTEM_RESET;
					}
				}
				if(mFocusedItem.equals(mAboutItem)){
					if(mAboutDevicePage == null){
						isAboutDevicePageCreating = true;
						new Thread(){
							public void run() {
								mAboutDevicePage = new AboutDevicePage(SystemSettingPage.this,
										mContext, mVRRenderer);
								mHandler.sendEmptyMessage(ABOUT_DEVICE_PAGE_FINISHED);
							};	
						}.start();
					}else{
						// The cached about page is resumed before it is shown again; a freshly
						// built one is swapped in by the handler without this call.
						mAboutDevicePage.onResume();
						mVRRenderer.getCurrentScene().replaceChild(mPagePlane,
								mAboutDevicePage.getPagePlane());	
						CurItemPage = ABOUT_DEVICE;
					}
				}
				if(mFocusedItem.equals(mUpdateItem)){
					if(mSystemUpdatePage == null){
						isUpdatePageCreating = true;
						new Thread(){
							public void run() {
								mSystemUpdatePage = new SystemUpdatePage(SystemSettingPage.this,
										mContext, mVRRenderer);
								mHandler.sendEmptyMessage(UPDATE_PAGE_FINISHED);
							};	
						}.start();
					}else{
						mVRRenderer.getCurrentScene().replaceChild(mPagePlane,
								mSystemUpdatePage.getPagePlane());
						CurItemPage = SYSTEM_UPDATE;
					}
				}
			}
		}else if(CurItemPage == SYSTEM_UPDATE){
			mSystemUpdatePage.processTrigger();
		}else if(CurItemPage == SYSTEM_RESET){
			mResetPage.processTrigger();
		}else if(CurItemPage == ABOUT_DEVICE){
			mAboutDevicePage.processTrigger();
		}
	}

	
	/**
	 * Sub pages handle back themselves. From HOME, the renderer is switched to the home menu,
	 * which is resumed before its plane replaces this one.
	 */
	public void onBackPressed() {
		if(CurItemPage == SYSTEM_UPDATE){
			mSystemUpdatePage.onBackPressed();
		}else if(CurItemPage == SYSTEM_RESET){
			mResetPage.onBackPressed();
		}else if(CurItemPage == ABOUT_DEVICE){
			mAboutDevicePage.onBackPressed();
		}else{
			mVRRenderer.mCurPage = VRExampleRenderer.PAGE_HOMEMENUR;
			mHomeMenu.onResume();
			mVRRenderer.getCurrentScene().replaceChild(mPagePlane,
					mHomeMenu.getPagePlane());
		}
	}
		
	/**
	 * Tracks gaze focus over the entries on HOME; other pages get the call forwarded.
	 */
	public void processLookingAt() {
		if(CurItemPage == SYSTEM_UPDATE){
			mSystemUpdatePage.processLookingAt();
		}else if(CurItemPage == SYSTEM_RESET){
			mResetPage.processLookingAt();
		}else if(CurItemPage == ABOUT_DEVICE){
			mAboutDevicePage.processLookingAt();
		}else{
			mBackImage.processLooking(mVRRenderer);
			// First pass: if the entry focused last time is still looked at, nothing changes and
			// the method returns. Otherwise that entry is told it lost the gaze.
			synchronized (mLastLooking) {
				for (int i = 0; i < systemItemList.size(); i++) {
					SystemSettingItem item = systemItemList.get(i);			
					if (mLastLooking.equals(item.getBackGroundPlane())) {
						if (mVRRenderer.isLookingAtObject(item
								.getBackGroundPlane())) {
							return;
						} else {
							item.onNoLookAt();
						}
					}
				}
				// Second pass picks the first entry in list order that is looked at. Every entry
				// before it that is not looked at resets focus to tmp and null, so if no entry is
				// looked at the loop ends with no focus. For example, looking at the reset entry
				// (index 2) clears focus at indexes 0 and 1, then focuses index 2 and stops.
				for (int i = 0; i < systemItemList.size(); i++) {
					SystemSettingItem item = systemItemList.get(i);
					if (mVRRenderer.isLookingAtObject(item.getBackGroundPlane())) {						
						if(mLastLooking.equals(item.getBackGroundPlane()))
							continue;
						mLastLooking = item.getBackGroundPlane();
						mFocusedItem = item;
						item.onLookAt();
						break;
					}else{
						mLastLooking = tmp;	
						mFocusedItem = null;
					}
				}
			}
		}
	}
	
	
	/**
	 * Used by sub pages and the home menu to swap this page back into the scene.
	 */
	public Plane getPagePlane() {
		return mPagePlane;
	}

}
