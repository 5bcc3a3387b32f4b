package jp.co.dradania.gshock.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.widget.twitter.W3WGTwitterWidgetProvider;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtil {

	/**
	 * get twitter instance from store
	 *
	 * @param context
	 * @return Twitter if got stored access token, otherwise null.
	 */
	public static Twitter createTwitterInstance(Context context) {
		// Passes the stored token and secret through; a null from either read makes the result
		// null, so callers must check for null before use.
		return createTwitterInstance(context, PreferencesUtil.readTwitterAccessToken(context), PreferencesUtil.readTwitterAccessTokenSecret(context));
	}

	/**
	 * Create twitter instance
	 *
	 * @param context
	 * @param mAccessToken       token
	 * @param mAccessTokenSecret token secret.
	 * @return twitter instance if both token and secret are given, otherwise null.
	 */
	public static Twitter createTwitterInstance(Context context, String mAccessToken, String mAccessTokenSecret) {

		Twitter twitter = null;

		if (mAccessToken != null && mAccessTokenSecret != null) {
			ConfigurationBuilder cbuilder = new ConfigurationBuilder();

			// The consumer key and secret come from string resources and are the same for every
			// user; the access pair identifies the signed-in account.
			cbuilder.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key));
			cbuilder.setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret));
			cbuilder.setOAuthAccessToken(mAccessToken);
			cbuilder.setOAuthAccessTokenSecret(mAccessTokenSecret);

			Configuration mConf = cbuilder.build();
			// A new factory is built on every call, so a changed stored token takes effect only
			// through a fresh call here.
			TwitterFactory twitterFactory = new TwitterFactory(mConf);
			twitter = twitterFactory.getInstance();
		}

		return twitter;
	}

	/**
	 * load status from twitter with count.
	 *
	 * @param twitter
	 * @param maxCount max count.
	 * @return status of array
	 * @throws TwitterException
	 */
	public static ResponseList<Status> getHomeTimeLine(Twitter twitter, int maxCount) throws TwitterException {
		Paging paging = new Paging();
		// maxCount is sent as the page size with no bounds check here.
		paging.setCount(maxCount);
		return twitter.getHomeTimeline(paging);
	}

	/**
	 * check if the widget is currently shown or not.
	 *
	 * @param context
	 * @return true if the widget is shown, false if not shown.
	 */
	private static boolean isShowingWidget(Context context) {
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, W3WGTwitterWidgetProvider.class);
		int[] ids = awm.getAppWidgetIds(cn);
		// A null array and an empty array both mean no Twitter widget is placed.
		return ids != null && ids.length > 0;
	}

	/**
	 * request update widget.(only when widget is visibility)
	 *
	 * @param context
	 * @param actionName action name
	 */
	public static void updateWidget(Context context, String actionName) {
		// The broadcast is skipped when no Twitter widget is placed, so nothing is woken for a
		// widget that is not shown.
		if (TwitterUtil.isShowingWidget(context)) {
			// Only the action is set, with no component or extras, so any receiver registered for
			// that action gets it.
			Intent initialIntent = new Intent(actionName);
			// broadcast the action
			context.sendBroadcast(initialIntent);
		}
	}
}
