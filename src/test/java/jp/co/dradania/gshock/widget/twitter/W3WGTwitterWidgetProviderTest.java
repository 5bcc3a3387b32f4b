/*
 * Robolectric tests of the Twitter widget, run against a TwitterApiServer on localhost that reads
 * its timeline from a tweets file in a temporary folder. Rewriting that file between taps changes
 * what the next fetch returns. Clicks and updates make the provider ask for TwitterWidgetService.
 * Robolectric only records such starts, so await() runs each one and polls the widget's text.
 * link() performs the whole OAuth handshake with twitter4j and saves the access token, and the
 * widget can only fetch the timeline after it.
 */
package jp.co.dradania.gshock.widget.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.twitter.W3APTwitterClientListActivity;
import jp.co.dradania.gshock.service.TwitterWidgetService;
import jp.co.dradania.gshock.util.PreferencesUtil;
import jp.co.dradania.gshock.util.TwitterUtil;
import stubs.TwitterApiServer;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** The Twitter widget: timeline, previous / next / automatic next / update, client button, error texts. */
@RunWith(RobolectricTestRunner.class)
public class W3WGTwitterWidgetProviderTest {

    /**
     * Gives each test its own directory, removed afterwards, for the tweets file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    private File tweets;
    private TwitterApiServer server;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        tweets = new File(folder.getRoot(), "tweets.tsv");
        // Three tweets as name, screen name and text separated by tabs; the server lists them in
        // file order, so "one" is the first the widget shows.
        write("A\ta\tone\nB\tb\ttwo\nC\tc\tthree\n");
        // Started before the widget exists, so the first fetch already finds the server listening.
        server = new TwitterApiServer(tweets);
        widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(W3WGTwitterWidgetProvider.class, R.layout.widget_twitter);
    }

    @After
    public void stopServer() {
        // Frees the port, which is the same for every test, so the next test's server can bind it.
        server.stop();
    }

    private void write(String text) throws Exception {
        Files.write(tweets.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in at the stand-in as the setting screen does and stores the access token. */
    private void link() throws Exception {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(context.getString(R.string.twitter_consumer_key), context.getString(R.string.twitter_consumer_secret));
        RequestToken request = twitter.getOAuthRequestToken(context.getString(R.string.twitter_auth_callback_url));
        HttpURLConnection authorize = (HttpURLConnection) new URL(request.getAuthorizationURL()).openConnection();
        // Keeps the 302 from being followed, so its Location header, which carries oauth_verifier,
        // can be read.
        authorize.setInstanceFollowRedirects(false);
        String verifier = android.net.Uri.parse(authorize.getHeaderField("Location")).getQueryParameter("oauth_verifier");
        // The server accepts the verifier only for the request token it was issued with, and then
        // drops that request token.
        AccessToken access = twitter.getOAuthAccessToken(request, verifier);
        PreferencesUtil.saveTwitterAccessToken(context, access.getToken(), access.getTokenSecret());
    }

    private View widget() {
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
    }

    private String text(int id) {
        return ((TextView) widget().findViewById(id)).getText().toString();
    }

    private int profileWidth() {
        // Width of the profile bitmap; it tells the downloaded picture from the default icon.
        return ((BitmapDrawable) ((ImageView) widget().findViewById(R.id.imgProfile)).getDrawable()).getBitmap().getWidth();
    }

    private void click(int id) {
        widget().findViewById(id).performClick();
    }

    /** Lets the main looper follow real time, running each start of TwitterWidgetService that the providers ask for, until the tweet text is the expected one. */
    private void await(String expected) throws Exception {
        // Each round sleeps 50 ms of real time so background fetches progress, moves the looper
        // clock 50 ms, then runs every queued TwitterWidgetService start in a fresh service. The
        // text is checked only after a round, so at least one round always runs. It stops after
        // 200 rounds (10 s) and asserts once more to report the text actually shown.
        long waited = 0;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedService removes the intent it returns, so each start is run once;
            // starts of other services are dropped here.
            for (Intent start; (start = shadowOf(context).getNextStartedService()) != null;) {
                if (start.getComponent().getClassName().equals(TwitterWidgetService.class.getName())) {
                    Robolectric.buildService(TwitterWidgetService.class, start).create().startCommand(0, 1);
                }
            }
        } while ((waited += 50) < 10000 && !expected.equals(text(R.id.txtTweet)));
        assertEquals(expected, text(R.id.txtTweet));
    }

    @Test
    public void showsTimelineAndMovesNextPrevAutoAndUpdates() throws Exception {
        link();
        // Sends the update broadcast a launcher would, addressed to the provider and listing this
        // widget's id.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, W3WGTwitterWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        await("one");
        assertEquals("A", text(R.id.txtUserName));
        assertEquals("@a", text(R.id.txtUserSubName));
        // The picture can arrive after the text, so await keeps running rounds for up to 10 s
        // until the width changes.
        for (long waited = 0; waited < 10000 && profileWidth() != 32; waited += 50) {
            await("one");
        }
        // the stand-in's 32-pixel picture in place of the 48-pixel default icon
        assertEquals(32, profileWidth());

        // at the provider's least width (294dp by 146dp) every button has room to be tapped
        View widget = widget();
        // Only measures the view; a zero width for btnNext would mean the layout squeezed it out.
        widget.measure(View.MeasureSpec.makeMeasureSpec(294, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(146, View.MeasureSpec.EXACTLY));
        assertTrue(widget.findViewById(R.id.btnNext).getMeasuredWidth() > 0);

        // Moves through three tweets and wraps both ways: one → two → one → three (previous from
        // the first) → one (next from the last).
        click(R.id.btnNext);
        await("two");
        click(R.id.btnPrev);
        await("one");
        click(R.id.btnPrev);
        await("three");
        click(R.id.btnNext);
        await("one");
        // Fires the provider's scheduled alarm, taken as the first one scheduled; it acts as the
        // automatic next and moves from "one" to "two".
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation.send();
        await("two");

        write("A\ta\tnew\n");
        click(R.id.btnUpdate);
        await("new");

        // an error text leaves no name beside it
        write("");
        click(R.id.btnUpdate);
        await(context.getString(R.string.twitter_error_no_tweet));
        assertEquals("", text(R.id.txtUserName));
    }

    @Test
    public void notLinkedEmptyTimelineAndNoConnectionShowTheirTexts() throws Exception {
        // No access token is saved yet, so the update ends with the authentication error.
        TwitterUtil.updateWidget(context, W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT);
        await(context.getString(R.string.twitter_error_auth));
        link();
        write("");
        TwitterUtil.updateWidget(context, W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT);
        await(context.getString(R.string.twitter_error_no_tweet));
        // With the server gone the request can't connect, which gives the connection error text.
        server.stop();
        click(R.id.btnUpdate);
        await(context.getString(R.string.twitter_error_connect));
    }

    @Test
    public void clientButtonStartsSavedClientOrTheList() throws Exception {
        TwitterUtil.updateWidget(context, W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT);
        // The await runs the queued service start; the text stays the same.
        await(context.getString(R.string.twitter_error_auth));
        click(R.id.btnTweet);
        await(context.getString(R.string.twitter_error_auth));
        assertEquals(W3APTwitterClientListActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        ComponentName client = new ComponentName("com.example.client", "com.example.client.Main");
        // Registers an installed activity with a MAIN filter, so the package manager resolves the
        // saved client.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(client);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(client, new IntentFilter(Intent.ACTION_MAIN));
        PreferencesUtil.saveTwitterClientInfo(context, client.getPackageName(), client.getClassName());
        // With this check on, Robolectric fails to start an activity that nothing resolves. The
        // uninstalled client saved below therefore can't start, and the list is expected instead.
        shadowOf(context).checkActivities(true);
        click(R.id.btnTweet);
        await(context.getString(R.string.twitter_error_auth));
        assertEquals(client, shadowOf(context).getNextStartedActivity().getComponent());

        PreferencesUtil.saveTwitterClientInfo(context, "com.example.gone", "com.example.gone.Main");
        click(R.id.btnTweet);
        await(context.getString(R.string.twitter_error_auth));
        assertEquals(W3APTwitterClientListActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
