/*
 * Builds the general settings page of the VR settings screen as one container Plane: a background,
 * a title, a back icon, brightness and volume rows with step blocks, and language, time-zone and
 * time entries. The renderer drives it through processLookingAt for gaze highlighting and
 * processTrigger for taps, and both forward to whichever sub-page is open. Each sub-page is built
 * once on a worker thread. A message to a shared HandlerThread then swaps its plane into the scene
 * and sets the matching public flag. Brightness goes through LightUtil and volume through
 * AudioManager, and the block rows are redrawn after each change.
 */
package com.dortenia.vr.setting.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.ui.HomeMenu;
import com.dortenia.vr.setting.util.LightUtil;
import com.dortenia.vr.setting.util.TimeUtils;
import com.dortenia.vr.setting.util.VoiceUtil;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;
import com.dortenia.vr.setting.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class CommonPage {

    private Context mContext;
    private Plane mPagePlane;
    private ImageView mBackImage;
    private LabelView mTitleText;

    // 亮度和声音
    private ImageView mLightDownImage;
    private ImageView mLightUpImage;
    private ImageView mVoiceDownImage;
    private ImageView mVoiceUpImage;

    /**
     * The three entries that open sub-pages. Each is also in mItemList, which is what the gaze
     * loop walks.
     */
    private CommonItem mLanguageItem;
    private CommonItem mTimeZoneItem;
    private CommonItem mTimeItem;

    private LightUtil lightUtil;
    private VoiceUtil voiceUtil;
    private AudioManager audioMa;
    private SoundPool sp;
    private int music;

    /**
     * Step indicators for brightness (five) and volume (seven). Each list is handed to its util
     * object in initData, which redraws the blocks from the current system value.
     */
    private ArrayList<ImageView> blockListLight;
    private ArrayList<ImageView> blockListVoice;

    private VRExampleRenderer mVRRenderer;

    /**
     * Open-sub-page flags. processLookingAt, processTrigger and onBackPressed check them in this
     * order and forward to the first one set. This class sets them to true but never back to
     * false.
     */
    public boolean LanguagePage = false;
    public boolean TimePage = false;
    public boolean TimeZonePage = false;
    private LanguagePage mLanguagePage;
    private TimeZonePage mTimeZonePage;
    private TimeModifyPage mTimePage;
    /**
     * Drives the once-a-second clock refresh that onResume starts.
     */
    private Timer mTimer;

    /**
     * Depth shared by most elements on the page. The back icon sits apart at z = -8.
     */
    private final double PAGE_Z = -3.1f;

    /**
     * Holds language, time zone and time, in the order they were added in initUI. That is also the
     * order the gaze loops test them.
     */
    List<CommonItem> mItemList = new ArrayList<CommonItem>();

    /**
     * Normal and highlighted block textures. One instance of each is shared by every block in both
     * rows.
     */
    private Texture mBlockTexture = new Texture("block_Image", R.drawable.block);
    private Texture mBlueBlockTexture = new Texture("block_blue_image", R.drawable.block_blue);

    /**
     * Distinct message codes posted by the worker threads once a sub-page object exists.
     */
    private static final int LANGUAGE_PAGE_FINISHED = 11;
    private static final int TIME_PAGE_FINISHED = 22;
    private static final int TIME_ZONE_PAGE_FINISHED = 33;

    /**
     * Static, so the HandlerThread is started once and reused by later instances. mHandler is
     * replaced by each constructor, so messages are handled with the fields of the most recently
     * built page.
     */
    private static HandlerThread mHandlerThread;
    private static Handler mHandler;

    public CommonPage(Context context, VRExampleRenderer vrRenderer) {
        mContext = context;
        mVRRenderer = vrRenderer;
        createHandle();
        // initUI must run before initData. The block lists handed to LightUtil and VoiceUtil are
        // created inside initUI, so swapping these calls would pass null lists.
        initUI();
        initData();
    }

    /**
     * Starts the shared looper thread on first use, then binds a new Handler to it. handleMessage
     * runs on that looper thread, not on the thread that built the sub-page.
     */
    private void createHandle() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("CommonPage");
            mHandlerThread.start();
        }

        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LANGUAGE_PAGE_FINISHED:
                        // Swaps this page's plane for the new sub-page's plane in the scene. It
                        // then marks the sub-page open and clears the creating flag, so
                        // processTrigger stops ignoring taps.
                        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mLanguagePage.getPagePlane());
                        LanguagePage = true;
                        isLanguagePageCreating = false;
                        break;
                    case TIME_ZONE_PAGE_FINISHED:
                        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mTimeZonePage.getPagePlane());
                        TimeZonePage = true;
                        isTimeZonePageCreating = false;
                        break;
                    case TIME_PAGE_FINISHED:
                        // The time page is resumed before its plane is shown. The same order is
                        // used in processTrigger when the page already exists.
                        mTimePage.onResume();
                        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mTimePage.getPagePlane());
                        TimePage = true;
                        isTimePageCreating = false;
                        break;
                }
            }
        };
    }

    /**
     * Runs after initUI, so the block lists exist. It wires the brightness and volume helpers,
     * syncs both block rows to the current system values and loads the key click sound.
     */
    private void initData(){

        audioMa = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        lightUtil = new LightUtil(mContext, blockListLight);
        voiceUtil = new VoiceUtil(audioMa, blockListVoice);

        // Manual mode is set first, because the stepping in processTrigger writes absolute
        // brightness values.
        lightUtil.setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        Log.d("xxxxxxxxx", "" + lightUtil.getScreenBrightness());

        lightUtil.setCurrentLightBlock();
        voiceUtil.setCurrentVoiceBlock();

        // Allows up to ten overlapping streams on the system stream. The load result is the sound
        // ID later passed to play.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = sp.load(mContext, R.raw.key_sound, 1);

    }

    /**
     * Builds every visual element into mPagePlane. It also fills the image fields and block lists
     * that processLookingAt, processTrigger and initData rely on.
     */
    private void initUI() {

        // 背景图片
        mPagePlane = new Plane();
        // Marked as a container so it can hold the child elements and be swapped in and out of the
        // scene as one unit.
        mPagePlane.isContainer(true);

        ImageView mBgImage = new ImageView("bg_image");
        try {
            mBgImage.setOneImage(R.drawable.homeitembk_normal);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBgImage.setScale(3f, 1.9f, 0);
        mBgImage.setPosition(0, 0, PAGE_Z);
        mBgImage.addToContainer(mPagePlane);

        // 标题
        mTitleText = new LabelView(mContext.getString(R.string.system_title));
        mTitleText.setPosition(0, 0.6f, PAGE_Z);
        mTitleText.setTextConfig(Color.WHITE, 16, 150, 100, 1);
        mTitleText.addToContainer(mPagePlane);

        // 返回图片
        mBackImage = new ImageView("back_image");
        try {
            mBackImage.setImage(R.drawable.ic_back, R.drawable.ic_back_on);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mBackImage.setScale(0.5f, 0.5f, 0.5f);
        // Placed well below and behind the page at z = -8, not at PAGE_Z.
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

        // 亮度
        mPagePlane.addChild(getLightItemPlane());
        // 声音
        mPagePlane.addChild(getVoiceItemPlane());

        // 语言
        mLanguageItem = new CommonItem(mContext.getString(R.string.language), new Vector3(0, -0.1,
                PAGE_Z));
        // Each entry is added to the page for drawing and to mItemList for gaze tracking. The rows
        // step down by 0.2 in y: -0.1, -0.3, -0.5.
        mPagePlane.addChild(mLanguageItem.getItemPlane());
        mItemList.add(mLanguageItem);

        // 时区
        mTimeZoneItem = new CommonItem(mContext.getString(R.string.menu_item_time_zone), new Vector3(0, -0.3,
                PAGE_Z));
        mPagePlane.addChild(mTimeZoneItem.getItemPlane());
        mItemList.add(mTimeZoneItem);

        // 时间
        mTimeItem = new CommonItem(mContext.getString(R.string.time), new Vector3(0, -0.5,
                PAGE_Z));
        mPagePlane.addChild(mTimeItem.getItemPlane());
        mItemList.add(mTimeItem);

    }

    /**
     * Placeholder Plane that is never added to the page. mLastLooking points to it when no entry
     * has gaze focus.
     */
    private Plane tmp = new Plane();
    private Plane mLastLooking = tmp;
    /**
     * The entry processTrigger opens. It is set and cleared only by the gaze loop in
     * processLookingAt.
     */
    private CommonItem mFocusedItem = null;

    /**
     * Set while a worker thread builds a sub-page and cleared by the handler. While any of them is
     * set, processTrigger ignores taps on this page.
     */
    boolean isLanguagePageCreating = false;
    boolean isTimeZonePageCreating = false;
    boolean isTimePageCreating = false;

    /**
     * 根据当前的注视点，调整UI
     */
    public void processLookingAt() {

        // Once a sub-page is open, it alone handles gaze. This page's icons and entries are not
        // updated.
        if (LanguagePage) {
            mLanguagePage.processLookingAt();
        } else if (TimeZonePage) {
            mTimeZonePage.processLookingAt();
        } else if (TimePage) {
            mTimePage.processLookingAt();
        } else {

            // Each icon switches between its normal and focused image through the listener set in
            // initUI.
            mBackImage.processLooking(mVRRenderer);
            mLightDownImage.processLooking(mVRRenderer, 1f);
            mLightUpImage.processLooking(mVRRenderer, 1f);

            mVoiceDownImage.processLooking(mVRRenderer, 1f);
            mVoiceUpImage.processLooking(mVRRenderer, 1f);

            // 时间、语言、时区
            synchronized (mLastLooking) {
                // First pass. If the entry that had focus is still looked at, nothing changes and
                // the method returns. Otherwise that entry is told it lost gaze.
                for (CommonItem mItem : mItemList) {
                    if (mLastLooking.equals(mItem.getBackGroundPlane())) {
                        // 如果还是注视当前项目
                        if (mVRRenderer.isLookingAtObject(mItem.getBackGroundPlane())) {
                            return;
                        } else {
                            mItem.onNoLookAt();
                        }
                    }
                }
                // Second pass. Each entry not looked at resets focus to none. The first looked-at
                // entry that differs from the previous one takes focus and stops the loop. For
                // example, with focus none and gaze on time zone: language resets focus, then time
                // zone takes it and the loop breaks. If gaze is on no entry, focus ends as none.
                for (CommonItem mItem : mItemList) {
                    if (!mVRRenderer.isLookingAtObject(mItem.getBackGroundPlane())) {
                        mLastLooking = tmp;
                        mFocusedItem = null;
                    } else {
                        if (!mLastLooking.equals(mItem.getBackGroundPlane())) {
                            // 切换注视点
                            mLastLooking = mItem.getBackGroundPlane();
                            mFocusedItem = mItem;
                            mItem.onLookAt();
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Refreshes the language and time-zone values when the page is shown, then restarts the clock
     * timer.
     */
    public void onResume() {
        // 刷新语言item
        mLanguageItem.updateCurValue(mContext.getString(R.string.cur_language), 200);
        // The language value comes from the current locale's string resource. The time-zone value
        // comes from TimeUtils.
        mTimeZoneItem.updateCurValue(TimeUtils.getCurrentTimeZone(mContext), 200);

        // Starts at once and refreshes the time item every 1000 ms on the Timer's own thread. Each
        // call to onResume replaces the previous Timer, and leaving to the home menu cancels it.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, not the render thread.
                mTimeItem.updateCurValue(TimeUtils.getCurrentTime(), 200);
            }
        };
        mTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Handles a tap. An open sub-page receives it first. Otherwise the icon under gaze is checked
     * in this order: back, brightness up, brightness down, volume down, volume up, then the
     * focused entry.
     */
    public void processTrigger(HomeMenu mHomeMenu) {

        if (LanguagePage) {
            mLanguagePage.processTrigger(this);
        } else if (TimeZonePage) {
            mTimeZonePage.processTrigger(this);
        } else if (TimePage) {
            mTimePage.processTrigger(this);
        } else {
            // A tap while a sub-page is still being built would start a second build or act on
            // this page behind it, so it is dropped.
            if(isLanguagePageCreating || isTimeZonePageCreating || isTimePageCreating){
                // 等待中
                return;
            }

            if (mBackImage.isBeingLookAt(mVRRenderer)) {
                onBackPressed(mHomeMenu);
            } else if (mLightUpImage.isBeingLookAt(mVRRenderer, 1f)) {
                // Rounds the current brightness to the nearest multiple of 50, then adds 50. For
                // example, 100 becomes 150, 120 rounds down to 100 and becomes 150, and 130 rounds
                // up to 150 and becomes 200. The three branches cover every non-negative
                // remainder.
                if(lightUtil.getScreenBrightness() % 50 == 0){
                    lightUtil.saveScreenBrightness(lightUtil.getScreenBrightness() + 50);
                }
                else if(lightUtil.getScreenBrightness() % 50 < 25){
                    int light = lightUtil.getScreenBrightness()/50*50;
                    lightUtil.saveScreenBrightness(light + 50);
                }
                else if(lightUtil.getScreenBrightness() % 50 >= 25){
                    int light = (lightUtil.getScreenBrightness()/50 + 1)*50;
                    lightUtil.saveScreenBrightness(light + 50);
                }
                Log.d("xxx=============", "" + lightUtil.getScreenBrightness());
                lightUtil.setCurrentLightBlock();
            } else if (mLightDownImage.isBeingLookAt(mVRRenderer, 1f)) {
                // Same rounding as the up case, then subtracts 50. For example, 100 becomes 50,
                // 120 becomes 50 and 130 becomes 100.
                if(lightUtil.getScreenBrightness() % 50 == 0){
                    lightUtil.saveScreenBrightness(lightUtil.getScreenBrightness() - 50);
                }
                else if(lightUtil.getScreenBrightness() % 50 < 25){
                    int light = lightUtil.getScreenBrightness()/50*50;
                    lightUtil.saveScreenBrightness(light - 50);
                }
                else if(lightUtil.getScreenBrightness() % 50 >= 25){
                    int light = (lightUtil.getScreenBrightness()/50 + 1)*50;
                    lightUtil.saveScreenBrightness(light - 50);
                }
                Log.d("xxx=============", "" + lightUtil.getScreenBrightness());
                lightUtil.setCurrentLightBlock();
            } else if(mVoiceDownImage.isBeingLookAt(mVRRenderer, 1f)) {
                // Changes the volume by one step on the stream AudioManager picks for volume keys.
                // Flags of 0 ask for no system volume UI. The click sound then plays as feedback,
                // and the blocks are redrawn.
                audioMa.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                // Plays at full left and right volume, priority 0, no loop, normal rate.
                sp.play(music, 1, 1, 0, 0, 1);
                voiceUtil.setCurrentVoiceBlock();
            } else if(mVoiceUpImage.isBeingLookAt(mVRRenderer, 1f)) {
                audioMa.adjustVolume(AudioManager.ADJUST_RAISE, 0);
                sp.play(music, 1, 1, 0, 0, 1);
                voiceUtil.setCurrentVoiceBlock();
            } else if (mFocusedItem != null) {
                // Opens the sub-page for the focused entry. The first open builds it on a new
                // thread and the handler shows it later. Later opens reuse the stored object and
                // swap its plane in at once.
                if (mFocusedItem.equals(mLanguageItem)) {
                    if(mLanguagePage == null){
                        isLanguagePageCreating = true;
                        new Thread(){
                            @Override
                            public void run() {
                                mLanguagePage = new LanguagePage(mContext, mVRRenderer);
                                mHandler.sendEmptyMessage(LANGUAGE_PAGE_FINISHED);
                            }
                        }.start();
                    }
                    else{
                        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mLanguagePage.getPagePlane());
                        LanguagePage = true;
                    }
                }
                if (mFocusedItem.equals(mTimeItem)) {
                    // 传一个系统的当前实践过去
                    BaseApplication.getInstance().setModifyDate(new Date());
                    if(mTimePage == null){
                        isTimePageCreating = true;
                        new Thread(){
                            @Override
                            public void run() {
                                mTimePage = new TimeModifyPage(mContext, mVRRenderer);
                                mHandler.sendEmptyMessage(TIME_PAGE_FINISHED);
                            }
                        }.start();
                    }
                    else{
                        mTimePage.onResume();
                        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mTimePage.getPagePlane());
                        TimePage = true;
                    }
                }
                if (mFocusedItem.equals(mTimeZoneItem)) {
                    if(mTimeZonePage == null){
                        isTimeZonePageCreating = true;
                        new Thread(){
                            @Override
                            public void run() {
                                mTimeZonePage = new TimeZonePage(mContext, mVRRenderer);
                                mHandler.sendEmptyMessage(TIME_ZONE_PAGE_FINISHED);
                            }
                        }.start();
                    }
                    else{
                        mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mTimeZonePage.getPagePlane());
                        TimeZonePage = true;
                    }
                }
            }
        }

    }

    public void onBackPressed(HomeMenu mHomeMenu) {
        // Back is forwarded to an open sub-page, which receives this page. Only when no sub-page
        // is open does the clock timer stop and the scene return to the home menu, update
        // mCurPage and resume the home menu.
        if (LanguagePage) {
            mLanguagePage.onBackPressed(this);
        } else if(TimeZonePage){
            mTimeZonePage.onBackPressed(this);
        } else if(TimePage){
            mTimePage.onBackPressed(this);
        }
        else {
            // The timer is cancelled only on this path. It is restarted by the next onResume.
            mTimer.cancel();
            mVRRenderer.getCurrentScene().replaceChild(mPagePlane, mHomeMenu.getPagePlane());
            mVRRenderer.mCurPage = VRExampleRenderer.PAGE_HOMEMENUR;
            mHomeMenu.onResume();
        }
    }

    /**
     * 亮度相关的
     */
    public Plane getLightItemPlane() {

        // Builds the brightness row as its own container: label, down icon at x = 0.3, up icon at
        // x = 1, and the blocks between them. It also assigns mLightDownImage, mLightUpImage and
        // blockListLight, which the rest of the class reads.
        Plane mLightItem = new Plane();
        mLightItem.isContainer(true);

        // 亮度
        LabelView mLightText = new LabelView(mContext.getString(R.string.light));
        mLightText.setPosition(-0.8f, 0.3f, PAGE_Z);
        mLightText.setTextConfig(Color.WHITE, 13, 140, 100, 1);
        mLightText.addToContainer(mLightItem);

        // 亮度降低图片
        mLightDownImage = new ImageView("Common_LightDown_image");
        try {
            mLightDownImage.setImage(R.drawable.brightness, R.drawable.brightness_up);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        // The brightness down and up icons share the same scale, so their gaze targets match in
        // size.
        mLightDownImage.setScale(0.15, 0.15, 0.1);
        mLightDownImage.setPosition(0.3, 0.3f, PAGE_Z);
        mLightDownImage.setOnLookingListener(new View.OnLookingListener() {
            @Override
            public void onLookingAt() {
                mLightDownImage.updateFocusedImage();
            }

            @Override
            public void onLookingOut() {
                mLightDownImage.updateNormalImage();
            }
        });
        mLightDownImage.addToContainer(mLightItem);

        // 亮度增加图片
        mLightUpImage = new ImageView("Common_LightUp_image");
        try {
            mLightUpImage.setImage(R.drawable.brightness_light, R.drawable.brightness_light_up);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mLightUpImage.setScale(0.15, 0.15, 0.1);
        mLightUpImage.setPosition(1, 0.31f, PAGE_Z);
        mLightUpImage.setOnLookingListener(new View.OnLookingListener() {
            @Override
            public void onLookingAt() {
                mLightUpImage.updateFocusedImage();
            }

            @Override
            public void onLookingOut() {
                mLightUpImage.updateNormalImage();
            }
        });
        mLightUpImage.addToContainer(mLightItem);

        // Five brightness blocks spaced 0.1 apart, from x = 0.45 to 0.85, between the down icon at
        // 0.3 and the up icon at 1. Each call makes a new list, and LightUtil keeps the one it was
        // given in initData.
        blockListLight = new ArrayList<ImageView>();

        for (int i = 0; i < 5; i++) {
            ImageView blockImage = new ImageView("Block");
            blockImage.setTwoTexture(mBlockTexture, mBlueBlockTexture);

            blockImage.setScale(0.05d, 0.1d, 0.1d);
            blockImage.setPosition(0.45f + i * 0.1f, 0.3f, PAGE_Z);
            blockListLight.add(blockImage);
            blockImage.addToContainer(mLightItem);
        }
        return mLightItem;
    }

    /**
     * 声音相关的
     */
    public Plane getVoiceItemPlane() {

        // Builds the volume row at y = 0.1, one row below brightness. It also assigns
        // mVoiceDownImage, mVoiceUpImage and blockListVoice.
        Plane mVoiceItem = new Plane();
        mVoiceItem.isContainer(true);

        // 声音
        LabelView mVoiceText = new LabelView(mContext.getString(R.string.voice));
        mVoiceText.setPosition(-0.8f, 0.1f, PAGE_Z);
        mVoiceText.setTextConfig(Color.WHITE, 13, 140, 100, 1);
        mVoiceText.addToContainer(mVoiceItem);

        // 声音降低图片
        mVoiceDownImage = new ImageView("Common_VoiceDown_image");
        try {
            mVoiceDownImage.setImage(R.drawable.voicedown, R.drawable.voicedown_light);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        // The down icon is 0.1 wide and the up icon 0.11, unlike the matched brightness pair.
        mVoiceDownImage.setScale(0.1, 0.1, 0.1);
        mVoiceDownImage.setPosition(0.3, 0.1f, PAGE_Z);
        mVoiceDownImage.setOnLookingListener(new View.OnLookingListener() {
            @Override
            public void onLookingAt() {
                mVoiceDownImage.updateFocusedImage();
            }

            @Override
            public void onLookingOut() {
                mVoiceDownImage.updateNormalImage();
            }
        });
        mVoiceDownImage.addToContainer(mVoiceItem);

        // 声音增加图片
        mVoiceUpImage = new ImageView("Common_VoiceUp_image");
        try {
            mVoiceUpImage.setImage(R.drawable.voiceup, R.drawable.voiceup_light);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mVoiceUpImage.setScale(0.11, 0.11, 0.1);
        mVoiceUpImage.setPosition(1, 0.1f, PAGE_Z);
        mVoiceUpImage.setOnLookingListener(new View.OnLookingListener() {
            @Override
            public void onLookingAt() {
                mVoiceUpImage.updateFocusedImage();
            }

            @Override
            public void onLookingOut() {
                mVoiceUpImage.updateNormalImage();
            }
        });
        mVoiceUpImage.addToContainer(mVoiceItem);

        // Seven volume blocks spaced 0.07 apart, from x = 0.44 to about 0.86, between the down
        // icon at 0.3 and the up icon at 1. As with brightness, VoiceUtil keeps the list passed in
        // initData.
        blockListVoice = new ArrayList<ImageView>();

        for (int i = 0; i < 7; i++) {
            ImageView blockImage = new ImageView("Block");
            blockImage.setTwoTexture(mBlockTexture, mBlueBlockTexture);

            blockImage.setScale(0.03d, 0.1d, 0.1d);
            blockImage.setPosition(0.44f + i * 0.07f, 0.1f, PAGE_Z);
            blockListVoice.add(blockImage);
            blockImage.addToContainer(mVoiceItem);
        }

        return mVoiceItem;
    }

    /**
     * 刷新音量
     */
    public void refreshVolume() {
        // voiceUtil is created in initData, so this is only usable after construction finishes.
        voiceUtil.setCurrentVoiceBlock();
    }

    /**
     * The root container. It is what replaceChild swaps with the home menu or sub-page planes.
     */
    public Plane getPagePlane() {
        return mPagePlane;
    }
}
