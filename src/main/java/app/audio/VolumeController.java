/*
 * Reads and sets the music stream volume through the system AudioManager, obtained with the
 * "audio" service name. Every setter and stepper funnels into applyVolume, which clamps the
 * requested level to the range from zero to the stream's maximum before applying it. The step
 * methods first read the current level and pass one above or below it. The ShowUi variants differ
 * only in passing flag 1 instead of 0 to setStreamVolume.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {
    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }

    // Clamps the volume to [0, max] and applies it to stream 3 (music).
    public static void applyVolume(Context context, int volume, int flags) {
        int max = getMaxVolume(context);
        int clamped = volume;
        // Example: with a maximum of 15, a request of -1 becomes 0 and 20 becomes 15, so stepping
        // past either end leaves the volume unchanged.
        if (clamped < 0) {
            clamped = 0;
        } else if (clamped > max) {
            clamped = max;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        // A null manager skips the change without throwing.
        if (audioManager != null) {
            audioManager.setStreamVolume(3, clamped, flags);
        }
    }

    public static void decreaseVolume(Context context) {
        applyVolume(context, getVolume(context) - 1, 0);
    }

    public static void decreaseVolumeShowUi(Context context) {
        applyVolume(context, getVolume(context) - 1, 1);
    }

    public static int getMinVolume(Context context) {
        // Fixed at zero, the same lower bound applyVolume clamps to; the context is not used.
        return 0;
    }

    public static int getMaxVolume(Context context) {
        return ((AudioManager) context.getSystemService("audio"))
                .getStreamMaxVolume(3);
    }

    public static int getVolume(Context context) {
        return ((AudioManager) context.getSystemService("audio"))
                .getStreamVolume(3);
    }

    public static void increaseVolume(Context context) {
        applyVolume(context, getVolume(context) + 1, 0);
    }

    public static void increaseVolumeShowUi(Context context) {
        applyVolume(context, getVolume(context) + 1, 1);
    }

    public static void setVolume(Context context, int volume) {
        applyVolume(context, volume, 0);
    }

    public static void setVolumeShowUi(Context context, int volume) {
        applyVolume(context, volume, 1);
    }
}
