/*
 * Stand-in for the VR library's Cardboard renderer (org.rajawali3d.vr.renderer.VRRenderer), which
 * no registry serves. It keeps the head pose that the headset would report and answers the gaze
 * test; onDrawFrame is where a device frame arrives.
 */
package org.rajawali3d.vr.renderer;

import android.content.Context;
import android.opengl.Matrix;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.Renderer;

public abstract class VRRenderer extends Renderer {

    private static final float DEFAULT_LOOKING_ANGLE = 10;

    /**
     * The head's 4x4 view matrix, column-major as android.opengl.Matrix uses it. Identity looks
     * down -Z.
     */
    protected float[] mHeadViewMatrix = new float[16];

    public VRRenderer(Context context) {
        super(context);
        Matrix.setIdentityM(mHeadViewMatrix, 0);
    }

    /**
     * One device frame: takes the head pose, then renders, which runs onRender and applies the
     * scene's queued child changes.
     */
    public void onDrawFrame(float[] headView) {
        System.arraycopy(headView, 0, mHeadViewMatrix, 0, 16);
        onRenderFrame(null);
    }

    public boolean isLookingAtObject(Object3D target) {
        return isLookingAtObject(target, DEFAULT_LOOKING_ANGLE);
    }

    /**
     * True when the target and all its parents are visible and the angle, in degrees, between the
     * gaze and the direction from the head to the target's world position is at most maxAngle.
     */
    public boolean isLookingAtObject(Object3D target, float maxAngle) {
        Matrix4 world = new Matrix4();
        // Checks visibility up the parent chain and uses the world position; the library's version
        // compares against the target's own position and ignores visibility.
        for (Object3D node = target; node != null; node = node.getParent()) {
            if (!node.isVisible()) {
                return false;
            }
            world.leftMultiply(new Matrix4().setAll(node.getPosition(), node.getScale(), node.getOrientation()));
        }
        float[] head = new float[16];
        Matrix.invertM(head, 0, mHeadViewMatrix, 0);
        float[] gaze = new float[4];
        Matrix.multiplyMV(gaze, 0, head, 0, new float[]{0, 0, -1, 0}, 0);
        Vector3 toTarget = world.getTranslation().subtract(new Vector3(head[12], head[13], head[14]));
        Vector3 forward = new Vector3(gaze[0], gaze[1], gaze[2]);
        double cos = forward.dot(toTarget) / (forward.length() * toTarget.length());
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) <= maxAngle;
    }
}
