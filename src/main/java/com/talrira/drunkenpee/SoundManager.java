/*
 * Wraps all sound in static state: a SoundPool for short effects and one looping MediaPlayer for
 * background music. initSounds must run first, because it sets the Context and creates the pool
 * and map that addSound, loadSounds, playSound and stopSound use. Effects are keyed by their raw
 * resource id, and playSound scales each one by the current music-stream volume. startMusic
 * creates the player lazily, stopMusic only mutes it, and cleanup releases both, after which
 * initSounds is needed again.
 */
package com.talrira.drunkenpee;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager
{
	private static SoundManager _instance;
	private static SoundPool mSoundPool = null;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static AudioManager  mAudioManager;
	private static Context mContext = null;

	private static MediaPlayer mMediaPlayer = null;
	private static float mMusicVolume = 0.8f;

	private SoundManager()
	{
	}

	/** Requires call to initSounds() to complete init */
	public static synchronized SoundManager getInstance()
	{
		if (_instance == null)
			_instance = new SoundManager();

		return _instance;
	}

	public static void setContext(final Context context)
	{
		mContext = context;
	}

	public static void initSounds(final Context context)
	{
		mContext = context;
    	// Init soundpool
    	mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    	// Maps a raw resource id to the sample id returned by SoundPool.load.
    	mSoundPoolMap = new HashMap<Integer, Integer>();
    	// Get sound system audio manager for volume setting
    	mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public static void stopMusic()
	{
		// Only mutes the player, which keeps running, so startMusic can later restore the volume
		// without restarting the loop. startMusic must have run first or the player is still null.
		mMediaPlayer.setVolume(0.0f, 0.0f);
	}

	public static void startMusic()
	{
		if (mMediaPlayer == null)
		{
			// Uses the stored Context, so setContext or initSounds must run before the first
			// startMusic.
			mMediaPlayer = MediaPlayer.create(mContext, R.raw.ambientloop);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.setVolume(mMusicVolume, mMusicVolume);
			mMediaPlayer.start();
		}
		else
		{
			mMediaPlayer.setVolume(mMusicVolume, mMusicVolume);
		}
	}

	public static void setMusicVolume(final float musicVolume)
	{
		// The value is stored even when no player exists yet, so a later startMusic uses it.
		mMusicVolume = musicVolume;

		if (mMediaPlayer != null)
			mMediaPlayer.setVolume(musicVolume, musicVolume);
	}

	public static void onPause()
	{
		if (mMediaPlayer != null)
			mMediaPlayer.pause();
	}

	public static void onResume()
	{
		if (mMediaPlayer != null)
			mMediaPlayer.start();
	}

	public static void addSound(final int Index)
	{
		// SoundPool.load decodes asynchronously; playing a sample before it finishes loading fails
		// and returns 0.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, Index, 1));
	}

	/**
	 * Populates the sound pool.
	 */
	public static void loadSounds()
	{
		addSound(R.raw.pee);
		addSound(R.raw.pee_hard);
		addSound(R.raw.start);
		addSound(R.raw.gameover);
		addSound(R.raw.hik0);
		addSound(R.raw.hik1);
		addSound(R.raw.hik2);
		addSound(R.raw.puke0);
		addSound(R.raw.puke1);
		addSound(R.raw.puke2);
		addSound(R.raw.miss0);
		addSound(R.raw.miss1);
		addSound(R.raw.miss2);
		addSound(R.raw.miss3);
		addSound(R.raw.drinked);
		addSound(R.raw.needdrink0);
		addSound(R.raw.needdrink1);	
		addSound(R.raw.needdrink2);
	}

	/* 
	 * speed is the playback rate, 1.0f normal
	 */
	public static int playSound(final int index,
								final float speed,
	           					final float volumeScale,
	           					final boolean looping)
	{
		int priority = 1;
		int loop = 0;

		// A loop count of -1 repeats forever, and the higher priority makes the pool prefer to
		// keep it over one-shot effects when streams run out; the caller must stop it with the
		// returned stream id.
		if (looping)
		{
			priority = 2;
			loop = -1;
		}

	    final float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    final float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Example: stream volume 7 of a maximum 15 gives 0.467; with volumeScale 0.5 each channel
	    // plays at about 0.23.
	    final float volume = streamVolumeCurrent / streamVolumeMax;
	    
	    // Retry while the pool has no free stream
	    int tryCount = 50;
	    int streamID = 0;
	    // Runs while tryCount is at least 0, so up to 51 attempts with a 50 ms sleep after each
	    // failure, blocking the calling thread for about 2.5 s at most; it returns 0 if every
	    // attempt fails. index must have been added through addSound, because an absent key gives
	    // null and unboxing it throws.
	    while(tryCount>=0) {
			// Play sound through SoundPool.
		    streamID = mSoundPool.play(mSoundPoolMap.get(index), volume * volumeScale, volume * volumeScale, priority, loop, speed);
		    if(streamID!=0)
		    	break;
		    tryCount--;
		    try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }

		return streamID;
	}

	/*
	 * StreamID is returned from playSound function
	 */ 
	public static void setChannelVolume(final int streamID, final float volume)
	{
		// The null check lets callers adjust a stream after cleanup without failing.
		if (mSoundPool != null)
			mSoundPool.setVolume(streamID, volume, volume);
	}

	public static void stopSound(final int streamID)
	{
	    mSoundPool.stop(streamID);
	}

	public static void cleanup()
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		// Assumes initSounds has run, because the pool and map are used unconditionally. Clearing
		// _instance makes getInstance build a new object next time.
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();
		_instance = null;
	}
}
