/*
 * Checks the start state and the first navigation, using VRTestBase's activity and renderer. The
 * home menu page is current with three scene children. A trigger at the Wi-Fi tile's coordinates
 * switches pages, and both the exit image and Back on the home menu finish the activity.
 */
package com.dortenia.vr.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortenia.vr.setting.util.LocationUtil;

import org.junit.Test;

public class StartTest extends VRTestBase {

    @Test
    public void startShowsTheHomeMenu() {
        // background sphere, home menu page and gaze marker
        assertEquals(3, renderer.getCurrentScene().getNumChildren());
        assertEquals(VRExampleRenderer.PAGE_HOMEMENUR, renderer.mCurPage);
    }

    @Test
    public void wifiTileOpensTheWifiPage() {
        trigger(LocationUtil.ITEM_COORD_TABLE[0][1]);
        // The page switch is awaited rather than asserted at once, because it completes after the
        // trigger returns.
        await(() -> renderer.mCurPage == VRExampleRenderer.PAGE_WIFIPAGE);
    }

    @Test
    public void exitImageFinishesTheActivity() {
        // The exit image's scene position, given directly instead of from LocationUtil's table.
        trigger(0, -2.5, -8);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheHomeMenuFinishesTheActivity() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
