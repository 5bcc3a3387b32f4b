/*
 * Builds the whole face from Calendar and the saved 12/24-hour and alarm settings, picking each
 * digit image from digit-indexed drawable arrays, and pushes it to every widget id of
 * W1WGWatchWidgetProvider. A daemon Timer ticks on its own thread and hands each tick to the
 * main-thread Handler, so redraws from the timer and from onStartCommand both run on the main
 * thread. The timer is made in onCreate and cancelled in onDestroy.
 */
package jp.co.dradania.gshock.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.util.PreferencesUtil;
import jp.co.dradania.gshock.widget.watch.W1WGWatchWidgetProvider;

/**
 * Draws the watch widget: the LCD face of the watch screens, with the small art.
 * <p>W1WGWatchWidgetProvider starts it with every broadcast it gets but the disabling one, and
 * each one redraws the face on every placed widget. While it runs, the face is redrawn once a
 * second until the provider stops it.</p>
 */
public class WatchWidgetService extends Service {

	/** 時・分の数字 (添字が数字) */
	private static final int[] IMG_TIME = {
		R.drawable.clk_wdgt_lcd_clk_no_0,
		R.drawable.clk_wdgt_lcd_clk_no_1,
		R.drawable.clk_wdgt_lcd_clk_no_2,
		R.drawable.clk_wdgt_lcd_clk_no_3,
		R.drawable.clk_wdgt_lcd_clk_no_4,
		R.drawable.clk_wdgt_lcd_clk_no_5,
		R.drawable.clk_wdgt_lcd_clk_no_6,
		R.drawable.clk_wdgt_lcd_clk_no_7,
		R.drawable.clk_wdgt_lcd_clk_no_8,
		R.drawable.clk_wdgt_lcd_clk_no_9,
	};

	/** 時の十の位の数字 (添字が数字) */
	private static final int[] IMG_TIME_10H = {
		R.drawable.clk_wdgt_lcd_clk_no_10h_0,
		R.drawable.clk_wdgt_lcd_clk_no_10h_1,
		R.drawable.clk_wdgt_lcd_clk_no_10h_2,
		R.drawable.clk_wdgt_lcd_clk_no_10h_3,
		R.drawable.clk_wdgt_lcd_clk_no_10h_4,
		R.drawable.clk_wdgt_lcd_clk_no_10h_5,
		R.drawable.clk_wdgt_lcd_clk_no_10h_6,
		R.drawable.clk_wdgt_lcd_clk_no_10h_7,
		R.drawable.clk_wdgt_lcd_clk_no_10h_8,
		R.drawable.clk_wdgt_lcd_clk_no_10h_9,
	};

	/** 秒の数字 (添字が数字) */
	private static final int[] IMG_TIME_SEC = {
		R.drawable.clk_wdgt_lcd_clk_no_sec_0,
		R.drawable.clk_wdgt_lcd_clk_no_sec_1,
		R.drawable.clk_wdgt_lcd_clk_no_sec_2,
		R.drawable.clk_wdgt_lcd_clk_no_sec_3,
		R.drawable.clk_wdgt_lcd_clk_no_sec_4,
		R.drawable.clk_wdgt_lcd_clk_no_sec_5,
		R.drawable.clk_wdgt_lcd_clk_no_sec_6,
		R.drawable.clk_wdgt_lcd_clk_no_sec_7,
		R.drawable.clk_wdgt_lcd_clk_no_sec_8,
		R.drawable.clk_wdgt_lcd_clk_no_sec_9,
	};

	/** 月日の数字 (添字が数字) */
	private static final int[] IMG_DATE = {
		R.drawable.clk_wdgt_lcd_date_no_0,
		R.drawable.clk_wdgt_lcd_date_no_1,
		R.drawable.clk_wdgt_lcd_date_no_2,
		R.drawable.clk_wdgt_lcd_date_no_3,
		R.drawable.clk_wdgt_lcd_date_no_4,
		R.drawable.clk_wdgt_lcd_date_no_5,
		R.drawable.clk_wdgt_lcd_date_no_6,
		R.drawable.clk_wdgt_lcd_date_no_7,
		R.drawable.clk_wdgt_lcd_date_no_8,
		R.drawable.clk_wdgt_lcd_date_no_9,
	};

	/** 曜日 (添字は Calendar.DAY_OF_WEEK - 1) */
	private static final int[] IMG_DAY_OF_WEEK = {
		R.drawable.clk_wdgt_lcd_day_sun,
		R.drawable.clk_wdgt_lcd_day_mon,
		R.drawable.clk_wdgt_lcd_day_tue,
		R.drawable.clk_wdgt_lcd_day_wed,
		R.drawable.clk_wdgt_lcd_day_thu,
		R.drawable.clk_wdgt_lcd_day_fri,
		R.drawable.clk_wdgt_lcd_day_sat,
	};

	/**
	 * Daemon timer, so it never keeps the process alive on its own.
	 */
	private Timer timer;
	/**
	 * Created on the main thread; every timer tick is posted here.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		// 次の秒の切れ目から1秒ごとに描き直す
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateWidget();
					}
				});
			}
		}, 1000 - System.currentTimeMillis() % 1000, 1000);
	}

	/**
	 * ACTION_INITIAL (alarm or display changed), ACTION_UPDATE and the widget system's own
	 * broadcasts all redraw with the settings as saved now.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateWidget();
		// Sticky, so a killed service is recreated and onCreate restarts the ticking.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops the ticking; without this the timer would keep posting redraws.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 現在時刻・12/24時間表示・アラームマークを描き、配置された全Widgetに反映
	 */
	private void updateWidget() {
		final RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_watch);
		final Calendar cal = Calendar.getInstance();
		// True means 12-hour display, as the branches below use it.
		final boolean isClockDisplay12 = PreferencesUtil.readClockDisplay(this);

		// 月 (十の位が0なら消す)・日・曜日
		final int month = cal.get(Calendar.MONTH) + 1;
		// Only the month hides a leading zero; the day always shows two digits, e.g. 3 June is "6"
		// and "03".
		views.setViewVisibility(R.id.imgMonth10, month < 10 ? View.INVISIBLE : View.VISIBLE);
		views.setImageViewResource(R.id.imgMonth10, IMG_DATE[month / 10]);
		views.setImageViewResource(R.id.imgMonth1, IMG_DATE[month % 10]);
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		views.setImageViewResource(R.id.imgDay10, IMG_DATE[day / 10]);
		views.setImageViewResource(R.id.imgDay1, IMG_DATE[day % 10]);
		// DAY_OF_WEEK runs SUNDAY(1) to SATURDAY(7), giving indexes 0 to 6.
		views.setImageViewResource(R.id.imgDayOfWeek, IMG_DAY_OF_WEEK[cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);

		// 時 (12時間表示では0時を12時と表示)・分・秒
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		if (isClockDisplay12) {
			// HOUR is 0 to 11, so 13:05 shows 1 and 00:30 shows 12; in 24-hour mode the tens digit
			// is at most 2.
			hour = cal.get(Calendar.HOUR);
			if (hour == 0) {
				hour = 12;
			}
		}
		views.setImageViewResource(R.id.imgHour10, IMG_TIME_10H[hour / 10]);
		views.setImageViewResource(R.id.imgHour1, IMG_TIME[hour % 10]);
		final int minute = cal.get(Calendar.MINUTE);
		views.setImageViewResource(R.id.imgMinute10, IMG_TIME[minute / 10]);
		views.setImageViewResource(R.id.imgMinute1, IMG_TIME[minute % 10]);
		final int second = cal.get(Calendar.SECOND);
		views.setImageViewResource(R.id.imgSecond10, IMG_TIME_SEC[second / 10]);
		views.setImageViewResource(R.id.imgSecond1, IMG_TIME_SEC[second % 10]);

		// PM (12時間表示の午後のみ)・24時間表示マーク
		final boolean isPm = isClockDisplay12 && cal.get(Calendar.AM_PM) == Calendar.PM;
		views.setViewVisibility(R.id.imgPm, isPm ? View.VISIBLE : View.INVISIBLE);
		views.setViewVisibility(R.id.img24h, isClockDisplay12 ? View.INVISIBLE : View.VISIBLE);

		// アラームマーク (1件目・2件目のアラームが有効な間のみ)
		final boolean isAlarm1 = PreferencesUtil.readAlarmSetting(this, AlarmSettingData.ALARM_NUMBER[0]).isAlarmEffectiveFlag();
		// Only the first two alarm slots have marks on the face.
		final boolean isAlarm2 = PreferencesUtil.readAlarmSetting(this, AlarmSettingData.ALARM_NUMBER[1]).isAlarmEffectiveFlag();
		views.setViewVisibility(R.id.imgAlarm1, isAlarm1 ? View.VISIBLE : View.INVISIBLE);
		views.setViewVisibility(R.id.imgAlarm2, isAlarm2 ? View.VISIBLE : View.INVISIBLE);

		final AppWidgetManager awm = AppWidgetManager.getInstance(this);
		awm.updateAppWidget(awm.getAppWidgetIds(new ComponentName(this, W1WGWatchWidgetProvider.class)), views);
	}
}
