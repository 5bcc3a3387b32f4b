/*
 * Robolectric test of the Twitter client picker. It registers two launcher activities in the
 * package manager shadow: one whose package is the first entry of R.array.twitter_client, and one
 * under another package. It then opens the picker and waits for its lists to fill. The known
 * client must be the only row of listTwitterClient, and the other app must appear in listOthers
 * under a visible caption. Tapping the row's select button saves the client's package and activity
 * names, and tapping the row starts that activity.
 */
package jp.co.dradania.gshock.activity.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.data.twitter.ApplicationData;
import jp.co.dradania.gshock.util.PreferencesUtil;
import stubs.AppHost;

/** Choosing the Twitter client among the installed apps. */
@RunWith(RobolectricTestRunner.class)
public class W3APTwitterClientListActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Adds the component and a MAIN/LAUNCHER intent filter for it, so the app answers queries for
     * launchable activities.
     */
    private void install(ComponentName app) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void installedClientListedFirstOthersUnderCaptionChoiceSavedRowStartsApp() throws Exception {
        AppHost.playSounds();
        // Only the package must match the resource entry; the class name is whatever the row
        // should later start.
        ComponentName client = new ComponentName(context.getResources().getStringArray(R.array.twitter_client)[0], "client.Main");
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        install(other);
        install(client);

        Activity activity = Robolectric.buildActivity(W3APTwitterClientListActivity.class,
                new Intent(context, W3APTwitterClientListActivity.class)).setup().get();
        ListView clients = (ListView) activity.findViewById(R.id.listTwitterClient);
        ListView others = (ListView) activity.findViewById(R.id.listOthers);
        // listOthers gets its adapter only after the app list is loaded, so this waits up to ten
        // seconds in 50 ms steps, idling the main looper by the same amount each round.
        for (long waited = 0; waited < 10000 && others.getAdapter() == null; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ListAdapter listed = clients.getAdapter();
        // Exactly one row, and it is the client, so the other app is not listed here.
        assertEquals(1, listed.getCount());
        assertEquals(client.getPackageName(), ((ApplicationData) listed.getItem(0)).getPackageName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.groupOthersCaption).getVisibility());
        boolean otherListed = false;
        for (int i = 0; i < others.getAdapter().getCount(); i++) {
            otherListed |= other.getPackageName().equals(((ApplicationData) others.getAdapter().getItem(i)).getPackageName());
        }
        assertTrue(otherListed);

        // Builds row 0 straight from the adapter rather than from the laid-out list.
        View row = listed.getView(0, null, clients);
        row.findViewById(R.id.btnSelected).performClick();
        assertEquals(client.getPackageName(), PreferencesUtil.readTwitterClientPackageName(context));
        assertEquals(client.getClassName(), PreferencesUtil.readTwitterClientActivityName(context));
        assertTrue(((ApplicationData) listed.getItem(0)).isSelected());
        // Clicking the row itself starts the client activity, recorded on the application's
        // shadow.
        row.performClick();
        assertEquals(client, shadowOf(context).getNextStartedActivity().getComponent());
    }
}
