package es.telterex.extras;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundManager {
	SoundPool soundPool;
	Context context;
	// Sample of each sound resource already asked to load, so each is loaded once.
	SparseIntArray samples = new SparseIntArray();
	
	public SoundManager(Context context){
		this.context = context;
		// At most 16 streams play at once, on the alarm stream.
		soundPool = new SoundPool(16, AudioManager.STREAM_ALARM ,100);
		// A sample can play only once it has loaded, so the first call plays it from here.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if (status == 0)
					soundPool.play(sampleId, 1, 1, 1, 0, 1);
			}
		});
	}
	
	public void playNotification(int soundId){
		// Loads the resource on the first call only. It plays once at full volume on both
		// channels, with no loop and normal rate.
		if (samples.indexOfKey(soundId) < 0)
			samples.put(soundId, load(soundId));
		else
			soundPool.play(samples.get(soundId), 1, 1, 1, 0, 1);
		return;
	}
	
	private int load(int soundId){
		return soundPool.load(context, soundId, 1);
	}

}
