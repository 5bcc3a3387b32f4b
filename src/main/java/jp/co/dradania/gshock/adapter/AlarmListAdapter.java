/*
 * Fills each alarm row from the AlarmSettingData at that position: its number, its HH:mm time, its
 * repeat text and an on/off check mark. Rows are recycled through a ViewHolder that also keeps the
 * layout's own text colors, so a row dimmed for one alarm can be restored for the next. One
 * manner-mode flag applies to all rows; setMannerMode changes it and asks the list to redraw.
 */
package jp.co.dradania.gshock.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;

/**
 * アラーム一覧用Adapter
 * <p>行のタップは呼び出し元の ListView で受ける。checkEffective は有効フラグの表示のみ</p>
 * <p>マナーモード中は、鳴らない(有効な)アラームの時刻と繰り返しを薄く表示する</p>
 */
public class AlarmListAdapter extends ArrayAdapter<AlarmSettingData> {

	/** 曜日の表示文字列 (AlarmSettingData.DAY_OF_WEEK の順) */
	private static final int[] DAY_OF_WEEK_STR = {
		R.string.day_sun,
		R.string.day_mon,
		R.string.day_tue,
		R.string.day_wed,
		R.string.day_thu,
		R.string.day_fri,
		R.string.day_sat,
	};

	private final LayoutInflater inflater;

	/** マナーモード中か否か */
	private boolean isMannerMode;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param list アラーム情報リスト、ALARM_NUMBER の順
	 * @param isMannerMode マナーモード中か否か
	 */
	public AlarmListAdapter(Context context, List<AlarmSettingData> list, boolean isMannerMode) {
		super(context, R.layout.alarm_list_item, list);
		this.inflater = LayoutInflater.from(context);
		this.isMannerMode = isMannerMode;
	}

	/**
	 * マナーモードの切り替えを一覧に反映
	 *
	 * @param isMannerMode マナーモード中か否か
	 */
	public void setMannerMode(boolean isMannerMode) {
		this.isMannerMode = isMannerMode;
		// Redraws the visible rows so their dimming follows the new flag.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.alarm_list_item, parent, false);
			holder = new ViewHolder();
			holder.txtAlarmTitle = (TextView) view.findViewById(R.id.txtAlarmTitle);
			holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
			holder.txtRepeat = (TextView) view.findViewById(R.id.txtRepeat);
			holder.checkEffective = (CheckBox) view.findViewById(R.id.checkEffective);
			// 薄く表示した後に戻せるよう、レイアウトの文字色を退避
			holder.timeColors = holder.txtTime.getTextColors();
			holder.repeatColors = holder.txtRepeat.getTextColors();
			// 表示のみ。フォーカスを取ると行のタップが効かなくなる
			holder.checkEffective.setFocusable(false);
			holder.checkEffective.setClickable(false);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final AlarmSettingData setting = getItem(position);
		final Context context = getContext();
		// Position is zero-based, so the first row shows the alarm title followed by 1.
		holder.txtAlarmTitle.setText(context.getString(R.string.title_alarm) + (position + 1));
		holder.txtTime.setText(setting.getTime());
		holder.txtRepeat.setText(getRepeatText(context, setting));
		holder.checkEffective.setChecked(setting.isAlarmEffectiveFlag());

		// マナーモード中は音が鳴らないため薄く表示
		final boolean isSilent = isMannerMode && setting.isAlarmEffectiveFlag();
		// Both branches set a color, so a recycled row never keeps the previous item's dimming.
		setTextColor(holder.txtTime, holder.timeColors, isSilent);
		setTextColor(holder.txtRepeat, holder.repeatColors, isSilent);
		return view;
	}

	/**
	 * 繰り返しの表示文字列
	 *
	 * @param context
	 * @param setting アラーム設定情報
	 * @return 一度のみ / 毎日 / 選択した曜日 (例 "月 水 金")
	 */
	private static String getRepeatText(Context context, AlarmSettingData setting) {
		// Type 1 is daily and type 2 lists the chosen days; any other value, including 0, falls
		// through to once.
		if (setting.getRepeatType() == 1) {
			return context.getString(R.string.alarm_setting_daily);
		} else if (setting.getRepeatType() == 2) {
			final boolean[] isCheck = setting.getRepeatDayOfWeek();
			final StringBuilder sb = new StringBuilder();
			// Days are read in DAY_OF_WEEK order and joined with single spaces. With Monday,
			// Wednesday and Friday set, three names come back; with no day set, the text is empty.
			for (int i = 0; i < DAY_OF_WEEK_STR.length; i++) {
				if (isCheck[i]) {
					if (sb.length() > 0) {
						sb.append(" ");
					}
					sb.append(context.getString(DAY_OF_WEEK_STR[i]));
				}
			}
			return sb.toString();
		}
		return context.getString(R.string.alarm_setting_once);
	}

	/**
	 * 文字色を設定
	 *
	 * @param tv
	 * @param colors レイアウトの文字色
	 * @param isPale true:半透明にする
	 */
	private static void setTextColor(TextView tv, ColorStateList colors, boolean isPale) {
		if (isPale) {
			// Keeps the RGB of the layout's default color and sets alpha to 0x60, which is 96 of
			// 255: 0xFF333333 becomes 0x60333333. Only the default color is used while dimmed.
			tv.setTextColor((colors.getDefaultColor() & 0x00ffffff) | 0x60000000);
		} else {
			// Restores the saved list, including any state colors.
			tv.setTextColor(colors);
		}
	}

	/**
	 * 行のView保持用
	 */
	private static class ViewHolder {
		TextView txtAlarmTitle;
		TextView txtTime;
		TextView txtRepeat;
		CheckBox checkEffective;
		/**
		 * Captured at inflate time, before any dimming.
		 */
		ColorStateList timeColors;
		ColorStateList repeatColors;
	}
}
