/*
 * Declares an empty class with no fields or methods.
 */
package com.dortenia.vr.setting.view;

public class LightView {
}
