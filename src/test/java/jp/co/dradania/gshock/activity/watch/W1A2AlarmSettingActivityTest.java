/*
 * Robolectric tests of the alarm list and the alarm setting screen, checking time validation,
 * repeat choices, what PreferencesUtil saves and what reaches the AlarmManager shadow. enter()
 * fills the open time dialog and taps its decision button, and nextAt() computes the expected
 * trigger time. assertScheduled() checks the next scheduled alarm's time, and that its
 * PendingIntent opens W1STWatchStopActivity with the alarm number. The first test goes from the
 * list through the setting screen and back, ending with a ringer-mode broadcast. The second opens
 * the setting screen directly for alarm 0 with a chosen weekday.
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
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.util.PreferencesUtil;
import stubs.AppHost;

/** Alarm list and alarm setting: saved and scheduled with AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class W1A2AlarmSettingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system AlarmManager; getNextScheduledAlarm in assertScheduled removes the
     * alarm it returns.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        AppHost.playSounds();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Types the values into the open time dialog's fields and taps its decision button. */
    static Dialog enter(String... values) {
        // Only the first values.length fields are typed, so enter("7", "30") leaves txtSecond as
        // it was. The dialog is returned so a caller can check it is still showing or press Back
        // on it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.txtHour, R.id.txtMinute, R.id.txtSecond};
        for (int i = 0; i < values.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        }
        dialog.findViewById(R.id.btnDecision).performClick();
        return dialog;
    }

    /** The first time at hour:minute from now on, at least days days ahead. */
    static long nextAt(int hour, int minute, int days) {
        // Starts from today plus days at hour:minute with zero seconds, and moves one day on if
        // that is already past. E.g. at 09:00, nextAt(7, 30, 0) gives tomorrow 07:30, while
        // nextAt(12, 0, 3) is never past and stays three days ahead.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() < System.currentTimeMillis()) {
            at.add(Calendar.DATE, 1);
        }
        return at.getTimeInMillis();
    }

    private void assertScheduled(int alarmNumber, long at) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);
        // The PendingIntent's shadow keeps the intent it was made from, so its component and
        // key_alarm_number extra can be read.
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(W1STWatchStopActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(alarmNumber, ring.getIntExtra("key_alarm_number", -1));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listOpensSettingWhichChecksTimeAndSchedulesDaily() {
        ActivityController<W1A1AlarmListActivity> controller = Robolectric.buildActivity(W1A1AlarmListActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listAlarm);
        // One row per entry of AlarmSettingData.ALARM_NUMBER; position 1 is alarm number 1, shown
        // with its unedited values.
        assertEquals(AlarmSettingData.ALARM_NUMBER.length, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("アラーム2", text(row, R.id.txtAlarmTitle));
        assertEquals("12:00", text(row, R.id.txtTime));
        assertEquals("一度のみ", text(row, R.id.txtRepeat));

        list.performItemClick(null, 1, 0);
        // The setting screen the tap started for that row.
        Activity setting = W1TPWatchTopActivityTest.next(controller.get(), W1A2AlarmSettingActivity.class);
        setting.findViewById(R.id.btnAlarmOn).performClick();
        setting.findViewById(R.id.btnTimeSelect).performClick();
        // Hour 24 is refused with a toast and the dialog stays open. Minute 60 is refused the same
        // way, while 7:30 is accepted, closes the dialog and shows zero-padded as 07:30.
        Dialog dialog = enter("24", "30");
        assertEquals(context.getString(R.string.watch_alarm_validate_hour), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        enter("7", "60");
        assertEquals(context.getString(R.string.watch_alarm_validate_minute), ShadowToast.getTextOfLatestToast());
        enter("7", "30");
        assertFalse(dialog.isShowing());
        assertEquals("07:30", text(setting.getWindow().getDecorView(), R.id.txtTime));
        setting.findViewById(R.id.btnRepeatDaily).performClick();
        // Saving with daily repeat schedules alarm 1 at the next 07:30 and finishes the setting
        // screen.
        setting.findViewById(R.id.btnSetting).performClick();

        assertScheduled(1, nextAt(7, 30, 0));
        assertTrue(setting.isFinishing());
        // Pausing and resuming the list makes it show the newly saved setting for row 1.
        controller.pause().resume();
        row = list.getAdapter().getView(1, null, list);
        assertEquals("07:30", text(row, R.id.txtTime));
        assertEquals("毎日", text(row, R.id.txtRepeat));
        assertTrue(((CheckBox) row.findViewById(R.id.checkEffective)).isChecked());

        // the row turns pale when the ringer is silenced while the list is open
        controller.get().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
        shadowOf(Looper.getMainLooper()).idle();
        row = list.getAdapter().getView(1, null, list);
        // Silent ringer mode turns the row's time text to this translucent colour.
        assertEquals(0x60202020, ((TextView) row.findViewById(R.id.txtTime)).getCurrentTextColor());
    }

    @Test
    public void chosenDaysNeedOneDayAndScheduleTheNextChosenDay() {
        Intent intent = new Intent(context, W1A2AlarmSettingActivity.class)
                .putExtra(W1A2AlarmSettingActivity.PARAM_ALARM_NO, 0);
        Activity setting = Robolectric.buildActivity(W1A2AlarmSettingActivity.class, intent).setup().get();
        // Alarm 0 is opened directly through PARAM_ALARM_NO and switched on.
        setting.findViewById(R.id.btnAlarmOn).performClick();
        // a refused time, closed with Back, leaves the earlier time
        setting.findViewById(R.id.btnTimeSelect).performClick();
        enter("24", "45").onBackPressed();
        setting.findViewById(R.id.btnRepeatSelect).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        // Deciding the day picker with no day checked shows an alert with the day-of-week message
        // and keeps the picker open.
        days.findViewById(R.id.btnSetting).performClick();
        assertEquals(context.getString(R.string.watch_alarm_validate_dayofweek),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(days.isShowing());

        // the day three days from today
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        // DAY_OF_WEEK minus SUNDAY gives 0 for Sunday up to 6 for Saturday, matching the child
        // order of groupDayOfWeek; if today is Thursday, three days on is Sunday and index is 0.
        int index = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        ((CheckBox) ((ViewGroup) days.findViewById(R.id.groupDayOfWeek)).getChildAt(index)).setChecked(true);
        days.findViewById(R.id.btnSetting).performClick();
        assertFalse(days.isShowing());
        setting.findViewById(R.id.btnSetting).performClick();

        // With only that day chosen, the first ring is at 12:00 three days ahead. The saved
        // setting keeps 12:00, repeat type 2 and that day's flag.
        assertScheduled(0, nextAt(12, 0, 3));
        AlarmSettingData saved = PreferencesUtil.readAlarmSetting(context, 0);
        assertEquals("12:00", saved.getTime());
        assertEquals(2, saved.getRepeatType());
        assertTrue(saved.getRepeatDayOfWeek()[index]);
    }
}
