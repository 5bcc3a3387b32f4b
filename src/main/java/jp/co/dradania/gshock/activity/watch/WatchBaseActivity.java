/*
 * Draws a watch LCD out of digit images for the screens that extend this class. A subclass calls
 * initialWatch after its layout is set, which binds the sixteen LCD ImageViews and reads the
 * 12/24-hour preference. updateWatch then draws month, day, weekday, time and the PM mark from one
 * Calendar snapshot. Subclasses may override updateWatch, call super and overwrite parts, as the
 * stopwatch does with the time digits. The separator images are bound but never changed here, so
 * showing or hiding them is left to the subclass.
 */
package jp.co.dradania.gshock.activity.watch;

import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.util.PreferencesUtil;

/**
 * 液晶の時計表示を持つ画面の基底クラス
 * <p>setContentView の後に initialWatch を呼び、updateWatch で現在時刻を描画する</p>
 */
public abstract class WatchBaseActivity extends AbstractBaseActivity {

	/** 時・分の数字 (添字が数字) */
	protected static final int[] IMG_TIME = {
		R.drawable.clk_wdgt_l_lcd_clk_no_0,
		R.drawable.clk_wdgt_l_lcd_clk_no_1,
		R.drawable.clk_wdgt_l_lcd_clk_no_2,
		R.drawable.clk_wdgt_l_lcd_clk_no_3,
		R.drawable.clk_wdgt_l_lcd_clk_no_4,
		R.drawable.clk_wdgt_l_lcd_clk_no_5,
		R.drawable.clk_wdgt_l_lcd_clk_no_6,
		R.drawable.clk_wdgt_l_lcd_clk_no_7,
		R.drawable.clk_wdgt_l_lcd_clk_no_8,
		R.drawable.clk_wdgt_l_lcd_clk_no_9,
	};

	/** 時の十の位の数字 (添字が数字) */
	protected static final int[] IMG_TIME_10H = {
		R.drawable.clk_wdgt_l_lcd_clk_no_10h_0,
		R.drawable.clk_wdgt_l_lcd_clk_no_10h_1,
		R.drawable.clk_wdgt_l_lcd_clk_no_10h_2,
		R.drawable.clk_wdgt_l_lcd_clk_no_10h_3,
		R.drawable.clk_wdgt_l_lcd_clk_no_10h_4,
		R.drawable.clk_wdgt_l_lcd_clk_no_10h_5,
		R.drawable.clk_wdgt_l_lcd_clk_no_10h_6,
		R.drawable.clk_wdgt_l_lcd_clk_no_10h_7,
		R.drawable.clk_wdgt_l_lcd_clk_no_10h_8,
		R.drawable.clk_wdgt_l_lcd_clk_no_10h_9,
	};

	/** 秒の数字 (添字が数字) */
	protected static final int[] IMG_TIME_SEC = {
		R.drawable.clk_wdgt_l_lcd_clk_no_sec_0,
		R.drawable.clk_wdgt_l_lcd_clk_no_sec_1,
		R.drawable.clk_wdgt_l_lcd_clk_no_sec_2,
		R.drawable.clk_wdgt_l_lcd_clk_no_sec_3,
		R.drawable.clk_wdgt_l_lcd_clk_no_sec_4,
		R.drawable.clk_wdgt_l_lcd_clk_no_sec_5,
		R.drawable.clk_wdgt_l_lcd_clk_no_sec_6,
		R.drawable.clk_wdgt_l_lcd_clk_no_sec_7,
		R.drawable.clk_wdgt_l_lcd_clk_no_sec_8,
		R.drawable.clk_wdgt_l_lcd_clk_no_sec_9,
	};

	/** 月日の数字 (添字が数字) */
	protected static final int[] IMG_DATE = {
		R.drawable.clk_wdgt_l_lcd_date_no_0,
		R.drawable.clk_wdgt_l_lcd_date_no_1,
		R.drawable.clk_wdgt_l_lcd_date_no_2,
		R.drawable.clk_wdgt_l_lcd_date_no_3,
		R.drawable.clk_wdgt_l_lcd_date_no_4,
		R.drawable.clk_wdgt_l_lcd_date_no_5,
		R.drawable.clk_wdgt_l_lcd_date_no_6,
		R.drawable.clk_wdgt_l_lcd_date_no_7,
		R.drawable.clk_wdgt_l_lcd_date_no_8,
		R.drawable.clk_wdgt_l_lcd_date_no_9,
	};

	/** 曜日 (添字は Calendar.DAY_OF_WEEK - 1) */
	private static final int[] IMG_DAY_OF_WEEK = {
		R.drawable.clk_wdgt_l_lcd_day_sun,
		R.drawable.clk_wdgt_l_lcd_day_mon,
		R.drawable.clk_wdgt_l_lcd_day_tue,
		R.drawable.clk_wdgt_l_lcd_day_wed,
		R.drawable.clk_wdgt_l_lcd_day_thu,
		R.drawable.clk_wdgt_l_lcd_day_fri,
		R.drawable.clk_wdgt_l_lcd_day_sat,
	};

	/**
	 * These views are null until initialWatch runs, and updateWatch needs them bound first.
	 */
	protected ImageView imgMonth10;
	protected ImageView imgMonth1;
	protected ImageView imgDay10;
	protected ImageView imgDay1;
	protected ImageView imgDayOfWeek;
	protected ImageView imgDateHiphen;
	protected ImageView imgDateColon;
	protected ImageView imgPm;
	protected ImageView imgHour10;
	protected ImageView imgHour1;
	protected ImageView img1quot;
	protected ImageView imgMinute10;
	protected ImageView imgMinute1;
	protected ImageView img2quot;
	protected ImageView imgSecond10;
	protected ImageView imgSecond1;

	/** true:12時間表示 false:24時間表示 */
	protected boolean isClockDisplay12 = true;

	/**
	 * 時計表示の初期化
	 * <p>液晶のViewを取得し、12/24時間表示の設定を読み込む。描画はしない</p>
	 */
	protected void initialWatch() {
		imgMonth10 = (ImageView) findViewById(R.id.imgMonth10);
		imgMonth1 = (ImageView) findViewById(R.id.imgMonth1);
		imgDay10 = (ImageView) findViewById(R.id.imgDay10);
		imgDay1 = (ImageView) findViewById(R.id.imgDay1);
		imgDayOfWeek = (ImageView) findViewById(R.id.imgDayOfWeek);
		imgDateHiphen = (ImageView) findViewById(R.id.imgDateHiphen);
		imgDateColon = (ImageView) findViewById(R.id.imgDateColon);
		imgPm = (ImageView) findViewById(R.id.imgPm);
		imgHour10 = (ImageView) findViewById(R.id.imgHour10);
		imgHour1 = (ImageView) findViewById(R.id.imgHour1);
		img1quot = (ImageView) findViewById(R.id.img1quot);
		imgMinute10 = (ImageView) findViewById(R.id.imgMinute10);
		imgMinute1 = (ImageView) findViewById(R.id.imgMinute1);
		img2quot = (ImageView) findViewById(R.id.img2quot);
		imgSecond10 = (ImageView) findViewById(R.id.imgSecond10);
		imgSecond1 = (ImageView) findViewById(R.id.imgSecond1);

		// Replaces the default of true; before this runs, updateWatch would draw in 12-hour mode.
		isClockDisplay12 = PreferencesUtil.readClockDisplay(this);
	}

	/**
	 * 現在時刻を描画
	 * <p>月日・曜日・時分秒・PMを描く。区切り記号の表示は変えない</p>
	 */
	protected void updateWatch() {
		// One snapshot keeps every field from the same instant. For the weekday, DAY_OF_WEEK minus
		// SUNDAY maps Sunday to 0 and Saturday to 6, matching IMG_DAY_OF_WEEK.
		final Calendar cal = Calendar.getInstance();

		// 月 (十の位が0なら消す)
		final int month = cal.get(Calendar.MONTH) + 1;
		// Month runs 1 to 12 after the +1. For 9 the tens digit is 0 and is hidden, leaving one
		// digit; for 11 the tens shows 1. VISIBLE is set again because an earlier draw may have
		// hidden it.
		if (month / 10 <= 0) {
			imgMonth10.setVisibility(View.INVISIBLE);
		} else {
			imgMonth10.setImageResource(IMG_DATE[month / 10]);
			imgMonth10.setVisibility(View.VISIBLE);
		}
		imgMonth1.setImageResource(IMG_DATE[month % 10]);

		// 日
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		// Unlike the month, the day always shows two digits, so the 5th reads 05.
		imgDay10.setImageResource(IMG_DATE[day / 10]);
		imgDay1.setImageResource(IMG_DATE[day % 10]);

		// 曜日
		imgDayOfWeek.setImageResource(IMG_DAY_OF_WEEK[cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);

		// 時 (12時間表示では0時を12時と表示)
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		if (isClockDisplay12) {
			// HOUR is 0 to 11, so 13:xx draws 01, and 00:xx or 12:xx draws 12. In 24-hour mode
			// HOUR_OF_DAY gives 0 to 23, so hour/10 stays within the tens images.
			hour = cal.get(Calendar.HOUR);
			if (hour == 0) {
				hour = 12;
			}
		}
		imgHour10.setImageResource(IMG_TIME_10H[hour / 10]);
		imgHour1.setImageResource(IMG_TIME[hour % 10]);

		// 分
		final int minute = cal.get(Calendar.MINUTE);
		imgMinute10.setImageResource(IMG_TIME[minute / 10]);
		imgMinute1.setImageResource(IMG_TIME[minute % 10]);

		// 秒
		final int second = cal.get(Calendar.SECOND);
		// SECOND is 0 to 59, so second/10 is 0 to 5.
		imgSecond10.setImageResource(IMG_TIME_SEC[second / 10]);
		imgSecond1.setImageResource(IMG_TIME_SEC[second % 10]);

		// PM (12時間表示の午後のみ)
		if (isClockDisplay12 && cal.get(Calendar.AM_PM) == Calendar.PM) {
			// In 24-hour mode the mark stays hidden, even after noon.
			imgPm.setVisibility(View.VISIBLE);
		} else {
			imgPm.setVisibility(View.INVISIBLE);
		}
	}
}
