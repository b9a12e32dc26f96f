package com.evneza.engine;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DSSoundManager implements MediaPlayer.OnPreparedListener {
    private AssetManager _assets;

	private MediaPlayer _musicPlayer;
	
	/**
	 * Marks an unused slot in _sounds; every slot is set to it at construction.
	 */
	private static final int ID_FREE = 0x80000000;
	private static final int MAX_SAMPLES = 1024;
	private static final int MAX_STREAMS = 32;
	
	private SoundPool _soundPool;
	private int[] _sounds;
	private Map<Integer, Sample> _samples;
	private Map<String, DSMusic> _musics;
	
	/**
	 * Bookkeeping for one looped sound: its stream id, pause flag, and how many callers currently
	 * want it (count).
	 */
	private class Sample {
    	int soundId;
    	float volume;
    	int stream;
    	boolean isPaused;
    	int count;
    }
	
	public DSSoundManager(AssetManager assets) {
	    _assets = assets;

		// At most MAX_STREAMS streams play at once, on the music stream; the last argument is the
		// source quality.
		_soundPool = new SoundPool ( MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		
		_sounds = new int[MAX_SAMPLES];
		_samples = new HashMap<Integer, Sample>();
		for (int i = 0; i < _sounds.length; i ++)
			_sounds[i] = ID_FREE;
		
		_musics = new HashMap<String, DSMusic>();
	}
	
	/*
     * sample management
     */
	
	public int sampleLoad(String filename) {
		// Get the sound id (sample)
	    AssetFileDescriptor afd;
        int         soundId;
        
	    // Returns the SoundPool sound id, or -1 if the asset can't be opened or loaded; the other
	    // sample methods ignore -1.
	    try {
	        // Open the sample
	        afd = _assets.openFd(filename);

	        // Load the sample
	        soundId = _soundPool.load(afd, 1);
	        afd.close();

	        // Register it in the first free slot for playSoundLooped
	        int slot = samplesFindFree();
	        if (slot != -1)
	            _sounds[slot] = soundId;
	    } catch (Exception ex) {
	        DSCommon.exceptionLog(ex, "SoundManager::sampleLoad");
	        return -1;
	    }
    	
	    return soundId;
	}
	
	/**
	 * -1 from a failed load is ignored; a failed unload is only logged.
	 */
	public void sampleFree(int soundId) {
	    if (soundId != -1) {
    	    if (_soundPool.unload(soundId) == false)
    	        Debug.Log.d(DSCommon.TAG, "SoundPool::unload(" + soundId + ") failed");
	    }
	}
	
	/**
	 * loop becomes SoundPool's -1 (repeat forever) or 0 (play once), at priority 1 and normal
	 * rate. Returns the stream id.
	 */
	public int samplePlay(int soundId, float volume, boolean loop) {
		return _soundPool.play(soundId, volume, volume, 1, loop ? -1 : 0, 1);
	}
	
	/**
	 * Takes the stream id returned by samplePlay, not the sound id.
	 */
	public void sampleStop(int samplePlayId) {
	    if (samplePlayId != -1) {
	        _soundPool.stop(samplePlayId);
	    }
    }
	
	public void samplePause(int samplePlayId) {
	    if (samplePlayId != -1) {
	        _soundPool.pause(samplePlayId);
	    }
	}
	
	public void sampleUnpause(int samplePlayId) {
        if (samplePlayId != -1)
            _soundPool.resume(samplePlayId);
    }
	
	public boolean sampleIsPaused() {
        return false;
    }
	
	public boolean sampleIsPlaying() {
        return true;
    }
	
	public void sampleSetVolume(int samplePlayId, float volume) {
	    if (samplePlayId != -1)
	        _soundPool.setVolume(samplePlayId, volume, volume);
	}
	
	/*
     * Music management
     */
	
	/**
     * Called when the media file is ready for playback.
     *
     * @param mp the MediaPlayer that is ready for playback
     */
	@Override public void onPrepared(MediaPlayer mp) {
	    // Rewinds before starting, so playback begins at 0 once asynchronous preparation ends; any
	    // exception here is discarded.
	    try {
    	    mp.seekTo(0);
            mp.start();
	    } catch (Exception ex) {
	        
	    }
	}
	
	/**
	 * Opens the file under "music/" and registers it by filename, replacing any track of the same
	 * name. Returns null if the asset can't be opened. No player is created until musicPlay.
	 */
	public DSMusic musicInit(String filename) {
	    try {
	        // Construct the path
	        final String filepath = "music/" + filename;
	        
	        // Open the file
	        AssetFileDescriptor afd = _assets.openFd(filepath);
	        
	        // Create the music
	        DSMusic music = new DSMusic();
	        music.player = null;
	        music.name       = filename;
	        music.asset      = afd;
	        music.descriptor = afd.getFileDescriptor();
	        music.offset     = afd.getStartOffset();
	        music.length     = afd.getLength();
	        music.paused     = false;
	        
	        // Add it to the musics map
	        _musics.put(music.name, music);
	        
	        return music;
	    } catch (Exception ex) {
	        DSCommon.exceptionLog(ex, "sound_manager::music_init");
            return null;
	    }
	}

	/**
	 * Stops the player, closes the track's asset and removes the name from the map.
	 */
	public void musicFree(DSMusic music) {
	    musicStop(music);
	    try {
	        music.asset.close();
	    } catch (Exception ex) {
	    }
	    // Remove it from the musics map
	    _musics.remove(music.name);
	}
	
	public void musicPlay(DSMusic music) {
	    // A track played again gets a new player; its old one is stopped and released first.
	    musicStop(music);
	    music.player = new MediaPlayer();
	    if (music.player != null) {
	        try {
    	        // Stop other musics
    	        Iterator<DSMusic> miterator = _musics.values().iterator();
    	        while (miterator.hasNext()) {
    	            // Get the music
    	            DSMusic amusic = miterator.next();
    	            
    	            if (amusic == music)
    	                continue;
    	            
    	            musicStop(amusic);
    	        }
	            
	            // Offset and length restrict reading to this track's bytes within the asset.
	            music.player.setDataSource(music.descriptor, music.offset, music.length);
	            music.player.setLooping(true);
	            music.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                music.player.setOnPreparedListener(this);
                music.paused = false;
                // Playback starts in onPrepared, not here.
                music.player.prepareAsync();
	        } catch (Exception ex) {
	            DSCommon.exceptionLog(ex, "sound_manager::music_play");
	            music.player.release();
	            music.player = null;
	        }
	    }
	}
	
	/**
	 * Nulling the player makes later pause, resume, volume and loop calls on this music no-ops
	 * until musicPlay runs again.
	 */
	public void musicStop(DSMusic music) {
	    if (music != null && music.player != null) {
            music.player.stop();
            music.player.release();
            music.player = null;
	    }
	}
	
    public void musicPause(DSMusic music) {
        if (music == null || music.player == null || music.paused)
            return;
        
        Debug.Log.d(DSCommon.TAG, "music : pause '" + music.name + "'");
        
        music.player.pause();
        music.paused = true;
        
        // Position in milliseconds; musicResume seeks back to it.
        music.pausedPos = music.player.getCurrentPosition();
    }
    
    public void musicResume(DSMusic music) {
        if (music == null || music.player == null || !music.paused)
            return;
        
        Debug.Log.d(DSCommon.TAG, "music : resume '" + music.name + "'");
        
        music.player.seekTo((int)music.pausedPos);
        
        music.player.start();
        
        music.paused = false;
        
        music.pausedPos = 0;
    }
    
    /**
     * Returns false when paused or without a player. A player that has stopped by itself is
     * logged.
     */
    public boolean musicIsPlaying(DSMusic music) {
        if (music == null || music.player == null || music.paused)
            return false;
        
        boolean isPlaying = music.player.isPlaying();
        if (isPlaying == false) {
            Debug.Log.d(DSCommon.TAG, "music : '" + music.name + "' not playing");
            return false;
        }

        return true;
    }

    public void musicSetVolume(DSMusic music, float volume) {
        if (music != null && music.player != null)
            music.player.setVolume(volume, volume);
    }
    
    public void musicSetLooped(DSMusic music, boolean looped) {
        if (music != null && music.player != null)
            music.player.setLooping(looped);
    }

    /** 
     *  Free every music and destroy the SoundPool object.
     */
    public void onDestroy() {
        for (DSMusic music : new ArrayList<DSMusic>(_musics.values()))
            musicFree(music);
        
        // Free it
        _soundPool.release();
    }

    /** 
     *  Play a registered sound once, or start a looped stream and count its users.
     *  @param sound  index of the sound slot.
     */
    public void playSoundLooped(int sound, boolean useLooping) {
        // Check if the sample is valid
        if (sound < 0 || sound >= _sounds.length || _sounds[sound] == ID_FREE)
            return;
        
        // When it's not looped, just play it !
        if (useLooping == false) {
            // One-shot plays use priority 0 and no loop, and their stream id isn't kept, so
            // stopSound can't reach them.
            _soundPool.play(_sounds[sound], 1.0f, 1.0f, 0, 0, 1.0f);
            return;
        }
        
        // Get the looped sound
        Sample loopedSound = _samples.get(sound);
        // The first looped request starts one stream (loop -1, priority 1). Later requests for the
        // same slot only raise count, so all users share that stream.
        if (loopedSound == null) {
            // Create the sound
            loopedSound = new Sample();
            loopedSound.stream = _soundPool.play(_sounds[sound], 1.0f, 1.0f, 1, -1, 1.0f);
            _samples.put(sound, loopedSound );
        }
        
        // Increase count when it already loops
        loopedSound.count++;
    }
    
    /**
     * Paused streams are not stopped, but every entry, paused or not, is removed from the map.
     */
    public void stopAllSounds() {
        // Stop all sounds
        Iterator<Sample> i = _samples.values().iterator();
        while (i.hasNext()) {
            // Get the sound
            Sample loopedSound = i.next();
            
            // Check if paused
            if (loopedSound.isPaused == true)
                continue;
            
            // Stop it
            try {
                _soundPool.stop(loopedSound.stream);
            } catch (Exception ex) {
            }
        }
        
        // Remove all looped sounds
        _samples.clear();
    }
    
    /**
     * Decrements the user count. The stream stops and the entry is removed only when count reaches
     * 0 or below. Unknown sounds are ignored.
     */
    public void stopSound(int sound, int streamID) {
        // Get the sound
        Sample loopedSound = _samples.get(sound);
        if (loopedSound != null)
        {
            loopedSound.count--;
            
            // Stop only when needed
            if (loopedSound.count <= 0)
            {
                // Remove the looped sound
                _samples.remove(sound);
                
                // Stop the sound when not paused
                if (!loopedSound.isPaused)
                    _soundPool.stop(loopedSound.stream);
            }
        }
    }
    
    /**
     * Only looped sounds tracked in _samples and registered musics are paused. The isPaused flags
     * let unpause resume exactly these.
     */
    public void pause() {
        // Pause all
        Iterator<Sample> i = _samples.values().iterator();
        while (i.hasNext()) {
            // Get the sound
            Sample loopedSound = i.next();
            
            // Check if paused
            if (loopedSound.isPaused == true)
                continue;
            
            // Set to paused
            loopedSound.isPaused = true;
            
            // Pause it
            try {
                _soundPool.pause(loopedSound.stream);
            } catch (Exception ex) {
            }
        }
        
        // Pause all musics
        Iterator<DSMusic> miterator = _musics.values().iterator();
        while (miterator.hasNext()) {
            DSMusic music = miterator.next();
            
            // Check if paused
            if (music.paused)
                continue;

            musicPause(music);
        }
    }
    
    /**
     * Reverses pause: only entries flagged as paused are resumed.
     */
    public void unpause() {
        // Unpause all
        Iterator<Sample> i = _samples.values().iterator();
        while (i.hasNext()) {
            // Get the sound
            Sample loopedSound = i.next();
            
            // Check if paused
            if (loopedSound.isPaused == false)
                continue;
            
            // Set to unpaused
            loopedSound.isPaused = false;
            
            // Resume it
            try {
                _soundPool.resume(loopedSound.stream);
            } catch (Exception ex) {
            }
        }
        
        // Resume all musics
        Iterator<DSMusic> miterator = _musics.values().iterator();
        while (miterator.hasNext()) {
            DSMusic music = miterator.next();
            
            // Check if paused
            if (!music.paused)
                continue;
            
            musicResume(music);
        }
    }
    
    /** 
     *  Look up a free slot.
     *  @return free index, or -1 when none is left
     */
    int samplesFindFree() {
        // Returns the first slot still marked ID_FREE.
        for (int i = 0; i < MAX_SAMPLES; i ++)
            if (_sounds[i] == ID_FREE)
                return i;
        return -1;
    }
}
