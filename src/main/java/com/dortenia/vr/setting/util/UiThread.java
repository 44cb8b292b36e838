/*
 * A nesting type only, for the callback interface that RightTextView implements to redraw its
 * text.
 */
package com.dortenia.vr.setting.util;

/**
 * Holds the callback through which a text material redraws itself.
 */
public class UiThread {

    public interface UiThreadCallback {
        void uiUpdateRun();
    }
}
