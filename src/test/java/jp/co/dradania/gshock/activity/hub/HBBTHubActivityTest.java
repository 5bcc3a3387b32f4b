/*
 * Robolectric tests that drive the hub screen the way a user reaches it, by tapping the top menu,
 * and check what its alert switches, scope radios, find-me ringtone list, time tab and preview
 * dialog show and save. Before each test, phone() enables sound, records every media player
 * created, gives the telephony shadow a SIM operator name, raises the music volume, registers a
 * media content provider and stores the model setting data. hub() opens a fresh hub and waits for
 * its loading spinner to hide. Calling it a second time in one test rereads what the first hub
 * saved through PreferencesUtil, which is how persistence is checked.
 */
package jp.co.dradania.gshock.activity.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.HBTPTopActivity;
import jp.co.dradania.gshock.util.PreferencesUtil;
import stubs.AppHost;
import stubs.MediaStoreProvider;

/** The hub opened from the top menu: alert, find-me and time tabs, preview, silent ringtone. */
@RunWith(RobolectricTestRunner.class)
public class HBBTHubActivityTest {

    /**
     * The nine alert switch buttons. Each reads "ON" on a fresh hub, and
     * alertSwitchesAndScopesAreSavedAndReloaded turns every one off and expects "OFF" after
     * reopening.
     */
    private static final int[] SWITCHES = {R.id.btnCallSwitch, R.id.btnMailSwitch, R.id.btnMailerEmailSwitch,
            R.id.btnMailerGmailSwitch, R.id.btnMailerMessageSwitch, R.id.btnMailerCarrirMailSwitch,
            R.id.btnAlarmSwitch, R.id.btnScheduleSwitch, R.id.btnPedometerSwitch};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadows of every MediaPlayer created during the test, appended by the create listener set in
     * phone(); player(Uri) searches this list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Content provider registered under the "media" authority; tests add ringtone rows to it and
     * use the Uri each add returns.
     */
    private MediaStoreProvider media;

    @Before
    public void phone() {
        AppHost.playSounds();
        // Set before any screen is built, so no player the hub creates is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("NTT DOCOMO");
        // Media volume up, as the host's phone starts it muted and a ringtone plays only above 0.
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Rows added later through media answer any query on the "media" authority.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // What the splash saves for a model the settings list marks as supported.
        PreferencesUtil.saveBLTSettingData(context, true, "2");
    }

    /** Opens the hub from the top menu's Hub row and waits until its ringtone list is loaded. */
    private HBBTHubActivity hub() throws InterruptedException {
        Activity top = Robolectric.buildActivity(HBTPTopActivity.class).setup().get();
        ((ListView) top.findViewById(R.id.listMenu)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(top).getNextStartedActivity();
        // Building from the recorded intent gives the hub the same extras the menu passed.
        HBBTHubActivity hub = Robolectric.buildActivity(HBBTHubActivity.class, intent).setup().get();
        // Polls at most 200 rounds of 20 ms, about four seconds, sleeping between idles so work on
        // other threads can finish and post back; each idle runs those posts, and the loop stops
        // as soon as the progress bar is GONE. If it never hides, the hub is returned anyway and
        // later asserts fail.
        for (int i = 0; i < 200 && hub.findViewById(R.id.progressbar).getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return hub;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the view's background was created from, e.g.
     * R.drawable.chk_false for a switch that is off, so on/off art is checked by resource id.
     */
    private static int art(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * Same as art but for an ImageView's own drawable, used for the list radio icons and the
     * preview icon.
     */
    private static int icon(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * Stores the preview setting as off; call it before hub(). With preview on,
     * switchTurnedOnShowsAPreviewThatAdvancesItsFrames shows that turning an alert on opens a
     * preview dialog.
     */
    private static void previewOff() {
        PreferencesUtil.saveBluetoothSetting(RuntimeEnvironment.getApplication(), "key_bluetooth_preview", false);
    }

    @Test
    public void alertSwitchesAndScopesAreSavedAndReloaded() throws Exception {
        previewOff();
        HBBTHubActivity hub = hub();
        for (int id : SWITCHES) {
            assertEquals("ON", text(hub, id));
            // One click flips ON to OFF, and the text and the chk_false background change
            // together.
            hub.findViewById(id).performClick();
            assertEquals("OFF", text(hub, id));
            assertEquals(R.drawable.chk_false, art(hub.findViewById(id)));
        }
        // Expanding the call row reveals groupSubCall, which holds the all/designation scope
        // radios.
        hub.findViewById(R.id.btnCallFlipper).performClick();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.groupSubCall).getVisibility());
        // For calls, choosing designation takes effect at once; the mail scope, tested below, asks
        // first.
        hub.findViewById(R.id.groupCallDesignation).performClick();

        // A second hub built in the same test must show the saved values, not the defaults.
        HBBTHubActivity again = hub();
        for (int id : SWITCHES) {
            assertEquals("OFF", text(again, id));
        }
        assertEquals(R.drawable.rad_false, art(again.findViewById(R.id.btnCallAll)));
        assertEquals(R.drawable.rad_true, art(again.findViewById(R.id.btnCallDesignation)));
    }

    @Test
    public void narrowingTheMailScopeAsksFirst() throws Exception {
        HBBTHubActivity hub = hub();
        hub.findViewById(R.id.btnMailFlipper).performClick();
        // Tapping the registration button asks before changing the scope; No closes the dialog and
        // All stays selected.
        hub.findViewById(R.id.btnMailRegist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.rad_true, art(hub.findViewById(R.id.btnMailAll)));

        // Tapping the designation group asks with the mail confirmation text. Yes saves the
        // designation scope, which is checked on a freshly opened hub.
        hub.findViewById(R.id.groupMailDesignation).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.hub_mail_notification_confirm), ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(R.drawable.rad_true, art(hub().findViewById(R.id.btnMailDesignation)));
    }

    @Test
    public void findMeListSelectsSavesAndPlaysTheTappedRingtone() throws Exception {
        previewOff();
        // Four rows are added, three under internal and one under external, with differing flag
        // values; the list below shows three of them.
        media.add("internal", "Bell", true);
        media.add("internal", "Beep", false);
        Uri chime = media.add("internal", "Chime", true);
        Uri song = media.add("external", "Song", false);
        // Saving Chime's Uri as the find-me choice makes the hub show its title and mark its row.
        PreferencesUtil.saveBluetoothSetting(context, "key_find_me", chime.toString());
        HBBTHubActivity hub = hub();
        // The find-me tab is the flipper's second child, index 1.
        hub.findViewById(R.id.btnFindeMe).performClick();
        assertEquals(1, ((ViewFlipper) hub.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals("Chime", text(hub, R.id.txtFindMe));
        ListView list = hub.findViewById(R.id.listRingtone);
        // Lets the list lay out its rows so getChildCount and getChildAt see them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        // Chime's row sits at position 1 and shows the checked radio.
        assertEquals(R.drawable.rad_true, icon(list.getChildAt(1).findViewById(R.id.imgRadio)));

        // Tapping position 2, the Song row, moves the checked radio from Chime to Song, saves Song
        // and starts playing it.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song", text(hub, R.id.txtFindMe));
        assertEquals(R.drawable.rad_false, icon(list.getChildAt(1).findViewById(R.id.imgRadio)));
        assertEquals(R.drawable.rad_true, icon(list.getChildAt(2).findViewById(R.id.imgRadio)));
        // The player whose data source is Song's Uri has been started by the tap.
        assertEquals(ShadowMediaPlayer.State.STARTED, player(song).getState());
        assertEquals("Song", text(hub(), R.id.txtFindMe));
    }

    @Test
    public void timeTabSyncSwitchAndPreviewToggleAreSaved() throws Exception {
        HBBTHubActivity hub = hub();
        // The time tab is flipper child 2. Its tab button takes the current-tab background while
        // the alert tab goes back to the default one.
        hub.findViewById(R.id.btnTime).performClick();
        assertEquals(2, ((ViewFlipper) hub.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals(R.drawable.bg_tab_current, art(hub.findViewById(R.id.btnTime)));
        assertEquals(R.drawable.bg_tab_default, art(hub.findViewById(R.id.btnAlarmNotification)));
        // Preview starts on because this test never calls previewOff; tapping btnPreview flips the
        // icon to off and saves that.
        assertEquals(R.drawable.btn_preview_ico_on, icon(hub.findViewById(R.id.btnPreviewIcon)));
        hub.findViewById(R.id.btnPreview).performClick();
        assertEquals(R.drawable.btn_preview_ico_off, icon(hub.findViewById(R.id.btnPreviewIcon)));
        // With preview now off, switching time sync on opens no dialog. The second click turns it
        // back off, which is what the reopened hub must show.
        hub.findViewById(R.id.groupTimeSync).performClick();
        hub.findViewById(R.id.btnTimeSyncSwitch).performClick();
        assertEquals("ON", text(hub, R.id.btnTimeSyncSwitch));
        assertNull(ShadowDialog.getLatestDialog());
        hub.findViewById(R.id.btnTimeSyncSwitch).performClick();

        HBBTHubActivity again = hub();
        assertEquals("OFF", text(again, R.id.btnTimeSyncSwitch));
        assertEquals(R.drawable.btn_preview_ico_off, icon(again.findViewById(R.id.btnPreviewIcon)));
    }

    @Test
    public void switchTurnedOnShowsAPreviewThatAdvancesItsFrames() throws Exception {
        HBBTHubActivity hub = hub();
        // The alarm switch starts on, so the first click turns it off without a dialog and the
        // second turns it on, which opens the preview.
        hub.findViewById(R.id.btnAlarmSwitch).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        hub.findViewById(R.id.btnAlarmSwitch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.hub_guide_alarm), ((TextView) dialog.findViewById(R.id.txtGuide)).getText());
        ViewFlipper alarm = dialog.findViewById(R.id.vfAlarm);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.vfCall).getVisibility());
        Set<Integer> frames = new HashSet<>();
        // Each observed pair of flipper positions is encoded as the vfAlarm child times ten plus
        // the vfEl child, e.g. children 1 and 1 give 11. The loop sleeps and idles up to 100 times
        // for 20 ms each and stops once two different pairs were seen, so the frames must have
        // advanced on their own.
        for (int i = 0; i < 100 && frames.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            frames.add(alarm.getDisplayedChild() * 10 + ((ViewFlipper) dialog.findViewById(R.id.vfEl)).getDisplayedChild());
        }
        assertTrue(frames.contains(11));

        // The dialog's own preview switch turns off, and the hub's preview icon follows at once;
        // OK then closes the dialog with the flag saved as false.
        dialog.findViewById(R.id.btnPreviewSwitch).performClick();
        assertEquals("OFF", ((Button) dialog.findViewById(R.id.btnPreviewSwitch)).getText().toString());
        assertEquals(R.drawable.btn_preview_ico_off, icon(hub.findViewById(R.id.btnPreviewIcon)));
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PreferencesUtil.readBluetoothSettingFlag(context, "key_bluetooth_preview"));
    }

    @Test
    public void silentWatchRingtoneWarnsUntilDontShowAgain() throws Exception {
        // Type 2 is RingtoneManager.TYPE_NOTIFICATION; setting its default to the app's silent Uri
        // makes the find-me tab show a warning dialog.
        RingtoneManager.setActualDefaultRingtoneUri(context, 2, Uri.parse(context.getString(R.string.uri_silent)));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        HBBTHubActivity hub = hub();
        hub.findViewById(R.id.btnFindeMe).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Ten minutes of idle time let the open warning post exactly one notification, built from
        // the custom_notification layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(R.layout.custom_notification, shadowOf(notifications).getAllNotifications().get(0).contentView.getLayoutId());

        ((CheckBox) dialog.findViewById(R.id.checkConfirm)).setChecked(true);
        // With the confirm box checked, Yes closes the warning and clears the notification, and
        // thirty more idle minutes post none.
        dialog.findViewById(R.id.btnYes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // Leaving the find-me tab and coming back creates no new dialog, so the latest dialog is
        // still the same instance.
        hub.findViewById(R.id.btnTime).performClick();
        hub.findViewById(R.id.btnFindeMe).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Returns the last player whose data source equals the one built from the Uri's string, or
     * null if none matches.
     */
    private ShadowMediaPlayer player(Uri uri) {
        ShadowMediaPlayer found = null;
        for (ShadowMediaPlayer p : players) {
            if (DataSource.toDataSource(uri.toString()).equals(p.getDataSource())) {
                found = p;
            }
        }
        return found;
    }
}
