/*
 * Base for the plane widgets. Each owns one Plane, forwards transform, visibility and parenting
 * calls to it, and asks a VRRenderer whether that plane is in the gaze. When a listener is set,
 * every processLooking call reports either onLookingAt or onLookingOut, so a listener receives the
 * same report frame after frame and must ignore repeats itself. destroy detaches the material's
 * textures, then releases the material and the plane.
 */
package com.dortenia.vr.setting.view;

import java.util.ArrayList;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.MaterialManager;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.vr.renderer.VRRenderer;

/**
 * Base of the plane widgets: wraps one Plane and reports gaze on it to an OnLookingListener.
 */
public class View {

    /**
     * Protected so that subclasses such as LabelView can attach materials and set scale directly.
     */
    protected Plane mBasePlane;
    /**
     * While this is null, processLooking skips the gaze test entirely.
     */
    private OnLookingListener mOnLookingListener;

    public View() {
        mBasePlane = new Plane();
    }

    public View(float width, float height, int segmentsW, int segmentsH) {
        mBasePlane = new Plane(width, height, segmentsW, segmentsH);
    }

    public void setScale(double x, double y, double z) {
        mBasePlane.setScale(x, y, z);
    }

    public void setPosition(double x, double y, double z) {
        mBasePlane.setPosition(x, y, z);
    }

    public void setPosition(Vector3 position) {
        mBasePlane.setPosition(position);
    }

    public void addToContainer(Plane container) {
        // The plane becomes a child, so it follows the container's transforms, as CommonItem
        // relies on when it shifts a row.
        container.addChild(mBasePlane);
    }

    public Plane getBasePlane() {
        return mBasePlane;
    }

    public void setVisible(boolean visible) {
        mBasePlane.setVisible(visible);
    }

    /**
     * Hides the plane now and shows it again after ms milliseconds, on a thread of its own.
     */
    public void delayVisible(final int ms) {
        mBasePlane.setVisible(false);
        // Each call starts its own thread. With calls close together, the plane reappears when the
        // first pending thread wakes; for example, calls at 0 and 100 ms with 500 ms each show it
        // at 500 ms.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mBasePlane.setVisible(true);
            }
        }.start();
    }

    /**
     * Releases the plane and its material, after taking its textures off the material. The
     * textures themselves may be shared, so subclasses release the ones they own.
     */
    public void destroy() {
        Material material = mBasePlane.getMaterial();
        if (material != null) {
            // Iterates over a copy because removeTexture changes the material's own list.
            for (ATexture texture : new ArrayList<>(material.getTextureList())) {
                material.removeTexture(texture);
            }
            // The material is unregistered from MaterialManager before the plane itself is
            // destroyed.
            MaterialManager.getInstance().removeMaterial(material);
        }
        mBasePlane.destroy();
    }

    public boolean isBeingLookAt(VRRenderer vrRenderer) {
        return vrRenderer.isLookingAtObject(mBasePlane);
    }

    public boolean isBeingLookAt(VRRenderer vrRenderer, float angle) {
        return vrRenderer.isLookingAtObject(mBasePlane, angle);
    }

    /**
     * Runs every frame: onLookingAt while the plane is looked at, onLookingOut otherwise.
     */
    public void processLooking(VRRenderer vrRenderer) {
        if (mOnLookingListener != null) {
            // The hit test runs only when a listener is set, so widgets without one cost nothing
            // per frame.
            onLooking(isBeingLookAt(vrRenderer));
        }
    }

    public void processLooking(VRRenderer vrRenderer, float angle) {
        if (mOnLookingListener != null) {
            onLooking(isBeingLookAt(vrRenderer, angle));
        }
    }

    private void onLooking(boolean lookAt) {
        if (lookAt) {
            mOnLookingListener.onLookingAt();
        } else {
            mOnLookingListener.onLookingOut();
        }
    }

    public void setOnLookingListener(OnLookingListener listener) {
        mOnLookingListener = listener;
    }

    public interface OnLookingListener {
        void onLookingAt();

        void onLookingOut();
    }
}
