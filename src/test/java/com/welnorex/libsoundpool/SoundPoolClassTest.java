/*
 * Tests the static sound pool wrapper SoundPoolClass by running it under Robolectric and reading
 * its private static soundPool field directly. Init creates one pool that later inits keep until
 * release clears it. Without a pool, load returns -1 and play and unload do nothing. Every test
 * relies on the after-test release, so each one starts with no pool and with load IDs counting
 * from 1. A custom shadow records unload calls, and one test lowers SDK_INT to take the legacy
 * constructor path.
 */
package com.welnorex.libsoundpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundPoolClassTest.UnloadRecordingShadowSoundPool.class)
public class SoundPoolClassTest {

    /** Test-only shadow: ShadowSoundPool does not record unload, so this one does. */
    @Implements(SoundPool.class)
    public static class UnloadRecordingShadowSoundPool extends ShadowSoundPool {
        /**
         * Each pool's shadow has its own list, so Shadow.extract on a pool returns only the IDs
         * passed to that pool.
         */
        final List<Integer> unloaded = new ArrayList<>();

        @Implementation
        protected boolean unload(int soundID) {
            unloaded.add(soundID);
            return true;
        }
    }

    private static SoundPool pool() {
        // Reads the field by name through reflection, so renaming soundPool in SoundPoolClass
        // breaks every test here.
        return ReflectionHelpers.getStaticField(SoundPoolClass.class, "soundPool");
    }

    @After
    public void releasePool() {
        // Without this, the static pool would carry over to the next test, and its expected IDs of
        // 1 and 2 would shift.
        SoundPoolClass.AndroidSoundPoolRelease();
    }

    @Test
    public void initBuildsOnePoolThatLaterInitsKeep() {
        SoundPoolClass.AndroidSoundPoolInit(4);
        SoundPool first = pool();
        assertEquals(1, SoundPoolClass.AndroidSoundPoolLoad("/sdcard/a.ogg"));

        // The size 8 is ignored because the pool already exists, so the next load continues the
        // count at 2 in the same pool.
        SoundPoolClass.AndroidSoundPoolInit(8);
        assertSame(first, pool());
        assertEquals(2, SoundPoolClass.AndroidSoundPoolLoad("/sdcard/b.ogg"));
    }

    @Test
    public void loadGivesDistinctIdsAndMinusOneWithoutPool() {
        assertEquals(-1, SoundPoolClass.AndroidSoundPoolLoad("/sdcard/a.ogg"));

        SoundPoolClass.AndroidSoundPoolInit(4);
        int a = SoundPoolClass.AndroidSoundPoolLoad("/sdcard/a.ogg");
        int b = SoundPoolClass.AndroidSoundPoolLoad("/sdcard/b.ogg");
        assertTrue(a > 0 && b > 0);
        assertNotEquals(a, b);
    }

    @Test
    public void playRecordsPlaybackAtVolumeAndDoesNothingWithoutPool() {
        // Play with no pool must return without throwing, since no pool exists yet to check.
        SoundPoolClass.AndroidSoundPoolPlay(1, 0.5f);

        SoundPoolClass.AndroidSoundPoolInit(4);
        SoundPoolClass.AndroidSoundPoolLoad("/sdcard/a.ogg");
        int b = SoundPoolClass.AndroidSoundPoolLoad("/sdcard/b.ogg");
        SoundPoolClass.AndroidSoundPoolPlay(b, 0.25f);

        ShadowSoundPool shadow = Shadows.shadowOf(pool());
        assertFalse(shadow.wasPathPlayed("/sdcard/a.ogg"));
        List<Playback> plays = shadow.getPathPlaybacks("/sdcard/b.ogg");
        assertEquals(1, plays.size());
        // The wrapper passes the volume to both channels, with priority 0, loop 0 and rate 1.0.
        assertEquals(new Playback(b, 0.25f, 0.25f, 0, 0, 1.0f), plays.get(0));
    }

    @Test
    public void unloadReachesPoolAndDoesNothingWithoutPool() {
        // Called before init, so it must be a no-op; the recording list checked below belongs only
        // to the pool created afterwards.
        SoundPoolClass.AndroidSoundPoolUnload(1);

        SoundPoolClass.AndroidSoundPoolInit(4);
        int id = SoundPoolClass.AndroidSoundPoolLoad("/sdcard/a.ogg");
        SoundPoolClass.AndroidSoundPoolUnload(id);

        UnloadRecordingShadowSoundPool shadow = Shadow.extract(pool());
        assertEquals(List.of(id), shadow.unloaded);
    }

    @Test
    public void releaseDropsPoolAndNextInitBuildsFreshOne() {
        SoundPoolClass.AndroidSoundPoolInit(4);
        SoundPool first = pool();
        SoundPoolClass.AndroidSoundPoolLoad("/sdcard/a.ogg");
        SoundPoolClass.AndroidSoundPoolLoad("/sdcard/b.ogg");

        SoundPoolClass.AndroidSoundPoolRelease();
        // Release must null the field, which is what makes the next load return -1.
        assertNull(pool());
        assertEquals(-1, SoundPoolClass.AndroidSoundPoolLoad("/sdcard/a.ogg"));

        SoundPoolClass.AndroidSoundPoolInit(4);
        assertNotSame(first, pool());
        // A fresh pool restarts numbering, so the first load is 1 again, not 3.
        assertEquals(1, SoundPoolClass.AndroidSoundPoolLoad("/sdcard/a.ogg"));
    }

    @Test
    public void initBelowApi21UsesLegacyConstructorThatLoadsAndPlays() {
        int sdk = Build.VERSION.SDK_INT;
        // Init reads SDK_INT at run time, so 19 selects the legacy path; the finally restores it
        // even if init throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            SoundPoolClass.AndroidSoundPoolInit(2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The legacy constructor sets no content type; the builder path sets CONTENT_TYPE_MUSIC.
        AudioAttributes attr = ReflectionHelpers.getField(pool(), "mAttributes");
        assertEquals(AudioAttributes.CONTENT_TYPE_UNKNOWN, attr.getContentType());
        int id = SoundPoolClass.AndroidSoundPoolLoad("/sdcard/a.ogg");
        assertEquals(1, id);
        SoundPoolClass.AndroidSoundPoolPlay(id, 1.0f);
        assertTrue(Shadows.shadowOf(pool()).wasPathPlayed("/sdcard/a.ogg"));
    }
}
