/*
 * Robolectric tests of the home feature: the theme selector reached from the top menu, the
 * Launcher home screen, and the settings screens that pick desktop screens, columns and rows.
 * Launcher lists installed apps and applies the chosen theme. setUp registers fourteen launchable
 * activities so the app grid has content. Helpers chain screens by reading each activity's next
 * started intent and building the activity it names. await polls the main looper for results that
 * arrive after a call returns. Choosing a theme saves it through HomeAppSettingsHelper and sends a
 * broadcast, which a running launcher reacts to.
 */
package jp.co.dradania.gshock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.HBTPTopActivity;
import jp.co.dradania.gshock.data.MenuData;
import jp.co.dradania.gshock.home.model.util.HomeAppSettingsHelper;
import jp.co.dradania.gshock.home.view.Workspace;
import jp.co.dradania.gshock.home.view.activity.Launcher;
import stubs.AppHost;

/** Theme selector, home screen and home settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.playSounds();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each fake app needs both a component and a MAIN/LAUNCHER filter to be returned by
        // launcher queries.
        for (int i = 0; i < 14; i++) {
            ComponentName app = new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main");
            pm.addActivityIfNotPresent(app);
            pm.addIntentFilterForActivity(app, launchable);
        }
    }

    /** The top menu's Home row opens the theme selector. */
    private Activity openSelector() throws Exception {
        Activity top = Robolectric.buildActivity(HBTPTopActivity.class).setup().get();
        ListView rows = (ListView) top.findViewById(R.id.listMenu);
        // Clicks the row whose title is the Home string rather than a fixed position. If no row
        // matches, nothing is started and open receives a null intent.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((MenuData) rows.getItemAtPosition(i)).getTitleId() == R.string.top_menu_home) {
                rows.performItemClick(null, i, i);
            }
        }
        return open(shadowOf(top).getNextStartedActivity());
    }

    /** Chooses the gallery's theme at position; returns the intent that opens the home screen. */
    private static Intent choose(Activity selector, int position) {
        ((Gallery) selector.findViewById(R.id.gallery)).setSelection(position);
        selector.findViewById(R.id.theme_select_button).performClick();
        return shadowOf(selector).getNextStartedActivity();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so
        // posted work runs. The final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Activity open(Intent intent) throws Exception {
        // The target class is loaded by name from the intent's component, and asSubclass rejects
        // any class that is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Clicks a row of the activity's list and returns what that started. */
    private static Intent pick(Activity activity, int listId, int position) {
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
        // Returns what the row click started, or null if it started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private int labelColor(GridView apps) {
        // Inflates the first grid cell afresh and reads its label colour, which follows the
        // current theme.
        return ((TextView) apps.getAdapter().getView(0, null, apps)).getCurrentTextColor();
    }

    @Test
    public void selectorListsBuiltInThemesAndOpensHomeWithTheChoice() throws Exception {
        Activity selector = openSelector();
        Gallery gallery = (Gallery) selector.findViewById(R.id.gallery);
        // Two built-in themes, each shown by its screenshot.
        assertEquals(2, gallery.getCount());
        int[] screenshots = { R.drawable.home_default1_screenshot, R.drawable.home_defaultlive1_screenshot };
        for (int i = 0; i < 2; i++) {
            ImageView item = (ImageView) gallery.getAdapter().getView(i, null, gallery);
            assertEquals(screenshots[i], shadowOf(item.getDrawable()).getCreatedFromResId());
        }
        Intent home = choose(selector, 1);
        // Position 1 is stored as theme package "2"; choosing also broadcasts the theme-update
        // action and finishes the selector.
        assertEquals("2", HomeAppSettingsHelper.getCurrentThemePackage(context));
        assertEquals("jp.co.dradania.gshock.ACTION_HOME_APP_UPDATE_THEME",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(Launcher.class.getName(), home.getComponent().getClassName());
        // The returned intent opens Launcher as a home-category activity.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(selector.isFinishing());
        // Opened again, the selector shows the saved built-in theme.
        assertEquals(1, ((Gallery) openSelector().findViewById(R.id.gallery)).getSelectedItemPosition());
    }

    @Test
    public void homeAppliesEachChosenThemeAndStartsApps() throws Exception {
        // The launcher starts from the intent the selector returned for theme 0.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, choose(openSelector(), 0)).setup();
        Launcher launcher = controller.get();
        GridView apps = (GridView) launcher.findViewById(R.id.content);
        // The grid's adapter is only set once apps have loaded, so the test waits for it before
        // reading cells.
        await(() -> apps.getAdapter() != null);
        assertTrue(shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // the set wallpaper shows behind the desktop
        assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);
        ImageView handle = (ImageView) launcher.findViewById(R.id.all_apps);
        assertEquals(R.drawable.home_handle, shadowOf(handle.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.home_handle_icon, shadowOf(handle.getDrawable()).getCreatedFromResId());
        // Theme 0's label colour.
        assertEquals(context.getColor(R.color.home_bright_text_dark_focused), labelColor(apps));
        assertEquals(15, apps.getCount());
        // Tapping cell 3 starts the activity of the ResolveInfo at that position.
        apps.getAdapter().getView(3, null, apps).performClick();
        assertEquals(((ResolveInfo) apps.getAdapter().getItem(3)).activityInfo.name,
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // The live theme, chosen while the home screen runs, reaches it by the broadcast.
        controller.pause();
        // The selector runs as a fresh activity while the launcher is paused. Waiting for exactly
        // one toast shows the launcher has handled the broadcast.
        choose(openSelector(), 1);
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(context.getString(R.string.home_toast_livewallpaper), ShadowToast.getTextOfLatestToast());
        // The live theme opens the system live wallpaper chooser, and the labels take that theme's
        // colour.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(launcher).getNextStartedActivity().getAction());
        assertEquals(context.getColor(R.color.home_defaultlive1_bright_text_dark_focused), labelColor(apps));
    }

    @Test
    public void settingsPickersSaveTheGridAndTheDesktopFollows() throws Exception {
        // Started as the phone's home before any theme was chosen: the theme is applied once.
        HomeAppSettingsHelper.setCurrentThemePackage(context, context.getPackageName());
        // Started from a plain MAIN/HOME intent rather than through the selector.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        Launcher launcher = controller.get();
        // Waits for the wallpaper set when the theme is applied; the need-to-change flag is
        // cleared by then, so the theme is not applied a second time.
        await(() -> shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertFalse(HomeAppSettingsHelper.getNeedToChangeTheme(context));
        Workspace workspace = (Workspace) launcher.findViewById(R.id.workspace);
        // With the default grid, all 15 apps are workspace children.
        assertEquals(15, workspace.getChildCount());

        // Menu item 0 starts the settings menu for result, and the settings list's row 0 opens the
        // screen-count picker.
        shadowOf(launcher).clickMenuItem(0);
        Intent menu = shadowOf(launcher).getNextStartedActivityForResult().intent;
        Activity menuScreen = open(menu);
        Intent screenPicker = pick(menuScreen, R.id.setting_menu_list, 0);
        Activity screens = open(screenPicker);
        // Row 0 of that picker stores one desktop screen.
        pick(screens, R.id.setting_lv1, 0);
        assertEquals(1, HomeAppSettingsHelper.getDesktopScreens(context));
        // The picker's result is handed back by hand; the settings menu then finishes with
        // RESULT_OK.
        shadowOf(menuScreen).receiveResult(screenPicker, shadowOf(screens).getResultCode(), shadowOf(screens).getResultIntent());
        assertTrue(menuScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menuScreen).getResultCode());

        menuScreen = open(menu);
        // On a fresh settings menu, row 1 opens the column picker, whose row 1 stores 4. Row 2
        // opens the row picker, whose row 0 stores 3.
        pick(open(pick(menuScreen, R.id.setting_menu_list, 1)), R.id.setting_lv1, 1);
        pick(open(pick(menuScreen, R.id.setting_menu_list, 2)), R.id.setting_lv1, 0);
        assertEquals(4, HomeAppSettingsHelper.getDesktopColumns(context));
        assertEquals(3, HomeAppSettingsHelper.getDesktopRows(context));
        // The test relies on this pause/resume cycle to have the desktop pick up the new grid;
        // idling then runs the relayout.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // One screen of 3 rows x 4 columns: the sixth app sits in the second row's second cell.
        assertEquals(12, workspace.getChildCount());
        View sixth = workspace.getChildAt(5);
        // Cells are width / 4 wide and height / 3 tall, so column 1, row 1 starts one cell in each
        // way.
        assertEquals(workspace.getWidth() / 4, sixth.getLeft());
        assertEquals(workspace.getHeight() / 3, sixth.getTop());
    }
}
