/*
 * Shows one row per alarm slot, loading each slot's saved AlarmSettingData from preferences in the
 * order of AlarmSettingData.ALARM_NUMBER. Tapping a row opens W1A2AlarmSettingActivity for that
 * slot. The list and adapter are rebuilt on every resume, so changes saved on the setting screen
 * appear on return. Row position is used as the index into ALARM_NUMBER, which holds because rows
 * are added in that same order.
 */
package jp.co.dradania.gshock.activity.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.adapter.AlarmListAdapter;
import jp.co.dradania.gshock.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.util.PreferencesUtil;

/**
 * アラーム画面
 */
public class W1A1AlarmListActivity extends AbstractBaseActivity {
	/** アラーム情報リスト  */
	private List<AlarmSettingData> alarmList;
	/** 表示用ListView  */
	private ListView listAlarm;
	/** 表示用Adapter  */
	private AlarmListAdapter adapter;

	/**
	 * リストの作成
	 */
	private void setMenu() {
		// The list is reused across resumes; clearing it first keeps each resume from appending a
		// second copy of every slot.
		if (alarmList != null) {
			alarmList.clear();
		} else {
			alarmList = new ArrayList<AlarmSettingData>();
		}
		// アラーム情報を読み込み
		for (int i = 0; i < AlarmSettingData.ALARM_NUMBER.length; i++) {
			alarmList.add(PreferencesUtil.readAlarmSetting(this, AlarmSettingData.ALARM_NUMBER[i]));
		}

		// 一覧表示を構成
		listAlarm = (ListView) findViewById(R.id.listAlarm);
		// A new adapter is built on each call with the current manner-mode flag; later flag
		// changes reach it through changeMannerMode.
		adapter = new AlarmListAdapter(this, alarmList, isMannerMode);
		listAlarm.setAdapter(adapter);

		registOnItemClickEvent(listAlarm);
	}

    @Override
    protected void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
        super.onItemClicked(adapter, view, position, id);
        // 設定画面に遷移
        Intent intent = new Intent(this, W1A2AlarmSettingActivity.class);
        // The position indexes ALARM_NUMBER directly, e.g. the third row opens ALARM_NUMBER[2].
        intent.putExtra(W1A2AlarmSettingActivity.PARAM_ALARM_NO, AlarmSettingData.ALARM_NUMBER[position]);
        startActivity(intent);
    }

    @Override
	public void onCreateExt(Bundle savedInstanceState) {
		setContentView(R.layout.alarm_list);
		setTitleStr(R.string.title_alarm);
	}

	@Override
	protected void onResumeExt() {
		setMenu();
	}

	@Override
	protected void onDestroyExt() {
		if (alarmList != null) {
			alarmList.clear();
			alarmList = null;
		}
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		if (listAlarm != null) {
			listAlarm.removeAllViewsInLayout();
			listAlarm = null;
		}
	}

	@Override
	protected void changeMannerMode(boolean isMannerMode) {
		if (adapter != null) {
			adapter.setMannerMode(isMannerMode);
		}
	}
}
