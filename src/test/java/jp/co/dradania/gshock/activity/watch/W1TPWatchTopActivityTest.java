/*
 * Robolectric tests and shared helpers for the watch faces. clockAt moves the JVM default time
 * zone so the device reads a chosen hour, and tick waits for and runs the face's next
 * once-a-second update. art, digit and time turn the LCD image views back into numbers, and other
 * watch tests reuse them. The test opens the watch top from the top menu and checks the 12-hour
 * face and the screen each button opens. It then checks that saving 24-hour display stores the
 * setting, broadcasts the widget's initial action and makes a new top show 13 without the PM mark.
 */
package jp.co.dradania.gshock.activity.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.HBTPTopActivity;
import jp.co.dradania.gshock.util.PreferencesUtil;
import jp.co.dradania.gshock.widget.watch.W1WGWatchWidgetProvider;
import stubs.AppHost;

/** Watch top's clock, its buttons and the 12/24-hour setting. */
@RunWith(RobolectricTestRunner.class)
public class W1TPWatchTopActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default zone captured before any test changes it, restored in tearDown because clockAt
     * replaces it JVM-wide.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        AppHost.playSounds();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Sets the clock (the default zone) so that it reads the given hour now. */
    public static void clockAt(int hour) {
        // The offset is the wanted hour minus the current UTC hour, in milliseconds. For example,
        // UTC 4 o'clock with hour 13 gives +9 h, and UTC 20 with hour 13 gives −7 h.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((hour - utc) * 3600000, "test"));
    }

    /** Waits until just past the face's next once-a-second tick, runs it; returns the time now. */
    public static Calendar tick() throws InterruptedException {
        // Sleeps until 300 ms past the next whole second: at x.200 it sleeps 1100 ms and at x.900
        // it sleeps 400 ms, both ending at (x+1).300. Idling the main looper then runs the tick
        // posted for that second.
        Thread.sleep(1300 - System.currentTimeMillis() % 1000);
        shadowOf(Looper.getMainLooper()).idle();
        return Calendar.getInstance();
    }

    /** The art an LCD image view shows. */
    public static int art(View face, int id) {
        // Robolectric's drawable shadow reports the resource id the drawable was created from.
        return shadowOf(((ImageView) face.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The digit an LCD image view shows, read back through its art array. */
    static int digit(View face, int id, int[] art) {
        // The position in the art array is the digit; -1 means the view shows art that isn't in
        // that array.
        int res = art(face, id);
        for (int i = 0; i < art.length; i++) {
            if (art[i] == res) {
                return i;
            }
        }
        return -1;
    }

    /** Hours, minutes and seconds of the face's time digits as h*10000 + m*100 + s. */
    static int time(View face) {
        // Each position has its own art array (tens of hours, seconds, the rest), so each digit is
        // looked up in the array that drew it. For example, 1:02:05 gives (0*10+1)*10000 +
        // (0*10+2)*100 + 0*10+5 = 10205.
        return (digit(face, R.id.imgHour10, WatchBaseActivity.IMG_TIME_10H) * 10
                + digit(face, R.id.imgHour1, WatchBaseActivity.IMG_TIME)) * 10000
                + (digit(face, R.id.imgMinute10, WatchBaseActivity.IMG_TIME) * 10
                + digit(face, R.id.imgMinute1, WatchBaseActivity.IMG_TIME)) * 100
                + digit(face, R.id.imgSecond10, WatchBaseActivity.IMG_TIME_SEC) * 10
                + digit(face, R.id.imgSecond1, WatchBaseActivity.IMG_TIME_SEC);
    }

    static Activity next(Activity from, Class<? extends Activity> expected) {
        // Takes the intent the source activity started and checks its target class, then builds
        // that activity from the same intent so its extras carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Checks the face drew the given time, the PM mark and the date of now. */
    private static void assertClock(View face, int hour, boolean pm, Calendar now) {
        // The hour is passed in as the face shows it, since 13:00 reads 1 in 12-hour mode; minutes
        // and seconds come from now.
        assertEquals(hour * 10000 + now.get(Calendar.MINUTE) * 100 + now.get(Calendar.SECOND), time(face));
        assertEquals(pm, face.findViewById(R.id.imgPm).getVisibility() == View.VISIBLE);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), digit(face, R.id.imgDay10, WatchBaseActivity.IMG_DATE) * 10
                + digit(face, R.id.imgDay1, WatchBaseActivity.IMG_DATE));
        // Only the month's ones digit is checked: November, MONTH 10, gives 11 % 10 = 1.
        assertEquals((now.get(Calendar.MONTH) + 1) % 10, digit(face, R.id.imgMonth1, WatchBaseActivity.IMG_DATE));
    }

    @Test
    public void clockIn12And24HoursAndSettingSavesDisplay() throws Exception {
        // A placed widget lets the setting screen's refresh broadcast be observed.
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(W1WGWatchWidgetProvider.class, R.layout.widget_watch);
        clockAt(13);
        HBTPTopActivity menu = Robolectric.buildActivity(HBTPTopActivity.class).setup().get();
        ListView rows = (ListView) menu.findViewById(R.id.listMenu);
        // The menu's last row opens the watch top.
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);
        Activity top = next(menu, W1TPWatchTopActivity.class);
        View face = top.findViewById(R.id.watch);
        // At 13 o'clock in 12-hour mode the face shows 1 with the PM mark.
        assertClock(face, 1, true, tick());

        // the buttons open the watch screens
        top.findViewById(R.id.btnAlarm).performClick();
        next(top, W1A1AlarmListActivity.class);
        top.findViewById(R.id.btnStopWatch).performClick();
        next(top, W1SWStopWatchActivity.class);
        top.findViewById(R.id.btnTimer).performClick();
        next(top, W1TMTimerActivity.class);
        top.findViewById(R.id.btnSetting).performClick();
        Activity setting = next(top, W1TSWatchSettingActivity.class);

        setting.findViewById(R.id.btnClockDisplay24).performClick();
        setting.findViewById(R.id.btnSetting).performClick();
        // Choosing 24-hour and saving stores false for clock display, shows a toast, finishes the
        // screen and broadcasts ACTION_INITIAL to the widget.
        assertEquals(false, PreferencesUtil.readClockDisplay(context));
        assertEquals(context.getString(R.string.watch_alarm_setting), ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(W1WGWatchWidgetProvider.ACTION_INITIAL, refresh.getAction());

        // A newly created top reads the saved setting and shows 13 without the PM mark.
        top = Robolectric.buildActivity(W1TPWatchTopActivity.class).setup().get();
        assertClock(top.findViewById(R.id.watch), 13, false, tick());
    }
}
