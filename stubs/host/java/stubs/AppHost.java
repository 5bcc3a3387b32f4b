/*
 * Host side of the app's run under Robolectric: lets the main looper and its clock follow real
 * time while the app's own background threads (timers, fetches) work, the way a phone would.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class AppHost {

    /** Lets every sound the app plays be a short one, as the host has no media files to read. */
    public static void playSounds() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Runs the main looper in real time until the activity starts another one, at most maxMillis. */
    public static Intent runUntilNextActivity(Activity activity, long maxMillis) throws InterruptedException {
        for (long waited = 0; waited < maxMillis; waited += 50) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
