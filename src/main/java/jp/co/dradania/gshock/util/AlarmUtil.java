/*
 * Computes when each stored alarm should next fire and registers it with the system AlarmManager,
 * which then launches W1STWatchStopActivity at that time. It also switches off stored timer flags
 * and refreshes the home-screen watch widget. Settings are loaded and saved through
 * PreferencesUtil. rescheduleAlarm reads each alarm number and passes it to scheduleAlarm(Context,
 * AlarmSettingData, boolean), which either disables a stale one-shot alarm or asks setAlarmDate
 * for the next time. The int-based scheduleAlarm then posts the PendingIntent. setAlarmDate writes
 * the chosen year, month and day back into the setting, so a caller must save the setting
 * afterwards for the stored date to match the scheduled one.
 */
package jp.co.dradania.gshock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.co.dradania.gshock.activity.watch.W1STWatchStopActivity;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.data.watch.TimerSettingData;
import jp.co.dradania.gshock.widget.watch.W1WGWatchWidgetProvider;

public class AlarmUtil {
	/**
	 * アラームをスケジュール 
	 *
	 * @param context
	 * @param alarmNumber アラーム番号
	 * @param date アラーム時刻
	 */
	public static void scheduleAlarm(Context context, int alarmNumber, Calendar date) {
		Intent intent = new Intent(context.getApplicationContext(), W1STWatchStopActivity.class);
		// The alarm number travels as an extra so the launched activity can tell which alarm
		// fired.
		intent.putExtra("key_alarm_number", alarmNumber);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the alarm number as the request code gives each alarm its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and setting the same
		// PendingIntent again replaces its earlier schedule.
		PendingIntent sender = PendingIntent.getActivity(context,
				alarmNumber,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when that time is reached.
		am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), sender);
	}
	
	/**
	 * アラームをスケジュール
	 *
	 * @param context
	 * @param setting アラーム設定情報
	 * @param onLaunched true:再スケジュール時(過去の一度のみのアラームは無効にする)
	 */
	public static void scheduleAlarm(Context context, AlarmSettingData setting, boolean onLaunched) {
		Calendar date = Calendar.getInstance();
		date.set(setting.getYear(), setting.getMonth(), setting.getDate(),
				setting.getHour(), setting.getMinute(), setting.getSecond());

		// A one-shot alarm (repeat type 0) whose stored moment is at or before now is switched off
		// and saved instead of scheduled, but only during re-scheduling (onLaunched true). On a
		// first-time schedule, a past one-shot time falls through to the else branch and is moved
		// to the next day.
		if (onLaunched && setting.getRepeatType() == 0 &&
				date.getTimeInMillis() <= System.currentTimeMillis()) {
			// アラーム時刻が過去かつ一度のみの場合は無効(ONからOFFに)
			setting.setAlarmEffectiveFlag(false);
			PreferencesUtil.saveAlarmSetting(context, setting);
		} else {
			// The stored date is discarded here. The next firing is computed from the current
			// moment plus the stored hour and minute.
			date.setTimeInMillis(System.currentTimeMillis());
			setAlarmDate(setting, date);
			
			// 当日時刻が過ぎている場合は次回以降でスケジュール
			scheduleAlarm(context,
					setting.getAlarmNumber(),
					date);
		}
	}
	
	/**
	 * アラームをキャンセル 
	 *
	 * @param context
	 * @param alarmNumber アラーム番号
	 */
	public static void cancelAlarm(Context context, int alarmNumber) {
		// This must build the same component and request code as scheduleAlarm, because
		// PendingIntent matching ignores extras and flags. Otherwise cancel would not find the
		// scheduled entry.
		Intent intent = new Intent(context.getApplicationContext(), W1STWatchStopActivity.class);
		intent.putExtra("key_alarm_number", alarmNumber);

		PendingIntent sender = PendingIntent.getActivity(
				context,
				alarmNumber,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * AlarmSettingData から次回のアラーム時刻を設定
	 *
	 * @param setting アラーム設定情報
	 * @param date 現在時刻、次回のアラーム時刻に書き換えられる
	 */
	public static void setAlarmDate(AlarmSettingData setting, Calendar date) {
		date.set(Calendar.HOUR_OF_DAY, setting.getHour());
		date.set(Calendar.MINUTE, setting.getMinute());
		// Seconds are always zeroed, so the stored second value never affects the firing time.
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);

		if (setting.getRepeatType() == 2) {
			setSelectedDate(setting, date);
		} else {
			// For other repeat types, if it is now 10:00 and the alarm is 07:30, today's 07:30 is
			// already past, so the alarm moves to 07:30 tomorrow.
			if(date.getTimeInMillis() < System.currentTimeMillis()) {
				date.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		
		// These are written back so that a later save stores the date that was actually scheduled.
		setting.setYear(date.get(Calendar.YEAR));
		setting.setMonth(date.get(Calendar.MONTH));
		setting.setDate(date.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * AlarmSettingData の選択曜日を設定
	 *
	 * @param setting アラーム設定情報
	 */
	public static void setSelectedDate(AlarmSettingData setting, Calendar date) {
		int today = date.get(Calendar.DAY_OF_WEEK);
		int tmp;
		int addDay = 7;			// 今日からの差分日数
		int tmpAddDay = 7;

		// 一週間以内の設定日を取得
		boolean[] isCheck = setting.getRepeatDayOfWeek();
		for(int i = 0; i < isCheck.length; i++) {
			// 7曜日から今日を引き、差分日数(未来)を取得
			tmp = (7 - (today - AlarmSettingData.DAY_OF_WEEK[i])) % 7;
			// This pass leaves the smallest checked offset in addDay. tmpAddDay only holds the
			// previous minimum, which is not necessarily the second smallest.
			if(isCheck[i] && tmp < addDay) {
				tmpAddDay = addDay;
				addDay = tmp;
			}
		}
		for(int i = 0; i < isCheck.length; i++) {
			// 7曜日から今日を引き、差分日数(未来)を取得
			tmp = (7 - (today - AlarmSettingData.DAY_OF_WEEK[i])) % 7;
			// This pass narrows tmpAddDay to the smallest checked offset strictly above addDay. It
			// stays 7 when every checked day has the same offset.
			if(isCheck[i] && addDay < tmp && tmp < tmpAddDay) {
				tmpAddDay = tmp;
			}
		}

		date.add(Calendar.DAY_OF_MONTH, addDay);
		// Only an offset of 0 can still lie in the past, and then the date jumps to the next
		// checked day. With checked offsets 0 and 3 and today's time gone, the code adds 0 and
		// then 3. A single checked day adds 7, giving the same weekday next week. With no day
		// checked, addDay stays 7 and the date moves one week ahead.
		if(date.getTimeInMillis() < System.currentTimeMillis()) {
			date.add(Calendar.DAY_OF_MONTH, tmpAddDay - addDay);
		}
	}

	/**
	 * 全アラームを再スケジュール
	 * <p>有効フラグのオンのアラームを再スケジュールする</p>
	 *  <p>当日時刻が過ぎている場合は、次回以降でスケジュール</p>
	 *
	 * @param context
	 */
	public static void rescheduleAlarm(Context context) {
		for(int i = 0; i < AlarmSettingData.ALARM_NUMBER.length; i++) {
			AlarmSettingData setting = PreferencesUtil.readAlarmSetting(context,
					AlarmSettingData.ALARM_NUMBER[i]);
			// Only alarms whose effective flag is on are touched, and their snooze count restarts.
			if(setting.isAlarmEffectiveFlag()) {
				setting.resetSnoozeTimes();
				scheduleAlarm(context, setting, true);
				// Saves the date that setAlarmDate wrote, or the cleared flag of a past one-shot
				// alarm.
				PreferencesUtil.saveAlarmSetting(context, setting);
			}
		}
	}

	/**
	 * 有効フラグを全てオフに変更
	 *
	 * @param context
	 */
	public static void cancelTimer(Context context) {
		for(int i = 0; i < TimerSettingData.TIMER_NUMBER.length; i++) {
			// Timers are read and written through the alarm storage, keyed by TimerSettingData's
			// numbers.
			AlarmSettingData setting = PreferencesUtil.readAlarmSetting(context,
					TimerSettingData.TIMER_NUMBER[i]);
			setting.setAlarmEffectiveFlag(false);
			PreferencesUtil.saveAlarmSetting(context, setting);
		}

	}
	
	/**
	 * 指定されたWidgetがホーム画面上に表示されているか否か
	 * 
	 * @param context
	 * @return true:表示中、false:非表示
	 */
	public static boolean isShowingWidget(Context context) {
		boolean ret = false;
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, W1WGWatchWidgetProvider.class);
		int[] appWidgetIds = awm.getAppWidgetIds(cn);
		// True as soon as one instance of W1WGWatchWidgetProvider is placed.
		if (appWidgetIds != null && appWidgetIds.length > 0) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * ホーム画面上のWidgetを最新の状態にする
	 * 
	 * @param context
	 */
	public static void updateWidget(Context context) {
		// The broadcast is sent only when a widget is placed.
		if (isShowingWidget(context)) {
			Intent initialIntent = new Intent(W1WGWatchWidgetProvider.ACTION_INITIAL);
			context.sendBroadcast(initialIntent);
		}
	}
}
