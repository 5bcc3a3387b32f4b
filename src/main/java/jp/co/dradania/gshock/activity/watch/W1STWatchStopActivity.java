/*
 * Rings an alarm whose number arrives in the key_alarm_number extra. It wakes a locked screen,
 * shows over the lock screen, plays the stored sound on the alarm stream and vibrates, then stops
 * after a configured number of seconds. On each ring the stored snooze count is advanced and,
 * while the snooze limit allows, the next snooze ring is scheduled at once, so the snooze button
 * only has to silence and close. Stop cancels that pending ring and schedules the next regular
 * occurrence, or disables a one-time alarm.
 */
package jp.co.dradania.gshock.activity.watch;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.util.AlarmUtil;
import jp.co.dradania.gshock.util.PreferencesUtil;

/**
 * アラーム停止画面.
 */
public class W1STWatchStopActivity extends AbstractBaseActivity {
	/**
	 * Held only when the alarm starts on a locked screen; released in stopAlarm.
	 */
	PowerManager.WakeLock wakelock;
	static final String POWER_TAG = "gplug_power";

	private Vibrator vibrator;

	/** 再生するサウンド. */
	private MediaPlayer mMediaPlayer;

	/**
	 * Auto-stop timer, cancelled along with the sound by stopSoundVibrator so its task cannot fire
	 * after teardown.
	 */
	private Timer timer;

	/**
	 * Alarm being rung, loaded in startAlarm; it stays null if no alarm was started.
	 */
	AlarmSettingData setting;

	@Override
	protected void onStop() {
		// Leaving the screen silences the alarm and drops the wake lock, but does not finish the
		// activity.
		super.onStop();
		stopAlarm();
	}

	@Override
	protected void onDestroyExt() {
		debugLog("destExt");
		// Calling teardown again is harmless, because stopSoundVibrator nulls each field after
		// stopping it.
		stopSoundVibrator();
	}

	private void wakeup() {
		debugLog("wakeup");
		final KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The wake lock is taken only while the keyguard restricts input; an unlocked device is
		// left as it is.
		if (!km.inKeyguardRestrictedInputMode()) {
			debugLog("ロックされていない");
		} else {
			final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// ロック中は画面を点灯させる
			wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, POWER_TAG);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on now, and ON_AFTER_RELEASE keeps it on
			// briefly after stopAlarm releases the lock.
			wakelock.acquire();
		}
	}

	@Override
	public void onCreateExt(final Bundle savedInstanceState) {
		setContentView(R.layout.watch_stop);

		registOnClickEvent(R.id.btnSnooze, R.id.btnStop);
		setTitleStr(R.string.title_wat);

		// IntentからDataを取得
		final Intent intent = getIntent();
		// -1 marks a launch without an alarm: the screen still shows, but nothing rings and no
		// wake lock is taken.
		final int alarmNumber = intent.getIntExtra("key_alarm_number", -1);
		final Window win = getWindow();
		if (alarmNumber >= 0) {
			wakeup();
			win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT
					|| am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				isMannerMode = true;
			} else {
				isMannerMode = false;
			}
			debugLog("isMannerMode" + isMannerMode);
			startAlarm(alarmNumber);
		}
		// 音量キーでアラーム音量を調整する
		setVolumeControlStream(AudioManager.STREAM_ALARM);
	}

	@Override
	protected void onResumeExt() {
		debugLog("resume ext:");
	}

	@Override
	protected void onClicked(final View v) {
		super.onClicked(v);

		int id = v.getId();
		switch (id) {
		// snooze.
		case R.id.btnSnooze:
			debugLog("snooze");
			// アラームを止める
			stopSoundVibrator();
			finish();
			break;
		// stop.
		case R.id.btnStop:
			debugLog("snooze off");
			// With no alarm number or no stored setting there is no alarm to cancel or set again.
			if (setting != null) {
				// Cancels the snooze ring that setSnooze scheduled for this number before the next
				// regular one is set.
				AlarmUtil.cancelAlarm(this, setting.getAlarmNumber());
				setNextAlarm(setting);
			}
			stopSoundVibrator();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * アラーム開始.
	 * @param alarmNumber アラーム番号
	 */
	private void startAlarm(final int alarmNumber) {
		debugLog("==============processAlarm==============");
		// setSnooze runs before the sound starts, so the snooze count checked for the snooze
		// button below already includes this ring.
		setting = PreferencesUtil.readAlarmSetting(this, alarmNumber);
		if (setting != null) {
			debugLog(setting.toString());

			// スヌーズ設定
			setSnooze(setting);

			// 値取得
			final Resources res = getResources();
			final int time = res.getInteger(R.integer.watch_alarm_time_second);
			final int snoozeAppliSettingTimes = res.getInteger(R.integer.watch_alarm_snooze_times);

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			try {
				final Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + setting.getSoundResId());
				mMediaPlayer.setDataSource(this, soundUri);
				mMediaPlayer.setLooping(true);
				// If preparation throws, the timer below is never started, and vibration is still
				// set up after the catch.
				mMediaPlayer.prepare(); // might throw IOException
				if (!isMannerMode) {
					mMediaPlayer.start();
				}
				// 一定時間後に停止するタイマーを開始
				timer(time);
			} catch (final IllegalArgumentException ignore) {
				ignore.printStackTrace();
			} catch (final SecurityException ignore) {
				ignore.printStackTrace();
			} catch (final IllegalStateException ignore) {
				ignore.printStackTrace();
			} catch (final IOException ignore) {
				ignore.printStackTrace();
			}

			final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibration is allowed in vibrate ringer mode but not in silent mode.
			if (setting.isVibrationFlag() && am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				debugLog("start vibrator");
				// Pattern 1000, 1000 with repeat index 0: wait one second, vibrate one second, and
				// repeat until cancelled.
				vibrator.vibrate(new long[]{1000, 1000}, 0);
			}
			// At the limit, or with snooze minutes at 0, no snooze ring was scheduled, so the next
			// regular alarm is set now rather than waiting for the stop button.
			if (setting.getSnoozeMinutes() > 0 && setting.getSnoozeTimes() < snoozeAppliSettingTimes) {
				findViewById(R.id.btnSnooze).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btnSnooze).setVisibility(View.GONE);
				setNextAlarm(setting);
			}
		}
	}

	/**
	 * 次回アラーム設定.
	 * @param setting AlarmSetting
	 */
	private void setNextAlarm(final AlarmSettingData setting) {
		debugLog("next alarm");
		setting.resetSnoozeTimes();
		// 繰り返しなしの場合はアラームを無効にする
		if (setting.getRepeatType() == 0) {
			setting.setAlarmEffectiveFlag(false);
		} else {
			AlarmUtil.scheduleAlarm(this, setting, false);
		}
		// Saved after both branches, so the reset count and any disabled flag persist.
		PreferencesUtil.saveAlarmSetting(this, setting);

		// ウィジットアップデート
		AlarmUtil.updateWidget(this);
	}

	/**
	 * スヌーズ設定.
	 * @param setting AlarmSetting
	 */
	private void setSnooze(final AlarmSettingData setting) {
		if (setting != null) {
			// スヌーズ
			setting.countSnoozeTimes();
			// Snooze offsets grow from the stored alarm time, not from now: a 5-minute snooze with
			// a count of 2 rings 10 minutes after the stored hour and minute.
			final int nextTime = setting.getSnoozeMinutes() * setting.getSnoozeTimes();
			final int snoozeAppliSettingTimes = getResources().getInteger(R.integer.watch_alarm_snooze_times);
			if (setting.getSnoozeMinutes() > 0 && snoozeAppliSettingTimes > setting.getSnoozeTimes()) {
				final Calendar calendar = Calendar.getInstance();

				calendar.set(Calendar.YEAR, setting.getYear());
				calendar.set(Calendar.MONTH, setting.getMonth());
				calendar.set(Calendar.DATE, setting.getDate());
				calendar.set(Calendar.HOUR_OF_DAY, setting.getHour());
				calendar.set(Calendar.MINUTE, setting.getMinute());
				calendar.set(Calendar.SECOND, 0);

				calendar.add(Calendar.MINUTE, nextTime);
				calendar.add(Calendar.MILLISECOND, 0);
				debugLog("**next snooze" + calendar.get(Calendar.YEAR)
						+ "/" + calendar.get(Calendar.MONTH)
						+ "/" + calendar.get(Calendar.DATE)
						+ " " + calendar.get(Calendar.HOUR_OF_DAY)
						+ ":" + calendar.get(Calendar.MINUTE)
						+ ":" + calendar.get(Calendar.SECOND));
				// Saving keeps the advanced count for the next ring.
				AlarmUtil.scheduleAlarm(this, setting.getAlarmNumber(), calendar);

				// スヌーズを保存
				PreferencesUtil.saveAlarmSetting(this, setting);
			}
		}
	}

	/**
	 * 指定秒数後にアラームを停止する
	 * @param second タイマー秒数
	 */
	private void timer(final int second) {
		// Daemon timer thread. Its task posts stopAlarm to a handler bound to the thread that
		// called timer, so stopAlarm runs there; second * 1000 gives milliseconds, e.g. 60 becomes
		// 60000.
		this.timer = new Timer(true);
		final Handler handler = new Handler();
		this.timer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						debugLog("call by minutes");
						stopAlarm();
					}
				});
			}
		}, second * 1000);
	}

	private void stopAlarm() {
		stopSoundVibrator();
		// isHeld guards against a second release, e.g. when the timer fires and onStop runs later.
		if (wakelock != null && wakelock.isHeld()) {
			debugLog("wake lock stop");
			wakelock.release();
		}
		// Clearing show-when-locked stops this screen from appearing over the lock screen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private void stopSoundVibrator() {
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}

		// サウンドストップ
		if (this.mMediaPlayer != null) {
			this.mMediaPlayer.stop();
			this.mMediaPlayer.release();
			this.mMediaPlayer = null;
		}
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
}
