package com.galsatix.darkchess;

import android.media.AudioManager;
import android.media.SoundPool;

class Snd {


	/**
	 * One pool with up to 32 streams, shared by every Snd instance.
	 */
	private static SoundPool soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
	int soundID;

	public Snd(int sound) {
		initSound(sound);
	}

	void playSnd(int loop) {
		try {
			soundPool.play(soundID, 1, 1, 1, 0, 1f);
		} catch (Throwable ignored) {
		}

	}

	void clearSnd() {
		try {
			soundPool.stop(soundID);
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
			// The pool has a single listener, and each Snd replaces it. The listener plays
			// whichever sample finished loading, so every sound plays once as soon as it loads.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool p,int a, int b) {
					p.play(a, 1, 1, 1, 0, 1f);
				}
			});
		} catch (Exception ignored) {

		}
	}


}
