/*
 * Counts down a user-chosen span of hours, minutes and seconds while also showing the current
 * clock time, and hands the end of the countdown to an alarm saved in preferences. Start writes
 * the absolute end time into the saved setting and schedules the alarm (setTimer). startTimer then
 * reads that end time back, and a once-per-second tick on the main thread redraws both the clock
 * and the remaining time (updateWatch). Pause turns the remaining time into the next span, reset
 * zeroes everything and clears the saved flag, and on resume a still-effective saved setting puts
 * the screen back into the running state.
 */
package jp.co.dradania.gshock.activity.watch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.data.watch.TimerSettingData;
import jp.co.dradania.gshock.util.AlarmUtil;
import jp.co.dradania.gshock.util.PreferencesUtil;

public class W1TMTimerActivity extends WatchBaseActivity {

    /**
     * Fires the per-second redraw. It is null when stopped, and startTimer cancels any earlier one
     * before making a new one, so at most one runs.
     */
    private Timer timer;
    /**
     * Slot of the saved alarm setting used by this timer, taken from
     * TimerSettingData.TIMER_NUMBER[0] on each resume.
     */
    private int alarmNumber = 0;
    /**
     * The span to count down next, as entered in the dialog or left over after a pause. startTimer
     * zeroes these while a countdown runs.
     */
    private int hour = 0;
    private int minute = 0;
    private int second = 0;
    /**
     * Remaining time as last drawn; updateWatch recomputes these on each tick while running.
     */
    private int restHour = 0;
    private int restMinute = 0;
    private int restSecond = 0;
    /**
     * True while counting down. It drives the button states, whether the input dialog may open,
     * and whether updateWatch draws the remaining time.
     */
    private boolean isAction = false;
    private MediaPlayer myMediaPlayer;
    /**
     * Lets the sound spinner ignore its first selection callback after onCreateExt, so no preview
     * plays when the screen opens.
     */
    private boolean isFirst;
    /**
     * Saved alarm setting for alarmNumber. It is read in onResumeExt, written back on start, pause
     * and reset, and nulled on destroy.
     */
    private AlarmSettingData setting;

    /**
     * Epoch milliseconds at which the countdown ends, set in startTimer from the saved setting;
     * only read while isAction is true.
     */
    long endTime = 0;

    @Override
    protected void onPauseExt() {
        debugLog("onPauseExt");
        // Only the on-screen tick stops here. The alarm scheduled by setTimer is not cancelled on
        // pause.
        stopTimer();
    }

    @Override
    protected void onDestroyExt() {
        debugLog("destExt");
        this.setting = null;

        // A playing player is stopped; a finished one is released too.
        if (this.myMediaPlayer != null) {
            if (this.myMediaPlayer.isPlaying()) {
                this.myMediaPlayer.stop();
            }
            this.myMediaPlayer.release();
            this.myMediaPlayer = null;
        }
    }

    @Override
    public void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.watch_timer);

        registOnClickEvent(R.id.watch, R.id.btnStartStop, R.id.btnSetting,
                R.id.btnReset);
        setTitleStr(R.string.title_timer);

        this.isFirst = true;

        Spinner spinner = (Spinner) findViewById(R.id.spinnerSound);
        // Each later selection plays a one-shot preview of the chosen sound. Any previous player
        // is stopped and released first. A new player then loads SOUND[position] as a package
        // resource on the music stream and prepares synchronously. Playback is skipped in manner
        // mode, and any load failure only prints its stack trace.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (W1TMTimerActivity.this.isFirst) {
                    W1TMTimerActivity.this.isFirst = false;
                } else {
                    // 選択時の処理
                    try {
                        // MediaPlayerインスタンス生成
                        if (W1TMTimerActivity.this.myMediaPlayer != null) {
                            if (W1TMTimerActivity.this.myMediaPlayer.isPlaying()) {
                                W1TMTimerActivity.this.myMediaPlayer.stop();
                            }
                            W1TMTimerActivity.this.myMediaPlayer.release();
                        }
                        W1TMTimerActivity.this.myMediaPlayer = new MediaPlayer();
                        Uri soundUri = Uri
                                .parse("android.resource://"
                                        + getPackageName()
                                        + "/"
                                        + AlarmSettingData.SOUND[position]);
                        // データソース設定
                        W1TMTimerActivity.this.myMediaPlayer
                                .setDataSource(
                                        W1TMTimerActivity.this, soundUri);
                        // ループ設定
                        W1TMTimerActivity.this.myMediaPlayer.setLooping(false);
                        W1TMTimerActivity.this.myMediaPlayer
                                .setAudioStreamType(AudioManager.STREAM_MUSIC);
                        W1TMTimerActivity.this.myMediaPlayer.prepare();
                        if (!isMannerMode) {
                            W1TMTimerActivity.this.myMediaPlayer.start();
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    @Override
    protected void onResumeExt() {
        debugLog("resume ext:");

        this.initialWatch();

        alarmNumber = TimerSettingData.TIMER_NUMBER[0];
        // A stored effective flag means a countdown was started and not paused or reset. Its
        // stored hour, minute and second are the clock time of the end, not a span; startTimer
        // rebuilds the end instant from them and then zeroes these fields.
        this.setting = PreferencesUtil.readAlarmSetting(this, alarmNumber);
        if (this.setting.isAlarmEffectiveFlag()) {
            restHour = hour = setting.getHour();
            restMinute = minute = setting.getMinute();
            restSecond = second = setting.getSecond();
            this.isAction = true;
            setComponent(this.isAction);
        }
        // startTimer runs whether or not a countdown is active, because the same tick also keeps
        // the clock digits current.
        startTimer();

        // When running, startTimer has just zeroed the remaining fields, so this draws 00:00:00
        // until the first tick, which comes within a second. When stopped, it redraws the values
        // kept from before.
        restoreTimerDisp();

    }

    /**
     * Draws the remaining time as six digit images by splitting each value into tens and units;
     * for example, restMinute 47 gives 4 and 7. The hour tens digit uses its own image set.
     */
    private void restoreTimerDisp() {

        int restHour10 = restHour / 10;
        int restHour1 = restHour % 10;

        imgHour10.setImageResource(IMG_TIME_10H[restHour10]);
        imgHour1.setImageResource(IMG_TIME[restHour1]);

        int restMinute10 = restMinute / 10;
        int restMinute1 = restMinute % 10;

        imgMinute10.setImageResource(IMG_TIME[restMinute10]);
        imgMinute1.setImageResource(IMG_TIME[restMinute1]);

        int restSecond10 = restSecond / 10;
        int restSecond1 = restSecond % 10;

        debugLog("restSecond10 " + restSecond10 + " restSecond1 "
                + restSecond1);

        imgSecond10.setImageResource(IMG_TIME_SEC[restSecond10]);
        imgSecond1.setImageResource(IMG_TIME_SEC[restSecond1]);

    }

    @Override
    protected void onClicked(View v) {
        super.onClicked(v);
        switch (v.getId()) {
            case R.id.btnSetting:
            case R.id.watch:
                showTimeInputDialog();
                break;
            case R.id.btnReset:
                resetTimer();
                break;
            case R.id.btnStartStop:
                if (!this.isAction) {
                    // Starting needs a non-zero span; an all-zero span only shows a message.
                    if (hour <= 0 && minute <= 0 && second <= 0) {

                        showToast(R.string.watch_timer_validate_time);

                    } else {
                        // The order matters. setTimer saves the end time computed from hour,
                        // minute and second, and only then does startTimer read that end time back
                        // and zero those fields. Calling startTimer first would zero the span
                        // before setTimer uses it.
                        isAction = true;
                        setComponent(isAction);
                        setTimer();
                        startTimer();
                    }

                } else {
                    pauseTimer();
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void initialWatch() {
        super.initialWatch();

        // Hides the date hyphen, sets a fixed day-of-week image and zeroes the six countdown
        // digits. updateWatch then draws the clock at once instead of waiting for the first tick.
        imgDateHiphen.setVisibility(View.INVISIBLE);
        imgDayOfWeek.setImageResource(R.drawable.clk_wdgt_l_lcd_day_tr);

        imgHour10.setImageResource(IMG_TIME_10H[0]);
        imgHour1.setImageResource(IMG_TIME[0]);
        imgMinute10.setImageResource(IMG_TIME[0]);
        imgMinute1.setImageResource(IMG_TIME[0]);
        imgSecond10.setImageResource(IMG_TIME_SEC[0]);
        imgSecond1.setImageResource(IMG_TIME_SEC[0]);

        updateWatch();
    }

    private void showTimeInputDialog() {

        // The dialog opens only while stopped, so the span cannot change during a countdown.
        if (!this.isAction) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.watch_timer_input_time_dialog);

            final EditText txtHour = (EditText) dialog.findViewById(R.id.txtHour);
            final EditText txtMinute = (EditText) dialog
                    .findViewById(R.id.txtMinute);
            final EditText txtSecond = (EditText) dialog
                    .findViewById(R.id.txtSecond);

            // Prefills each field with the current span as two digits; for example, 5 minutes
            // shows "05".
            txtHour.setText(String.format("%02d", this.hour));
            txtMinute.setText(String.format("%02d", this.minute));
            txtSecond.setText(String.format("%02d", this.second));

            txtHour.setOnFocusChangeListener(new TimeSelectDialogOnFocusChangeListener());
            txtMinute.setOnFocusChangeListener(new TimeSelectDialogOnFocusChangeListener());
            txtSecond.setOnFocusChangeListener(new TimeSelectDialogOnFocusChangeListener());

            final Button btnDecision = (Button) dialog.findViewById(R.id.btnDecision);
            btnDecision.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int inputHour = 0;
                    int inputMinute = 0;
                    int inputSecond = 0;
                    // An empty or unparsable field counts as 0 and is reset to "00" on screen.
                    try {
                        inputHour = Integer.parseInt(txtHour.getText().toString());
                    } catch (Exception ex) {
                        txtHour.setText("00");
                    }
                    try {
                        inputMinute = Integer.parseInt(txtMinute.getText().toString());
                    } catch (Exception ex) {
                        txtMinute.setText("00");
                    }
                    try {
                        inputSecond = Integer.parseInt(txtSecond.getText().toString());
                    } catch (Exception ex) {
                        txtSecond.setText("00");
                    }

                    // Minutes and seconds must be 0 to 59; hour has no upper check here. hour,
                    // minute and second are replaced only when the entry passes; a refused entry
                    // keeps the dialog open.
                    if (59 < inputMinute) {
                        showToast(R.string.watch_timer_validate_minute);
                    } else if (59 < inputSecond) {
                        showToast(R.string.watch_timer_validate_second);
                    } else {
                        hour = inputHour;
                        minute = inputMinute;
                        second = inputSecond;
                        restHour = hour;
                        restMinute = minute;
                        restSecond = second;
                        // Draws the accepted span digit by digit, the same way restoreTimerDisp
                        // draws the remaining time.
                        int hour10 = hour / 10;
                        int hour1 = hour % 10;

                        imgHour10.setImageResource(IMG_TIME_10H[hour10]);
                        imgHour1.setImageResource(IMG_TIME[hour1]);

                        int minute10 = minute / 10;
                        int minute1 = minute % 10;

                        imgMinute10.setImageResource(IMG_TIME[minute10]);
                        imgMinute1.setImageResource(IMG_TIME[minute1]);

                        int second10 = second / 10;
                        int second1 = second % 10;

                        imgSecond10.setImageResource(IMG_TIME_SEC[second10]);
                        imgSecond1.setImageResource(IMG_TIME_SEC[second1]);
                        dialog.dismiss();
                    }
                }
            });

            // ダイアログの表示時にキーボードを表示する
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Opens the soft keyboard on the hour field as the dialog appears.
                    inputMethodManager.showSoftInput(txtHour, 0);
                }
            });

            dialog.show();
        }

    }

    /**
     * Keeps the three fields in two-digit form. A field left empty gets "00" when focus leaves,
     * and a field gaining focus places its cursor at position min(2, length).
     */
    class TimeSelectDialogOnFocusChangeListener implements
            View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.txtHour:
                case R.id.txtMinute:
                case R.id.txtSecond:
                    EditText et = (EditText) v;
                    if (!hasFocus
                            && (et.getText() == null || et.length() == 0)) {
                        et.setText("00");
                    } else {
                        if (hasFocus) {
                            et.setSelection(Math.min(2, et.length()));
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Restarts the tick aligned to whole seconds. For example, at 250 ms past a second the first
     * tick waits 750 ms, and ticks then repeat every 1000 ms. While running, endTime comes from
     * the saved end date and time with milliseconds cleared; while stopped, endTime just becomes
     * now and is not read.
     */
    private void startTimer() {
        stopTimer();

        Calendar calendar = Calendar.getInstance();

        if (this.isAction) {
            debugLog("re setting");

            calendar.set(Calendar.YEAR, setting.getYear());
            calendar.set(Calendar.MONTH, setting.getMonth());
            calendar.set(Calendar.DATE, setting.getDate());

            calendar.set(Calendar.HOUR_OF_DAY, setting.getHour());
            calendar.set(Calendar.MINUTE, setting.getMinute());
            calendar.set(Calendar.SECOND, setting.getSecond());
            calendar.set(Calendar.MILLISECOND, 0);
            second = 0;
            minute = 0;
            hour = 0;
            restSecond = 0;
            restMinute = 0;
            restHour = 0;
        }

        long delay = 1000 - System.currentTimeMillis() % 1000;

        endTime = calendar.getTimeInMillis();

        // Daemon timer thread. Each tick posts updateWatch through the Handler made here, so
        // drawing runs on the thread that called startTimer: the main thread for the lifecycle and
        // click callbacks that call it.
        timer = new Timer(true);

        final Handler handler = new Handler();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateWatch();
                    }

                });
            }
        }, delay, 1000);
    }

    /**
     * Each tick draws the clock time in the upper digit slots and, while running, the remaining
     * countdown in the time digits.
     */
    @Override
    protected void updateWatch() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // In 12-hour mode the hour comes from Calendar.HOUR (0 to 11) and the PM mark shows after
        // noon. A leading hour zero is hidden, so 9:05 shows as " 9" and "05".
        int ampm = cal.get(Calendar.AM_PM);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (isClockDisplay12) {
            hour = cal.get(Calendar.HOUR);
        }
        int minute = cal.get(Calendar.MINUTE);

        int hour10 = hour / 10;
        int hour1 = hour % 10;

        if (hour10 <= 0) {
            imgMonth10.setVisibility(View.INVISIBLE);
        } else {
            imgMonth10.setImageResource(IMG_DATE[hour10]);
            imgMonth10.setVisibility(View.VISIBLE);

        }
        imgMonth1.setImageResource(IMG_DATE[hour1]);

        int minute10 = minute / 10;
        int minute1 = minute % 10;

        imgDay10.setImageResource(IMG_DATE[minute10]);
        imgDay1.setImageResource(IMG_DATE[minute1]);

        if (isClockDisplay12 && ampm == Calendar.PM) {
            imgPm.setVisibility(View.VISIBLE);
        } else {
            imgPm.setVisibility(View.INVISIBLE);
        }

        if (this.isAction) {
            long time = System.currentTimeMillis();

            // On expiry, resetTimer clears the state and the saved flag, the digits show zero and
            // the colon marks are left visible.
            if (endTime - time <= 0) {
                resetTimer();
                imgHour10.setImageResource(IMG_TIME_10H[0]);
                imgHour1.setImageResource(IMG_TIME[0]);
                imgMinute10.setImageResource(IMG_TIME[0]);
                imgMinute1.setImageResource(IMG_TIME[0]);
                imgSecond10.setImageResource(IMG_TIME_SEC[0]);
                imgSecond1.setImageResource(IMG_TIME_SEC[0]);

                img1quot.setVisibility(View.VISIBLE);
                img2quot.setVisibility(View.VISIBLE);

            } else {
                // Splits the remaining milliseconds and rounds up to the next whole second. For
                // example, 3,725,400 ms gives restTime 3725, that is 1 h 2 min 5 s with 400 ms
                // left over, which lifts the seconds to 6. The carries below keep a rounded 60
                // seconds or 60 minutes in range.
                int restTime = (int) (endTime - time) / 1000;

                restHour = restTime / 3600;

                restMinute = (restTime - restHour * 3600) / 60;

                restSecond = restTime - restHour * 3600 - restMinute * 60;

                long restMilliSecond = (endTime - time) - restHour * 3600 * 1000 - restMinute
                        * 60 * 1000 - restSecond * 1000;

                if (0 < restMilliSecond) {
                    restSecond += 1;
                }

                if (restSecond == 60) {
                    restSecond = 0;
                    restMinute += 1;
                }

                if (restMinute == 60) {
                    restMinute = 0;
                    restHour += 1;
                }

                int restHour10 = restHour / 10;
                int restHour1 = restHour % 10;

                imgHour10.setImageResource(IMG_TIME_10H[restHour10]);
                imgHour1.setImageResource(IMG_TIME[restHour1]);

                int restMinute10 = restMinute / 10;
                int restMinute1 = restMinute % 10;

                imgMinute10.setImageResource(IMG_TIME[restMinute10]);
                imgMinute1.setImageResource(IMG_TIME[restMinute1]);

                int restSecond10 = restSecond / 10;
                int restSecond1 = restSecond % 10;

                debugLog("restSecond10 " + restSecond10 + " restSecond1 "
                        + restSecond1);

                imgSecond10.setImageResource(IMG_TIME_SEC[restSecond10]);
                imgSecond1.setImageResource(IMG_TIME_SEC[restSecond1]);

                debugLog("call by minutes::>>" + restTime);

                // Blinks the colon marks by toggling their visibility on each tick.
                if (img1quot.getVisibility() == View.VISIBLE) {
                    img1quot.setVisibility(View.INVISIBLE);
                    img2quot.setVisibility(View.INVISIBLE);
                } else {
                    img1quot.setVisibility(View.VISIBLE);
                    img2quot.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Turns the span into an absolute end time: now plus hour*3600 + minute*60 + second seconds,
     * milliseconds cleared; 1 h 2 min 5 s adds 3725 s. It schedules the alarm for that instant and
     * saves it into setting with the effective flag set, the spinner's sound, vibration on, no
     * repeat or snooze and the snooze count reset. startTimer and later resumes read the end time
     * back from there.
     */
    private void setTimer() {

        debugLog("first setting");

        // 開始時間と終了時間を指定
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int addSecond = hour * 60 * 60 + minute * 60 + second;

        // 指定した時間の後
        calendar.add(Calendar.SECOND, addSecond);
        calendar.set(Calendar.MILLISECOND, 0);

        AlarmUtil.scheduleAlarm(this, alarmNumber, calendar);
        setting.setAlarmEffectiveFlag(true);

        Spinner sp = (Spinner) findViewById(R.id.spinnerSound);
        setting.setSoundType(sp.getSelectedItemPosition());
        setting.setVibrationFlag(true);

        setting.setYear(calendar.get(Calendar.YEAR));
        setting.setMonth(calendar.get(Calendar.MONTH));
        setting.setDate(calendar.get(Calendar.DAY_OF_MONTH));

        setting.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        setting.setMinute(calendar.get(Calendar.MINUTE));
        setting.setSecond(calendar.get(Calendar.SECOND));

        setting.setRepeatType(0);
        setting.setSnoozeType(0);

        setting.resetSnoozeTimes();

        PreferencesUtil.saveAlarmSetting(this, setting);
    }

    /**
     * When true (running), the button shows Stop and the setting button, reset button and sound
     * spinner are locked. When false, it shows Start and unlocks them.
     */
    private void setComponent(boolean flg) {

        final Button btnStartStop = (Button) findViewById(R.id.btnStartStop);
        final Button btnSetting = (Button) findViewById(R.id.btnSetting);
        final Button btnReset = (Button) findViewById(R.id.btnReset);
        final Spinner sp = (Spinner) findViewById(R.id.spinnerSound);

        if (flg) {
            btnStartStop.setText(R.string.btn_stop);
            btnSetting.setEnabled(false);
            btnReset.setEnabled(false);
            sp.setEnabled(false);
        } else {
            btnStartStop.setText(R.string.btn_start);
            btnSetting.setEnabled(true);
            btnReset.setEnabled(true);

            sp.setEnabled(true);
        }
    }

    /**
     * Keeps the remaining time as the next span, so Start resumes where the pause left off. It
     * also cancels the scheduled alarm, saves the cleared flag and stops the tick, so the clock
     * digits also hold until the next startTimer.
     */
    private void pauseTimer() {
        this.isAction = false;
        setComponent(this.isAction);
        AlarmUtil.cancelAlarm(this, this.alarmNumber);
        hour = restHour;
        minute = restMinute;
        second = restSecond;
        setting.setAlarmEffectiveFlag(false);
        PreferencesUtil.saveAlarmSetting(this, setting);
        stopTimer();
    }

    /**
     * Zeroes both the span and the remaining time, saves the cleared flag and redraws zeros
     * through initialWatch. updateWatch also calls this to end an expired countdown.
     */
    private void resetTimer() {
        this.isAction = false;
        setComponent(this.isAction);

        second = 0;
        minute = 0;
        hour = 0;
        restSecond = 0;
        restMinute = 0;
        restHour = 0;
        setting.setAlarmEffectiveFlag(false);
        PreferencesUtil.saveAlarmSetting(this, setting);
        initialWatch();
        stopTimer();
    }

    private void stopTimer() {
        // Does nothing when no tick is running. Nulling the field lets the next startTimer begin
        // fresh.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
