/*
 * Runs a Rajawali VR scene for a settings menu. initScene builds a lit, textured sky sphere, the
 * home menu plane and a small gaze marker. Each frame, onRender moves the marker in front of the
 * head and passes gaze handling to one view. Three static flags choose which view receives gaze,
 * trigger and back input: file confirm first, then pairing confirm, then user entry, otherwise the
 * home menu. The Bluetooth views are fetched from BaseApplication, and a view that is not
 * registered is skipped with a log line. onRender and onCardboardTriger both hold mLock, so a
 * trigger never runs during a frame's gaze processing.
 */
package com.dortenia.vr.setting;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.dortenia.vr.setting.application.BaseApplication;
import com.dortenia.vr.setting.ui.HomeMenu;
import com.dortenia.vr.setting.ui.bluetooth.FileConfirmView;
import com.dortenia.vr.setting.ui.bluetooth.PairingKeyConfirmationView;
import com.dortenia.vr.setting.ui.bluetooth.UserEntryView;

import org.rajawali3d.Object3D;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.loader.LoaderAWD;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.vr.renderer.VRRenderer;

public class VRExampleRenderer extends VRRenderer {

    private Sphere lookatSphere;
    private static final String TAG = "VRExampleRenderer";
    private HomeMenu mHomeMenu;
    
    public static int PAGE_HOMEMENUR = 1;
    public static int PAGE_WIFIPAGE = 2;
    public static int PAGE_BLUETOOTH_SELECT = 4;
    public static int PAGE_COMMON = 5;
    public static int PAGE_SYSTEM = 6;
    
    /**
     * Static, so these flags are shared by every renderer and every thread that sets them. They
     * are tested in declaration order, so if several are true the earliest one wins and the others
     * get no input.
     */
    public static boolean FileConfirmView = false;
    public static boolean PairConfirmView = false;
    public static boolean UserEntryView = false;

    public int mCurPage = PAGE_HOMEMENUR;
    
    /**
     * Static, so all renderer instances serialize on the same monitor; onRender and
     * onCardboardTriger take it, onBackPressed does not.
     */
    public static Object mLock = new Object();
    
    public VRExampleRenderer(Context context) {
        super(context);
    }
    public interface Planes{
        int PLANE_LOWLIGHT = 16;
        int PLANE_HIGHTLIGHT = 17;
        int PLANE_LOWVOICE = 18;
        int PLANE_HIGHTVOICE = 19;
        int PLANE_CHINESE = 20;
        int PLANE_ENGLISH = 21;
        int PLANE_CHECKBOX = 22;
        int PLANE_LANGUAGE = 22;

        int EDIT_PLANE_BACK = 1;
        int PLANE_PREV = 5;
        int PLANE_NEXT =6 ;
        int PLANE_BACK = 7;
    }
    
    /**
     * PREV, NEXT and BACK have the same values (5, 6, 7) as in Planes, so either interface yields
     * the same ids for these three.
     */
    public interface WifiPlanes{
        int PLANE_PREV = 5;
        int PLANE_NEXT =6 ;
        int PLANE_BACK = 7;
    }

	@Override
    public void initScene() {
		//light
        DirectionalLight light = new DirectionalLight(0, 0, 2);
        light.setPower(7);
        getCurrentScene().addLight(light);
        getCurrentCamera().setFarPlane(1000);
        getCurrentScene().setBackgroundColor(0xDDDDDD);

        // 360 background sphere and model
        try{
        	// Radius 500 keeps the sky within the far plane of 1000 set above, and the camera at z
        	// 6 sits inside it.
        	Sphere mSphere = new Sphere(500, 64, 64);
            Material mt = new Material();
            // A texture failure is caught here so the sphere is still added without its texture;
            // any other exception in the outer block skips the remaining steps there, including
            // the model parse, but the menu and marker below are still built.
            try {
                Texture t = new Texture("skySphere",R.drawable.sence);
                t.setMipmap(false);
                mt.addTexture(t);

                // Colour influence 0 leaves only the texture's colours on the sphere.
                mt.setColorInfluence(0);
            } catch (ATexture.TextureException e1) {
                e1.printStackTrace();
            }
            mSphere.setMaterial(mt);
            // Double-sided so the inner faces, which the camera inside the sphere sees, are drawn.
            mSphere.setDoubleSided(true);
            mSphere.setRotY(-180);
            getCurrentCamera().setZ(6);
            getCurrentScene().addChild(mSphere);
            
            LoaderAWD parser = new LoaderAWD(getContext().getResources(),getTextureManager(),R.raw.space_cruiser);
            parser.parse();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        // Pauses the calling thread for 75 ms before the menu is built; an interrupt is only
        // logged and setup continues.
        try {
            Thread.sleep(75);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        // The menu receives this renderer, and its page plane becomes a child of the scene.
        mHomeMenu = new HomeMenu(mContext, this);
        getCurrentScene().addChild(mHomeMenu.getPagePlane());
        
        // Instantiate a 3D sphere, used to displace where the camera is looking at! (gaze)
        lookatSphere = new Sphere(0.025f, 6, 6);
        Material m = new Material();
        m.setDiffuseMethod(new DiffuseMethod.Lambert());
        m.enableLighting(true);
        lookatSphere.setMaterial(m);
        lookatSphere.setColor(0xffffffff);
        lookatSphere.setPosition(0, 0, -6);
        getCurrentScene().addChild(lookatSphere);
    }

    @Override
    public void onRender(long elapsedTime, double deltaTime) {
    	synchronized (mLock) {
        	// Clears colour and depth to transparent black before the parent draws the frame.
        	GLES20.glClearColor(0f, 0f, 0f, 0f);
        	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        	super.onRender(elapsedTime, deltaTime);
        	// Run after the parent render so the marker follows the current mHeadViewMatrix.
        	centerObject(lookatSphere);
        	if(FileConfirmView){
        		FileConfirmView mConfirmView = BaseApplication.getInstance().getFileConfirmView();
        		if(null == mConfirmView){
        	        Log.d(TAG, "FileConfirmView must be init first.");
        		} else{
        			mConfirmView.processLookingAt();
        		}
        	} else if(PairConfirmView){
        		PairingKeyConfirmationView mPairConfirmView = BaseApplication.getInstance().getPairConfirmView();
        		if(null == mPairConfirmView){
        	        Log.d(TAG, "KeyConfirmView must be init first.");
        		} else{
        			mPairConfirmView.processLookingAt();
        		}
        	} else if(UserEntryView){
        		UserEntryView mEntryView = BaseApplication.getInstance().getEntryView();
        		if(null == mEntryView){
        	        Log.d(TAG, "mEntryView must be init first.");
        		} else{
        			mEntryView.processLookingAt();
        		}
        	} else if(null != mHomeMenu){
        		mHomeMenu.processLookingAt();
        	}
    	}
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }
    
    /**
     * Requires initScene to have run; before that mHomeMenu is null.
     */
    public void refreshVolume(){
    	mHomeMenu.refreshVolume();
    }
    
    /**
     * Uses the same view priority as onRender. Only the home menu is given the activity.
     */
    public void onCardboardTriger(VRExampleActivity activity) {
    	synchronized (mLock) {
    		if(FileConfirmView){
	    		FileConfirmView mConfirmView = BaseApplication.getInstance().getFileConfirmView();
	    		if(null == mConfirmView){
	    	        Log.d(TAG, "FileConfirmView must be init first.");
	    		} else{
	    			mConfirmView.processTrigger();
	    		}
    		} else if(PairConfirmView){
    			PairingKeyConfirmationView mKeyConfirmView = BaseApplication.getInstance().getPairConfirmView();
	    		if(null == mKeyConfirmView){
	    	        Log.d(TAG, "KeyConfirmView must be init first.");
	    		} else{
	    			mKeyConfirmView.processTrigger();
	    		}
    		} else if(UserEntryView){
    			UserEntryView mEntryView = BaseApplication.getInstance().getEntryView();
	    		if(null == mEntryView){
	    	        Log.d(TAG, "mEntryView must be init first.");
	    		} else{
	    			mEntryView.processTrigger();
	    		}
    		} else if(null != mHomeMenu){
    			mHomeMenu.processTrigger(activity);
    		}
    	}
    }
    
    /**
     * Same dispatch order as the trigger, but without mLock. The fallback calls mHomeMenu without
     * a null check, so it must come after initScene.
     */
    public void onBackPressed() {
    	if(FileConfirmView){
    		FileConfirmView mConfirmView = BaseApplication.getInstance().getFileConfirmView();
    		if(null == mConfirmView){
    	        Log.d(TAG, "FileConfirmView must be init first.");
    		} else{
    			mConfirmView.onBackPressed();
    		}
		} else if(PairConfirmView){
			PairingKeyConfirmationView mKeyConfirmView = BaseApplication.getInstance().getPairConfirmView();
    		if(null == mKeyConfirmView){
    	        Log.d(TAG, "KeyConfirmView must be init first.");
    		} else{
    			mKeyConfirmView.onBackPressed();
    		}
		} else if(UserEntryView){
			UserEntryView mEntryView = BaseApplication.getInstance().getEntryView();
    		if(null == mEntryView){
    	        Log.d(TAG, "mEntryView must be init first.");
    		} else{
    			mEntryView.onBackPressed();
    		}
		} else{
    		mHomeMenu.onBackPressed();
    	}
    }

    /**
     * The inverse of the head view matrix takes a point fixed in head space into world space, so
     * the object stays 2.5 units along the line of gaze. With an identity head view, the inverse
     * is identity and (0, 0, -2.5, 1) maps to (0, 0, -2.5). Because w is 1, the matrix's
     * translation is applied too.
     */
    public void centerObject(Object3D obj) {
        float[] tempPosition = new float[4];

        float[] initPositionVec4 = new float[] { 0.0f, 0.0f, -2.5f, 1.0f };

        float[] tmpMat4 = new float[16];

        Matrix4 m = new Matrix4();
        m.setAll(mHeadViewMatrix);
        m.inverse().toFloatArray(tmpMat4);

        Matrix.multiplyMV(tempPosition, 0, tmpMat4, 0, initPositionVec4, 0);

        obj.setPosition(tempPosition[0], tempPosition[1], tempPosition[2]);
        // Turns the object to face the camera position.
        obj.setLookAt(getCurrentCamera().getPosition());
    }

    @Override
    public boolean isLookingAtObject(Object3D target) {
        // Passes a fixed tolerance of 3 to the parent's gaze check for every target.
        return super.isLookingAtObject(target, 3);
    }

    protected void onDestroy() {
        Log.d(TAG, "onDestroy: vrRenderer");
        // Guards against initScene never having run; only the home menu is released here.
        if(null != mHomeMenu){
        	mHomeMenu.onDestroy();
        }
    }
}
