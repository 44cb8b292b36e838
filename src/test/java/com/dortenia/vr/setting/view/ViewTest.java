/*
 * Checks the view classes in the test scene: gaze enter and leave callbacks, that a shared
 * prebuilt texture is used but never recycled, that text redraws keep one texture per material,
 * and that swapping an image frees the old texture.
 */
package com.dortenia.vr.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortenia.vr.setting.R;
import com.dortenia.vr.setting.VRTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;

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
        // Gaze on the view gives "at", and looking away gives "out". The third call looks straight
        // at the view again, but delayVisible hides it, so the gaze test fails and "out" is
        // reported a second time in a row.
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
        // Built outside the label so that the test, not the label, owns it; after setText, a
        // second update and removeAllTexture, it must still not be marked for recycling.
        Texture shared = new Texture("shared", Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888));
        LabelView label = new LabelView("label");
        label.setTextConfig(Color.WHITE, 13, 140, 100, 1);
        label.updateTexture(shared);
        // updateTexture puts the given texture on the plane as its only texture.
        assertEquals(List.of(shared), label.getBasePlane().getMaterial().getTextureList());
        label.setText("redrawn");
        label.updateTexture(shared);
        label.removeAllTexture();
        assertTrue(label.getBasePlane().getMaterial().getTextureList().isEmpty());
        assertFalse(shared.willRecycle());
    }

    @Test
    public void textRedrawsReplaceTheirTextureRatherThanAddOne() {
        TextView text = new TextView();
        text.setTextConfig(Color.WHITE, 13, 150, 100);
        LeftTextView leftText = new LeftTextView();
        leftText.setTextConfig(Color.WHITE, 13, 150, 100);
        RightTextView rightText = new RightTextView();
        rightText.setTextConfig(Color.WHITE, 13, 150, 100);
        LongTextView longText = new LongTextView();
        longText.setTextConfig(Color.WHITE, 13, 150, 100);
        // Twenty redraws each; one texture per view afterwards shows that each redraw replaces the
        // previous texture.
        for (int i = 0; i < 20; i++) {
            text.updateTextString("text " + i);
            leftText.updateTextString("text " + i);
            rightText.updateTextString("text " + i);
            longText.updateTextString("text " + i);
        }
        // Each text view is itself a Material, so its texture list is read directly.
        for (Material material : List.of(text, leftText, rightText, longText)) {
            assertEquals(1, material.getTextureList().size());
        }
    }

    @Test
    public void swappingAnImageReleasesTheOldTexture() throws Exception {
        ImageView image = new ImageView("swapped");
        image.setOneImage(R.drawable.ic_back);
        frame();
        // Counted after a frame, so the first image's texture is already registered. Two swaps and
        // a frame later the count must be the same, since each old texture has been released.
        int textures = TextureManager.getInstance().getTextureCount();
        image.updateImage(R.drawable.ic_back_on);
        image.updateImage(R.drawable.ic_back);
        frame();
        assertEquals(textures, TextureManager.getInstance().getTextureCount());
        assertEquals(1, image.getBasePlane().getMaterial().getTextureList().size());
    }
}
