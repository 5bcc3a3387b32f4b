/*
 * Builds the top menu list and opens a screen for the tapped row. onCreateExt sets the layout and
 * calls setMenu. setMenu fills menuTitleList, putting the hub row first only when isSupportBTL
 * holds, and binds the list to the ListView through TopMenuAdapter. onItemClicked turns the tapped
 * position back into a MENU_ITEM_ id and starts the matching activity. onDestroyExt empties and
 * drops the list.
 */
package jp.co.dradania.gshock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.hub.HBBTHubActivity;
import jp.co.dradania.gshock.activity.twitter.W3STTwitterSettingActivity;
import jp.co.dradania.gshock.activity.watch.W1TPWatchTopActivity;
import jp.co.dradania.gshock.adapter.TopMenuAdapter;
import jp.co.dradania.gshock.data.MenuData;
import jp.co.dradania.gshock.home.view.activity.ThemeSelector;

/**
 * トップ画面<br>
 * Bluetooth非対応機種ではHUB機能は非表示となる
 *
 */
public class HBTPTopActivity extends AbstractBaseActivity {

	// メニューID
	static final int MENU_ITEM_BLUETOOTH = 0;
	/**
	 * Each id equals a row position when the hub row is shown, so with Bluetooth support the rows
	 * are 0 hub, 1 home, 2 twitter, 3 watch.
	 */
	static final int MENU_ITEM_HOME = 1;
	static final int MENU_ITEM_TWITTER = 2;
	static final int MENU_ITEM_WATCH = 3;
	static final int MENU_ITEM_GAME = 4;

	/**
	 * Holds the rows in display order; created in setMenu, then cleared and set to null in
	 * onDestroyExt.
	 */
	List<MenuData> menuTitleList;

	/**
	 * アプリケーション生成処理が実行された時に呼び出されます
	 */
	@Override
	protected void onCreateExt(Bundle savedInstanceState) {
		setContentView(R.layout.top);
		setMenu();
		setSilentDialog(this);
	}

	/**
	 * アプリケーション終了時に呼び出されます
	 */
	@Override
	protected void onDestroyExt() {
		if (menuTitleList != null) {
			menuTitleList.clear();
			menuTitleList = null;
		}
	}

	/**
	 * メニュー情報の設定
	 */
	private void setMenu() {
		menuTitleList = new ArrayList<MenuData>();
		// The order of the add calls must stay in step with the MENU_ITEM_ ids, because
		// onItemClicked maps rows by position.
		if (isSupportBTL) {
			// Bluetooth対応機種のみHUB機能を追加する
			menuTitleList.add(new MenuData(R.drawable.ico_bluetooth, R.string.top_menu_hub, R.string.top_menu_explain_hub));
		}
		menuTitleList.add(new MenuData(R.drawable.ico_home, R.string.top_menu_home, R.string.top_menu_explain_home));
		menuTitleList.add(new MenuData(R.drawable.ico_twitter, R.string.top_menu_twitter, R.string.top_menu_explain_twitter));
		menuTitleList.add(new MenuData(R.drawable.ico_wat, R.string.top_menu_watch, R.string.top_menu_explain_watch));

		final ListView listMenu = (ListView) findViewById(R.id.listMenu);
		final TopMenuAdapter adapter = new TopMenuAdapter(this, menuTitleList);
		listMenu.setAdapter(adapter);

		registOnItemClickEvent(listMenu);
	}

	/**
	 * リスト選択時の処理
	 */
	@Override
	protected void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
		super.onItemClicked(adapter, view, position, id);
		int index = position;
		// Without Bluetooth support the rows shift up by one. For example, tapping row 0 (home)
		// gives index 1, which is MENU_ITEM_HOME.
		if (!isSupportBTL) {
			// Bluetooth非対応機種はHUB機能を選択項目から削除しているので
			// それに合わせてポジションを1つプラスする
			index = index + 1;
		}

		switch (index) {
		case MENU_ITEM_BLUETOOTH:
			// HUB
			final Intent intentHB = new Intent(this, HBBTHubActivity.class);
			startActivity(intentHB);
			break;
		case MENU_ITEM_HOME:
			// ホームアプリ
			final Intent intent = new Intent(this, ThemeSelector.class);
			startActivity(intent);
			break;
		case MENU_ITEM_TWITTER:
			// TWITTER
			final Intent intentTwitter = new Intent(this, W3STTwitterSettingActivity.class);
			startActivity(intentTwitter);
			break;
		case MENU_ITEM_WATCH:
			// WATCH
			final Intent intentWatch = new Intent(this, W1TPWatchTopActivity.class);
			startActivity(intentWatch);
			break;
		case MENU_ITEM_GAME:
			// GAME
			showToast("ゲームアプリは現在ご利用になれません");
			break;
		}
	}
}
