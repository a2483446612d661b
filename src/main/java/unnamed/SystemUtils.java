/*
 * Static helpers for the current language and for muting or unmuting the system sound stream.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * Static system utility functions.
 */
public class SystemUtils {
    /**
     * A public, non-final static field, so any code can reassign it.
     */
    public static String defaultLanguage = "en";

    /**
     * Returns the current language code, e.g. 'en'.
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Mutes only STREAM_SYSTEM and leaves other streams alone; unmuteAudio reverses it on the same
     * stream.
     */
    public static void muteAudio(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
    }

    public static void unmuteAudio(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

}
