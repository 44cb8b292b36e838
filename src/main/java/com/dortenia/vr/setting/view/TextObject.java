/*
 * Extends Object3D and at construction creates a Plane and a TextViewBase material, kept in
 * private fields.
 */
package com.dortenia.vr.setting.view;

import java.util.ArrayList;

import org.rajawali3d.Object3D;
import org.rajawali3d.primitives.Plane;

public class TextObject extends Object3D{

    private TextViewBase textView;
    private Plane planeView;
    private ArrayList<Plane> planes;

    private Plane planeBackground;

    public TextObject(){
        super();
       init();
    }

    private void init(){
        planeView = new Plane();
        textView = new TextViewBase();
    }


}
