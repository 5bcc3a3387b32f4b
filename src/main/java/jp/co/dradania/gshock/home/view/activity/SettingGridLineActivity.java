/*
 * Lets the user pick a desktop row count from a single-choice list and saves it with
 * HomeAppSettingsHelper.setDesktopRows. onCreate fills the list from a string array and checks the
 * entry matching the stored row count. A tap parses the tapped label as a number, stores it and
 * closes the screen without returning a result.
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

public class SettingGridLineActivity extends Activity {

    private ListView listView;

    /**
     * List labels, which the click handler parses back with Integer.parseInt, so an entry that is
     * not a decimal number throws NumberFormatException on tap before anything is saved.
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
                int line = Integer.parseInt(items[position]);
                HomeAppSettingsHelper.setDesktopRows(SettingGridLineActivity.this.getApplicationContext(), line);
                SettingGridLineActivity.this.finish();
            }
        });

        int line = HomeAppSettingsHelper.getDesktopRows(getApplicationContext());

        // Maps the stored count to a list position of count minus 3, so 5 checks position 2; a
        // stored value outside 3 to 6 leaves no entry checked.
        switch (line) {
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
