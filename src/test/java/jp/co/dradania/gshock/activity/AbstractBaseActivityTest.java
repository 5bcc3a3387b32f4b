/*
 * Robolectric tests of the shared top-menu behaviour: each case saves a watch-support type with
 * PreferencesUtil, builds HBTPTopActivity, then checks its options menu, the no-browser toast or
 * the click sound. Setup turns sound on through AppHost and records every ShadowMediaPlayer
 * created, in order, so a case can inspect the click player's state.
 */
package jp.co.dradania.gshock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.util.PreferencesUtil;
import stubs.AppHost;

/** The options menu and click sound every screen has, on the top menu. */
@RunWith(RobolectricTestRunner.class)
public class AbstractBaseActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        AppHost.playSounds();
        // Collected in creation order; the sound test takes the first as the click sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The top menu as the splash opens it, after saving the type the settings list gave. */
    private Activity top(String type) {
        // Saved before the activity is built so it is in place when the screen is created.
        PreferencesUtil.saveBLTSettingData(context, true, type);
        return Robolectric.buildActivity(HBTPTopActivity.class, new Intent(context, HBTPTopActivity.class)).setup().get();
    }

    private static String opened(Activity activity, int item) {
        // Every menu item under test should start an ACTION_VIEW intent whose data is the page
        // URL.
        shadowOf(activity).clickMenuItem(item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void menuItemsOpenTheBrowserByWatchSupport() {
        Activity top = top("2");
        Menu menu = new RoboMenu(top);
        top.onCreateOptionsMenu(menu);
        // With type "2" three items show, including the Bluetooth one.
        assertEquals(3, menu.size());
        assertEquals(context.getString(R.string.url_menu_introduce), opened(top, R.id.menuBluetooth));
        assertEquals(context.getString(R.string.url_menu_app_info), opened(top, R.id.menuAppInfo));

        top = top("none");
        menu = new RoboMenu(top);
        top.onCreateOptionsMenu(menu);
        // With type "none" only two items show and the app-info URL differs.
        assertEquals(2, menu.size());
        assertEquals(context.getString(R.string.url_menu_web_site), opened(top, R.id.menuWebSite));
        assertEquals(context.getString(R.string.url_menu_app_info_no_support_btl), opened(top, R.id.menuAppInfo));
    }

    @Test
    public void noBrowserShowsTheToast() {
        // Makes startActivity throw when nothing resolves the intent, as on a device with no
        // browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity top = top("2");
        shadowOf(top).clickMenuItem(R.id.menuWebSite);
        assertNull(shadowOf(top).getNextStartedActivity());
        assertEquals(context.getString(R.string.browser_is_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clickSoundFollowsTheRingerMode() {
        Activity top = top("2");
        ShadowMediaPlayer sound = players.get(0);
        ListView list = top.findViewById(R.id.listMenu);
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        // Idling delivers the broadcast before the click.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 1, 1);
        // In vibrate mode the click leaves the player only prepared; in normal mode it starts.
        assertEquals(ShadowMediaPlayer.State.PREPARED, sound.getState());
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL));
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 1, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
    }
}
