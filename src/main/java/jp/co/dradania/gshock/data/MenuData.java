package jp.co.dradania.gshock.data;

/**
 * トップ画面のメニュー1行分の情報<br>
 * 値はすべてリソースID
 */
public class MenuData {

	/** アイコンのdrawable ID */
	private final int iconId;

	/** メニュー名のstring ID */
	private final int titleId;

	/** 説明文のstring ID */
	private final int explainId;

	/**
	 * コンストラクタ
	 * 
	 * @param iconId
	 * @param titleId
	 * @param explainId
	 */
	public MenuData(int iconId, int titleId, int explainId) {
		this.iconId = iconId;
		this.titleId = titleId;
		this.explainId = explainId;
	}

	public int getIconId() {
		return iconId;
	}

	public int getTitleId() {
		return titleId;
	}

	public int getExplainId() {
		return explainId;
	}
}
