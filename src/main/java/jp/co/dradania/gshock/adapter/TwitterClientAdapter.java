/*
 * Lists candidate applications, each with an icon, a label and a radio-style select button. Taps
 * are not handled here: each row passes its item's package and activity names to the one static
 * listener. setOnSelectedListener must therefore be called before a row can be tapped. The
 * selection shown comes from ApplicationData, so after changing it the caller redraws the list.
 */
package jp.co.dradania.gshock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.data.twitter.ApplicationData;

/**
 * Twitterクライアント設定のアプリケーションリスト用Adapter<br>
 * 選択ボタンのタップでonSelectedItem、行のタップでonBootApplicationを通知する
 */
public class TwitterClientAdapter extends BaseAdapter {

	/**
	 * 選択・起動の通知を受けるリスナ
	 */
	public interface OnSelectedListener {

		/**
		 * 選択ボタンがタップされた時に呼び出されます
		 */
		void onSelectedItem(String packageName, String activityName);

		/**
		 * 行がタップされた時に呼び出されます
		 */
		void onBootApplication(String packageName, String activityName);
	}

	/**
	 * Static, so one listener serves every instance.
	 */
	private static OnSelectedListener listener;

	private final LayoutInflater inflater;

	/** 表示するアプリケーション。呼び出し元のリストをそのまま参照する */
	private final List<ApplicationData> appList;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param appList
	 */
	public TwitterClientAdapter(Context context, List<ApplicationData> appList) {
		this.inflater = LayoutInflater.from(context);
		this.appList = appList;
	}

	/**
	 * リスナを設定する
	 * 
	 * @param l
	 */
	public static void setOnSelectedListener(OnSelectedListener l) {
		// Replaces the listener for every instance at once, including rows already shown.
		listener = l;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	/**
	 * 1行分のViewを返す<br>
	 * 選択中のアイテムは選択ボタンをrad_trueで表示する
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.twitter_client_list_item, parent, false);
		}
		final ApplicationData data = appList.get(position);
		((ImageView) view.findViewById(R.id.imgTwitterClientIcon)).setImageDrawable(data.getIcon());
		((TextView) view.findViewById(R.id.txtTwitterClientName)).setText(data.getLabel());

		final View btnSelected = view.findViewById(R.id.btnSelected);
		// The mark is drawn as the button's background, not as an image.
		btnSelected.setBackgroundResource(data.isSelected() ? R.drawable.rad_true : R.drawable.rad_false);
		btnSelected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// data is captured on each call, so this reports the item at the position being
				// drawn.
				listener.onSelectedItem(data.getPackageName(), data.getActivityName());
			}
		});

		// The listeners are set again on every call, so a reused row reports its current item.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onBootApplication(data.getPackageName(), data.getActivityName());
			}
		});
		return view;
	}
}
