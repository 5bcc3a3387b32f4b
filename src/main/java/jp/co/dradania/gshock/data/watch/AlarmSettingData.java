/*
 * Holds one alarm's settings as plain fields that start at Java defaults, so a new object has
 * every number zero and every flag false: alarm 0, off, first sound, snooze off, no repeat. Index
 * fields become values by table lookup, soundType into SOUND and snoozeType into SNOOZE_MINUTES.
 * The repeat days live in one fixed seven-element array that callers change in place. The snooze
 * count is kept with countSnoozeTimes and resetSnoozeTimes.
 */
package jp.co.dradania.gshock.data.watch;

import android.content.Context;

import java.util.Arrays;
import java.util.Calendar;

import jp.co.dradania.gshock.R;

/**
 * アラーム設定データ
 * <p>PreferencesUtil でアラーム番号ごとに保存・読み込みする。タイマーも同じ形で保存する。</p>
 */
public class AlarmSettingData {
	/**
	 * アラーム番号 (一覧の表示順)
	 * <p>PendingIntent のリクエストコードと保存キーの末尾に使う。時計の表示にあるアラームマーク(imgAlarm1, imgAlarm2)と同じ2件</p>
	 */
	public static final int[] ALARM_NUMBER = {0, 1};

	/**
	 * 曜日 (曜日選択ダイアログのチェックボックス checkSunday…checkSaturday の順)
	 * <p>getRepeatDayOfWeek の添字と対応する</p>
	 */
	public static final int[] DAY_OF_WEEK = {
		Calendar.SUNDAY,
		Calendar.MONDAY,
		Calendar.TUESDAY,
		Calendar.WEDNESDAY,
		Calendar.THURSDAY,
		Calendar.FRIDAY,
		Calendar.SATURDAY,
	};

	/**
	 * アラーム音 (配列リソース sound の順)
	 * <p>0:アラーム音(既定) 1:se003 2:se005 3:se012</p>
	 */
	public static final int[] SOUND = {
		R.raw.se_alarm001_re,
		R.raw.se003,
		R.raw.se005,
		R.raw.se012,
	};

	/**
	 * スヌーズ間隔(分) (配列リソース snooze の順)
	 * <p>0:OFF 1:5分 2:10分 3:15分</p>
	 */
	private static final int[] SNOOZE_MINUTES = {0, 5, 10, 15};

	/** アラーム番号 */
	private int alarmNumber;
	/** 有効フラグ */
	private boolean alarmEffectiveFlag;
	/** 年 */
	private int year;
	/** 月 (Calendar.MONTH と同じ0始まり) */
	private int month;
	/** 日 */
	private int date;
	/** 時 (0～23) */
	private int hour;
	/** 分 */
	private int minute;
	/** 秒 */
	private int second;
	/** アラーム音種別 (SOUND の添字) */
	private int soundType;
	/** バイブレーション ON/OFF */
	private boolean vibrationFlag;
	/** スヌーズ種別 (スヌーズ選択の添字、0:OFF) */
	private int snoozeType;
	/** 繰り返し種別 0:なし 1:毎日 2:曜日指定 */
	private int repeatType;
	/** 繰り返す曜日 (DAY_OF_WEEK の順) */
	private final boolean[] repeatDayOfWeek = new boolean[DAY_OF_WEEK.length];
	/** スヌーズ回数 */
	private int snoozeTimes;

	/**
	 * コンストラクタ
	 *
	 * @param context 未使用
	 */
	public AlarmSettingData(Context context) {
	}

	public int getAlarmNumber() {
		return alarmNumber;
	}

	public void setAlarmNumber(int alarmNumber) {
		this.alarmNumber = alarmNumber;
	}

	public boolean isAlarmEffectiveFlag() {
		return alarmEffectiveFlag;
	}

	public void setAlarmEffectiveFlag(boolean alarmEffectiveFlag) {
		this.alarmEffectiveFlag = alarmEffectiveFlag;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	/**
	 * Zero-based like Calendar.MONTH, so January is 0.
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getHour() {
		return hour;
	}

	/**
	 * Expected to be 0 to 23; getTime prints it as given.
	 */
	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getSoundType() {
		return soundType;
	}

	public void setSoundType(int soundType) {
		this.soundType = soundType;
	}

	public boolean isVibrationFlag() {
		return vibrationFlag;
	}

	public void setVibrationFlag(boolean vibrationFlag) {
		this.vibrationFlag = vibrationFlag;
	}

	public int getSnoozeType() {
		return snoozeType;
	}

	public void setSnoozeType(int snoozeType) {
		this.snoozeType = snoozeType;
	}

	public int getRepeatType() {
		return repeatType;
	}

	/**
	 * 0 means none, 1 daily and 2 chosen days; the day array matters only for 2.
	 */
	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	public int getSnoozeTimes() {
		return snoozeTimes;
	}

	public void setSnoozeTimes(int snoozeTimes) {
		this.snoozeTimes = snoozeTimes;
	}

	/**
	 * 繰り返す曜日を取得
	 * <p>コピーではなく保持している配列そのものを返す。書き換えると設定に反映される</p>
	 *
	 * @return DAY_OF_WEEK の順の7要素
	 */
	public boolean[] getRepeatDayOfWeek() {
		// The same array for the object's whole life, so a caller that keeps the reference sees
		// later changes.
		return repeatDayOfWeek;
	}

	/**
	 * アラーム時刻を取得
	 *
	 * @return "HH:mm" 形式、例 "07:05"
	 */
	public String getTime() {
		// Pads each part to two digits: hour 23 and minute 0 give "23:00". Seconds are left out.
		return String.format("%02d:%02d", hour, minute);
	}

	/**
	 * スヌーズ間隔を取得
	 *
	 * @return 分、OFFは0
	 */
	public int getSnoozeMinutes() {
		// Type 2 gives 10 minutes; a type outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return SNOOZE_MINUTES[snoozeType];
	}

	/**
	 * アラーム音のリソースIDを取得
	 *
	 * @return R.raw のID
	 */
	public int getSoundResId() {
		// Type 0 gives the default alarm sound; the bounds are the same as for the snooze lookup.
		return SOUND[soundType];
	}

	/**
	 * スヌーズ回数を1増やす
	 */
	public void countSnoozeTimes() {
		// No upper limit is kept here.
		snoozeTimes++;
	}

	/**
	 * スヌーズ回数を0に戻す
	 */
	public void resetSnoozeTimes() {
		snoozeTimes = 0;
	}

	/**
	 * デバッグログ用の文字列
	 */
	@Override
	public String toString() {
		// The month is printed plus one, so month 0 shows as 01.
		return "AlarmSettingData[alarmNumber=" + alarmNumber
				+ ", effective=" + alarmEffectiveFlag
				+ ", date=" + String.format("%04d/%02d/%02d %02d:%02d:%02d",
						year, month + 1, date, hour, minute, second)
				+ ", soundType=" + soundType
				+ ", vibration=" + vibrationFlag
				+ ", snoozeType=" + snoozeType
				+ ", repeatType=" + repeatType
				+ ", dayOfWeek=" + Arrays.toString(repeatDayOfWeek)
				+ ", snoozeTimes=" + snoozeTimes + "]";
	}
}
