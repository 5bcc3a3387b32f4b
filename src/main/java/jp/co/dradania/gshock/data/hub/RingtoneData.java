package jp.co.dradania.gshock.data.hub;

import android.net.Uri;

/**
 * Find Me の着信音リストの1件です.
 */
public class RingtoneData {
	/** 着信音のURI */
	private final Uri ringtoneUri;
	/** 着信音のタイトル */
	private final String title;
	/** 選択中か否か */
	private boolean select = false;

	/**
	 * @param ringtoneUri 着信音のURI
	 * @param title 着信音のタイトル
	 */
	public RingtoneData(Uri ringtoneUri, String title) {
		this.ringtoneUri = ringtoneUri;
		this.title = title;
	}

	public Uri getRingtoneUri() {
		return ringtoneUri;
	}

	public String getTitle() {
		return title;
	}

	/** 選択中の場合<b>true</b> */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
