/*
 * Stand-in for the headset's volume handling: there, AudioManager.adjustVolume moves the stream
 * that STREAM_SYSTEM plays on, while Robolectric's adjustVolume does nothing.
 */
package com.dortenia.vr.setting.shadows;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowSystemAudioManager extends ShadowAudioManager {

    /**
     * Raises or lowers STREAM_SYSTEM by one step, between 0 and its maximum.
     */
    @Implementation
    protected void adjustVolume(int direction, int flags) {
        // Adds direction as a step; Android's mute codes would mute, but here they clamp.
        int volume = getStreamVolume(AudioManager.STREAM_SYSTEM) + direction;
        volume = Math.max(0, Math.min(getStreamMaxVolume(AudioManager.STREAM_SYSTEM), volume));
        setStreamVolume(AudioManager.STREAM_SYSTEM, volume, flags);
    }
}
