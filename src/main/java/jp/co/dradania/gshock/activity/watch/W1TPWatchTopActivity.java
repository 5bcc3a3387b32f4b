/*
 * Main watch screen: shows the clock, redrawn once a second while visible, and opens the setting,
 * alarm list, stopwatch or timer screen from its buttons. onResumeExt starts a daemon timer
 * aligned to the next whole second, whose ticks post updateWatch through the shared handler.
 * onPauseExt cancels that timer, so ticks run only while this screen is in front.
 */
package jp.co.dradania.gshock.activity.watch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.R;

public class W1TPWatchTopActivity extends WatchBaseActivity {
    private Timer timer;
    /**
     * Created with the activity on the main thread, so updateWatch posted from the timer thread
     * runs there.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.watch_top);
        registOnClickEvent(R.id.btnAlarm, R.id.btnStopWatch, R.id.btnTimer, R.id.btnSetting);
        setTitleStr(R.string.title_wat);
    }

    @Override
    protected void onPauseExt() {
        debugLog("onPauseExt");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResumeExt() {
        initialWatch();

        // The date colon and both quote marks stay hidden on this screen.
        imgDateColon.setVisibility(View.INVISIBLE);
        img1quot.setVisibility(View.INVISIBLE);
        img2quot.setVisibility(View.INVISIBLE);
        timer = new Timer(true);

        // For example, at 250 ms past a second the first tick waits 750 ms, then repeats every
        // 1000 ms.
        long delay = 1000 - System.currentTimeMillis() % 1000;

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

    @Override
    protected void onClicked(View v) {
        super.onClicked(v);
        switch (v.getId()) {
            case R.id.btnSetting :
                Intent i1 = new Intent(this, W1TSWatchSettingActivity.class);
                startActivity(i1);
                break;
            case R.id.btnAlarm :
                Intent i2 = new Intent(this, W1A1AlarmListActivity.class);
                startActivity(i2);
                break;
            case R.id.btnStopWatch :
                Intent i3 = new Intent(this, W1SWStopWatchActivity.class);
                startActivity(i3);
                break;
            case R.id.btnTimer :
                Intent i4 = new Intent(this, W1TMTimerActivity.class);
                startActivity(i4);
                break;
            default :
                break;
        }

    }
}
