/*
 * Sends every broadcast this widget provider receives on to TwitterWidgetService: the base class
 * runs the standard widget callbacks first, then onReceiveExt points the same intent, with its
 * action and extras, at the service and starts it. The other callbacks do nothing.
 * TwitterUtil.updateWidget broadcasts an action only while at least one instance of this widget is
 * placed.
 */
package jp.co.dradania.gshock.widget.twitter;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import jp.co.dradania.gshock.service.TwitterWidgetService;
import jp.co.dradania.gshock.widget.AbstractBaseWidgetProvider;

public class W3WGTwitterWidgetProvider extends AbstractBaseWidgetProvider {

	public static final String ACTION_INITIAL_ACCOUNT = "jp.co.dradania.widget.action.initial_acount";

	public static final String ACTION_LOAD_IMAGE = "jp.co.dradania.widget.action.load_image";

	public static final String ACTION_UPDATE = "jp.co.dradania.widget.action.update";

	public static final String ACTION_NEXT = "jp.co.dradania.widget.action.next";

	public static final String ACTION_PREV = "jp.co.dradania.widget.action.prev";

	public static final String ACTION_AUTO_NEXT = "jp.co.dradania.widget.action.auto_next";

	public static final String ACTION_BOOT_TWITTER_CLIENT = "jp.co.dradania.widget.action.boot_twitter_client";

	public static final String PARAM_TWEET_INDEX = "param_tweet_index";

	public static final String PARAM_IMAGE_URL = "param_image_url";


	@Override
	public void onEnabledExt(Context context) {
		// nop at this time.
	}

	@Override
	public void onUpdateExt(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// nop at this time.
	}

	@Override
	protected void onReceiveExt(Context context, Intent intent ) {
		// launch service
		intent.setClass(context, TwitterWidgetService.class);
		// No action is filtered out here, so standard widget broadcasts such as the disabling one
		// also start the service, unlike in the watch provider.
		context.startService(intent);
	}

	@Override
	protected void onDeletedExt(Context context, int[] appWidgetIds) {
		// nop at this time.
	}

	@Override
	protected void onDisabledExt(Context context) {
		// nop at this time.
	}
}
