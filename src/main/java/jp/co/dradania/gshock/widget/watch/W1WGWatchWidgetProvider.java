package jp.co.dradania.gshock.widget.watch;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import jp.co.dradania.gshock.service.WatchWidgetService;
import jp.co.dradania.gshock.widget.AbstractBaseWidgetProvider;

/**
 * Watch functional Widget
 */
public class W1WGWatchWidgetProvider extends AbstractBaseWidgetProvider {

	/**
	 * Initial action.
	 */
	public static final String ACTION_INITIAL = "jp.co.dradania.widget.watch.action.initial";

	/**
	 * Update action.
	 */
	public static final String ACTION_UPDATE = "jp.co.dradania.widget.watch.action.update";

	/**
	 * onEnabled fires only for the first placed instance; onReceiveExt also starts the service
	 * for every broadcast but the disabling one.
	 * onDisabledExt stops it when the last instance goes.
	 */
	@Override
	public void onEnabledExt(Context context) {
		// start watch service.
		Intent serviceIntent = new Intent(context, WatchWidgetService.class);
		context.startService(serviceIntent);
	}

	@Override
	public void onUpdateExt(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		debugLog("appWidgetIds=>" + appWidgetIds[0]);
	}

	@Override
	protected void onDeletedExt(Context context, int[] appWidgetIds) {
		debugLog("onDeleted");
	}

	@Override
	protected void onDisabledExt(Context context) {
		debugLog("onDisabled");

		// stop service.
		Intent intent = new Intent(context, WatchWidgetService.class);
		context.stopService(intent);
	}

	@Override
	protected void onReceiveExt(Context context, Intent intent) {
		String actionName = intent.getAction();

		// avoid to invoke service when the last widget instance is removed.
		if (!AppWidgetManager.ACTION_APPWIDGET_DISABLED.endsWith(actionName)) {
			// call watch service action.
			Intent serviceIntent = new Intent(context, WatchWidgetService.class);
			// Only the action is copied; extras from the broadcast are not passed to the service.
			serviceIntent.setAction(actionName);
			context.startService(serviceIntent);
		}
	}
}
