/*
 * Drives the Common page: beforeStart sets brightness to 100 and turns automatic time on before
 * the activity reads them, and the @Before method sets the system volume to 3 and opens the Common
 * tile. Tests trigger rows, arrows and tiles, then check both the system setting and the page's
 * own state, read through reflection. The block rows are counted by texture name, and the time
 * page is used only after all six fields have settled. The JVM-wide default time zone is restored
 * after each test because the time zone tile changes it.
 */
package com.dortenia.vr.setting.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRExampleRenderer;
import com.dortenia.vr.setting.VRTestBase;
import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.util.LocationUtil;
import com.dortenia.vr.setting.view.ImageView;
import com.dortenia.vr.setting.view.LabelView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

/**
 * Opens the Common tile, then aims at a control and triggers, as a user does. Controls sit at
 * z = -3.1; the back image of every page at (0, -3, -8).
 */
public class CommonTest extends VRTestBase {

    private static final double Z = -3.1;

    /**
     * Captured when the instance is built, before any test runs; JUnit makes a new instance per
     * test.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private ContentResolver resolver;
    private AudioManager audioManager;
    private CommonPage page;

    @Override
    protected void beforeStart() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Brightness moves in steps of 50, one lit block each, so 100 starts with two lit blocks.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME, 1);
    }

    @Before
    public void openCommonPage() {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 starts with three lit blocks.
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 3, 0);
        trigger(LocationUtil.ITEM_COORD_TABLE[0][2]);
        await(() -> renderer.mCurPage == VRExampleRenderer.PAGE_COMMON);
        page = getField(getField(renderer, "mHomeMenu"), "mCommonPage");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void brightnessStepsByFiftyAndLightsItsBlocks() {
        assertEquals(2, lit("blockListLight"));
        // 100 -> 150 lights a third block; four steps down go 150 -> 100 -> 50 -> 0 -> 0, so the
        // value stops at 0 and never goes negative.
        trigger(1, 0.31, Z);
        assertEquals(150, brightness());
        assertEquals(3, lit("blockListLight"));
        for (int i = 0; i < 4; i++) {
            trigger(0.3, 0.3, Z);
        }
        assertEquals(0, brightness());
        assertEquals(0, lit("blockListLight"));
    }

    @Test
    public void volumeStepsTheSystemStreamAndFollowsTheKeys() {
        assertEquals(3, lit("blockListVoice"));
        // 3 -> 4; five steps down go 4, 3, 2, 1, 0, 0 and stop at zero.
        trigger(1, 0.1, Z);
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(4, lit("blockListVoice"));
        for (int i = 0; i < 5; i++) {
            trigger(0.3, 0.1, Z);
        }
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(0, lit("blockListVoice"));

        // The volume changes outside the page; the volume-up key event redraws the row from the
        // stream's value, so six blocks light.
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 6, 0);
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, lit("blockListVoice"));
    }

    @Test
    public void languageRowShowsTheChosenLanguage() {
        // (0, -0.1) opens the language row and (0, 0.3) picks the first option; the back key then
        // leaves the sub-page, and the row shows the chosen language.
        trigger(0, -0.1, Z);
        await(() -> page.LanguagePage);
        trigger(0, 0.3, Z);
        activity.onBackPressed();
        assertFalse(page.LanguagePage);
        assertEquals("中文", value("mLanguageItem"));

        trigger(0, -0.1, Z);
        assertTrue(page.LanguagePage);
        // (0, 0.1) picks English; leaving through the back image also updates the row.
        trigger(0, 0.1, Z);
        trigger(0, -3, -8);
        assertEquals(activity.getString(R.string.english), value("mLanguageItem"));
    }

    @Test
    public void timeZoneTileSetsTheZoneAndTheRowNamesIt() {
        trigger(0, -0.3, Z);
        await(() -> page.TimeZonePage);
        // Index 5 in time_zone_name is the name the row must show once the tile sets the default
        // zone.
        trigger(0.6, -0.05, Z); // the sixth tile
        await(() -> !page.TimeZonePage);
        assertEquals("Asia/Shanghai", TimeZone.getDefault().getID());
        assertEquals(activity.getResources().getStringArray(R.array.time_zone_name)[5], value("mTimeZoneItem"));
    }

    @Test
    public void autoTimeCheckBoxFlipsTheSettingAndTheFields() throws Exception {
        TimeModifyPage timePage = openTimePage();
        TimeComponent year = getField(timePage, "tYear");
        // Automatic time is on from beforeStart, so the date fields start hidden; the checkbox at
        // (-0.1, 0.3) switches the setting and the fields' visibility together.
        assertFalse(year.getItemPlane().isVisible());
        trigger(-0.1, 0.3, Z);
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME));
        assertTrue(year.getItemPlane().isVisible());
        trigger(-0.1, 0.3, Z);
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME));
        assertFalse(year.getItemPlane().isVisible());
    }

    @Test
    public void arrowsChangeTheDateWithCarryAndConfirmSetsTheClock() {
        // Automatic time is turned off before the page opens, so the fields take input.
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME, 0);
        TimeModifyPage timePage = openTimePage();
        // 10:59:30 makes one minute up carry into the hour: 10:59 -> 11:00, shown as "0" and "11".
        GregorianCalendar date = new GregorianCalendar(2030, Calendar.MARCH, 1, 10, 59, 30);
        BaseApplication.getInstance().setModifyDate(date.getTime());

        trigger(-0.45, -0.42, Z); // minute up
        date.add(Calendar.MINUTE, 1);
        assertEquals(date.getTime(), BaseApplication.getInstance().getModifyDate());
        assertEquals(11, date.get(Calendar.HOUR_OF_DAY));
        await(() -> settled(timePage) && "0".equals(shown(timePage, "tMinute")) && "11".equals(shown(timePage, "tHour")));

        trigger(-0.85, -0.68, Z); // hour down
        // 11:00 -> 10:00, compared against the page's modify date.
        date.add(Calendar.HOUR, -1);
        assertEquals(date.getTime(), BaseApplication.getInstance().getModifyDate());

        // Confirm sets the system clock to the modify date and closes the time page.
        trigger(0.65, -0.55, Z); // confirm
        assertEquals(date.getTimeInMillis(), ShadowSystem.currentTimeMillis());
        assertFalse(page.TimePage);
    }

    @Test
    public void aFieldKnowsItsTypeByTextNotByIdentity() {
        GregorianCalendar date = new GregorianCalendar(2030, Calendar.MARCH, 1, 10, 59, 30);
        BaseApplication.getInstance().setModifyDate(date.getTime());
        // new String makes a separate instance with equal text; the component still acts as the
        // hour field, and AddValue adds one hour to the modify date.
        TimeComponent hour = new TimeComponent(new String(activity.getString(R.string.time_type_hour)), activity, new Vector3());
        hour.AddValue();
        date.add(Calendar.HOUR, 1);
        assertEquals(date.getTime(), BaseApplication.getInstance().getModifyDate());
    }

    @Test
    public void backLeavesTheSubPageThenTheCommonPageAndStopsItsClock() {
        // Counted before the time page opens; leaving the Common page must end at least one timer.
        long clocks = timerThreads();
        openTimePage();
        trigger(0, -3, -8);
        assertFalse(page.TimePage);
        assertEquals(VRExampleRenderer.PAGE_COMMON, renderer.mCurPage);
        activity.onBackPressed();
        assertEquals(VRExampleRenderer.PAGE_HOMEMENUR, renderer.mCurPage);
        await(() -> timerThreads() < clocks);
    }

    /** The Timer threads alive now; each one refreshes a time row. */
    private static long timerThreads() {
        // Java's Timer names its threads with the "Timer-" prefix.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private TimeModifyPage openTimePage() {
        trigger(0, -0.5, Z);
        await(() -> page.TimePage);
        TimeModifyPage timePage = getField(page, "mTimePage");
        await(() -> settled(timePage));
        return timePage;
    }

    /** Every field shows a value and takes input again. */
    private static boolean settled(TimeModifyPage timePage) {
        for (String field : new String[]{"tYear", "tMonth", "tDate", "tHour", "tMinute", "tSecond"}) {
            TimeComponent component = getField(timePage, field);
            // A field that is still changing its text, or shows nothing yet, drops input, so the
            // test does not trigger it until every field is settled.
            if (component.textChanging || shown(timePage, field).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static String shown(TimeModifyPage timePage, String field) {
        return ((LabelView) getField(getField(timePage, field), "mValueText")).getText();
    }

    private int brightness() {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    private String value(String item) {
        return ((LabelView) getField(getField(page, item), "mValueText")).getText();
    }

    /** How many blocks of the row show the lit texture. */
    private int lit(String blocks) {
        int lit = 0;
        for (ImageView block : (List<ImageView>) getField(page, blocks)) {
            for (ATexture texture : block.getBasePlane().getMaterial().getTextureList()) {
                // A block counts as lit when one of its textures is named block_blue_image.
                if (texture.getTextureName().equals("block_blue_image")) {
                    lit++;
                }
            }
        }
        return lit;
    }
}
