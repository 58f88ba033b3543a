package com.galsatix.darkchess;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class Snd {


	/**
	 * One pool with up to 32 streams, shared by every Snd instance.
	 */
	private static SoundPool soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Samples asked to play while they were still loading; the load listener plays them.
	 */
	private static final Set<Integer> waiting = Collections.synchronizedSet(new HashSet<Integer>());
	int soundID;
	int streamID;

	public Snd(int sound) {
		initSound(sound);
	}

	void playSnd(int loop) {
		try {
			streamID = soundPool.play(soundID, 1, 1, 1, 0, 1f);
			// play answers 0 while the sample is still loading
			if (streamID == 0)
				waiting.add(soundID);
		} catch (Throwable ignored) {
		}

	}

	void clearSnd() {
		try {
			soundPool.stop(streamID);
			soundPool.unload(soundID);
		} catch (Exception ignored) {
		}
	}

	void stopSnd() {
		try {
			// autoPause pauses every active stream in the shared pool, not only this sound.
			soundPool.autoPause();
		} catch (Exception ignored) {

		}
	}

	void initSound(int sound) {
		try {
			soundID = soundPool.load(MainActivity.activity, Resource.sounds[sound], 0);
			// The pool has a single listener, and each Snd replaces it. The listener plays a sample
			// that finished loading only if it was asked to play while it loaded.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool p,int sampleId, int status) {
					if (waiting.remove(sampleId))
						p.play(sampleId, 1, 1, 1, 0, 1f);
				}
			});
		} catch (Exception ignored) {

		}
	}


}
