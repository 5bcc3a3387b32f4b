/*
 * Robolectric test of the watch widget and WatchWidgetService. Enabling the provider asks for the
 * service, which the test builds and starts by hand from the recorded intent. The face is read
 * back by mapping each LCD image view's drawable id to a digit. The hour is set with the clockAt
 * and tick helpers of W1TPWatchTopActivityTest; the checks expect the hour passed to clockAt.
 * After the watch settings switch to 12 hours, the provider's ACTION_INITIAL start is handed to
 * the running service, and disabling the provider stops the service.
 */
package jp.co.dradania.gshock.widget.watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.watch.W1TPWatchTopActivityTest;
import jp.co.dradania.gshock.activity.watch.W1TSWatchSettingActivity;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.service.WatchWidgetService;
import jp.co.dradania.gshock.util.PreferencesUtil;
import stubs.AppHost;

/** The watch widget: its service draws the LCD face and keeps it current. */
@RunWith(RobolectricTestRunner.class)
public class W1WGWatchWidgetProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * The default zone, put back after each test so a zone change made during one doesn't reach
     * the next.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Gives every MediaPlayer source a 500 ms length, so any sound played needs no media file.
        AppHost.playSounds();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The two-digit number a pair of the widget's LCD views shows, read back through the art names. */
    private int number(View face, int tens, String tensArt, int ones, String onesArt) {
        // For example, a tens view showing 1 and an ones view showing 3 give 13.
        return digit(face, tens, tensArt) * 10 + digit(face, ones, onesArt);
    }

    /**
     * A digit is found when the view's drawable id equals that of "clk_wdgt_lcd_" + art + i, for
     * example clk_wdgt_lcd_clk_no_3. No match gives -1, which fails any check.
     */
    private int digit(View face, int id, String art) {
        int res = W1TPWatchTopActivityTest.art(face, id);
        for (int i = 0; i < 10; i++) {
            if (res == context.getResources().getIdentifier("clk_wdgt_lcd_" + art + i, "drawable", context.getPackageName())) {
                return i;
            }
        }
        return -1;
    }

    /** Checks the face shows the given hour, the time of now and the marks. */
    private void assertFace(View face, int hour, boolean pm, boolean h24) {
        // Minute, second and day are compared with the clock at check time; the hour is passed in
        // because the test sets it.
        Calendar now = Calendar.getInstance();
        // The hour's tens digit has its own art, unlike the ones digit.
        assertEquals(hour, number(face, R.id.imgHour10, "clk_no_10h_", R.id.imgHour1, "clk_no_"));
        assertEquals(now.get(Calendar.MINUTE), number(face, R.id.imgMinute10, "clk_no_", R.id.imgMinute1, "clk_no_"));
        assertEquals(now.get(Calendar.SECOND), number(face, R.id.imgSecond10, "clk_no_sec_", R.id.imgSecond1, "clk_no_sec_"));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), number(face, R.id.imgDay10, "date_no_", R.id.imgDay1, "date_no_"));
        assertEquals(pm, face.findViewById(R.id.imgPm).getVisibility() == View.VISIBLE);
        assertEquals(h24, face.findViewById(R.id.img24h).getVisibility() == View.VISIBLE);
    }

    @Test
    public void enabledWidgetShowsTheClockAndAlarmMarksAndFollowsTheSetting() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(W1WGWatchWidgetProvider.class, R.layout.widget_watch);
        W1WGWatchWidgetProvider provider = (W1WGWatchWidgetProvider) widgets.getAppWidgetProviderFor(id);
        // Delivers ENABLED straight to the provider instance rather than by broadcast.
        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        Intent start = app.getNextStartedService();
        assertEquals(WatchWidgetService.class.getName(), start.getComponent().getClassName());
        // Kept as start, then cleared, so the next recorded start is the one the settings change
        // causes.
        app.clearStartedServices();

        // With false the face shows 24-hour time: hour 13 and the 24h mark, and no PM mark.
        PreferencesUtil.saveClockDisplay(context, false);
        // Only ALARM_NUMBER[1] is switched on, so imgAlarm2 shows and imgAlarm1 doesn't.
        AlarmSettingData second = PreferencesUtil.readAlarmSetting(context, AlarmSettingData.ALARM_NUMBER[1]);
        second.setAlarmEffectiveFlag(true);
        PreferencesUtil.saveAlarmSetting(context, second);
        W1TPWatchTopActivityTest.clockAt(13);
        W1TPWatchTopActivityTest.tick();
        // Robolectric doesn't run started services, so the recorded intent is run here with start
        // id 1.
        ServiceController<WatchWidgetService> service =
                Robolectric.buildService(WatchWidgetService.class, start).create().startCommand(0, 1);
        View face = widgets.getViewFor(id);
        assertFace(face, 13, false, true);
        assertEquals(View.INVISIBLE, face.findViewById(R.id.imgAlarm1).getVisibility());
        assertEquals(View.VISIBLE, face.findViewById(R.id.imgAlarm2).getVisibility());

        // while it runs, the face follows the clock
        W1TPWatchTopActivityTest.clockAt(9);
        W1TPWatchTopActivityTest.tick();
        assertFace(widgets.getViewFor(id), 9, false, true);

        // 12 hours chosen in the watch settings reach the widget through the provider
        W1TPWatchTopActivityTest.clockAt(13);
        Activity setting = Robolectric.buildActivity(W1TSWatchSettingActivity.class).setup().get();
        setting.findViewById(R.id.btnClockDisplay12).performClick();
        setting.findViewById(R.id.btnSetting).performClick();
        // Runs what the settings screen posted; the provider's response is recorded as a service
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent initial = app.getNextStartedService();
        assertEquals(W1WGWatchWidgetProvider.ACTION_INITIAL, initial.getAction());
        W1TPWatchTopActivityTest.tick();
        // Hands the provider's ACTION_INITIAL to the running service with start id 2. Hour 13 in
        // 12-hour mode is then shown as 1 with PM.
        service.get().onStartCommand(initial, 0, 2);
        assertFace(widgets.getViewFor(id), 1, true, false);

        // DISABLED makes the provider stop the service; destroy then ends the controller's
        // instance.
        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WatchWidgetService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }
}
