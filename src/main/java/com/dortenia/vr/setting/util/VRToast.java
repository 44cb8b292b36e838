/*
 * Shows a toast built from a custom layout, with the same text set on both its left and right
 * title views. As with any Toast, it must be called from a thread that has a looper.
 */
package com.dortenia.vr.setting.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dortenia.vr.setting.R;

public class VRToast {
    public static void makeTextAndShow(Context mContext, String text, int duration) {
        Toast mToast = new Toast(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.vrtoast_layout, null);
        TextView tLeft = (TextView) v.findViewById(R.id.txt_title_left);
        TextView tRight = (TextView) v.findViewById(R.id.txt_title_right);
        tLeft.setText(text);
        tRight.setText(text);
        mToast.setView(v);
        mToast.setDuration(duration);
        mToast.show();
    }
}
