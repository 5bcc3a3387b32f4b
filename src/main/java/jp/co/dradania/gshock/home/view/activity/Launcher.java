/*
 * Shows the home screen: onCreate finds the desktop, app grid, handle and delete-zone views and
 * registers a receiver for ACTION_UPDATE_THEME. Theme changes are driven by a saved flag read
 * through HomeAppSettingsHelper: updateTheme, called from onResume and on each broadcast, clears
 * it and starts UpdateThemeAsyncTask, which is given this activity and the Workspace and calls
 * back the public change* methods. The label colours those callbacks set are read when app views
 * are built, so the order of theming and loading decides which colour a view gets. Every app view
 * carries its launch Intent as its tag and this activity as its click listener.
 */
package jp.co.dradania.gshock.home.view.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.home.model.util.HomeAppSettingsHelper;
import jp.co.dradania.gshock.home.view.Workspace;
import jp.co.dradania.gshock.home.view.asynctask.UpdateThemeAsyncTask;

/**
 * The home screen: the desktop (Workspace) and a drawer with every launchable app, themed by
 * UpdateThemeAsyncTask whenever a theme was chosen. Its menu opens the home settings.
 */
public class Launcher extends Activity implements View.OnClickListener {

	/**
	 * Public so other code can send it; the receiver only hears it between onCreate and onDestroy.
	 */
	public static final String ACTION_UPDATE_THEME = "jp.co.dradania.gshock.ACTION_HOME_APP_UPDATE_THEME";
	/**
	 * Request code for the settings screen started from the menu.
	 */
	private static final int REQUEST_SETTING = 1;

	private Workspace mWorkspace;
	private GridView mAllApps;
	private ImageView mHandle;
	private ImageView mDeleteZone;
	/**
	 * Holds the wallpaper between changeThemeWallpaperPrep and changeThemeWallpaper; null means
	 * the theme has no wallpaper drawable.
	 */
	private Drawable mWallpaper;
	/**
	 * Read by the drawer adapter each time a row is drawn, so a new colour reaches rows drawn
	 * afterwards.
	 */
	private int mAppLabelColor = Color.WHITE;
	/**
	 * Read only while startLoaders builds the desktop views, so a later change leaves existing
	 * desktop labels as they were.
	 */
	private int mWorkspaceLabelColor = Color.WHITE;

	/**
	 * Runs on the main thread, like any receiver registered without a handler, so updateTheme
	 * never races onResume.
	 */
	private final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTheme();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_launcher);
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		mAllApps = (GridView) findViewById(R.id.content);
		mHandle = (ImageView) findViewById(R.id.all_apps);
		mDeleteZone = (ImageView) findViewById(R.id.delete_zone);
		// Registered before the flag check so a theme broadcast sent after creation is not lost.
		registerReceiver(mThemeReceiver, new IntentFilter(ACTION_UPDATE_THEME));
		// Without a theme change to apply, nothing else would load the apps.
		if (!HomeAppSettingsHelper.getNeedToChangeTheme(this)) startLoaders();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The desktop is reloaded first, then any pending theme is applied on top of it.
		mWorkspace.reload();
		updateTheme();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mThemeReceiver);
		super.onDestroy();
	}

	/** Applies the chosen theme once per change: the flag is cleared before the task runs. */
	private void updateTheme() {
		// Example: if onResume and a broadcast both call this, only the first sees true, so one
		// task runs per change.
		if (HomeAppSettingsHelper.getNeedToChangeTheme(this)) {
			HomeAppSettingsHelper.setNeedToChangeTheme(this, false);
			new UpdateThemeAsyncTask(this, this, mWorkspace).execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The only item; onOptionsItemSelected does not check which item was chosen.
		menu.add(R.string.home_menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivityForResult(new Intent(this, SettingMenuActivity.class), REQUEST_SETTING);
		return true;
	}

	/** A tap on an app, in the drawer or on the desktop, starts it. */
	@Override
	public void onClick(View v) {
		// The tag is the explicit launch Intent that appView stored.
		startApp((Intent) v.getTag());
	}

	private void startApp(Intent intent) {
		try {
			// Fails with ActivityNotFoundException when, for example, the app was removed after
			// the list was loaded; the toast replaces a crash.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.home_activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/** Runs off the main thread: loads the theme's wallpaper; null when the theme has none. */
	public void changeThemeWallpaperPrep(Resources res, String packageName) {
		int id = HomeAppSettingsHelper.getIdentifier(this, res,
				HomeAppSettingsHelper.DRAWABLE_WALLPAPER, "drawable", packageName);
		// A missing resource id leaves mWallpaper null, which later sends changeThemeWallpaper to
		// the live-wallpaper branch.
		mWallpaper = (id == HomeAppSettingsHelper.INVALID_ID) ? null : res.getDrawable(id);
	}

	/** Sets the loaded wallpaper; a theme without one is the live-wallpaper theme. */
	public void changeThemeWallpaper(Resources res, String packageName) {
		if (mWallpaper != null) {
			try {
				// Sets the system wallpaper from the drawable's bitmap; an IOException is only
				// logged.
				WallpaperManager.getInstance(this).setBitmap(((BitmapDrawable) mWallpaper).getBitmap());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared whether or not the set succeeded, so a stale drawable cannot carry over to
			// the next theme.
			mWallpaper = null;
		} else {
			Toast.makeText(this, R.string.home_toast_livewallpaper, Toast.LENGTH_LONG).show();
			// Goes through startApp, so a device without the live-wallpaper chooser gets a toast
			// instead of a crash.
			startApp(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		}
	}

	public void changeAllAppView(Resources res, String packageName) {
		// Each theme lookup passes the app's own resource as its default.
		mAllApps.setBackgroundDrawable(HomeAppSettingsHelper.getDrawableFromName(this, res,
				HomeAppSettingsHelper.DRAWABLE_BG_LAUNCHER, R.drawable.home_pattern_carbon_fiber_dark, packageName));
		mAllApps.setSelector(HomeAppSettingsHelper.getDrawableFromName(this, res,
				HomeAppSettingsHelper.DRAWABLE_SELECTOR, R.drawable.home_grid_selector, packageName));
		mAppLabelColor = HomeAppSettingsHelper.getColorFromName(this, res,
				HomeAppSettingsHelper.COLOR_APPTRAY, R.color.home_bright_text_dark_focused, packageName);
	}

	public void changeHandleViewBackground(Resources res, String name, int defaultId, String packageName) {
		// Name and default come from the caller, so one method serves each handle state it themes.
		mHandle.setBackgroundDrawable(HomeAppSettingsHelper.getDrawableFromName(this, res, name, defaultId, packageName));
	}

	public void changeHandleViewAndIcon(Resources res, String name, int defaultId, String packageName) {
		mHandle.setImageDrawable(HomeAppSettingsHelper.getDrawableFromName(this, res, name, defaultId, packageName));
	}

	public void changeDeleteZoneBackground(Resources res, String name, int defaultId, String packageName) {
		// The same pattern as the handle: background here, foreground image in
		// changeDeleteZoneDrawable.
		mDeleteZone.setBackgroundDrawable(HomeAppSettingsHelper.getDrawableFromName(this, res, name, defaultId, packageName));
	}

	public void changeDeleteZoneDrawable(Resources res, String name, int defaultId, String packageName) {
		mDeleteZone.setImageDrawable(HomeAppSettingsHelper.getDrawableFromName(this, res, name, defaultId, packageName));
	}

	/** The colour is used by the desktop's app views, which startLoaders builds next. */
	public void changeWorkspaceLabelColors(Workspace workspace, Resources res, String packageName) {
		mWorkspaceLabelColor = HomeAppSettingsHelper.getColorFromName(this, res,
				HomeAppSettingsHelper.COLOR_WORKSPACEICON_TEXTCOLOR, R.color.home_workspaceIcon_textColor, packageName);
	}

	/** Loads the launchable apps into the drawer and onto the desktop. */
	public void startLoaders() {
		// Matches the entry activities of every installed app, as a launcher does.
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
		// Sorted by visible label, so drawer and desktop share one order.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		// Layout id 0 is never inflated because getView builds each row itself.
		mAllApps.setAdapter(new ArrayAdapter<ResolveInfo>(this, 0, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reads mAppLabelColor now, not when the adapter was made.
				return appView(getItem(position), mAppLabelColor);
			}
		});
		List<View> desktop = new ArrayList<View>();
		for (ResolveInfo app : apps) {
			// One desktop view per app, with the workspace colour fixed at this moment.
			desktop.add(appView(app, mWorkspaceLabelColor));
		}
		mWorkspace.setApps(desktop);
	}

	private View appView(ResolveInfo app, int labelColor) {
		PackageManager pm = getPackageManager();
		TextView view = new TextView(this);
		view.setText(app.loadLabel(pm));
		view.setTextColor(labelColor);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setCompoundDrawablesWithIntrinsicBounds(null, app.loadIcon(pm), null, null);
		// An explicit component plus MAIN/LAUNCHER, so exactly that activity starts.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
		// NEW_TASK with RESET_TASK_IF_NEEDED brings an app's existing task forward in its launch
		// state rather than stacking it on the home task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		view.setTag(intent);
		view.setOnClickListener(this);
		return view;
	}
}
