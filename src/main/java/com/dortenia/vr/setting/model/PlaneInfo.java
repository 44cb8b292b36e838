/*
 * Switches a Rajawali plane's material between a default and a switched texture as gaze moves onto
 * and off it. init clears the material's texture list and adds the default; onLook(true) removes
 * the default and adds the switched one, and onLook(false) does the reverse. A TextureException is
 * printed and leaves mCurrent unchanged, because it is assigned only after both texture calls
 * succeed.
 */
package com.dortenia.vr.setting.model;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.primitives.Plane;

public class PlaneInfo {
  private final Texture DEFAULT;

  private final Texture SWITCHED;
  private Plane mPlane;
  private Texture mCurrent;

  public PlaneInfo(Plane plane, Texture defaut, Texture switched) {
    mPlane = plane;
    DEFAULT = defaut;
    SWITCHED = switched;
    mCurrent = DEFAULT;
  }

  public void onLook(boolean on) {
    if (on) {
      try {
        mPlane.getMaterial().removeTexture(DEFAULT);
        mPlane.getMaterial().addTexture(SWITCHED);
        mCurrent = SWITCHED;
      } catch (ATexture.TextureException e) {
        e.printStackTrace();
      }
    } else {
      try {
        mPlane.getMaterial().removeTexture(SWITCHED);
        mPlane.getMaterial().addTexture(DEFAULT);
        mCurrent = DEFAULT;
      } catch (ATexture.TextureException e) {
        e.printStackTrace();
      }
    }
  }


  public Plane getPlane() {
    return mPlane;
  }

  public void init() {
    try {
      // Clearing the list itself drops whichever texture is present, default or switched, before
      // the default is added.
      mPlane.getMaterial().getTextureList().clear();
      mPlane.getMaterial().addTexture(DEFAULT);
    } catch (ATexture.TextureException e) {
      e.printStackTrace();
    }
  }
}
