/*
 * Shows the Find Me ringtones as rows, each with a radio image and a title, one row per entry in
 * the list given to the constructor. getView reuses rows through a ViewHolder and draws the radio
 * as on when that entry's select flag is set. Nothing here changes the flags, so the caller sets
 * them and then redraws.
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
import jp.co.dradania.gshock.data.hub.RingtoneData;

/**
 * Find Me の着信音リストを表示するAdapterです.
 * It keeps the caller's list, so changes to the selected marks show after the list view is
 * invalidated.
 */
public class RingtoneListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<RingtoneData> ringtoneList;

	/**
	 * @param context Context
	 * @param ringtoneList 表示する着信音リスト
	 */
	public RingtoneListAdapter(Context context, List<RingtoneData> ringtoneList) {
		this.inflater = LayoutInflater.from(context);
		this.ringtoneList = ringtoneList;
	}

	@Override
	public int getCount() {
		return ringtoneList.size();
	}

	@Override
	public Object getItem(int position) {
		return ringtoneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hub_find_me_list_item, parent, false);
			holder = new ViewHolder();
			holder.imgRadio = (ImageView)convertView.findViewById(R.id.imgRadio);
			holder.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		RingtoneData data = ringtoneList.get(position);
		// One of the two images is set on every call, so a recycled row never keeps an old mark.
		holder.imgRadio.setImageResource(data.isSelect() ? R.drawable.rad_true : R.drawable.rad_false);
		holder.txtTitle.setText(data.getTitle());

		return convertView;
	}

	static class ViewHolder {
		ImageView imgRadio;
		TextView txtTitle;
	}
}
