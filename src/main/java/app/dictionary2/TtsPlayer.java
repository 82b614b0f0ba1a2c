package app.dictionary2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;

/**
 * Plays one pronunciation or TTS sound with MediaPlayer. The sound is prepared in the background;
 * OnCompleteListener2 hears when it starts and OnCompleteListener when it ends. A sound that
 * cannot be played is reported to the error handler as what 0 with the Uri, and then counts as
 * ended.
 */
public class TtsPlayer {

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Told when the sound is ready and starts.
     */
    public interface OnCompleteListener2 {
        void onComplete();
    }

    public final String tag;
    public MediaPlayer mediaPlayer;
    public OnCompleteListener onCompleteListener;
    public OnCompleteListener2 onCompleteListener2;
    public SafeHandler errorHandler;

    public TtsPlayer(String tag) {
        this.tag = tag;
    }

    /**
     * Stops any sound this player is playing, then plays uri on the given audio stream.
     */
    public void play(Context context, final Uri uri, boolean looping, int streamType) {
        stop();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (onCompleteListener2 != null) onCompleteListener2.onComplete();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompleteListener != null) onCompleteListener.onComplete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.debug(tag + " play error " + what + " " + uri);
                reportError(uri);
                // false: the player then reports completion.
                return false;
            }
        });
        try {
            player.setAudioStreamType(streamType);
            player.setDataSource(context, uri);
            player.setLooping(looping);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            reportError(uri);
            if (onCompleteListener != null) onCompleteListener.onComplete();
        }
    }

    public void reportError(Uri uri) {
        if (errorHandler != null) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = uri;
            errorHandler.sendMessage(msg);
        }
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Ends the sound without telling the listeners and frees the player.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.debug(tag + " stopped before playing");
            }
        }
        release();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    public void setOnCompleteListener2(OnCompleteListener2 listener) {
        onCompleteListener2 = listener;
    }

    public void setErrorHandler(SafeHandler handler) {
        errorHandler = handler;
    }
}
