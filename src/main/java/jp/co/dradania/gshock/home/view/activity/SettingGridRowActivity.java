/*
 * Lets the user pick a desktop column count from a single-choice list and saves it with
 * HomeAppSettingsHelper.setDesktopColumns. It reuses the grid layout and the same string array as
 * SettingGridLineActivity. The stored count is read once in onCreate to check an entry, and a tap
 * parses, saves and finishes without returning a result.
 */
package jp.co.dradania.gshock.home.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.home.model.util.HomeAppSettingsHelper;

public class SettingGridRowActivity extends Activity {

    private ListView listView;

    /**
     * List labels, which the click handler turns back into numbers with Integer.parseInt, so a
     * non-numeric entry throws NumberFormatException on tap before anything is stored.
     */
    private String[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_setting_grid);

        listView = (ListView) findViewById(R.id.setting_lv1);

        items = getResources().getStringArray(R.array.home_setting_row_and_column);

        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));

        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int columns = Integer.parseInt(items[position]);
                HomeAppSettingsHelper.setDesktopColumns(SettingGridRowActivity.this.getApplicationContext(), columns);
                SettingGridRowActivity.this.finish();
            }
        });

        int columns = HomeAppSettingsHelper.getDesktopColumns(getApplicationContext());

        // Maps the stored count to a list position of count minus 3, so 6 checks position 3; any
        // other value leaves the list with nothing checked.
        switch (columns) {
        case 3:
            listView.setItemChecked(0, true);
            break;
        case 4:
            listView.setItemChecked(1, true);
            break;
        case 5:
            listView.setItemChecked(2, true);
            break;
        case 6:
            listView.setItemChecked(3, true);
            break;
        }

    }

}
