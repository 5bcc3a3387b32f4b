package jp.co.dradania.gshock.data.watch;

/**
 * タイマー設定
 * <p>タイマーの設定は AlarmSettingData の形でタイマー番号ごとに保存する</p>
 */
public class TimerSettingData {
	/**
	 * タイマー番号
	 * <p>PendingIntent のリクエストコードと保存キーに使うため、AlarmSettingData.ALARM_NUMBER と重ならない番号にする</p>
	 */
	public static final int[] TIMER_NUMBER = {100};
}
