/*
 * Persists app settings in four private SharedPreferences files: watch data, a live-wallpaper
 * availability value, Bluetooth notification settings, and Twitter tokens together with the chosen
 * client app. Each save method opens its file, writes through an Editor and calls commit, which
 * writes synchronously before returning. Each read method supplies a default when its key is
 * absent. Alarm fields are stored under fixed prefixes followed by the alarm number, so a single
 * file holds every alarm, and readAlarmSetting(Context, int) rebuilds an AlarmSettingData from
 * them. enableLiveWallPaper decides support from the device model once and caches the answer as 1
 * or 2.
 */
package jp.co.dradania.gshock.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import jp.co.dradania.gshock.data.hub.BluetoothSettingData;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.live.lwp.pulse.PulseLWP;

/**
 * Every member is static. No state is kept between calls, and each call reopens the preferences
 * file it needs.
 */
public class PreferencesUtil {
	/** プッシュ通知設定済みフラグの保存キー */
	private static final String KEY_BTL_IS_SETTING = "key_btl_is_setting";
	
	/** プッシュ通知メール着信音通知設定の保存キー */
	private static final String KEY_BTL_TYPE_BTRINGTONE = "key_btl_type_btringtone";
	
	/** プッシュ通知(着信音通知)確認チェックフラグの保存キー */
	private static final String KEY_BTL_BTRINGTONE_SILENT_CONFIRM = "key_btl_btringtone_silent_confirm";
	
	/**
	 * Name of the file that holds the widget display flag and every alarm's fields. Keys inside it
	 * are built per alarm number in saveAlarmSetting.
	 */
	private static final String PREF_KEY_WATCH = "gplug.setting.watch";
	
	/** Widget設定の保存キー */
	private static final String KEY_WATCH_CLOCK_DISPLAY = "key_watch_clock_display";
	
	/** SharedPreferences アクセス用:: on Bluetooth */
	private static final String PREF_KEY_BLUETOOTH = "gplug.setting.bluetooth";
	
	/** SharedPreferences アクセス用:: on Twitter */
	private static final String PREF_KEY_TWITTER = "gplug.setting.twitter";
	
	/** LiveWallPaper 利用可否の保存キー */
	private static final String PREF_KEY_LIVEWALLPAPER_IS_WORKING ="livewallpaper_is_working";
	
	/** SharedPreferences アクセス用:: on LiveWallPaper */
	private static final String PREF_LIVEWALLPAPER_IS_WORKING = "livewallpaper.is.working";
	
	/** KEY :: Twitter Request Token */
	private static final String KEY_TWITTER_REQUEST_TOKEN = "key_twitter_r_token";						// リクエストトークン
	/** KEY :: Twitter Request Token Secret */
	private static final String KEY_TWITTER_REQUEST_TOKEN_SECRET = "key_twitter_r_token_secret";			// リクエストトークンシークレット
	/** KEY :: Twitter Access Token */
	private static final String KEY_TWITTER_TOKEN = "key_twitter_a_token";								// アクセストークン
	/** KEY :: Twitter Access Token Secret */
	private static final String KEY_TWITTER_TOKEN_SECRET = "key_twitter_a_token_secret";					// アクセストークンシークレット
	/** KEY :: Twitter Client Package Name */
	private static final String KEY_TWITTER_PACKAGE_NAME = "key_twitter_package_name"; // TwitterClient Intent パッケージ名
	/** KEY :: Twitter CLient Activity Name */
	private static final String KEY_TWITTER_ACTIVITY_NAME = "key_twitter_activity_name"; // TwitterClient Intent Activity名
	
	
	/**
	 * Widget表示設定を保存
	 * 
	 * @param context
	 * @param value
	 */
	public static void saveClockDisplay(Context context, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_WATCH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_WATCH_CLOCK_DISPLAY, value);
		// commit blocks until the value is written, so a read immediately afterwards sees it.
		editor.commit();
	}
	
	
	/**
	 * LiveWallPaper が利用できるか判定
	 * 保存値 0:未判定、1:利用可、2:利用不可。未判定の場合は機種で判定して保存する
	 * 
	 * @param context
	 * @return 利用できる場合true
	 */
	public static boolean enableLiveWallPaper(Context context) {
		// The file name is PREF_LIVEWALLPAPER_IS_WORKING and the key inside it is
		// PREF_KEY_LIVEWALLPAPER_IS_WORKING. The two constants are easy to swap.
		SharedPreferences pref = context.getSharedPreferences(PREF_LIVEWALLPAPER_IS_WORKING, Context.MODE_PRIVATE);
		int optionType = pref.getInt(PREF_KEY_LIVEWALLPAPER_IS_WORKING, 0);
		boolean rtnValue = false;
		// 0 means no decision has been stored yet, so the device model is checked against a set of
		// unsupported models.
		if (optionType == 0) {
			Set<String> deviceModel = new HashSet<String>();
			deviceModel.addAll(Arrays.asList(new String[] {"N-05E"}));
			// Build.MODEL must equal a set entry exactly. Any model not in the set counts as
			// supported.
			rtnValue = !deviceModel.contains(Build.MODEL);
			
			SharedPreferences.Editor editor = pref.edit();
			// Caching 1 or 2 means later calls skip the model check entirely.
			editor.putInt(PREF_KEY_LIVEWALLPAPER_IS_WORKING, rtnValue ? 1 : 2);
			editor.commit();
			
			if (rtnValue) {
				ComponentName wallpaperService = new ComponentName(context, PulseLWP.class);
				PackageManager pm = context.getPackageManager();
				// Enables the PulseLWP component at runtime, and DONT_KILL_APP keeps the running
				// process alive during the change. This happens only on the first decision; later
				// calls that read a stored 1 do not enable it again.
				pm.setComponentEnabledSetting(wallpaperService, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			}
		} else if (optionType == 1) {
			// A stored 2, or any value other than 0 or 1, leaves rtnValue false.
			rtnValue = true;
		}
		
		return rtnValue;
	}
	
	/**
	 * Widget表示設定を読み込み
	 * 
	 * @param context
	 * @return
	 */
	public static boolean readClockDisplay(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_WATCH, Context.MODE_PRIVATE);
		// Defaults to true, so the clock display counts as on until false is saved.
		return pref.getBoolean(KEY_WATCH_CLOCK_DISPLAY, true);
	}
	
	
	/**
	 * アラーム保存 
	 *
	 * @param context
	 * @param setting アラーム設定情報
	 */
	public static void saveAlarmSetting(Context context, AlarmSettingData setting) {
		SharedPreferences pref = context.getSharedPreferences(
				PREF_KEY_WATCH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Every key ends with this number. For example, alarm number 3 keeps its hour under
		// "key_alarm_time_hour3", so alarms never overwrite each other.
		int alarmNum = setting.getAlarmNumber();
		
		editor.putBoolean("key_alarm_effective" + alarmNum, setting.isAlarmEffectiveFlag());
		editor.putInt("key_alarm_time_year" + alarmNum, setting.getYear());
		editor.putInt("key_alarm_time_month" + alarmNum, setting.getMonth());
		editor.putInt("key_alarm_time_date" + alarmNum, setting.getDate());
		editor.putInt("key_alarm_time_hour" + alarmNum, setting.getHour());
		editor.putInt("key_alarm_time_minutes" + alarmNum, setting.getMinute());
		editor.putInt("key_alarm_time_second" + alarmNum, setting.getSecond());
		editor.putInt("key_alarm_sound" + alarmNum, setting.getSoundType());
		editor.putBoolean("key_alarm_vibration" + alarmNum, setting.isVibrationFlag());
		editor.putInt("key_alarm_snooze" + alarmNum, setting.getSnoozeType());
		editor.putInt("key_alarm_repeat" + alarmNum, setting.getRepeatType());
		editor.putInt("key_alarm_snooze_times" + alarmNum, setting.getSnoozeTimes());
		boolean[] isCheck = setting.getRepeatDayOfWeek();
		// Day flags become one comma-separated string, for example {true,false,true} gives
		// "true,false,true". Element 0 is read before the loop, so the array must not be empty.
		StringBuffer sb = new StringBuffer(Boolean.toString(isCheck[0]));	// 曜日編集用バッファ
		for(int i = 1; i < isCheck.length; i++) {
			// CSVに変換
			sb.append(",");
			sb.append(Boolean.toString(isCheck[i]));
		}
		// readAlarmSetting accepts this string back only when it has exactly seven parts.
		editor.putString("key_alarm_repeat_dayofweek" + alarmNum, sb.toString());

		// All fields of this alarm go out in a single commit.
		editor.commit();
	}

	/**
	 * アラーム読み込み 
	 *
	 * @param context
	 * @param setting アラーム設定情報
	 */
	public static void readAlarmSetting(Context context, AlarmSettingData setting) {
		int alarmNum = setting.getAlarmNumber();
		Calendar date = Calendar.getInstance();
		// The current date serves only as the year, month and day defaults for an alarm that was
		// never saved.
		date.setTimeInMillis(System.currentTimeMillis());

		SharedPreferences pref = context.getSharedPreferences(
				PREF_KEY_WATCH, Context.MODE_PRIVATE);
		// An unsaved alarm reads as off, set for today at 12:00:00, with sound, snooze, repeat and
		// snooze count all 0 and vibration off.
		setting.setAlarmEffectiveFlag(pref.getBoolean("key_alarm_effective" + alarmNum, false));
		setting.setYear(pref.getInt("key_alarm_time_year" + alarmNum,
				date.get(Calendar.YEAR)));
		setting.setMonth(pref.getInt("key_alarm_time_month" + alarmNum,
				date.get(Calendar.MONTH)));
		setting.setDate(pref.getInt("key_alarm_time_date" + alarmNum,
				date.get(Calendar.DAY_OF_MONTH)));
		setting.setHour(pref.getInt("key_alarm_time_hour" + alarmNum, 12));
		setting.setMinute(pref.getInt("key_alarm_time_minutes" + alarmNum, 0));
		setting.setSecond(pref.getInt("key_alarm_time_second" + alarmNum, 0));
		setting.setSoundType(pref.getInt("key_alarm_sound" + alarmNum, 0));
		setting.setVibrationFlag(pref.getBoolean("key_alarm_vibration" + alarmNum, false));
		setting.setSnoozeType(pref.getInt("key_alarm_snooze" + alarmNum, 0));
		setting.setRepeatType(pref.getInt("key_alarm_repeat" + alarmNum, 0));
		setting.setSnoozeTimes(pref.getInt("key_alarm_snooze_times" + alarmNum, 0));
		// This is null when the alarm was never saved, and then the day flags stay as
		// AlarmSettingData already holds them.
		String tmp = pref.getString("key_alarm_repeat_dayofweek" + alarmNum, null);
		if(tmp != null) {
			String[] isCheckStrings = tmp.split(",");
			// Any count other than seven leaves the current flags untouched. parseBoolean yields
			// true only for "true", ignoring case, so any other part becomes false.
			if(isCheckStrings.length == 7) {
				// 曜日編集
				for(int i = 0; i < 7; i++) {
					// Writes straight into the array that getRepeatDayOfWeek returns; no setter is
					// called.
					boolean[] isCheck = setting.getRepeatDayOfWeek();
					isCheck[i] = Boolean.parseBoolean(isCheckStrings[i]);
				}
			}
		}
	}

	/**
	 * アラーム読み込み：アラーム番号指定
	 * 
	 * @param context
	 * @param alarmNumber アラーム番号
	 * @return AlarmSettingData
	 */
	public static AlarmSettingData readAlarmSetting(Context context, int alarmNumber) {
		// The number is set before reading because every key is built from getAlarmNumber. For
		// example, number 2 reads "key_alarm_effective2".
		AlarmSettingData setting = new AlarmSettingData(context);
		setting.setAlarmNumber(alarmNumber);
		readAlarmSetting(context, setting);
		return setting;
	}

	/******************************************************************
	 * Bluetooth関連 Start
	 ******************************************************************/
	
	/**
	 * プッシュ通知設定済みフラグを参照
	 *
	 * @param context Context
	 * @return true:設定済み false:未設定
	 */
	public static boolean isGetBTLSettingData(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY_BLUETOOTH , Activity.MODE_PRIVATE);
		// Reads false until saveBLTSettingData stores true.
		return preferences.getBoolean(KEY_BTL_IS_SETTING , false);
	}
	
	/**
	 *  メール着信音設定方法を参照
	 *
	 * @param context 
	 * @return メール着信音設定方法
	 */
	public static String readTypeBtRingtone(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY_BLUETOOTH , Activity.MODE_PRIVATE);
		// Returns null when saveBLTSettingData has never run.
		return preferences.getString(KEY_BTL_TYPE_BTRINGTONE , null);
	}
	
	/**
	 * 着信音無効時に着信音通知を確認するメッセージを表示するか否か参照
	 * 
	 * @param context Context
	 * @return 着信音無効時に確認するメッセージを表示する場合<b>true</b>
	 *         表示しない場合<b>false</b>
	 */
	public static boolean readBtringtoneSilentConfirm(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Activity.MODE_PRIVATE);
		// Defaults to true, so the confirmation shows until it is switched off.
		return pref.getBoolean(KEY_BTL_BTRINGTONE_SILENT_CONFIRM, true);
	}
	
	/**
	 *  プッシュ通知設定アクティビティ表示の保存
	 * 
	 * @param context
	 * @param isSetting プッシュ通知設定アクティビティ表示フラグ
	 * @param typeBtRingtone メール着信音設定方法
	 */
	public static void saveBLTSettingData(Context context, boolean isSetting, String typeBtRingtone){
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The flag and the ringtone method are stored together in one commit.
		editor.putBoolean(KEY_BTL_IS_SETTING, isSetting);
		editor.putString(KEY_BTL_TYPE_BTRINGTONE, typeBtRingtone);
		editor.commit();
	}
	
	/**
	 * Bluetoothリンク制御 ON Save (Boolean)
	 *
	 * @param context
	 * @param key
	 * @param saveValue
	 */
	public static void saveBluetoothSetting(Context context, String key, boolean saveValue){
		// The key is chosen by the caller and lives in the same file that readBluetoothSetting and
		// readBluetoothSettingFlag read. A key saved here as one type and later read as another
		// makes SharedPreferences throw ClassCastException.
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, saveValue);
		editor.commit();
	}
	
	/**
	 * Bluetooth Link Setting Save(int)
	 *
	 * @param context
	 * @param key
	 * @param saveValue
	 */
	public static void saveBluetoothSetting(Context context, String key, int saveValue){
		// Same file and key rules as the boolean overload; only the stored type differs.
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, saveValue);
		editor.commit();
	}
	
	/**
	 * Bluetooth Link Setting Save(String)
	 *
	 * @param context
	 * @param key
	 * @param saveValue
	 */
	public static void saveBluetoothSetting(Context context, String key, String saveValue){
		// A null saveValue makes a later getString return its default.
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, saveValue);
		editor.commit();
	}
	
	/**
	 * 着信音無効時に着信音通知を確認するメッセージを表示するか否か保存
	 *
	 * @param context
	 * @param saveValue 表示する場合<b>true</b> 表示しない場合<b>false</b>
	 */
	public static void saveBtringtoneSilentConfirm(Context context, Boolean saveValue){
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// saveValue is unboxed here, so a null argument throws NullPointerException.
		editor.putBoolean(KEY_BTL_BTRINGTONE_SILENT_CONFIRM, saveValue);
		editor.commit();
	}
	
	/**
	 * 通話・メール・その他アプリへのON/OFF情報を読み込み
	 *
	 * @param context
	 * @param setting
	 */
	public static void readBluetoothSetting(Context context, BluetoothSettingData setting) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Activity.MODE_PRIVATE);
		// Defaults: every on/off flag reads true, both notification statuses read 0, and the
		// find-me ringtone URI reads null.
		setting.setCallFlag(preferences.getBoolean("key_call_flag", true));
		setting.setCallNotificationStatus(preferences.getInt("key_call_notification", 0));
		setting.setMailFlag(preferences.getBoolean("key_mail_flag", true));
		setting.setMailNotificationStatus(preferences.getInt("key_mail_notification", 0));
		setting.setEmailFlag(preferences.getBoolean("key_mail_mailer_email", true));
		setting.setGmailFlag(preferences.getBoolean("key_mail_mailer_gmail", true));
		setting.setMessageFlag(preferences.getBoolean("key_mail_mailer_message", true));
		setting.setCarrierMailFlag(preferences.getBoolean("key_mail_mailer_carrier_mail", true));
		setting.setAlarmFlag(preferences.getBoolean("key_alarm_flag", true));
		setting.setScheduleFlag(preferences.getBoolean("key_schedule_flag", true));
		setting.setPedometerFlag(preferences.getBoolean("key_pedometer_flag", true));
		// The ringtone URI is kept as a string, and null means none has been chosen.
		setting.setFindMeRingtoneUri(preferences.getString("key_find_me", null));
		setting.setTimeSyncFlag(preferences.getBoolean("key_time_sync_flag", true));
	}
	
	/**
	 * Bluetooth 設定状態を読み込む サービスONOFF の状態
	 * 
	 * @param context
	 * @param key
	 */
	public static boolean readBluetoothSettingFlag(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_KEY_BLUETOOTH, Activity.MODE_PRIVATE);
		// A missing key reads as true, so a service counts as on until false is saved under its
		// key.
		return preferences.getBoolean(key, true);
	}
	
	
	/******************************************************************
	 * Twitter関連 Start
	 ******************************************************************/
	
	/**
	 * Twitter リクエストトークン、リクエストトークンシークレットの保存
	 * 
	 * @param context
	 * @param requestToken
	 * @param requestTokenSecret
	 */
	public static void saveTwitterRequestToken(Context context, String requestToken, String requestTokenSecret) {
		// The request token pair stays stored until removeTwitterRequestToken runs.
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_TWITTER_REQUEST_TOKEN, requestToken);
		editor.putString(KEY_TWITTER_REQUEST_TOKEN_SECRET, requestTokenSecret);
		editor.commit();
	}
	
	/**
	 * Twitter リクエストトークンを読み込み
	 * 
	 * @param context
	 * @return 未保存の場合 null
	 */
	public static String readTwitterRequestToken(Context context) {
		// Returns null before saveTwitterRequestToken runs or after the pair is removed.
		return context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE)
				.getString(KEY_TWITTER_REQUEST_TOKEN, null);
	}
	
	/**
	 * Twitter リクエストトークンシークレットを読み込み
	 * 
	 * @param context
	 * @return 未保存の場合 null
	 */
	public static String readTwitterRequestTokenSecret(Context context) {
		return context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE)
				.getString(KEY_TWITTER_REQUEST_TOKEN_SECRET, null);
	}
	
	/**
	 * Twitter リクエストトークン、リクエストトークンシークレットを破棄
	 *
	 * @param context
	 */
	public static void removeTwitterRequestToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Both request keys are removed in one commit, so they are never left half-cleared.
		editor.remove(KEY_TWITTER_REQUEST_TOKEN);
		editor.remove(KEY_TWITTER_REQUEST_TOKEN_SECRET);
		editor.commit();
	}
	
	/**
	 * Twitter アクセストークン、アクセストークンシークレットの保存
	 * 
	 * @param context
	 * @param token
	 * @param tokenSecret
	 */
	public static void saveTwitterAccessToken(Context context, String token, String tokenSecret) {
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The access token and its secret are written in one commit, so they always change as a
		// pair.
		editor.putString(KEY_TWITTER_TOKEN, token);
		editor.putString(KEY_TWITTER_TOKEN_SECRET, tokenSecret);
		editor.commit();
	}
	
	/**
	 * Twitter アクセストークンを取得
	 * 
	 * @param context
	 * @return
	 */
	public static String readTwitterAccessToken(Context context) {
		// Returns null until saveTwitterAccessToken runs, and again after
		// removeTwitterAccessToken.
		return context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE).getString(KEY_TWITTER_TOKEN, null);
	}
	
	/**
	 * Twitter アクセストークンシークレットを取得
	 * 
	 * @param context
	 * @return
	 */
	public static String readTwitterAccessTokenSecret(Context context) {
		return context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE).getString(KEY_TWITTER_TOKEN_SECRET, null);
	}
	
	/**
	 * Twitter アクセストークン、アクセストークンシークレットを破棄
	 * 
	 * @param context
	 */
	public static void removeTwitterAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Both access keys are dropped together, so the reads of either one return null
		// afterwards.
		editor.remove(KEY_TWITTER_TOKEN);
		editor.remove(KEY_TWITTER_TOKEN_SECRET);
		editor.commit();
	}
	
	/**
	 * Twittrerクライアントのアプリケーション情報を保存
	 * 
	 * @param context
	 * @param packageName
	 * @param activityName
	 */
	public static void saveTwitterClientInfo(Context context, String packageName, String activityName) {
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The package and activity names are written together, and each read returns null while
		// unsaved.
		editor.putString(KEY_TWITTER_PACKAGE_NAME, packageName);
		editor.putString(KEY_TWITTER_ACTIVITY_NAME, activityName);
		editor.commit();
	}
	
	/**
	 * Twitterクライアントのアプリケーションのパッケージ名を取得
	 * 
	 * @param context
	 * @return
	 */
	public static String readTwitterClientPackageName(Context context) {
		return context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE).getString(KEY_TWITTER_PACKAGE_NAME, null);
	}
	
	/**
	 * Twitterクライアントのアプリケーションのアクティビティ名を取得
	 * 
	 * @param context
	 * @return
	 */
	public static String readTwitterClientActivityName(Context context) {
		// Returns null until saveTwitterClientInfo has stored an activity name.
		return context.getSharedPreferences(PREF_KEY_TWITTER, Activity.MODE_PRIVATE).getString(KEY_TWITTER_ACTIVITY_NAME, null);
	}
}
