/*
 * Robolectric tests of the ringing screen W1STWatchStopActivity. alarmDueNow() saves alarm 0 as
 * effective at the current minute with vibration and snooze type 1, schedules it through AlarmUtil
 * and keeps the expected trigger in due. ring() takes the next scheduled alarm off the
 * AlarmManager shadow and builds the screen from its saved intent. sounding() checks that
 * vibration and playback run together. The tests cover snoozing up to the limit, then the next
 * day's alarm, and Stop, which leaves nothing scheduled and turns a one-time alarm off.
 */
package jp.co.dradania.gshock.activity.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.util.AlarmUtil;
import jp.co.dradania.gshock.util.PreferencesUtil;
import stubs.AppHost;

/** Alarm ringing: sound, vibration, snooze up to the app limit, stop. */
@RunWith(RobolectricTestRunner.class)
public class W1STWatchStopActivityTest {

    private static final long MINUTE = 60000;
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    /**
     * Trigger time of the alarm saved by alarmDueNow: the current minute with seconds and
     * milliseconds zeroed.
     */
    private long due;

    @Before
    public void setUp() {
        AppHost.playSounds();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Saves alarm 0 as due at this minute, scheduled the way the app schedules it. */
    private void alarmDueNow(int repeatType) {
        Calendar now = Calendar.getInstance();
        AlarmSettingData setting = PreferencesUtil.readAlarmSetting(context, 0);
        setting.setAlarmEffectiveFlag(true);
        setting.setYear(now.get(Calendar.YEAR));
        setting.setMonth(now.get(Calendar.MONTH));
        setting.setDate(now.get(Calendar.DAY_OF_MONTH));
        setting.setHour(now.get(Calendar.HOUR_OF_DAY));
        setting.setMinute(now.get(Calendar.MINUTE));
        setting.setVibrationFlag(true);
        setting.setSnoozeType(1);
        setting.setRepeatType(repeatType);
        PreferencesUtil.saveAlarmSetting(context, setting);
        AlarmUtil.scheduleAlarm(context, 0, now);
        // now is rounded only after scheduling, so AlarmUtil receives the exact current time.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        due = now.getTimeInMillis();
    }

    /** Lets AlarmManager's next alarm start the ringing screen. */
    private W1STWatchStopActivity ring() {
        // getNextScheduledAlarm removes the alarm from the shadow, so the next call sees whatever
        // the ringing screen scheduled after it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        return Robolectric.buildActivity(W1STWatchStopActivity.class,
                shadowOf(alarm.operation).getSavedIntent()).setup().get();
    }

    private boolean sounding(W1STWatchStopActivity ring) {
        // Reads the screen's private mMediaPlayer. Playback and vibration must agree either way,
        // and a missing player counts as silent.
        MediaPlayer player = ReflectionHelpers.getField(ring, "mMediaPlayer");
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(player != null && player.isPlaying(), shadowOf(vibrator).isVibrating());
        return player != null && player.isPlaying();
    }

    @Test
    public void snoozesUpToTheLimitThenSchedulesTheNextDay() {
        alarmDueNow(1);
        // Rings allowed by the app resource; the loop snoozes times - 1 of them, and the last ring
        // offers no snooze.
        int times = context.getResources().getInteger(R.integer.watch_alarm_snooze_times);
        for (int i = 1; i < times; i++) {
            W1STWatchStopActivity ring = ring();
            assertTrue(sounding(ring));
            assertEquals(View.VISIBLE, ring.findViewById(R.id.btnSnooze).getVisibility());
            // each snooze counts from the alarm's own time
            assertEquals(due + i * 5 * MINUTE, alarms.peekNextScheduledAlarm().triggerAtTime / 1000 * 1000);
            ring.findViewById(R.id.btnSnooze).performClick();
            assertFalse(sounding(ring));
            assertTrue(ring.isFinishing());
        }
        W1STWatchStopActivity last = ring();
        assertTrue(sounding(last));
        assertEquals(View.GONE, last.findViewById(R.id.btnSnooze).getVisibility());
        // For repeat type 1, the last ring schedules the same time one day on and resets the saved
        // snooze count to 0.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(due);
        next.add(Calendar.DATE, 1);
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(0, PreferencesUtil.readAlarmSetting(context, 0).getSnoozeTimes());
    }

    @Test
    public void stopCancelsTheSnoozeAndSwitchesAOneTimeAlarmOff() {
        alarmDueNow(0);
        W1STWatchStopActivity ring = ring();
        // While ringing, one alarm is scheduled. Stop removes it, silences sound and vibration,
        // and saves the one-time alarm as no longer effective.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ring.findViewById(R.id.btnStop).performClick();
        assertFalse(sounding(ring));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(PreferencesUtil.readAlarmSetting(context, 0).isAlarmEffectiveFlag());

        // opened with no alarm number, Stop just closes the screen
        W1STWatchStopActivity bare = Robolectric.buildActivity(W1STWatchStopActivity.class).setup().get();
        bare.findViewById(R.id.btnStop).performClick();
        assertTrue(bare.isFinishing());
    }
}
