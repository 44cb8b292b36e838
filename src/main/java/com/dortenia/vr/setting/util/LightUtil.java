/*
 * Reads and writes the system screen-brightness settings and shows the current brightness as a row
 * of five ImageView blocks that light from the left. Writes go through Settings.System, which
 * needs the app to be allowed to modify system settings. Failures are caught and printed rather
 * than thrown. setCurrentLightBlock reads the brightness through getScreenBrightness and redraws
 * the blocks from it.
 */
package com.dortenia.vr.setting.util;

import android.content.Context;
import android.provider.Settings;

import com.dortenia.vr.setting.view.ImageView;

import java.util.ArrayList;

public class LightUtil {

    private Context mContext;
    private ArrayList<ImageView> blockListLight;

    public LightUtil(Context context, ArrayList<ImageView> blockListLight) {
        mContext = context;
        this.blockListLight = blockListLight;
    }

    /**
     * The flag is written unchanged as SCREEN_BRIGHTNESS_MODE, where Android uses 0 for manual and
     * 1 for automatic.
     */
    public void setScreenMode(int flag) {
        try {
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取当前系统设置亮度
    public int getScreenBrightness() {
        // 255 is what callers get when the setting cannot be read.
        int light = 255;
        try {
            light = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {

        }
        return light;
    }

    //更改当前亮度
    public void saveScreenBrightness(int progress) {

        // Clamps to 0..250, so -5 saves 0 and 300 saves 250.
        if (progress <= 0) {
            progress = 0;
        }

        try {
            if (progress >= 250) {
                progress = 250;
            }
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    progress);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //将当前亮度取整到50的倍数并更新亮度块
    public void setCurrentLightBlock() {
        int tempBlock = 0;
        int screenBrightness = getScreenBrightness();

        // Rounds to the nearest multiple of 50, with a remainder of 25 rounding up: 137 becomes
        // 150, 112 becomes 100 and 255 becomes 250.
        if (screenBrightness % 50 != 0) {
            if (screenBrightness % 50 < 25) {
                screenBrightness = (screenBrightness / 50) * 50;
            } else if (screenBrightness % 50 >= 25) {
                screenBrightness = (screenBrightness / 50 + 1) * 50;
            }
        }


        // After rounding, 0 clears every block and 50, 100, 150, 200 and 250 select blocks 0 to 4.
        // A rounded value above 255 matches no range and leaves block 0.
        if (screenBrightness == 0) {
            tempBlock = -1;
        }
        if (screenBrightness > 0 && screenBrightness <= 50) {
            tempBlock = 0;
        }
        if (screenBrightness > 50 && screenBrightness <= 100) {
            tempBlock = 1;
        }
        if (screenBrightness > 100 && screenBrightness <= 150) {
            tempBlock = 2;
        }
        if (screenBrightness > 150 && screenBrightness <= 200) {
            tempBlock = 3;
        }
        if (screenBrightness > 200 && screenBrightness <= 255) {
            tempBlock = 4;
        }

        // blockListLight must hold at least five views. For example, 150 gives block 2, which
        // focuses blocks 0 to 2 and resets 3 and 4.
        if (tempBlock == -1) {
            for (int i = 0; i <= 4; i++) {
                blockListLight.get(i).updateNormalImage();
            }
        } else {

            for (int i = 0; i <= tempBlock; i++) {
                blockListLight.get(i).updateFocusedImage();
            }

            for (int i = tempBlock + 1; i <= 4; i++) {
                blockListLight.get(i).updateNormalImage();
            }
        }

    }

}
