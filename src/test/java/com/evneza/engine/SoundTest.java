/*
 * Drives DSSoundManager against the recording SoundPool shadow and Robolectric's MediaPlayer
 * shadow. Samples are judged by the exact SoundPool calls they cause, looped slots by how they
 * share one stream, music by player state and position, and focus changes by what they pause and
 * resume. Each test starts from a launched GameActivity and works on the manager its surface view
 * holds.
 */
package com.evneza.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.evneza.mermaid.GameActivity;
import com.evneza.mermaid.Launcher;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class SoundTest {
    private GameActivity activity;
    private GLSurfaceView view;
    private DSSoundManager sounds;

    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
        // Every media source reports 60000 ms length and no preparation delay, so a player for any
        // asset can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the sound manager that GameSurfaceView created and handed to the engine
        view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The view keeps the manager in a private field, so reflection is the way to reach the
        // same instance the engine was given.
        Field field = view.getClass().getDeclaredField("_soundManager");
        field.setAccessible(true);
        sounds = (DSSoundManager) field.get(view);
        // Cleared after launch so the list holds only calls made by the test itself.
        RecordingSoundPool.calls.clear();
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward, running whatever main-looper tasks fall
        // due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void samplesActOnSoundPoolAndMissingOnesAreIgnored() {
        // A missing asset gives -1 and logs the FileNotFoundException instead of throwing.
        assertEquals(-1, sounds.sampleLoad("missing.wav"));
        assertTrue(Launcher.lastLog(DSCommon.TAG).startsWith("SoundManager::sampleLoad : java.io.FileNotFoundException"));
        int id = sounds.sampleLoad("click.wav");
        int stream = sounds.samplePlay(id, 0.5f, true);
        sounds.samplePause(stream);
        sounds.sampleUnpause(stream);
        sounds.sampleSetVolume(stream, 0.25f);
        sounds.sampleStop(stream);
        // Calls with -1 must reach no SoundPool method, which the exact list below proves: it
        // holds a single stop and a single unload.
        sounds.sampleStop(-1);
        sounds.sampleFree(id);
        sounds.sampleFree(-1);
        // The play line shows priority 1 and loop -1 because the looped flag was true.
        assertEquals(Arrays.asList("load " + id, "play " + id + " priority 1 loop -1 stream " + stream, "pause " + stream,
                "resume " + stream, "volume " + stream + " 0.25", "stop " + stream, "unload " + id), RecordingSoundPool.calls);
    }

    @Test
    public void loopedSlotsShareOneStreamUntilTheLastStop() {
        // In this fresh manager click.wav is slot 0, as the later one-shot play shows, so the
        // failed load of missing.wav occupies no slot.
        DSSoundManager fresh = new DSSoundManager(activity.getAssets());
        fresh.sampleLoad("missing.wav");
        int id = fresh.sampleLoad("click.wav");
        // Slot 1 is empty and plays nothing; the two looped plays of slot 0 share one stream, so
        // only the load and one play are recorded.
        fresh.playSoundLooped(1, true);
        fresh.playSoundLooped(0, true);
        fresh.playSoundLooped(0, true);
        String play = RecordingSoundPool.calls.get(1);
        assertEquals(2, RecordingSoundPool.calls.size());
        assertTrue(play, play.startsWith("play " + id + " priority 1 loop -1 stream "));
        String stream = play.substring(play.lastIndexOf(' ') + 1);

        // Two looped starts need two stops: the first adds no call and the second stops the shared
        // stream.
        fresh.stopSound(0, 0);
        assertEquals(2, RecordingSoundPool.calls.size());
        fresh.stopSound(0, 0);
        assertEquals("stop " + stream, RecordingSoundPool.calls.get(2));

        // A one-shot play uses priority 0 and loop 0, unlike the looped priority 1 and loop -1.
        fresh.playSoundLooped(0, false);
        assertTrue(RecordingSoundPool.calls.get(3).startsWith("play " + id + " priority 0 loop 0 "));
        fresh.playSoundLooped(0, true);
        // Only the looped stream started just before is stopped; the one-shot stream gets no stop,
        // and a second stopAllSounds finds nothing, leaving six calls.
        fresh.stopAllSounds();
        assertEquals("stop " + RecordingSoundPool.calls.get(4).substring(RecordingSoundPool.calls.get(4).lastIndexOf(' ') + 1),
                RecordingSoundPool.calls.get(5));
        fresh.stopAllSounds();
        assertEquals(6, RecordingSoundPool.calls.size());
    }

    @Test
    public void musicPlaysOneTrackAtATimeAndKeepsItsPositionOverAPause() {
        // A missing asset gives null rather than a DSMusic.
        assertNull(sounds.musicInit("missing.wav"));
        DSMusic theme = sounds.musicInit("theme.wav");
        DSMusic title = sounds.musicInit("title.wav");
        sounds.musicPlay(theme);
        idle(10);
        assertTrue(sounds.musicIsPlaying(theme));
        assertTrue(theme.player.isLooping());
        MediaPlayer first = theme.player;
        // Playing the same track again ends the old player, whose shadow is then in END, while the
        // track keeps playing; the first reference is kept to check this.
        sounds.musicPlay(theme);
        idle(10);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(sounds.musicIsPlaying(theme));

        // Starting another track drops the first track's player, so one track plays at a time, and
        // the 500 ms wait gives the new track playing time for the pause below to record.
        sounds.musicPlay(title);
        idle(500);
        assertNull(theme.player);
        assertTrue(sounds.musicIsPlaying(title));

        sounds.musicPause(title);
        assertFalse(sounds.musicIsPlaying(title));
        // pausedPos holds where playback stood, at least the 500 ms idled since it began.
        long position = title.pausedPos;
        assertTrue(position >= 500);
        idle(1000);
        sounds.musicResume(title);
        assertTrue(sounds.musicIsPlaying(title));
        // Resume seeks back to the saved position: the 1000 ms idled while paused must not move
        // it, so the position lands within 100 ms of the saved one.
        assertTrue(title.player.getCurrentPosition() >= position && title.player.getCurrentPosition() < position + 100);

        // Stopping drops the player, and musicIsPlaying then answers false with no player to ask.
        sounds.musicStop(title);
        assertNull(title.player);
        assertFalse(sounds.musicIsPlaying(title));
    }

    @Test
    public void focusLossPausesPlayingLoopsAndMusicAndFocusResumesThem() {
        sounds.sampleLoad("click.wav");
        // The load is call 0 and the looped play is call 1; the play line's last word is the
        // stream id.
        sounds.playSoundLooped(0, true);
        String play = RecordingSoundPool.calls.get(1);
        String stream = play.substring(play.lastIndexOf(' ') + 1);
        DSMusic theme = sounds.musicInit("theme.wav");
        sounds.musicPlay(theme);
        idle(10);

        // Losing focus pauses the looped stream and the music; losing it again adds no SoundPool
        // call, so a pause is not repeated.
        view.onWindowFocusChanged(false);
        assertEquals("pause " + stream, RecordingSoundPool.calls.get(2));
        assertFalse(theme.player.isPlaying());
        view.onWindowFocusChanged(false);
        assertEquals(3, RecordingSoundPool.calls.size());

        // Regaining focus resumes that same stream id and restarts the music.
        view.onWindowFocusChanged(true);
        assertEquals("resume " + stream, RecordingSoundPool.calls.get(3));
        assertTrue(sounds.musicIsPlaying(theme));
    }
}
