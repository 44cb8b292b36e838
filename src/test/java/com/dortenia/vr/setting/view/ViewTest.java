package com.dortenia.vr.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortenia.vr.setting.VRTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.rajawali3d.materials.textures.Texture;

public class ViewTest extends VRTestBase {

    @Test
    public void processLookingReportsTheGazeEnteringAndLeaving() {
        final List<String> events = new ArrayList<>();
        View view = new View();
        view.setPosition(1, 0, -3);
        view.setOnLookingListener(new View.OnLookingListener() {
            @Override
            public void onLookingAt() {
                events.add("at");
            }

            @Override
            public void onLookingOut() {
                events.add("out");
            }
        });
        lookAt(1, 0, -3);
        view.processLooking(renderer);
        lookAt(-1, 0, -3);
        view.processLooking(renderer);
        lookAt(1, 0, -3);
        view.delayVisible(60000);
        view.processLooking(renderer);
        assertEquals(List.of("at", "out", "out"), events);
    }

    @Test
    public void prebuiltTexturesAreSharedAndNeverRecycled() {
        Texture shared = new Texture("shared", Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888));
        TextView8 label = new TextView8("label");
        label.setTextConfig(Color.WHITE, 13, 140, 100, 1);
        label.updateTexture(shared);
        assertEquals(List.of(shared), label.getBasePlane().getMaterial().getTextureList());
        label.setText("redrawn");
        label.updateTexture(shared);
        label.removeAllTexture();
        assertTrue(label.getBasePlane().getMaterial().getTextureList().isEmpty());
        assertFalse(shared.willRecycle());
    }
}
