/*
 * Builds top-menu rows from MenuData, whose three values are resource ids for the icon, the name
 * and the explanation. getView inflates a row only when none is recycled, then looks up and fills
 * the three views on every call.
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
import jp.co.dradania.gshock.data.MenuData;

/**
 * トップ画面のメニューリスト用Adapter<br>
 * 行のタップはListView側のOnItemClickListenerで処理する
 */
public class TopMenuAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	/** 表示するメニュー。呼び出し元のリストをそのまま参照する */
	private final List<MenuData> menuList;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param menuList
	 */
	public TopMenuAdapter(Context context, List<MenuData> menuList) {
		this.inflater = LayoutInflater.from(context);
		this.menuList = menuList;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	/**
	 * 1行分のViewを返す
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Passing false for attachToRoot leaves adding the row to the ListView.
			view = inflater.inflate(R.layout.top_item, parent, false);
		}
		final MenuData data = menuList.get(position);
		((ImageView) view.findViewById(R.id.imgMenuIcon)).setImageResource(data.getIconId());
		((TextView) view.findViewById(R.id.txtMenuName)).setText(data.getTitleId());
		((TextView) view.findViewById(R.id.txtMenuExplain)).setText(data.getExplainId());
		return view;
	}
}
