/*
 * Builds the activity through Robolectric before every test, clears the static state the test JVM
 * keeps between tests, and then drives the renderer by hand instead of through a GL thread. lookAt
 * turns a target point into a head-view matrix and draws one frame. frame drains the main looper
 * and looks straight ahead. trigger aims, fires, drains and draws again. await polls a condition
 * while draining the main looper, because pages are built on worker threads and post their results
 * back. Subclasses set system state in beforeStart, which runs before the activity exists; their
 * own @Before methods run after startApp, as JUnit 4 runs superclass @Before methods first.
 */
package com.dortenia.vr.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.Matrix;
import android.os.Looper;
import android.widget.TextView;

import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.ui.bluetooth.BlueToothSelectPage;
import com.dortenia.vr.setting.ui.common.CommonPage;
import com.dortenia.vr.setting.ui.wifi.WifiDialogPage;
import com.dortenia.vr.setting.ui.wifi.WifiSettingPage;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.rajawali3d.math.vector.Vector3;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the launcher does and acts as the headset: it aims the head, runs frames and
 * presses the trigger.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VRTestBase {

    protected VRExampleActivity activity;
    /**
     * Taken from the BaseApplication singleton after setup, not from the activity.
     */
    protected VRExampleRenderer renderer;

    @Before
    public void startApp() {
        // A process starts without these threads; a test's late message may have stopped them.
        ReflectionHelpers.setStaticField(BlueToothSelectPage.class, "mHandlerThread", null);
        ReflectionHelpers.setStaticField(CommonPage.class, "mHandlerThread", null);
        // A static the tests can assign, so it is restored before each start and no earlier test's
        // value carries over.
        BlueToothSelectPage.PAGE_ITEM_COUNT = 4;
        // Runs before buildActivity, so adapters and settings are already in place when the
        // activity and its pages first read them.
        beforeStart();
        activity = Robolectric.buildActivity(VRExampleActivity.class).setup().get();
        renderer = BaseApplication.getInstance().getVRRenderer();
        // A process starts with these flags clear; the test JVM keeps statics between tests.
        VRExampleRenderer.FileConfirmView = false;
        VRExampleRenderer.PairConfirmView = false;
        VRExampleRenderer.UserEntryView = false;
        WifiSettingPage.wifiDialog = false;
        WifiDialogPage.KEYBOARD = false;
        // One frame draws the first scene before any test aims at it.
        frame();
    }

    /** Sets the host up before the activity starts. */
    protected void beforeStart() {
    }

    /** Aims the head from the origin at (x, y, z) and runs one frame. */
    protected void lookAt(double x, double y, double z) {
        float[] headView = new float[16];
        // The eye is at the origin with up along +y, and (x, y, z) is the point looked at;
        // lookAt(0, 0, -1) faces straight down -z, which frame uses as the rest pose.
        Matrix.setLookAtM(headView, 0, 0, 0, 0, (float) x, (float) y, (float) z, 0, 1, 0);
        // A direct call, so each lookAt is one synchronous frame on the test thread.
        renderer.onDrawFrame(headView);
    }

    protected void lookAt(Vector3 v) {
        lookAt(v.x, v.y, v.z);
    }

    /** Runs one more frame with the current head pose. */
    protected void frame() {
        // Runs every message already posted to the main looper, so handler work queued by
        // broadcasts or triggers lands before the frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        lookAt(0, 0, -1);
    }

    /** Looks at (x, y, z), presses the trigger, and lets queued scene changes apply. */
    protected void trigger(double x, double y, double z) {
        // The first frame puts this pose in place before the trigger fires; the idle runs what the
        // trigger posted, and the second frame draws the result with the same pose.
        lookAt(x, y, z);
        activity.onCardboardTrigger();
        shadowOf(Looper.getMainLooper()).idle();
        lookAt(x, y, z);
    }

    protected void trigger(Vector3 v) {
        trigger(v.x, v.y, v.z);
    }

    /** The text of the latest VRToast. */
    protected String toast() {
        // getLatestToast returns null when no toast was shown, so this throws instead of returning
        // empty text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_title_left)).getText().toString();
    }

    /** Waits, running frames, until the condition holds; pages are built on worker threads. */
    protected void await(BooleanSupplier condition) {
        // Ten-second deadline; a condition that already holds returns at once without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives worker threads time to run; the idle below then applies
                // whatever they posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
