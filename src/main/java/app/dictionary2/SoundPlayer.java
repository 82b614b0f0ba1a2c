/*
 * Plays short MP3 assets from the wordsupSounds folder through one SoundPool, loading each name on
 * first use and caching its sample id in soundIds. Because SoundPool loads asynchronously, play
 * records in pendingIds the ids that could not start yet, and the load-complete listener plays
 * them once their load finishes with status 0. getInstance shares one player until release clears
 * it.
 */
package app.dictionary2;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.naver.android.globaldict.GlobalDictApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

public class SoundPlayer {
    public SoundPool soundPool = null;
    public HashMap<String, Integer> soundIds = null;
    public static SoundPlayer instance;
    private final HashSet<Integer> pendingIds = new HashSet<Integer>();

    public SoundPlayer() {
        // At most one stream at a time, on the music stream, with source quality 0.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<String, Integer>();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                synchronized (pendingIds) {
                    // remove is true only for ids that play queued, so a sound loaded without a
                    // waiting request stays silent, and a nonzero status drops the request.
                    if (pendingIds.remove(sampleId) && status == 0) {
                        pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            }
        });
    }

    /**
     * Creates the player on the first call and again after release has cleared instance.
     */
    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public void play(String param) {
        Integer soundId = soundIds.get(param);
        if (soundId == null) {
            // A missing asset leaves no entry, so the second lookup is null and nothing plays.
            load(param);
        }
        soundId = soundIds.get(param);
        if (soundId != null) {
            // play gives 0 while the sound is still loading; it then plays once loaded.
            synchronized (pendingIds) {
                if (soundPool.play(soundId, 1f, 1f, 1, 0, 1f) == 0) {
                    pendingIds.add(soundId);
                }
            }
        }
    }

    public void load(String param) {
        if (soundIds.containsKey(param) == false) {
            AssetManager assetManager = GlobalDictApplication.getAppContext().getAssets();

            AssetFileDescriptor descriptor = null;
            try {
                descriptor = assetManager.openFd("wordsupSounds/" + param + ".mp3");
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (descriptor != null) {
                // The sample id is stored right away, before loading completes, which is why play
                // can find an id that is not yet playable.
                int newSoundId = soundPool.load(descriptor, 1);
                soundIds.put(param, newSoundId);
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears instance so the next getInstance builds a new pool; this object's soundPool is null
     * afterwards.
     */
    public void release() {
        soundPool.release();
        soundPool = null;
        instance = null;
    }
}
