/*
 * Lists launcher apps so the user can choose one as the Twitter client and start it. onCreateExt
 * shows a progress dialog and builds two lists on a background thread through
 * createApplicationList. A posted runnable then stores the lists in static fields and binds each
 * one to its ListView with a TwitterClientAdapter. OnItemSelectedListener saves a choice through
 * PreferencesUtil and moves the selected flag in both lists. onClicked opens and closes the others
 * list. onDestroyExt sets isDestroy and clears the static state; the scan loops and the posted
 * runnable both check isDestroy.
 */
package jp.co.dradania.gshock.activity.twitter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.adapter.TwitterClientAdapter;
import jp.co.dradania.gshock.data.twitter.ApplicationData;
import jp.co.dradania.gshock.util.PreferencesUtil;

/**
 * アプリケーションTwitterクライアント設定<br>
 *
 */
public class W3APTwitterClientListActivity extends AbstractBaseActivity {

	// TwitterClientリスト
	static ListView listTwitterClient;

	// その他リスト
	static ListView listOthers;

	// TwitterClientリスト
	static List<ApplicationData> twitterClientList;

	// その他リスト
	static List<ApplicationData> othersList;

	/** 画面が破棄されたかのフラグ true:破棄された */
	private volatile boolean isDestroy = false;

	/**
	 * アプリケーション生成処理が実行された時に呼び出されます
	 */
	@Override
	protected void onCreateExt(final Bundle savedInstanceState) {
		setContentView(R.layout.twitter_client_list);

		setTitleStr(R.string.title_client);

		registOnClickEvent(R.id.groupOthers, R.id.btnOthersFlipper);

		listTwitterClient = (ListView) findViewById(R.id.listTwitterClient);
		listOthers = (ListView) findViewById(R.id.listOthers);
		// The caption for the others section stays hidden until the posted runnable finds at least
		// one other app.
		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.groupOthersCaption);
		// Twitterクライアント設定画面 その他アプリ項目は初期では非表示とする
		rl.setVisibility(View.GONE);

		showProgressDialog();
		// isDestroy is reset before the background thread starts, so a scan begun after an earlier
		// destroy is not cut short.
		isDestroy = false;

		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The lists are built apart from the static fields, which onDestroyExt clears on the
				// UI thread; they are handed over in the posted runnable.
				final List<ApplicationData> clients = new ArrayList<ApplicationData>();
				final List<ApplicationData> others = new ArrayList<ApplicationData>();
				createApplicationList(clients, others);

				handler.post(new Runnable() {

					@Override
					public void run() {
						// The selection listener is set on TwitterClientAdapter even when the
						// screen was destroyed in the meantime.
						TwitterClientAdapter.setOnSelectedListener(new OnItemSelectedListener());
						// If the screen was destroyed during the scan, the results are dropped and
						// the static fields stay null. The progress dialog is still dismissed
						// below.
						if (!isDestroy) {
							twitterClientList = clients;
							othersList = others;
							if (twitterClientList != null) {
								listTwitterClient.setAdapter(new TwitterClientAdapter(W3APTwitterClientListActivity.this, twitterClientList));
							}
							if (othersList != null) {
								listOthers.setAdapter(new TwitterClientAdapter(W3APTwitterClientListActivity.this, othersList));
								// その他アプリがある場合表示させる
								if (othersList.size() > 0) {
									rl.setVisibility(View.VISIBLE);
								}
							}
						}
						dismissProgressDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * アプリケーション終了時に呼び出されます
	 */
	@Override
	protected void onDestroyExt() {
		isDestroy = true;
		if (twitterClientList != null) {
			twitterClientList.clear();
			twitterClientList = null;
		}
		if (othersList != null) {
			othersList.clear();
			othersList = null;
		}
		listTwitterClient = null;
		listOthers = null;
		debugLog("onDestroy finish");
	}

	/**
	 * アプリケーションリストの作成
	 */
	private void createApplicationList(final List<ApplicationData> twitterClientList, final List<ApplicationData> othersList) {
		// Queries every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, which means the
		// apps shown in the launcher.
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		final PackageManager pm = this.getPackageManager();
		final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);

		final Resources res = getResources();
		final String[] clientArray = res.getStringArray(R.array.twitter_client);

		// 保存していたパッケージ名を取得
		final String savedPackageName = PreferencesUtil.readTwitterClientPackageName(this);

		// Both given lists start empty. For the first entry of twitter_client, every
		// launcher activity of that package goes into twitterClientList and every other launcher
		// activity into othersList. Later entries add only their first matching activity. Example:
		// clients {A, B} with launcher activities A1, A2, B1 and C1 give twitterClientList A1, A2,
		// B1 and othersList B1, C1.
		for (int i = 0; i < clientArray.length; i++) {
			// isDestroy is checked in both loops so that a destroy stops the scan early. The
			// partial lists are then thrown away by the posted runnable.
			if (isDestroy) {
				break;
			}
			final String clientPackageName = clientArray[i];
			for (int j = 0; j < resolveInfoList.size(); j++) {
				if (isDestroy) {
					break;
				}
				final ResolveInfo info = resolveInfoList.get(j);
				final String packageName = info.activityInfo.packageName;
				boolean isSelected = false;
				// 保存情報パッケージ名と比較して同じ場合選択状態とする
				if (savedPackageName != null) {
					if (savedPackageName.equals(packageName)) {
						isSelected = true;
					}
				}
				// パッケージ名を取得しリストを作成していく
				if (clientPackageName.equals(packageName)) {
					// Twitterクライアントリスト
					twitterClientList.add(new ApplicationData(info.loadIcon(pm), info.loadLabel(pm).toString(), packageName, info.activityInfo.name, isSelected));
					// 2番目以降のクライアントは見つかった時点で検索を終える
					if (i > 0) {
						break;
					}
				} else {
					if (i == 0) {
						// その他アプリリスト(1番目のクライアントの検索時のみ作成する)
						othersList.add(new ApplicationData(info.loadIcon(pm), info.loadLabel(pm).toString(), info.activityInfo.packageName, info.activityInfo.name, isSelected));
					}
				}
			}
		}
	}

	/**
	 * クリック時の処理
	 */
	@Override
	protected void onClicked(final android.view.View v) {
		super.onClicked(v);
		final int id = v.getId();
		switch (id) {
		case R.id.groupOthers:
		case R.id.btnOthersFlipper:
			// This local variable hides the static field; the view is looked up again by id.
			final ListView listOthers = (ListView) findViewById(R.id.listOthers);
			final ImageButton btn = (ImageButton) findViewById(R.id.btnOthersFlipper);
			// Each click flips the list between shown and hidden. The arrow points down while the
			// list is hidden and up while it is shown.
			if (listOthers.getVisibility() == View.VISIBLE) {
				listOthers.setVisibility(View.GONE);
				btn.setImageResource(R.drawable.arr_bottom);
			} else {
				listOthers.setVisibility(View.VISIBLE);
				btn.setImageResource(R.drawable.arr_top);
			}
			break;
		}
	}

	/**
	 * OnSelectedListenerを実装するクラス
	 */
	private class OnItemSelectedListener implements TwitterClientAdapter.OnSelectedListener {

		/**
		 * 選択アイテム変更時の処理
		 */
		@Override
		public void onSelectedItem(final String packageName, final String activityName) {
			// A call with a null package or activity name saves nothing and changes no flags.
			if (packageName != null && activityName != null) {
				// 選択アイテムをセット
				PreferencesUtil.saveTwitterClientInfo(getApplicationContext(), packageName, activityName);
				// 選択状態の切替
				if (twitterClientList != null) {
					for (ApplicationData data : twitterClientList) {
						// The match needs both the package and the activity name. Other activities
						// of the same package are therefore unselected, unlike the package-only
						// match used when the lists are built.
						if (packageName.equals(data.getPackageName()) && activityName.equals(data.getActivityName())) {
							data.setSelected(true);
						} else {
							data.setSelected(false);
						}
					}
				}
				if (othersList != null) {
					for (ApplicationData data : othersList) {
						if (packageName.equals(data.getPackageName()) && activityName.equals(data.getActivityName())) {
							data.setSelected(true);
						} else {
							data.setSelected(false);
						}
					}
				}
				// invalidateViews redraws the visible rows so the changed selected flags show up.
				listTwitterClient.invalidateViews();
				listOthers.invalidateViews();
			}
		}

		/**
		 * アプリケーションを起動する
		 */
		@Override
		public void onBootApplication(final String packageName, final String activityName) {
			// The sound plays only when isMannerMode is false, and before the null check, so it
			// plays even when no app is started.
			if (!isMannerMode) {
				mediaPlayer.start();
			}
			if (packageName != null && activityName != null) {
				final Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.setClassName(packageName, activityName);
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
				// application context rather than from an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(i);
			}
		}

	}

}
