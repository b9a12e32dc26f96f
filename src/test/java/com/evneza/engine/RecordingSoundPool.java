/*
 * Robolectric shadow for SoundPool that writes each call reaching its native-facing methods into
 * one shared list, so tests can compare the exact order of loads, plays, pauses, resumes, volume
 * changes, stops and unloads.
 */
package com.evneza.engine;

import android.media.SoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Records what reaches SoundPool's native side, answering load and play with new ids. */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    /**
     * Static, so every SoundPool in the run writes here; SoundTest clears it in its setup.
     */
    static final List<String> calls = new ArrayList<String>();
    /**
     * Shared by load and play, so every answer takes the next value.
     */
    private static int nextId = 1;

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        calls.add("load " + nextId);
        return nextId++;
    }

    @Override
    @Implementation(minSdk = 34)
    protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
        // The logged stream and the returned one are both 1000 plus nextId before the increment;
        // with nextId 2 it logs stream 1002, returns 1002, and nextId becomes 3.
        calls.add("play " + soundID + " priority " + priority + " loop " + loop + " stream " + (nextId + 1000));
        return 1000 + nextId++;
    }

    @Implementation
    protected void stop(int streamID) {
        calls.add("stop " + streamID);
    }

    @Implementation
    protected void pause(int streamID) {
        calls.add("pause " + streamID);
    }

    @Implementation
    protected void resume(int streamID) {
        calls.add("resume " + streamID);
    }

    @Implementation
    protected void _setVolume(int streamID, float left, float right) {
        calls.add("volume " + streamID + " " + left);
    }

    @Implementation
    protected boolean unload(int soundID) {
        calls.add("unload " + soundID);
        // Reports success for any id.
        return true;
    }
}
