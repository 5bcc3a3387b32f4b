/*
 * Lets the user pick the number of desktop screens, stores it with setDesktopScreens and finishes
 * with RESULT_OK. SettingMenuActivity waits for that result so it can close in turn. When the
 * screen is created, the list is checked from the stored screen count.
 */
package jp.co.dradania.gshock.home.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.home.model.util.HomeAppSettingsHelper;

public class SettingHomeScreenActivity extends Activity {

    private ListView listView;

    private String[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_setting);

        listView = (ListView) findViewById(R.id.setting_lv1);

        items = getResources().getStringArray(R.array.home_setting_screen);

        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));

        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each entry's text must parse as an integer, or the tap throws
                // NumberFormatException before anything is saved.
                int screen = Integer.parseInt(items[position]);

                HomeAppSettingsHelper.setDesktopScreens(SettingHomeScreenActivity.this.getApplicationContext(), screen);

                // The returned intent is empty, so the caller learns only that a choice was made,
                // not which one.
                Intent intent = new Intent();
                SettingHomeScreenActivity.this.setResult(Activity.RESULT_OK, intent);
                SettingHomeScreenActivity.this.finish();
            }
        });

        int screen = HomeAppSettingsHelper.getDesktopScreens(getApplicationContext());
        // Position is (screen - 1) / 2 with integer division: 1 and 2 map to 0, 3 and 4 to 1, and
        // 5 to 2. So the list entries step by two screens.
        listView.setItemChecked((screen - 1) / 2, true);

    }

}
