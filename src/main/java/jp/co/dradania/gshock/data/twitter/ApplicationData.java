/*
 * Holds one application row for the client list: the icon, the label, and the package and activity
 * names reported on a tap, all fixed at construction. Only the selection flag can change, through
 * setSelected. The adapter reads it to draw the radio button.
 */
package jp.co.dradania.gshock.data.twitter;

import android.graphics.drawable.Drawable;

/**
 * Twitterクライアント設定のアプリケーション1件分の情報<br>
 * 選択状態のみ後から変更できる
 */
public class ApplicationData {

	/** アイコン */
	private final Drawable icon;

	/** 表示名 */
	private final String label;

	/** パッケージ名 */
	private final String packageName;

	/** 起動するActivityのクラス名 */
	private final String activityName;

	/** 選択状態 true:選択中 */
	private boolean selected;

	/**
	 * コンストラクタ
	 * 
	 * @param icon
	 * @param label
	 * @param packageName
	 * @param activityName
	 * @param selected
	 */
	public ApplicationData(Drawable icon, String label, String packageName, String activityName, boolean selected) {
		this.icon = icon;
		this.label = label;
		this.packageName = packageName;
		this.activityName = activityName;
		this.selected = selected;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Changes no view; the list shows the new state only after it is redrawn.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
