/*
 * Switches the home screen to the currently selected theme in two phases. The background thread
 * reads the theme package name, sets the shared resource-name prefix in HomeAppSettingsHelper and
 * loads that package's Resources. The UI thread then applies the wallpaper, drawer, handle,
 * delete-zone and label colours from them. mResources and mPackageName carry the result from one
 * phase to the other; when no Resources were found, no view is changed.
 */
package jp.co.dradania.gshock.home.view.asynctask;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.home.model.DefaultTheme;
import jp.co.dradania.gshock.home.model.util.HomeAppSettingsHelper;
import jp.co.dradania.gshock.home.view.Workspace;
import jp.co.dradania.gshock.home.view.activity.Launcher;

/**
 * 
 * the update theme AsyncTask
 *
 */
public class UpdateThemeAsyncTask extends AsyncTask<Void, Void, Void> {
	/**
	 * the context
	 */
	private Context mContext = null;
	
	/**
	 * the launcher
	 */
	private Launcher mLauncher = null;
	
	/**
	 * the workspace
	 */
	private Workspace mWorkspace = null;
	
	/**
	 * the package name string
	 */
	private String mPackageName = null; 
	
	/**
	 * the resource
	 */
	private Resources mResources = null;
	
	/**
	 * the constructor
	 * @param context the context
	 * @param launcher the launcher
	 * @param workspace the workspace
	 */
	public UpdateThemeAsyncTask (Context context, Launcher launcher, Workspace workspace) {
		mContext = context;
		mLauncher = launcher;
		mWorkspace = workspace;
	}
	
	/**
	 * doing when background
	 */
    @Override
    protected Void doInBackground(final Void... arg0) {
		
		/** Package Name */
		mPackageName = HomeAppSettingsHelper.getCurrentThemePackage(mContext);

		/** Prefix */
		HomeAppSettingsHelper.setPrefix(HomeAppSettingsHelper.DEFAULT_PREFIX);

		/** Resources */
		mResources = HomeAppSettingsHelper.getResourcesByPackage(mContext, mPackageName);

		/** Create package prefix */
		try {
			// A package name that parses as an integer selects a built-in theme: its prefix comes
			// from DefaultTheme, and the app's own package is used from then on. Any other name
			// throws in parseInt; the exception is swallowed, so the default prefix and the
			// original package name stay.
			HomeAppSettingsHelper.setPrefix(DefaultTheme.getPrefix(Integer.parseInt(mPackageName)));
			mPackageName = mContext.getPackageName();
		} catch (Exception e) {
		}
        
		// Wallpaper scrolling is turned on even when the theme's Resources could not be loaded.
		mWorkspace.setWallpaperScroll(true);
		if (mResources != null) {
			mLauncher.changeThemeWallpaperPrep(mResources, mPackageName);
		}
        
        return null;
	}

    /**
     * doing when UI thread
     */
	@Override
	protected void onPostExecute(final Void dummy) {
		/** Create UI */
		if (mResources != null) {
			// These calls run on the UI thread after doInBackground. The handle and delete-zone
			// calls pass a theme drawable name together with the app's own R.drawable id.
			mLauncher.changeThemeWallpaper(mResources, mPackageName);
			mLauncher.changeAllAppView(mResources, mPackageName);
			mLauncher.changeHandleViewBackground(mResources,
					HomeAppSettingsHelper.DRAWABLE_HANDLE,
					R.drawable.home_handle, mPackageName);
			mLauncher.changeHandleViewAndIcon(mResources,
					HomeAppSettingsHelper.DRAWABLE_HANDLE_ICON,
					R.drawable.home_handle_icon, mPackageName);
			mLauncher.changeDeleteZoneBackground(mResources,
					HomeAppSettingsHelper.DRAWABLE_DELETE_ZONE_SELECTOR, 
					R.drawable.home_delete_zone_selector, mPackageName) ;
			mLauncher.changeDeleteZoneDrawable(mResources,
					HomeAppSettingsHelper.DRAWABLE_DELETE, 
					R.drawable.home_ic_delete, mPackageName) ;
			mLauncher.changeWorkspaceLabelColors(mWorkspace, mResources, mPackageName);
			// Loaders start only after every themed view above has been updated.
			mLauncher.startLoaders();
		}
    }
}
