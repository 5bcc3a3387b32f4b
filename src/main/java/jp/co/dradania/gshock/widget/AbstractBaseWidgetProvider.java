package jp.co.dradania.gshock.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.util.CLog;

/**
 * Abstract base widget provider.
 */
public abstract class AbstractBaseWidgetProvider extends AppWidgetProvider {

	/**
	 * Static, so it is shared by every provider subclass in the process. It is set only in
	 * onEnabled and stays false until then.
	 */
	private static boolean isDebug = false;

	/**
	 * Each lifecycle callback forwards to an Ext hook. Subclasses override the hooks, which
	 * default to doing nothing.
	 */
	@Override
	public void onEnabled(Context context) {
		// set debug flag.
		isDebug = context.getResources().getBoolean(R.bool.is_debug);

		onEnabledExt(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		onUpdateExt(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		onDeletedExt(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		onDisabledExt(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This must run first. AppWidgetProvider dispatches the standard widget broadcasts to
		// onUpdate, onDeleted, onEnabled and onDisabled, so those hooks run before onReceiveExt
		// sees the same intent.
		super.onReceive(context, intent);
		onReceiveExt(context, intent);
	}

	/*
	 * override method
	 */

	/**
	 * will be called when the widget is enabled(the first instance is installed).
	 *
	 * @param context
	 */
	protected void onEnabledExt(Context context) {
		// Do nothing
	}

	/**
	 * will be called when the widget is updated.
	 *
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetIds
	 */
	protected void onUpdateExt(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Do nothing
	}

	/**
	 * will be called when widget instances are deleted.
	 *
	 * @param context
	 * @param appWidgetIds
	 */
	protected void onDeletedExt(Context context, int[] appWidgetIds) {
		// Do nothing
	}

	/**
	 * will be called when the widget is disabled(the last instance is removed).
	 *
	 * @param context
	 */
	protected void onDisabledExt(Context context) {
		// Do nothing
	}

	/**
	 * will be called when an intent is received.
	 *
	 * @param context
	 * @param intent
	 */
	protected void onReceiveExt(Context context, Intent intent) {
		// Do nothing
	}

	/*
	 * helper method
	 */

	/**
	 * output debug log
	 *
	 * @param message
	 */
	protected void debugLog(String message) {
		// The tag is the runtime subclass name, so each log line shows which provider wrote it.
		CLog.debug(this.getClass().getName(), message);
	}
}
