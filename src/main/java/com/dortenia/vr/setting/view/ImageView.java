/*
 * Shows a picture on the inherited base plane by giving it a transparent Material with color
 * influence 0, so the texture alone sets its look, and then swapping which textures that one
 * material holds. Three modes share the material: a single image set by resource id or bitmap and
 * replaced by updateImage, a normal/focused pair toggled by updateNormalImage and
 * updateFocusedImage, and four level textures of which a setLevelNTexture call shows one. Resource
 * ids are decoded through the TextureManager singleton's context.
 */
package com.dortenia.vr.setting.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;

public class ImageView extends View {

    /**
     * Name given to every texture this view creates; the pair adds the suffixes n and f to it.
     */
    private String mImageName;
    private Bitmap mBitmap;
    private Texture mTexture;
    private Material mMaterial;
    private Bitmap mFocusedBitmap;
    private Bitmap mNormalBitmap;
    private Texture mFocusedTexture;
    private Texture mNormalTexture;

    private Texture mLevel1;
    private Texture mLevel2;
    private Texture mLevel3;
    private Texture mLevel4;
    /**
     * Resource id last loaded by setImage(int) or updateImage; it starts at 0, so the first
     * updateImage call with any other id loads.
     */
    private int mLastResId;

    public ImageView(String name) {
        super();
        mImageName = name;
        init();
    }

    public ImageView(String name, float width, float height, int segmentsW, int segmentsH) {
        super(width, height, segmentsW, segmentsH);
        mImageName = name;
        init();
    }

    /**
     * Runs from both constructors once the base plane exists; the material is made once here, and
     * every later image call only adds or removes textures on it.
     */
    private void init() {
        mBasePlane.setTransparent(true);
        mMaterial = new Material();
        mMaterial.setColorInfluence(0);
        mBasePlane.setMaterial(mMaterial);
    }

    /**
     * The decoded bitmap is kept so updateImage can recycle it later, and the id is recorded so
     * updateImage skips reloading the same image.
     */
    public void setImage(int resId) {
        mBitmap = BitmapFactory.decodeResource(TextureManager.getInstance().getContext().getResources(), resId);
        mTexture = new Texture(mImageName, mBitmap);
        try {
            mMaterial.addTexture(mTexture);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mLastResId = resId;
    }

    /**
     * Builds the texture straight from the resource id, so no bitmap is kept and mLastResId is
     * left as it was.
     */
    public void setOneImage(int resId) throws ATexture.TextureException {
        mTexture = new Texture(mImageName, resId);
        mMaterial.addTexture(mTexture);
    }

    /**
     * Decodes both images but attaches only the normal one; the focused texture waits for
     * updateFocusedImage.
     */
    public void setImage(int nid, int fid) throws ATexture.TextureException {
        mNormalBitmap = BitmapFactory.decodeResource(TextureManager.getInstance().getContext().getResources(), nid);
        mFocusedBitmap = BitmapFactory.decodeResource(TextureManager.getInstance().getContext().getResources(), fid);
        mNormalTexture = new Texture(mImageName + "n", mNormalBitmap);
        mFocusedTexture = new Texture(mImageName + "f", mFocusedBitmap);
        mMaterial.addTexture(mNormalTexture);
    }

    public void setTwoTexture(Texture n, Texture f) {
        mNormalTexture = n;
        mFocusedTexture = f;
        try {
            mMaterial.addTexture(mNormalTexture);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    // 直接设置一个纹理
    public void setOneTexture(Texture n) {
        try {
            mMaterial.addTexture(n);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    public void setWifiLevelTexture(Texture level1, Texture level2, Texture level3, Texture level4) {
        mLevel1 = level1;
        mLevel2 = level2;
        mLevel3 = level3;
        mLevel4 = level4;
    }


    /**
     * Clears every texture on the material, whatever mode added it, then shows only this level;
     * setWifiLevelTexture must have stored the textures first. The other three level methods
     * differ only in the field they add.
     */
    public void setLevel1Texture() {
        mMaterial.getTextureList().clear();
        try {
            mMaterial.addTexture(mLevel1);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    public void setLevel2Texture() {
        mMaterial.getTextureList().clear();
        try {
            mMaterial.addTexture(mLevel2);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    public void setLevel3Texture() {
        mMaterial.getTextureList().clear();
        try {
            mMaterial.addTexture(mLevel3);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    public void setLevel4Texture() {
        mMaterial.getTextureList().clear();
        try {
            mMaterial.addTexture(mLevel4);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    public void setImage(Bitmap bitmap) throws ATexture.TextureException {
        mTexture = new Texture(mImageName, bitmap);
        mMaterial.addTexture(mTexture);
    }

    /**
     * Returns at once when asked for the id already shown, so repeated calls with one id cost
     * nothing.
     */
    public void updateImage(int resId) {
        if (mLastResId != resId) {
            mLastResId = resId;
            // The old texture leaves the material and the shared TextureManager, and a bitmap
            // decoded here is recycled, before the replacement is decoded.
            if (mTexture != null) {
                mMaterial.removeTexture(mTexture);
                TextureManager.getInstance().removeTexture(mTexture);
                mTexture.shouldRecycle(true);
                if (mBitmap != null) mBitmap.recycle();
                System.gc();
            }
            mBitmap = BitmapFactory.decodeResource(TextureManager.getInstance().getContext().getResources(), resId);
            mTexture = new Texture(mImageName, mBitmap);
            try {
                mMaterial.addTexture(mTexture);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }

            delayVisible(10);

        }
    }

    /*requires setImage(int,int) or setTwoTexture*/
    public void updateNormalImage() {
        // Takes the focused texture off and puts the normal one on; any other texture on the
        // material stays.
        try {
            mMaterial.removeTexture(mFocusedTexture);
            mMaterial.addTexture(mNormalTexture);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    /*requires setImage(int,int) or setTwoTexture*/
    public void updateFocusedImage() {
        // Mirror of updateNormalImage: takes the normal texture off and puts the focused one on.
        try {
            mMaterial.removeTexture(mNormalTexture);
            mMaterial.addTexture(mFocusedTexture);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // Only mTexture is released here, from the material and the TextureManager, and marked for
        // recycling before the base View teardown.
        if (mMaterial != null && mTexture != null) {
            mMaterial.removeTexture(mTexture);
            TextureManager.getInstance().removeTexture(mTexture);
            mTexture.shouldRecycle(true);
            mTexture = null;
        }
        super.destroy();
        System.gc();
    }

}
