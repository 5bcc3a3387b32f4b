/*
 * Drives the timer and stopwatch screens through Robolectric and reads the LCD face back as
 * h*10000 + m*100 + s, using helpers from W1TPWatchTopActivityTest. Durations are typed through
 * W1A2AlarmSettingActivityTest.enter. The timer test covers the validation toasts, the alarm that
 * gets scheduled and its intent extra, the countdown, stopping and reset. The stopwatch test
 * counts against the shadowed system clock, then stops and resets. setUp keeps the alarm manager's
 * shadow so schedule assertions can inspect what the screen scheduled.
 */
package jp.co.dradania.gshock.activity.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.data.watch.TimerSettingData;
import jp.co.dradania.gshock.util.PreferencesUtil;
import stubs.AppHost;

/** Timer and stopwatch screens. */
@RunWith(RobolectricTestRunner.class)
public class W1TMTimerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        AppHost.playSounds();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static Activity open(Class<? extends Activity> screen) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity's
        // views are laid out and clickable.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Returns the Start/Stop button's label after any click, so callers can check which state the
     * screen went into whichever button they clicked.
     */
    private static String click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return ((Button) screen.findViewById(R.id.btnStartStop)).getText().toString();
    }

    @Test
    public void timerChecksDurationCountsDownWithItsAlarmAndResets() throws Exception {
        Activity timer = open(W1TMTimerActivity.class);
        View face = timer.findViewById(R.id.watch);
        // The day-of-week slot carries screen-specific art; the stopwatch screen expects
        // clk_wdgt_l_lcd_day_st there instead.
        assertEquals(R.drawable.clk_wdgt_l_lcd_day_tr, W1TPWatchTopActivityTest.art(face, R.id.imgDayOfWeek));
        // With no duration set yet, starting only shows the validation toast and schedules
        // nothing.
        click(timer, R.id.btnStartStop);
        assertEquals(context.getString(R.string.watch_timer_validate_time), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        face.performClick();
        // enter takes hour, minute and second text. A 60 in the minute or the second field is
        // refused with that field's own toast, and the dialog stays open.
        W1A2AlarmSettingActivityTest.enter("0", "60", "0");
        assertEquals(context.getString(R.string.watch_timer_validate_minute), ShadowToast.getTextOfLatestToast());
        W1A2AlarmSettingActivityTest.enter("0", "1", "60");
        assertEquals(context.getString(R.string.watch_timer_validate_second), ShadowToast.getTextOfLatestToast());
        // 0:01:05 is accepted, the dialog closes and the face reads 105 (0 h, 1 min, 5 s).
        assertFalse(W1A2AlarmSettingActivityTest.enter("0", "1", "5").isShowing());
        assertEquals(105, W1TPWatchTopActivityTest.time(face));
        // a refused duration, closed with Back, leaves the earlier one
        face.performClick();
        // a one-digit field left and entered again gets the cursor at its end
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText hour = dialog.findViewById(R.id.txtHour);
        hour.setText("5");
        dialog.findViewById(R.id.txtMinute).requestFocus();
        hour.requestFocus();
        assertEquals(1, hour.getSelectionStart());
        W1A2AlarmSettingActivityTest.enter("99", "75", "0").onBackPressed();

        // The expected trigger is 65 s (1 min 5 s) after start. Comparing whole seconds with a
        // delta of 1 absorbs the milliseconds between reading the clock and scheduling.
        long start = System.currentTimeMillis();
        assertEquals("ストップ", click(timer, R.id.btnStartStop));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals((start + 65000) / 1000, alarm.triggerAtTime / 1000, 1);
        // The pending intent carries the first timer's alarm number, which is also the key for the
        // saved setting checked after stopping.
        assertEquals(TimerSettingData.TIMER_NUMBER[0],
                shadowOf(alarm.operation).getSavedIntent().getIntExtra("key_alarm_number", -1));
        // Reset stays disabled while the timer runs.
        assertFalse(timer.findViewById(R.id.btnReset).isEnabled());

        W1TPWatchTopActivityTest.tick();
        int left = W1TPWatchTopActivityTest.time(face);
        // One tick after starting leaves 1:01 to 1:04 showing, read as 101..104. Both bounds are
        // exclusive, so the face must have moved down from 105.
        assertTrue("counts down: " + left, 100 < left && left < 105);

        // Stopping cancels the alarm, clears the stored alarm's effective flag and freezes the
        // face at the remaining time.
        assertEquals("スタート", click(timer, R.id.btnStartStop));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(PreferencesUtil.readAlarmSetting(context, TimerSettingData.TIMER_NUMBER[0]).isAlarmEffectiveFlag());
        assertEquals(left, W1TPWatchTopActivityTest.time(face));

        click(timer, R.id.btnReset);
        // Reset zeroes the face; starting a zero duration is refused again, so no alarm is
        // scheduled.
        assertEquals(0, W1TPWatchTopActivityTest.time(face));
        click(timer, R.id.btnStartStop);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void stopwatchCountsStopsAndResets() throws Exception {
        Activity watch = open(W1SWStopWatchActivity.class);
        View face = watch.findViewById(R.id.watch);
        assertEquals(0, W1TPWatchTopActivityTest.time(face));
        assertEquals(R.drawable.clk_wdgt_l_lcd_day_st, W1TPWatchTopActivityTest.art(face, R.id.imgDayOfWeek));

        assertEquals("ストップ", click(watch, R.id.btnStartStop));
        // 3725 s is 1 h 2 min 5 s, so the face reads 10205.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3725));
        W1TPWatchTopActivityTest.tick();
        assertEquals(10205, W1TPWatchTopActivityTest.time(face));
        // Reset is disabled while the stopwatch counts.
        assertFalse(watch.findViewById(R.id.btnReset).isEnabled());

        assertEquals("スタート", click(watch, R.id.btnStartStop));
        // After stopping, a further minute of clock time must leave the reading unchanged.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        W1TPWatchTopActivityTest.tick();
        assertEquals(10205, W1TPWatchTopActivityTest.time(face));
        click(watch, R.id.btnReset);
        assertEquals(0, W1TPWatchTopActivityTest.time(face));
    }
}
