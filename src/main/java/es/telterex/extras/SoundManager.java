package es.telterex.extras;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	SoundPool soundPool;
	Context context;
	
	public SoundManager(Context context){
		this.context = context;
		// At most 16 streams play at once, on the alarm stream.
		soundPool = new SoundPool(16, AudioManager.STREAM_ALARM ,100);
	}
	
	public void playNotification(int soundId){
		// Loads the resource again on every call. It plays once at full volume on both channels,
		// with no loop and normal rate.
		soundPool.play(load(soundId), 1, 1, 1, 0, 1);
		return;
	}
	
	private int load(int soundId){
		return soundPool.load(context, soundId, 1);
	}

}
