/*
 * Robolectric tests of the Twitter account setting screen against a local TwitterApiServer stub,
 * created before each test with a file in a temporary folder and stopped after it. open() builds
 * and resumes the screen. authInfo() waits on the screen's background executor, runs main-looper
 * posts and returns the status text. The connect test follows the browser flow: a VIEW intent for
 * the authorize URL, a 302 redirect to the app callback, and that callback delivered through
 * newIntent. A callback carrying denied clears the token, and a token the server rejects is
 * cleared on resume.
 */
package jp.co.dradania.gshock.activity.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.util.PreferencesUtil;
import stubs.AppHost;
import stubs.TwitterApiServer;

/** Linking the Twitter account through the browser and the callback URL. */
@RunWith(RobolectricTestRunner.class)
public class W3STTwitterSettingActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TwitterApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Status text shown while no account is linked: the unauth message formatted with the Twitter
     * app name.
     */
    private final String unlinked = context.getString(R.string.twitter_setting_unauth, context.getString(R.string.app_name_twitter));

    @Before
    public void startServer() throws Exception {
        AppHost.playSounds();
        server = new TwitterApiServer(new File(folder.getRoot(), "tweets.tsv"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The setting screen as the top menu's Twitter row starts it. */
    private ActivityController<W3STTwitterSettingActivity> open() {
        return Robolectric.buildActivity(W3STTwitterSettingActivity.class, new Intent(context, W3STTwitterSettingActivity.class)).setup();
    }

    /** The shown text, once the screen's worker has done what it was given and the UI has run its posts. */
    private static String authInfo(Activity activity) throws Exception {
        // Reads the screen's private "worker" field. Waiting on an empty task's Future for at most
        // ten seconds throws TimeoutException if the worker stays busy, and the idle then runs
        // what was posted to the UI.
        ExecutorService worker = ReflectionHelpers.getField(activity, "worker");
        worker.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.txtAuthInfo)).getText().toString();
    }

    @Test
    public void connectLinksAccountAndCallbackWithoutVerifierForgetsIt() throws Exception {
        ActivityController<W3STTwitterSettingActivity> controller = open();
        Activity activity = controller.get();
        assertEquals(unlinked, authInfo(activity));

        activity.findViewById(R.id.btnConnect).performClick();
        // The Connect tap ends in a VIEW intent whose data is the authorize URL on the stub
        // server.
        Intent browser = AppHost.runUntilNextActivity(activity, 10000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        HttpURLConnection authorize = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the callback URL, can be
        // read.
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        String callback = authorize.getHeaderField("Location");
        assertTrue(callback, callback.startsWith(context.getString(R.string.twitter_auth_callback_url)));

        // Delivering the callback through newIntent is how the redirect reaches the running
        // screen; afterwards the status reads linked and a token is stored.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        assertEquals(context.getString(R.string.twitter_setting_auth), authInfo(activity));
        assertNotNull(PreferencesUtil.readTwitterAccessToken(context));

        // A callback with denied=1 and no verifier unlinks the account and removes the saved
        // token.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.twitter_auth_callback_url) + "?denied=1")));
        assertEquals(unlinked, authInfo(activity));
        assertNull(PreferencesUtil.readTwitterAccessToken(context));
    }

    @Test
    public void tokenRejectedByServerIsForgottenOnResume() throws Exception {
        // A token the stub never issued: on resume the screen checks it with the server, which
        // rejects it, so it is removed and the unlinked text shows.
        PreferencesUtil.saveTwitterAccessToken(context, "not-issued", "secret");
        assertEquals(unlinked, authInfo(open().get()));
        assertNull(PreferencesUtil.readTwitterAccessToken(context));
    }
}
