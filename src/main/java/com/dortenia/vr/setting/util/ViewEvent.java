/*
 * Declares a single callback through which a view reports a change in its focus.
 */
package com.dortenia.vr.setting.util;

public interface ViewEvent {
    //焦点变化事件
    void onFocus(boolean is);
}
