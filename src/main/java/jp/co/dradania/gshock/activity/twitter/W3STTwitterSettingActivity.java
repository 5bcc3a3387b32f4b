/*
 * Handles Twitter OAuth sign-in and shows whether the stored credentials are valid. A tap on
 * btnConnect runs doOAuth, which fetches a request token on a new thread, saves it and opens the
 * authorization URL in a browser. The callback URL comes back through onNewIntent. onNewIntent
 * rebuilds the request token from preferences and, on the single-thread worker, exchanges it
 * together with the verifier for an access token, which it saves. onResumeExt builds a Twitter
 * instance on the same worker and verifies it. Screen updates go through Handler posts to the UI
 * thread, and onDestroyExt shuts the worker down.
 */
package jp.co.dradania.gshock.activity.twitter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.util.PreferencesUtil;
import jp.co.dradania.gshock.util.TwitterUtil;
import jp.co.dradania.gshock.widget.twitter.W3WGTwitterWidgetProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 *
 * Twitter接続情報画面<br>
 *
 */
public class W3STTwitterSettingActivity extends AbstractBaseActivity {

	/** エラー定数(エラー無し) */
	private static final int ERROR_NO = -1;

	/** エラー定数(twitter4j.TwitterException) */
	private static final int ERROR_TWITTER4J = 1;

	/** エラー定数(android.content.ActivityNotFoundException) */
	private static final int ERROR_ACTIVITY = 2;

	/**
	 * Written on the worker thread by onResumeExt and onNewIntent, and set to null on the UI
	 * thread in onDestroyExt.
	 */
	private Twitter twitter;

	/**
	 * Set by the doOAuth thread and read in its posted runnable. It holds ERROR_NO,
	 * ERROR_TWITTER4J or ERROR_ACTIVITY.
	 */
	private int errorType;

	/** Runs the network calls of onResumeExt and onNewIntent off the UI thread, in call order. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * 初期処理
	 */
	@Override
	protected void onCreateExt(Bundle savedInstanceState) {
		setContentView(R.layout.twitter_setting);

		setTitleStr(R.string.title_setting);

		registOnClickEvent(R.id.btnConnect);
	}

	/**
	 * 復帰処理
	 */
	@Override
	protected void onResumeExt() {
		// This runs on every resume, including the return from the browser. A null instance means
		// no stored keys. A failed verification removes the stored access token, so the screen
		// then shows the unauthenticated text. The verification goes over the network, so it runs
		// on the worker after any token exchange from onNewIntent, and the text is set through
		// the handler.
		final Handler handler = new Handler();
		worker.execute(new Runnable() {

			@Override
			public void run() {
				twitter = TwitterUtil.createTwitterInstance(W3STTwitterSettingActivity.this);
				// The local copy keeps the value used for the check and the call the same, even if
				// onDestroyExt sets the field to null in between.
				final Twitter verifyTwitter = twitter;
				boolean isVerified = false;
				if (verifyTwitter != null) {
					// キーが存在する場合Twitter4jへのリクエスト可
					// 認証情報の検証
					try {
						final twitter4j.User user = verifyTwitter.verifyCredentials();
						// A user id of 0 counts as unverified, even though no exception was
						// thrown.
						isVerified = user.getId() == 0 ? false : true;
					} catch (TwitterException e) {
						// Only a TwitterException leads here. It deletes the stored access token
						// and resets the widget to its initial-account state.
						PreferencesUtil.removeTwitterAccessToken(W3STTwitterSettingActivity.this);
						// ウィジットの更新
						TwitterUtil.updateWidget(W3STTwitterSettingActivity.this, W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT);
					}
				}
				// 認証情報の文字列を取得
				final String text = isVerified ? getString(R.string.twitter_setting_auth) : getString(R.string.twitter_setting_unauth, getString(R.string.app_name_twitter));
				handler.post(new Runnable() {

					@Override
					public void run() {
						// 設定
						((TextView) findViewById(R.id.txtAuthInfo)).setText(text);
					}
				});
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		debugLog("onNewIntent");

		final Uri uri = intent.getData();
		// Only intents whose data starts with the callback URL are handled; any other new intent
		// is only logged.
		if (uri != null && uri.toString().startsWith(getString(R.string.twitter_auth_callback_url))) {
			// 認証コールバック時の処理
			final Twitter mTwitter = new TwitterFactory().getInstance();
			mTwitter.setOAuthConsumer(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
			// If the callback has no oauth_verifier parameter, getQueryParameter returns null and
			// the worker takes the cancel branch, which deletes the access token.
			final String verifier = uri.getQueryParameter("oauth_verifier");

			// 保管されているキーを取得する
			final String rToken = PreferencesUtil.readTwitterRequestToken(this);
			final String rTokenSecret = PreferencesUtil.readTwitterRequestTokenSecret(this);

			// リクエストトークンを作成する
			final RequestToken rt = new RequestToken(rToken, rTokenSecret);

			// The token exchange goes over the network, so it runs on the worker; the screen is
			// updated through the handler.
			final Handler handler = new Handler();
			worker.execute(new Runnable() {

				@Override
				public void run() {
					String text = getString(R.string.twitter_setting_auth);
					if (rt != null && verifier != null) {
						// 認証情報の取得
						try {
							final AccessToken accessToken = mTwitter.getOAuthAccessToken(rt, verifier);
							final String aToken = accessToken.getToken();
							final String aTokenSecret = accessToken.getTokenSecret();
							// アクセストークン、シークレットキーをSharedPreferencesに保存する
							PreferencesUtil.saveTwitterAccessToken(W3STTwitterSettingActivity.this, aToken, aTokenSecret);
							// The field is replaced with an instance built from the new token. The
							// onResumeExt task queued behind this one then verifies a fresh
							// instance built from the saved keys.
							twitter = TwitterUtil.createTwitterInstance(W3STTwitterSettingActivity.this, aToken, aTokenSecret);
						} catch (TwitterException e) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									showErrorDialog(getString(R.string.twitter_error_authentication_failed));
								}
							});
						}
					} else {
						debugLog("認証取り消し");
						// 認証をキャンセルされた場合アクセストークン情報を削除する
						PreferencesUtil.removeTwitterAccessToken(W3STTwitterSettingActivity.this);
						text = getString(R.string.twitter_setting_unauth, getString(R.string.app_name_twitter));
					}

					final String authText = text;
					handler.post(new Runnable() {

						@Override
						public void run() {
							// 設定
							((TextView) findViewById(R.id.txtAuthInfo)).setText(authText);
							// ウィジットの更新
							TwitterUtil.updateWidget(W3STTwitterSettingActivity.this, W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT);
						}
					});
				}
			});
		}
	}

	/**
	 * 終了処理
	 */
	@Override
	protected void onDestroyExt() {
		twitter = null;
		// shutdown lets tasks already queued finish, but any later execute call is rejected.
		worker.shutdown();
	}

	/**
	 * リクエストトークンを取得しブラウザで認証を行う処理
	 *
	 * @throws Exception
	 */
	private void doOAuth() throws Exception {
		showProgressDialog();
		// エラーの発生なし
		errorType = ERROR_NO;

		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// ブラウザで認証を行う
				final Twitter mTwitter = new TwitterFactory().getInstance();
				mTwitter.setOAuthConsumer(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
				try {
					// リクエストトークンの取得
					RequestToken requestToken = mTwitter.getOAuthRequestToken(getString(R.string.twitter_auth_callback_url));
					// リクエストトークン、リクエストトークンシークレットをSharedPreferencesに保存する
					PreferencesUtil.saveTwitterRequestToken(W3STTwitterSettingActivity.this, requestToken.getToken(), requestToken.getTokenSecret());
					// ブラウザを起動する
					webTo(requestToken.getAuthorizationURL(), false);
				} catch (TwitterException e) {
					dismissProgressDialog();
					e.printStackTrace();
					// エラーが発生
					errorType = ERROR_TWITTER4J;
				} catch (ActivityNotFoundException e) {
					dismissProgressDialog();
					e.printStackTrace();
					// エラーが発生
					errorType = ERROR_ACTIVITY;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						// ERROR_NO is -1, so a run without an error shows neither a dialog nor a
						// toast.
						if (errorType > 0) {
							if (errorType == ERROR_TWITTER4J) {
								showErrorDialog(getString(R.string.twitter_error_connection_failed));
							} else if (errorType == ERROR_ACTIVITY) {
								showBrowserDisabledToast();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * リスナーイベント
	 */
	@Override
	protected void onClicked(View v) {
		super.onClicked(v);
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.btnConnect:
			// Twitterの認証を行う
			try {
				// Network and browser errors are handled inside doOAuth's thread; this catch only
				// prints anything thrown while the thread is being set up.
				doOAuth();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
