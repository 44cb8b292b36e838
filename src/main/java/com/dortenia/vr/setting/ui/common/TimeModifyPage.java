/*
 * Builds a VR page for setting the system date and time, and handles gaze and trigger input on it.
 * The constructor lays out every control under one container plane, then syncs the auto-time
 * checkbox with the global AUTO_TIME setting. While automatic time is on, the six value pickers
 * and the confirm button are hidden. processLookingAt drives hover feedback, and processTrigger
 * acts on a press: it steps picker values, flips AUTO_TIME, or sets the system clock from the
 * application's stored modify date and hands the scene back to the CommonPage. The checkBoxIsCheck
 * field mirrors both the checkbox and the setting.
 */
package com.dortenia.vr.setting.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.view.Button;
import com.dortenia.vr.setting.view.CheckBox;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.View;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class TimeModifyPage {
    public String TAG = "TimeModifyPage";
    /**
     * -3.1f is a float literal widened to double, so the stored depth is about -3.0999999 rather
     * than exactly -3.1. Every element except the back icon sits at this z.
     */
    public final double PAGE_Z = -3.1f;
    private Plane mPagePlane;
    private Context mContext;
    private VRExampleRenderer mVRRenderer;
    private ImageView mBackImage;
    private Button mConfirmButton;
    private TimeComponent tYear, tMonth, tDate, tHour, tMinute, tSecond;
    private CheckBox mAutoTimeBox;
    /**
     * Starts true, so if AUTO_TIME cannot be read, initData leaves it true while the pickers stay
     * visible and the checkbox state is never set.
     */
    private boolean checkBoxIsCheck = true;


    public TimeModifyPage(Context context, VRExampleRenderer vrRenderer) {
        mContext = context;
        mVRRenderer = vrRenderer;
        // initUI must run before initData, because initData hides the pickers and button that
        // initUI creates; in the reverse order those fields would still be null.
        initUI();
        initData();
    }

    public void initUI() {
        // Everything on the page hangs off this container, so onBackPressed can swap the whole
        // page out of the scene with a single replaceChild call.
        mPagePlane = new Plane();
        mPagePlane.isContainer(true);
        ImageView mBgImage = new ImageView("bg_image");
        try {
            mBgImage.setOneImage(R.drawable.homeitembk_normal);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        // A z scale of 0 flattens the backdrop. Its 3 by 1.9 size frames controls whose positions
        // span x from -0.85 to +0.65 and y from -0.55 to +0.6.
        mBgImage.setScale(3d, 1.9f, 0);
        mBgImage.setPosition(0, 0, PAGE_Z);
        mPagePlane.addChild(mBgImage.getBasePlane());

        LabelView mTitleText = new LabelView("TimeModifyPage_title", mContext.getString(R.string.time));
        mTitleText.setPosition(0, 0.6f, PAGE_Z);
        mTitleText.setTextConfig(Color.WHITE, 16, 150, 100, 1);
        mTitleText.addToContainer(mPagePlane);

        mBackImage = new ImageView("TMPage_back_image");
        try {
            mBackImage.setImage(R.drawable.ic_back, R.drawable.ic_back_on);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackImage.setScale(0.5, 0.5, 0.5);
        // The back icon sits below and much farther back than the page, at z -8 instead of PAGE_Z.
        mBackImage.setPosition(0, -3, -8);
        // Hover only swaps the icon between its normal and focused textures; the back action
        // itself is taken in processTrigger.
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

        // The checkbox's checked state is not set here; initData sets it from the AUTO_TIME
        // setting.
        mAutoTimeBox = new CheckBox(mContext.getString(R.string.auto_time), new Vector3(-0.7d, +0.3, PAGE_Z));
        mPagePlane.addChild(mAutoTimeBox.getViewPlane());
        // The pickers form two rows of three, spaced 0.4 apart in x. Year, month and day sit at y
        // -0.05, and hour, minute and second at y -0.55. The confirm button ends the second row at
        // x +0.65.
        tYear = new TimeComponent(mContext.getString(R.string.time_type_year), mContext, new Vector3(-0.85d, -0.05d, PAGE_Z));
        mPagePlane.addChild(tYear.getItemPlane());
        tMonth = new TimeComponent(mContext.getString(R.string.time_type_month), mContext, new Vector3(-0.45d, -0.05d, PAGE_Z));
        mPagePlane.addChild(tMonth.getItemPlane());
        tDate = new TimeComponent(mContext.getString(R.string.time_type_day), mContext, new Vector3(-0.05d, -0.05d, PAGE_Z));
        mPagePlane.addChild(tDate.getItemPlane());
        tHour = new TimeComponent(mContext.getString(R.string.time_type_hour), mContext, new Vector3(-0.85d, -0.55d, PAGE_Z));
        mPagePlane.addChild(tHour.getItemPlane());
        tMinute = new TimeComponent(mContext.getString(R.string.time_type_minute), mContext, new Vector3(-0.45d, -0.55d, PAGE_Z));
        mPagePlane.addChild(tMinute.getItemPlane());
        tSecond = new TimeComponent(mContext.getString(R.string.time_type_second), mContext, new Vector3(-0.05d, -0.55d, PAGE_Z));
        mPagePlane.addChild(tSecond.getItemPlane());
        mConfirmButton = new Button(mContext.getString(R.string.time_modify),
                new Vector3(+0.65d, -0.55d, PAGE_Z));
        mPagePlane.addChild(mConfirmButton.getButtonPlane());
    }

    public void initData() {
        try {
            // getInt without a default throws SettingNotFoundException when AUTO_TIME is absent;
            // that case is caught below and only prints a stack trace.
            int i = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME);
            Log.d("xxxxxxxxx", " " + i);
            // A value of 1 means automatic time is on, so manual editing is hidden. Any other
            // value, such as 0, leaves the pickers shown and unchecks the box.
            if (i == 1) {
                checkBoxIsCheck = true;
                tYear.getItemPlane().setVisible(false);
                tMonth.getItemPlane().setVisible(false);
                tDate.getItemPlane().setVisible(false);
                tHour.getItemPlane().setVisible(false);
                tMinute.getItemPlane().setVisible(false);
                tSecond.getItemPlane().setVisible(false);
                mConfirmButton.getButtonPlane().setVisible(false);
                mAutoTimeBox.setChecked(true);
            } else {
                checkBoxIsCheck = false;
                mAutoTimeBox.setChecked(false);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the back icon and the confirm button get hover feedback here; the pickers and the
     * checkbox get none from this page.
     */
    public void processLookingAt() {
        mBackImage.processLooking(mVRRenderer);
        mConfirmButton.processLookingAt(mVRRenderer);
    }

    public void processTrigger(final CommonPage mCommonPage) {
        // The back icon takes priority: when it is looked at, no other control is checked for this
        // press.
        if (mBackImage.isBeingLookAt(mVRRenderer)) {
            onBackPressed(mCommonPage);
        } else {
            // These checks are separate ifs, not else-ifs, so every control under the gaze is
            // acted on in the same press. After each step, onResume redraws all six displays, not
            // only the one that changed.
            if (mVRRenderer.isLookingAtObject(tYear.getTimeUpPlane())) {
                tYear.AddValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tYear.getTimeDownPlane())) {
                tYear.minusValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tMonth.getTimeUpPlane())) {
                tMonth.AddValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tMonth.getTimeDownPlane())) {
                tMonth.minusValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tDate.getTimeUpPlane())) {
                tDate.AddValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tDate.getTimeDownPlane())) {
                tDate.minusValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tHour.getTimeUpPlane())) {
                tHour.AddValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tHour.getTimeDownPlane())) {
                tHour.minusValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tMinute.getTimeUpPlane())) {
                tMinute.AddValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tMinute.getTimeDownPlane())) {
                tMinute.minusValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tSecond.getTimeUpPlane())) {
                tSecond.AddValue();
                onResume();
            }
            if (mVRRenderer.isLookingAtObject(tSecond.getTimeDownPlane())) {
                tSecond.minusValue();
                onResume();
            }
            // Flipping the box writes the new state to Settings.Global.AUTO_TIME at once and
            // toggles the pickers and confirm button together. Unchecked (0) shows them and
            // checked (1) hides them, matching what initData does at start-up.
            if (mVRRenderer.isLookingAtObject(mAutoTimeBox.getBoxPlane())) {
                if (checkBoxIsCheck) {
                    checkBoxIsCheck = false;
                    mAutoTimeBox.setChecked(checkBoxIsCheck);
                    Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, 0);
                    tYear.getItemPlane().setVisible(true);
                    tMonth.getItemPlane().setVisible(true);
                    tDate.getItemPlane().setVisible(true);
                    tHour.getItemPlane().setVisible(true);
                    tMinute.getItemPlane().setVisible(true);
                    tSecond.getItemPlane().setVisible(true);
                    mConfirmButton.getButtonPlane().setVisible(true);
                } else {
                    checkBoxIsCheck = true;
                    mAutoTimeBox.setChecked(checkBoxIsCheck);
                    Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, 1);
                    tYear.getItemPlane().setVisible(false);
                    tMonth.getItemPlane().setVisible(false);
                    tDate.getItemPlane().setVisible(false);
                    tHour.getItemPlane().setVisible(false);
                    tMinute.getItemPlane().setVisible(false);
                    tSecond.getItemPlane().setVisible(false);
                    mConfirmButton.getButtonPlane().setVisible(false);
                }
            }
            if (mVRRenderer.isLookingAtObject(mConfirmButton.getBackGroundPlane())) {
                // The clock is set from the Date held by BaseApplication, read as epoch
                // milliseconds through getTime; the page then closes through onBackPressed.
                SystemClock.setCurrentTimeMillis(BaseApplication.getInstance().getModifyDate().getTime());
                onBackPressed(mCommonPage);
            }
        }
    }

    /**
     * Swaps this page's container for the CommonPage's container in the current scene, refreshes
     * that page, and clears its TimePage flag.
     */
    public void onBackPressed(CommonPage mCommonPage) {
        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mCommonPage.getPagePlane());
        mCommonPage.onResume();
        mCommonPage.TimePage = false;
    }

    public Plane getPagePlane() {
        return mPagePlane;
    }

    /**
     * Asks each picker to redraw its current value; year, month and day are refreshed after the
     * three time fields.
     */
    public void onResume() {
        tHour.updateValue();
        tMinute.updateValue();
        tSecond.updateValue();
        tYear.updateValue();
        tMonth.updateValue();
        tDate.updateValue();
    }
}
