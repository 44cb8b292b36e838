/*
 * Reads the system-stream volume and shows it as a row of seven ImageView blocks: a volume n from
 * 1 to 7 focuses blocks 0 to n-1, and 0 resets them all.
 */
package com.dortenia.vr.setting.util;

import android.media.AudioManager;
import android.util.Log;

import com.dortenia.vr.setting.view.ImageView;

import java.util.ArrayList;

public class VoiceUtil {

    private AudioManager audioMa;

    private ArrayList<ImageView> blockListVoice;

    public VoiceUtil(AudioManager audioMa, ArrayList<ImageView> blockListVoice) {
        this.audioMa = audioMa;
        this.blockListVoice = blockListVoice;
    }

    //获取当前系统设置音量并转化为百分比块
    public void setCurrentVoiceBlock() {

        int tempBlock = 0;

        // A volume above 7 matches no case, so tempBlock stays 0 and only the first block is
        // focused.
        int currentVolume = audioMa.getStreamVolume(AudioManager.STREAM_SYSTEM);


        Log.d("----", "setCurrentVoiceBlock: " + currentVolume);

        if (currentVolume == 0) {
            tempBlock = -1;
        }
        if (currentVolume == 1) {
            tempBlock = 0;
        }
        if (currentVolume == 2) {
            tempBlock = 1;
        }
        if (currentVolume == 3) {
            tempBlock = 2;
        }
        if (currentVolume == 4) {
            tempBlock = 3;
        }
        if (currentVolume == 5) {
            tempBlock = 4;
        }
        if (currentVolume == 6) {
            tempBlock = 5;
        }
        if (currentVolume == 7) {
            tempBlock = 6;
        }

        // blockListVoice must hold at least seven views. For example, volume 3 gives block 2,
        // which focuses blocks 0 to 2 and resets 3 to 6.
        if (tempBlock == -1) {
            for (int i = 0; i <= 6; i++) {
                blockListVoice.get(i).updateNormalImage();
            }
        } else {

            for (int i = 0; i <= tempBlock; i++) {
                blockListVoice.get(i).updateFocusedImage();
            }

            for (int i = tempBlock + 1; i <= 6; i++) {
                blockListVoice.get(i).updateNormalImage();
            }
        }

    }

}
