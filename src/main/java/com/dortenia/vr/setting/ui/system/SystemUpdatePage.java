/*
 * Shows the system update page: a background, title, back icon and confirm button, all gathered
 * under one container plane. SystemSettingPage builds it on first use and forwards gaze and
 * trigger input to it while its CurItemPage is SYSTEM_UPDATE. Going back writes HOME into that
 * field and swaps the parent plane in again.
 */
package com.dortenia.vr.setting.ui.system;

import android.content.Context;
import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.view.Button;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.View;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class SystemUpdatePage{

	public static String TAG = "VRE";
	private Context mContext;
	private Plane mPagePlane;
	private VRExampleRenderer mVRRenderer;
	private double PAGE_Z = -3.1;
	private SystemSettingPage mSystemPage;
	private LabelView mTitleText;
	private ImageView mBackImage;
	private Button mConfirmButton;

	public SystemUpdatePage(SystemSettingPage parent, Context context,
			VRExampleRenderer renderer) {
		
		mContext = context;
		mVRRenderer = renderer;
		mSystemPage = parent;
		initUI();
	}
		
	/**
	 * Uses the same background, title position and depth as the parent page, so swapping one
	 * container plane for the other keeps the panel in place. The confirm button sits at y -0.4,
	 * below the title.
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
				mContext.getString(R.string.system_update));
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
		
		mConfirmButton = new Button(
				mContext.getString(R.string.system_update), new Vector3(0,
						-0.4, PAGE_Z));
		mPagePlane.addChild(mConfirmButton.getButtonPlane());
	}

	
	/**
	 * Lets the back icon and the confirm button each update their own focus look from the current
	 * gaze.
	 */
	public void processLookingAt() {
		mBackImage.processLooking(mVRRenderer);
		mConfirmButton.processLookingAt(mVRRenderer);
	}
	
	
	/**
	 * The back icon is checked first, so it takes priority when both are looked at.
	 */
	public void processTrigger(){
		if(mBackImage.isBeingLookAt(mVRRenderer)) {
			onBackPressed();	
		}else if(mVRRenderer.isLookingAtObject(mConfirmButton.getBackGroundPlane())){

		}
	}


	/**
	 * CurItemPage is reset before the swap, so the parent's next input goes to its own entries
	 * instead of back to this page.
	 */
	public void onBackPressed() {
		mSystemPage.CurItemPage = SystemSettingPage.HOME;
		mVRRenderer.getCurrentScene().replaceChild(mPagePlane,
				mSystemPage.getPagePlane());
	}

	public Plane getPagePlane() {
		return mPagePlane;
	}

}
