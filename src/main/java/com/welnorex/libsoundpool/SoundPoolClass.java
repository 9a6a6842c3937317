/*
 * Keeps one process-wide Android SoundPool behind static methods: init builds it, load returns a
 * sound ID, play and unload take that ID, and release frees the pool. Init must run first, since
 * every other call does nothing, or load returns -1, while no pool exists.
 */
package com.welnorex.libsoundpool;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundPoolClass {
    private static SoundPool soundPool = null;

    public static void AndroidSoundPoolInit(int poolNum)
    {
        // Later init calls keep the first pool and ignore their poolNum.
        if(soundPool == null) {
            // Below API 21 the stream-type constructor is used; newer versions use the builder
            // with media attributes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool(poolNum, AudioManager.STREAM_MUSIC,
                        0);
            } else {
                AudioAttributes attr = new AudioAttributes.Builder()
                  .setUsage(AudioAttributes.USAGE_MEDIA)
                  .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                  .build();
                soundPool = (new SoundPool.Builder())
                  .setAudioAttributes(attr)
                  .setMaxStreams(poolNum)
                  .build();
            }
        }
    }
    
    public static int AndroidSoundPoolLoad(String filePath)
    {
        if(soundPool == null) return -1;
        return soundPool.load(filePath,1);
    }

    public static void AndroidSoundPoolPlay(int soundID, float volume)
    {
        if(soundPool == null) return;
        // parameters in this are:
        //    soundID,Volume.L,Volume.R,priority,loop_mode,playback_rate
        //
        soundPool.play(soundID,volume,volume,0,0,1.0f);
    }
    
    public static void AndroidSoundPoolUnload(int soundID)
    {
        if(soundPool != null) {
            soundPool.unload(soundID);
        }
    }
    
    public static void AndroidSoundPoolRelease()
    {
        if(soundPool != null) {
            soundPool.release();
            // Clearing the field lets a later init build a new pool.
            soundPool = null;
        }
    }
}
