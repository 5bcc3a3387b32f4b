/*
 * Edits one alarm slot, chosen by the PARAM_ALARM_NO extra, on a form filled from saved
 * preferences. When the setting button is pressed it schedules or cancels that alarm and saves it.
 * The AlarmSettingData in setting is the shared state: restoreSetting loads it into the widgets,
 * the time and day-of-week dialogs write their values into it, and readSetting copies the other
 * widgets back just before saving. Choosing a sound plays a preview through a MediaPlayer that is
 * replaced on each choice and released on destroy. Leaving the screen finishes it, so unsaved
 * edits are dropped.
 */
package jp.co.dradania.gshock.activity.watch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.util.AlarmUtil;
import jp.co.dradania.gshock.util.PreferencesUtil;

/**
 * Activity of Alarm Setting
 */
public class W1A2AlarmSettingActivity extends AbstractBaseActivity {

	/**
	 * Intent extra key for the alarm number; when it is absent, onCreateExt falls back to alarm
	 * number 0.
	 */
	public static final String PARAM_ALARM_NO = "param_alarm_number";

	/**
	 * Alarm being edited: loaded in restoreSetting, written by the dialogs and by readSetting,
	 * then saved in saveSetting.
	 */
	private AlarmSettingData setting;
	/**
	 * Player for the sound preview; null until a sound is chosen, then replaced on each later
	 * choice.
	 */
	private MediaPlayer myMediaPlayer;
	/**
	 * Set in onCreateExt so the sound spinner's listener ignores its first selection callback;
	 * opening the screen plays no preview, but later choices play one.
	 */
	private boolean isFirst;
	/**
	 * Built once by createDayOfWeekDialog at the end of restoreSetting and shown again on each
	 * repeat-select click, so its checkboxes keep their state between showings.
	 */
	private Dialog dayOfWeekDialog;

	@Override
	public void onCreateExt(Bundle savedInstanceState) {
		setContentView(R.layout.alarm_setting);
		setTitleStr(R.string.title_alarm);
		// ボタンイベント登録
		registOnClickEvent(R.id.btnTimeSelect,
				R.id.btnRepeatSelect, R.id.btnSetting, R.id.btnCancel);
		registOnClickEvent(R.id.btnAlarmOn, R.id.btnAlarmOff);
		registOnClickEvent(R.id.btnVibrationOn, R.id.btnVibrationOff);
		registOnClickEvent(R.id.btnRepeatOnce, R.id.btnRepeatDaily, R.id.btnRepeatSelect);

		Intent intent = getIntent();
		int alarmNum = intent.getIntExtra(PARAM_ALARM_NO, 0);

		setting = new AlarmSettingData(getApplicationContext());
		setting.setAlarmNumber(alarmNum);
		isFirst = true;

		// 保存済みの設定を画面に復元
		restoreSetting();
	}

	@Override
	protected void onDestroyExt() {
		// 再生中のアラームを止める
		if (myMediaPlayer != null) {
			if (myMediaPlayer.isPlaying()) {
				myMediaPlayer.stop();
			}
			myMediaPlayer.release();
			myMediaPlayer = null;
		}
	}

	@Override
	protected void onClicked(final View v) {
		super.onClicked(v);
		final int id = v.getId();
		switch (id) {
		// 時刻選択ボタン
		case R.id.btnTimeSelect:
			showTimeSelectDialog();
			break;
		// 曜日選択ボタン
		case R.id.btnRepeatSelect:
			// Relies on restoreSetting having created the dialog during onCreateExt. This id is
			// also a radio button in radioRepeat, so the click both selects weekday repeat and
			// opens the dialog.
			dayOfWeekDialog.show();
			break;
		// 設定ボタン
		case R.id.btnSetting:
			setting();
			break;
		// キャンセルボタン
		case R.id.btnCancel:
			// Leaves without saving; values already written into setting by the dialogs are
			// discarded with the activity.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStopExt() {
		// 画面が非表示になったら終了する
		finish();
	}

	/**
	 * 時間選択ダイアログの作成
	 */
	private void showTimeSelectDialog() {
		// A fresh dialog is built on each click, prefilled with the current time as two digits
		// each, e.g. 7 and 5 show as 07 and 05.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alarm_setting_input_time_dialog);

		final EditText txtHour = (EditText) dialog.findViewById(R.id.txtHour);
		final EditText txtMinute = (EditText) dialog.findViewById(R.id.txtMinute);

		txtHour.setText(String.format("%02d", setting.getHour()));
		txtMinute.setText(String.format("%02d", setting.getMinute()));

		txtHour.setOnFocusChangeListener(new TimeSelectDialogOnFocusChangeListener());
		txtMinute.setOnFocusChangeListener(new TimeSelectDialogOnFocusChangeListener());

		final Button btnDecision = (Button) dialog.findViewById(R.id.btnDecision);
		btnDecision.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Unparseable text, such as an empty field, leaves the value at 0 and resets the
				// field to 00.
				int hour = 0;
				try {
					hour = Integer.parseInt(txtHour.getText().toString());
				} catch (Exception e) {
					txtHour.setText("00");
				}
				// The dialog stays open until both are in range; only then do they go into setting.
				int minute = 0;
				try {
					minute = Integer.parseInt(txtMinute.getText().toString());
				} catch (Exception e) {
					txtMinute.setText("00");
				}

				// Hour is checked before minute, so when both are out of range only the hour
				// message shows.
				if (23 < hour) {
					showToast(R.string.watch_alarm_validate_hour);
				} else if (59 < minute) {
					showToast(R.string.watch_alarm_validate_minute);
				} else {
					setting.setHour(hour);
					setting.setMinute(minute);
					final TextView txtTime = (TextView) findViewById(R.id.txtTime);
					// Example: hour 7 and minute 5 display as 07:05 on the main form.
					txtTime.setText(String.format("%02d:%02d", setting.getHour(), setting.getMinute()));
					dialog.dismiss();
				}
			}
		});

		// ダイアログ表示時に直接時間の入力を行えるようにする
		dialog.setOnShowListener(new OnShowListener() {
			public void onShow(final DialogInterface dialog) {
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(txtHour, 0);
			}
		});

		dialog.show();
	}

	/**
	 * フォーカスを外した場合に時間が未入力であれば補完する
	 */
	class TimeSelectDialogOnFocusChangeListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(final View v, final boolean hasFocus) {
			final int id = v.getId();
			switch (id) {
			case R.id.txtHour:
			case R.id.txtMinute:
				final EditText et = (EditText) v;
				if (!hasFocus && (et.getText() == null || et.length() == 0)) {
					et.setText("00");
				} else if (hasFocus) {
					// On gaining focus the cursor goes after the second character, or to the end
					// of shorter text, e.g. position 1 for "7".
					et.setSelection(Math.min(2, et.length()));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 曜日選択ダイアログの作成
	 */
	private void createDayOfWeekDialog() {
		this.dayOfWeekDialog = new Dialog(this);
		dayOfWeekDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dayOfWeekDialog.setContentView(R.layout.alarm_setting_dayofweek_dialog);

		// The loop assumes groupDayOfWeek has seven CheckBox children at indexes 0 to 6, in the
		// same order as this array. settingDayOfWeek later writes the checkbox states back into
		// this same array.
		final boolean[] isCheck = setting.getRepeatDayOfWeek();
		final LinearLayout ll = (LinearLayout) dayOfWeekDialog.findViewById(R.id.groupDayOfWeek);
		for (int i = 0; i < 7; i++) {
			((CheckBox) ll.getChildAt(i)).setChecked(isCheck[i]);
		}

		// 決定ボタン
		dayOfWeekDialog.findViewById(R.id.btnSetting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Closes the dialog only when at least one day is checked.
				checkDayOfWeek(ll, isCheck);
			}
		});
		// 戻るボタン
		dayOfWeekDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				boolean result = true;
				// Back key-up runs the same check as the decision button, which closes the dialog
				// only when a day is chosen; every key event is consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					checkDayOfWeek(ll, isCheck);
				}
				return result;
			}
		});
	}

	/**
	 * 曜日が選択されているか判定
	 * @param ll
	 * @param isCheck
	 */
	private void checkDayOfWeek(final LinearLayout ll, final boolean[] isCheck) {
		final boolean isSelected = settingDayOfWeek(ll, isCheck);
		if (isSelected) {
			this.dayOfWeekDialog.dismiss();
		} else {
			// With no day checked the day dialog stays open, and a non-cancelable alert asks for a
			// day; only its OK button closes the alert.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.watch_alarm_validate_dayofweek);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * 曜日設定の反映
	 * @param ll 設定の取得元
	 * @param isCheck 設定の退避先
	 * @return true:選択済 / false:未選択
	 */
	private boolean settingDayOfWeek(final LinearLayout ll, final boolean[] isCheck) {
		boolean isSelected = false;
		for (int i = 0; i < 7; i++) {
			// Every checkbox is read, without stopping at the first checked one, so the array ends
			// up holding the full set of days.
			isCheck[i] = ((CheckBox) ll.getChildAt(i)).isChecked();
			if (isCheck[i]) {
				debugLog("checked:" + isCheck[i]);
				isSelected = true;
			}
		}
		return isSelected;
	}

	/**
	 * アラーム設定
	 */
	private void setting() {
		// Widget values go into setting first, so scheduling and saving both use the edited form;
		// the time and days were already written by their dialogs.
		readSetting();

		debugLog("setting " + setting.isAlarmEffectiveFlag());
		if (setting.isAlarmEffectiveFlag()) {
			// An enabled alarm is scheduled from setting; a disabled one has any alarm scheduled
			// for its number cancelled.
			AlarmUtil.scheduleAlarm(this, setting, false);
		} else {
			debugLog("alarm cancel");
			AlarmUtil.cancelAlarm(this, setting.getAlarmNumber());
		}
		// Saved after scheduling; the widget is then refreshed and the screen closed.
		saveSetting();
		showToast(R.string.watch_alarm_setting);
		AlarmUtil.updateWidget(this);
		finish();
	}

	/**
	 * 現在の設定状態を取得する
	 */
	private void readSetting() {
		setting.setAlarmEffectiveFlag(((RadioButton) findViewById(R.id.btnAlarmOn)).isChecked());
		// Sound and snooze are stored as spinner positions, which restoreSetting later uses
		// directly as selections.
		setting.setSoundType(((Spinner) findViewById(R.id.spinnerSound)).getSelectedItemPosition());
		setting.setVibrationFlag(((RadioButton) findViewById(R.id.btnVibrationOn)).isChecked());
		setting.setSnoozeType(((Spinner) findViewById(R.id.spinnerSnooze)).getSelectedItemPosition());
		final RadioGroup rg = (RadioGroup) findViewById(R.id.radioRepeat);
		final int id = rg.getCheckedRadioButtonId();
		// 繰り返し種別 0:なし 1:毎日 2:曜日指定
		if (id == R.id.btnRepeatDaily) {
			setting.setRepeatType(1);
		} else if (id == R.id.btnRepeatSelect) {
			setting.setRepeatType(2);
		} else {
			setting.setRepeatType(0);
		}
	}

	/**
	 * 現在の設定状況を保存する
	 */
	private void saveSetting() {
		// The snooze count is reset on every save from this screen.
		this.setting.resetSnoozeTimes();
		PreferencesUtil.saveAlarmSetting(this, setting);
	}

	/**
	 * 設定状態復帰
	 */
	private void restoreSetting() {
		// Fills setting from preferences for the number set in onCreateExt. Every widget below,
		// and the day dialog built at the end, takes its state from this.
		PreferencesUtil.readAlarmSetting(this, setting);

		if (setting.isAlarmEffectiveFlag()) {
			((RadioButton) findViewById(R.id.btnAlarmOn)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.btnAlarmOff)).setChecked(true);
		}

		final TextView txtTime = (TextView) findViewById(R.id.txtTime);
		txtTime.setText(setting.getTime());

		final Spinner spinnerSound = (Spinner) findViewById(R.id.spinnerSound);
		// A stored index not below the item count, e.g. 5 when the spinner has 4 sounds, falls
		// back to the first item.
		if (setting.getSoundType() < spinnerSound.getCount()) {
			spinnerSound.setSelection(setting.getSoundType());
		} else {
			spinnerSound.setSelection(0);
		}
		// The listener is attached after the initial selection is set; isFirst makes it skip the
		// callback that still follows.
		spinnerSound.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				if (isFirst) {
					isFirst = false;
				} else {
					// 再生中のアラームを止める
					try {
						// Stops the current preview and releases its player before a new one is
						// created for the newly chosen sound.
						if (myMediaPlayer != null) {
							if (myMediaPlayer.isPlaying()) {
								myMediaPlayer.stop();
							}
							myMediaPlayer.release();
						}
						myMediaPlayer = new MediaPlayer();
						// The spinner position indexes AlarmSettingData.SOUND, so spinner entries
						// and that array must stay in the same order.
						final Uri soundUri = Uri.parse(
								"android.resource://" + getPackageName() + "/" + AlarmSettingData.SOUND[position]);
						myMediaPlayer.setDataSource(W1A2AlarmSettingActivity.this, soundUri);
						myMediaPlayer.setLooping(false);
						myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						myMediaPlayer.prepare(); // might throw IOException
						// The preview plays once on the music stream; in manner mode it is
						// prepared but not started.
						if (!isMannerMode) {
							myMediaPlayer.start();
						}
					} catch (final IllegalArgumentException ignore) {
						ignore.printStackTrace();
					} catch (final SecurityException ignore) {
						ignore.printStackTrace();
					} catch (final IllegalStateException ignore) {
						ignore.printStackTrace();
					} catch (final IOException ignore) {
						ignore.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {

			}

		});

		if (setting.isVibrationFlag()) {
			((RadioButton) findViewById(R.id.btnVibrationOn)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.btnVibrationOff)).setChecked(true);
		}

		final Spinner spinnerSnooze = (Spinner) findViewById(R.id.spinnerSnooze);
		// Same fallback as the sound spinner: an out-of-range stored index selects the first item.
		if (setting.getSnoozeType() < spinnerSnooze.getCount()) {
			spinnerSnooze.setSelection(setting.getSnoozeType());
		} else {
			spinnerSnooze.setSelection(0);
		}

		if (setting.getRepeatType() == 1) {
			final RadioButton btnRepeat = (RadioButton) findViewById(R.id.btnRepeatDaily);
			btnRepeat.setChecked(true);
		} else if (setting.getRepeatType() == 2) {
			final RadioButton btnRepeat = (RadioButton) findViewById(R.id.btnRepeatSelect);
			btnRepeat.setChecked(true);
		} else {
			final RadioButton btnRepeat = (RadioButton) findViewById(R.id.btnRepeatOnce);
			btnRepeat.setChecked(true);
		}

		// ダイアログを生成
		createDayOfWeekDialog();
	}

}
