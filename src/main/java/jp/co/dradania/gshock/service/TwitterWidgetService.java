/*
 * Handles each command the Twitter widget provider forwards, dispatching on the intent action in
 * onStartCommand. Timeline and profile-image downloads run on new threads and post results through
 * a Handler back to the main thread, where the static fields tweets, shownIndex, imageUrl and
 * image are read and written. showTweet draws one tweet for every placed widget and arms an alarm
 * that returns as ACTION_AUTO_NEXT; showError draws a message and cancels that alarm. Buttons and
 * the alarm carry the shown index as an extra, and the next command steps from it.
 */
package jp.co.dradania.gshock.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.net.URL;
import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.twitter.W3APTwitterClientListActivity;
import jp.co.dradania.gshock.util.HttpUtil;
import jp.co.dradania.gshock.util.PreferencesUtil;
import jp.co.dradania.gshock.util.TwitterUtil;
import jp.co.dradania.gshock.widget.twitter.W3WGTwitterWidgetProvider;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Twitterウィジットの表示<br>
 * W3WGTwitterWidgetProviderが受けたインテントを処理し、ホームタイムラインのツイートを1件ずつ表示する
 */
public class TwitterWidgetService extends Service {

	/** 読み込んだタイムライン */
	private static List<Status> tweets;

	/** 表示中のツイートの位置 */
	private static int shownIndex;

	/** 読み込んだプロフィール画像とそのURL */
	private static String imageUrl;
	/**
	 * Cached together with imageUrl; used only while the shown tweet's user has that exact URL.
	 */
	private static Bitmap image;

	/**
	 * Created with the service on the main thread, so posted results run there.
	 */
	private final Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent yields a null action, which matches no branch and does nothing.
		final String action = intent == null ? null : intent.getAction();
		if (W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT.equals(action) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
				|| W3WGTwitterWidgetProvider.ACTION_UPDATE.equals(action)) {
			loadTimeLine();
		} else if (W3WGTwitterWidgetProvider.ACTION_NEXT.equals(action) || W3WGTwitterWidgetProvider.ACTION_AUTO_NEXT.equals(action)) {
			// Default -1 makes a missing extra show tweet 0; PREV's default 1 does the same.
			showTweet(intent.getIntExtra(W3WGTwitterWidgetProvider.PARAM_TWEET_INDEX, -1) + 1);
		} else if (W3WGTwitterWidgetProvider.ACTION_PREV.equals(action)) {
			showTweet(intent.getIntExtra(W3WGTwitterWidgetProvider.PARAM_TWEET_INDEX, 1) - 1);
		} else if (W3WGTwitterWidgetProvider.ACTION_LOAD_IMAGE.equals(action)) {
			loadImage(intent.getStringExtra(W3WGTwitterWidgetProvider.PARAM_IMAGE_URL));
		} else if (W3WGTwitterWidgetProvider.ACTION_BOOT_TWITTER_CLIENT.equals(action)) {
			bootTwitterClient();
		}
		return START_NOT_STICKY;
	}

	/**
	 * タイムラインを読み込み先頭のツイートを表示する(未連携時はエラー表示)
	 */
	private void loadTimeLine() {
		final Twitter twitter = TwitterUtil.createTwitterInstance(this);
		// No client means no linked account: show the auth error and start no thread.
		if (twitter == null) {
			showError(R.string.twitter_error_auth);
			return;
		}
		// Read on the main thread before the worker starts.
		final int maxCount = getResources().getInteger(R.integer.twitter_max_tweet_count);
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Status> list = null;
				try {
					list = TwitterUtil.getHomeTimeLine(twitter, maxCount);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				final List<Status> result = list;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Assigned even when null, so the next step command reloads instead of
						// stepping.
						tweets = result;
						if (result == null) {
							showError(R.string.twitter_error_connect);
						} else {
							showTweet(0);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 指定位置のツイートを表示する(範囲外は反対側へ回り込む)
	 */
	private void showTweet(int index) {
		// Example: after the process restarts, a NEXT tap finds tweets null and reloads from the
		// top.
		if (tweets == null) {
			loadTimeLine();
			return;
		}
		if (tweets.isEmpty()) {
			showError(R.string.twitter_error_no_tweet);
			return;
		}
		// Wraps both ways: with 5 tweets, -1 gives (-1 + 5) % 5 = 4 and 5 gives (0 + 5) % 5 = 0.
		shownIndex = (index % tweets.size() + tweets.size()) % tweets.size();
		final Status status = tweets.get(shownIndex);
		final RemoteViews views = createViews();
		views.setTextViewText(R.id.txtUserName, status.getUser().getName());
		views.setTextViewText(R.id.txtUserSubName, "@" + status.getUser().getScreenName());
		views.setTextViewText(R.id.txtTweet, status.getText());
		final String url = status.getUser().getProfileImageURL();
		// Fresh RemoteViews leave the image at the layout's default until the matching bitmap is
		// cached.
		if (url != null && url.equals(imageUrl) && image != null) {
			views.setImageViewBitmap(R.id.imgProfile, image);
		} else if (url != null) {
			// 画像はウィジット経由で別途読み込む
			sendBroadcast(widgetIntent(W3WGTwitterWidgetProvider.ACTION_LOAD_IMAGE).putExtra(W3WGTwitterWidgetProvider.PARAM_IMAGE_URL, url));
		}
		updateWidget(views);
		// 一定時間後に次のツイートを自動表示する
		final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; the seconds are multiplied as a long. Each call replaces
		// the previous alarm, so re-showing restarts the delay.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + getResources().getInteger(R.integer.twitter_next_tweet_time) * 1000L,
				pendingIntent(W3WGTwitterWidgetProvider.ACTION_AUTO_NEXT, shownIndex));
	}

	/**
	 * エラーメッセージを表示し自動送りを止める
	 */
	private void showError(int messageId) {
		final RemoteViews views = createViews();
		views.setTextViewText(R.id.txtUserName, "");
		views.setTextViewText(R.id.txtUserSubName, "");
		views.setImageViewResource(R.id.imgProfile, R.drawable.ico_twitter);
		views.setTextViewText(R.id.txtTweet, getString(messageId));
		updateWidget(views);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent(W3WGTwitterWidgetProvider.ACTION_AUTO_NEXT, 0));
	}

	/**
	 * プロフィール画像を読み込み、表示中のツイートのものであれば表示する
	 */
	private void loadImage(final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// A non-200 reply gives null data and a bad or null URL throws; both leave
					// bitmap null and are ignored.
					final byte[] data = HttpUtil.getByteArrayFromURL(new URL(url));
					if (data != null) {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (result != null) {
							imageUrl = url;
							image = result;
							// The image is cached anyway, but redrawn only if the user has not
							// moved to another user's tweet meanwhile.
							if (tweets != null && !tweets.isEmpty() && url.equals(tweets.get(shownIndex).getUser().getProfileImageURL())) {
								showTweet(shownIndex);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 選択済みのTwitterクライアントを起動する(未選択・起動できない場合はクライアント選択画面)
	 */
	private void bootTwitterClient() {
		final String packageName = PreferencesUtil.readTwitterClientPackageName(this);
		final String activityName = PreferencesUtil.readTwitterClientActivityName(this);
		// Falls through to the client list when nothing is saved or the saved activity is gone.
		if (packageName != null && activityName != null) {
			final Intent client = new Intent(Intent.ACTION_MAIN);
			client.setClassName(packageName, activityName);
			client.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(client);
				return;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		final Intent list = new Intent(this, W3APTwitterClientListActivity.class);
		list.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(list);
	}

	/**
	 * ボタンの送信先を設定したウィジットの画面を作成する
	 */
	private RemoteViews createViews() {
		final RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_twitter);
		// All share request code 0 but differ by action, so each is its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes its index extra.
		views.setOnClickPendingIntent(R.id.btnPrev, pendingIntent(W3WGTwitterWidgetProvider.ACTION_PREV, shownIndex));
		views.setOnClickPendingIntent(R.id.btnNext, pendingIntent(W3WGTwitterWidgetProvider.ACTION_NEXT, shownIndex));
		views.setOnClickPendingIntent(R.id.btnUpdate, pendingIntent(W3WGTwitterWidgetProvider.ACTION_UPDATE, shownIndex));
		views.setOnClickPendingIntent(R.id.btnTweet, pendingIntent(W3WGTwitterWidgetProvider.ACTION_BOOT_TWITTER_CLIENT, shownIndex));
		return views;
	}

	private Intent widgetIntent(String action) {
		return new Intent(action).setClass(this, W3WGTwitterWidgetProvider.class);
	}

	private PendingIntent pendingIntent(String action, int index) {
		return PendingIntent.getBroadcast(this, 0, widgetIntent(action).putExtra(W3WGTwitterWidgetProvider.PARAM_TWEET_INDEX, index),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void updateWidget(RemoteViews views) {
		final AppWidgetManager awm = AppWidgetManager.getInstance(this);
		// Pushes the same views to every placed instance of this widget.
		awm.updateAppWidget(awm.getAppWidgetIds(new ComponentName(this, W3WGTwitterWidgetProvider.class)), views);
	}
}
