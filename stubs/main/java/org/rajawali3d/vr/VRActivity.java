/*
 * Stand-in for the VR library's Cardboard activity (org.rajawali3d.vr.VRActivity), which no
 * registry serves. setRenderer does what a new GL surface does; the headset's trigger arrives at
 * onCardboardTrigger.
 */
package org.rajawali3d.vr;

import android.app.Activity;
import android.util.DisplayMetrics;

import org.rajawali3d.vr.renderer.VRRenderer;

public class VRActivity extends Activity {

    public void setRenderer(VRRenderer renderer) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Runs surface setup immediately, unlike the library's later GL-thread callbacks.
        renderer.onRenderSurfaceCreated(null, null, dm.widthPixels, dm.heightPixels);
        renderer.onRenderSurfaceSizeChanged(null, dm.widthPixels, dm.heightPixels);
    }

    public void onCardboardTrigger() {
    }
}
