/*
 * Shows a stopwatch on the watch face. The date row keeps today's date from the base class, while
 * the hour, minute and second digits show the measured time. Elapsed time is elapsedTime plus,
 * while isAction is true, the time since startTime, both on the SystemClock.elapsedRealtime clock.
 * onResumeExt binds the views, draws once and starts a one-second redraw timer, and onPauseExt
 * cancels it, so no redraws happen while the screen is hidden. Clicks change the state and redraw
 * at once.
 */
package jp.co.dradania.gshock.activity.watch;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.R;

/**
 * ストップウォッチ画面
 * <p>経過時間を液晶の時・分・秒に表示し、表示中は1秒ごとに描き直す。日付の欄は今日の日付</p>
 */
public class W1SWStopWatchActivity extends WatchBaseActivity {

	private Timer timer;
	/**
	 * Bound to the thread that builds the activity, so posts from the timer thread run updateWatch
	 * where views may be touched.
	 */
	private final Handler handler = new Handler();
	/** 計測中か否か */
	private boolean isAction = false;
	/** 計測を始めた時刻 (SystemClock.elapsedRealtime) */
	private long startTime = 0;
	/** 前回停止までの経過時間(ミリ秒) */
	private long elapsedTime = 0;

	@Override
	public void onCreateExt(Bundle savedInstanceState) {
		setContentView(R.layout.watch_stop_watch);
		registOnClickEvent(R.id.btnReset, R.id.btnStartStop);
		setTitleStr(R.string.title_stopwat);
	}

	@Override
	protected void onResumeExt() {
		// Must come before updateWatch, which draws into the view fields this fills.
		initialWatch();
		imgDateColon.setVisibility(View.INVISIBLE);
		updateWatch();

		// 表示中のみ、次の秒の切れ目から1秒ごとに描き直す
		timer = new Timer(true);
		// The first run lands on the next wall-clock second boundary: at a time ending in 300 ms
		// it waits 700 ms, then repeats every 1000 ms.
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
		}, 1000 - System.currentTimeMillis() % 1000, 1000);
	}

	@Override
	protected void onPauseExt() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onClicked(View v) {
		super.onClicked(v);
		switch (v.getId()) {
		case R.id.btnStartStop:
			if (isAction) {
				// Stopping adds the run just ended: started at 10,000 ms and stopped at 13,500 ms
				// adds 3,500 ms.
				elapsedTime += SystemClock.elapsedRealtime() - startTime;
			} else {
				startTime = SystemClock.elapsedRealtime();
			}
			isAction = !isAction;
			((Button) v).setText(isAction ? R.string.btn_stop : R.string.btn_start);
			findViewById(R.id.btnReset).setEnabled(!isAction);
			break;
		case R.id.btnReset:
			// 停止中のみ押せる
			elapsedTime = 0;
			break;
		default:
			break;
		}
		updateWatch();
	}

	/**
	 * 今日の日付と経過時間を描画
	 */
	@Override
	protected void updateWatch() {
		super.updateWatch();
		imgDayOfWeek.setImageResource(R.drawable.clk_wdgt_l_lcd_day_st);
		imgPm.setVisibility(View.INVISIBLE);

		long time = elapsedTime;
		if (isAction) {
			time += SystemClock.elapsedRealtime() - startTime;
		}
		// 100時間で0に戻る
		final int second = (int) (time / 1000 % (100 * 3600));
		final int hour = second / 3600;
		final int minute = second / 60 % 60;
		imgHour10.setImageResource(IMG_TIME_10H[hour / 10]);
		imgHour1.setImageResource(IMG_TIME[hour % 10]);
		imgMinute10.setImageResource(IMG_TIME[minute / 10]);
		imgMinute1.setImageResource(IMG_TIME[minute % 10]);
		imgSecond10.setImageResource(IMG_TIME_SEC[second % 60 / 10]);
		imgSecond1.setImageResource(IMG_TIME_SEC[second % 10]);
	}
}
