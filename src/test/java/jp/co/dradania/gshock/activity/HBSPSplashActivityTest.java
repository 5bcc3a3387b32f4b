/*
 * Runs the real splash against BtlSettingServer, which serves a CSV written to a temporary folder,
 * then builds the top screen from the intent the splash started and counts its menu rows. Under
 * Robolectric the device model is "robolectric", so the CSV decides whether a fourth row, opening
 * the hub screen, comes first. A server stopped before launch still has to lead to the three-row
 * menu.
 */
package jp.co.dradania.gshock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.dradania.gshock.R;
import stubs.AppHost;
import stubs.BtlSettingServer;

/** Splash to top menu through the settings stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HBSPSplashActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File settings;
    private BtlSettingServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        AppHost.playSounds();
        settings = new File(folder.getRoot(), "setting.csv");
        // Serves the file at the settings URL the app reads from its resources.
        server = new BtlSettingServer(settings, context.getString(R.string.url_btl_setting));
    }

    @After
    public void stopServer() {
        // Stopped after each case; serverDownStillMovesOn also stops it earlier.
        server.stop();
    }

    /** Launches the app as the launcher does and returns the top menu's rows after the splash. */
    private ListView topMenu() throws Exception {
        // The same intent a home screen sends, so the splash starts as on a device.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(HBSPSplashActivity.class, launch).setup().get();
        // Runs the splash until it starts its next activity, with 10000 as the limit.
        Intent next = AppHost.runUntilNextActivity(splash, 10000);
        assertNotNull(next);
        assertEquals(HBTPTopActivity.class.getName(), next.getComponent().getClassName());
        Activity top = Robolectric.buildActivity(HBTPTopActivity.class, next).setup().get();
        return (ListView) top.findViewById(R.id.listMenu);
    }

    @Test
    public void modelWithNumericTypeShowsHubRow() throws Exception {
        // Blank and malformed lines and other models are skipped, and the padded name still
        // matches.
        Files.write(settings.toPath(), "OTHER,1\n\nbad\n robolectric ,2\n".getBytes(StandardCharsets.US_ASCII));
        ListView list = topMenu();
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent hub = org.robolectric.Shadows.shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals("jp.co.dradania.gshock.activity.hub.HBBTHubActivity", hub.getComponent().getClassName());
    }

    @Test
    public void modelMissingOrTypeNotNumericHidesHubRow() throws Exception {
        // The model's own line has a non-numeric type, so the other model's numeric line does not
        // count.
        Files.write(settings.toPath(), "robolectric,x\nOTHER,2\n".getBytes(StandardCharsets.US_ASCII));
        ListView list = topMenu();
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent home = org.robolectric.Shadows.shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals("jp.co.dradania.gshock.home.view.activity.ThemeSelector", home.getComponent().getClassName());
    }

    @Test
    public void serverDownStillMovesOn() throws Exception {
        // Stopping first makes the settings download fail before the splash runs.
        server.stop();
        assertEquals(3, topMenu().getAdapter().getCount());
    }
}
