package jp.co.dradania.gshock.home.view.activity;

import android.app.Activity;
import android.content.res.Resources;

import jp.co.dradania.gshock.home.view.Workspace;

/**
 * The home screen. Not written yet: only the members UpdateThemeAsyncTask calls, doing nothing.
 */
public class Launcher extends Activity {

	public void changeThemeWallpaperPrep(Resources res, String packageName) {
	}

	public void changeThemeWallpaper(Resources res, String packageName) {
	}

	public void changeAllAppView(Resources res, String packageName) {
	}

	public void changeHandleViewBackground(Resources res, String name, int defaultId, String packageName) {
	}

	public void changeHandleViewAndIcon(Resources res, String name, int defaultId, String packageName) {
	}

	public void changeDeleteZoneBackground(Resources res, String name, int defaultId, String packageName) {
	}

	public void changeDeleteZoneDrawable(Resources res, String name, int defaultId, String packageName) {
	}

	public void changeWorkspaceLabelColors(Workspace workspace, Resources res, String packageName) {
	}

	public void startLoaders() {
	}
}
