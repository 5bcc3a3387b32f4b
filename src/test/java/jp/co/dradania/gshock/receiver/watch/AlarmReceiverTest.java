/*
 * Robolectric test of what the app does when the boot broadcast arrives. It stores three
 * switched-on settings through PreferencesUtil: alarm 0 with repeat type 1, alarm 1 with repeat
 * type 0, and the first timer number. Each is last set for 07:30 on a day in 2020. It then sends
 * ACTION_BOOT_COMPLETED and drains the main looper, which runs the receiver. Last, it reads back
 * the shadow AlarmManager, the stored settings and the broadcasts the application sent.
 */
package jp.co.dradania.gshock.receiver.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.data.watch.TimerSettingData;
import jp.co.dradania.gshock.util.PreferencesUtil;
import jp.co.dradania.gshock.widget.watch.W1WGWatchWidgetProvider;

/** Boot: alarms that are on are scheduled again, timers switched off, the widget refreshed. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Robolectric's application; PreferencesUtil reads and writes every setting through it, so the
     * receiver sees what the test saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Saves an alarm that is on, last set for a day long past. */
    private void saveOn(int number, int repeatType) {
        // Starts from the setting PreferencesUtil already holds for that number, so only the
        // fields set below are fixed by the test.
        AlarmSettingData setting = PreferencesUtil.readAlarmSetting(context, number);
        setting.setAlarmEffectiveFlag(true);
        // The year puts the stored day in the past, so a fresh trigger must be computed rather
        // than the stored date reused.
        setting.setYear(2020);
        setting.setHour(7);
        setting.setMinute(30);
        setting.setRepeatType(repeatType);
        // A nonzero snooze count, so the check that boot resets it to 0 means something.
        setting.setSnoozeTimes(2);
        PreferencesUtil.saveAlarmSetting(context, setting);
    }

    @Test
    public void bootReschedulesAlarmsThatAreOnAndSwitchesTimersOff() {
        // Places a watch widget before boot, so the refresh at the end has a watch widget on the
        // home screen.
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(W1WGWatchWidgetProvider.class, R.layout.widget_watch);
        saveOn(0, 1);
        saveOn(1, 0);
        // Timers are kept in the same AlarmSettingData storage, under the numbers in
        // TimerSettingData.TIMER_NUMBER.
        saveOn(TimerSettingData.TIMER_NUMBER[0], 0);

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues the intent; idling the main looper is what runs the receiver
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Only alarm 0 is scheduled; the repeat-type-0 alarm and the timer get no alarm.
        assertEquals(1, scheduled.size());
        // Expected trigger is today at 07:30:00.000, or tomorrow if that has passed: run at 09:00
        // it is tomorrow 07:30, run at 06:00 it is today 07:30.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() < System.currentTimeMillis()) {
            next.add(Calendar.DATE, 1);
        }
        assertEquals(next.getTimeInMillis(), scheduled.get(0).triggerAtTime);
        // The PendingIntent carries the alarm number under key_alarm_number; -1 is returned only
        // if the extra is absent.
        assertEquals(0, shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("key_alarm_number", -1));

        // the daily alarm keeps the day it was scheduled for, which its snoozes count from
        AlarmSettingData daily = PreferencesUtil.readAlarmSetting(context, 0);
        assertTrue(daily.isAlarmEffectiveFlag());
        assertEquals(next.get(Calendar.YEAR), daily.getYear());
        // Calendar.MONTH is zero-based, and the stored month is compared to it directly.
        assertEquals(next.get(Calendar.MONTH), daily.getMonth());
        assertEquals(next.get(Calendar.DAY_OF_MONTH), daily.getDate());
        assertEquals(0, daily.getSnoozeTimes());
        assertFalse(PreferencesUtil.readAlarmSetting(context, 1).isAlarmEffectiveFlag());
        assertFalse(PreferencesUtil.readAlarmSetting(context, TimerSettingData.TIMER_NUMBER[0]).isAlarmEffectiveFlag());

        // The list includes the test's own boot broadcast, so checking the last entry shows the
        // widget refresh was sent after it.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(W1WGWatchWidgetProvider.ACTION_INITIAL, sent.get(sent.size() - 1).getAction());
    }
}
