/*
 * Shows the home settings menu and opens one picker for each tapped row. Position 0 opens the
 * screen-count picker, 1 opens SettingGridRowActivity and 2 opens SettingGridLineActivity. Only
 * the screen-count picker is started for a result. When it returns, this menu passes RESULT_OK to
 * its own caller and closes, while the two grid pickers simply return to the menu.
 */
package jp.co.dradania.gshock.home.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.dradania.gshock.R;

public class SettingMenuActivity extends Activity {

    /**
     * Request code that lets onActivityResult recognise the reply from the screen-count picker.
     */
    private static final int REQUEST_SETTING_HOMESCREEN = 10001;

    private ListView menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_setting_menu);

        menuList = (ListView) findViewById(R.id.setting_menu_list);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent;
                // A position beyond 2 matches no case and does nothing.
                switch (position) {
                case 0:
                    intent = new Intent(SettingMenuActivity.this, SettingHomeScreenActivity.class);
                    SettingMenuActivity.this.startActivityForResult(intent, REQUEST_SETTING_HOMESCREEN);
                    break;
                case 1:

                    intent = new Intent(SettingMenuActivity.this, SettingGridRowActivity.class);
                    SettingMenuActivity.this.startActivity(intent);
                    break;
                case 2:

                    intent = new Intent(SettingMenuActivity.this, SettingGridLineActivity.class);
                    SettingMenuActivity.this.startActivity(intent);
                    break;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        // resultCode is never read, so this branch reports RESULT_OK and finishes even when the
        // picker was left with Back and sent RESULT_CANCELED. data is forwarded as received and
        // may be null.
        case REQUEST_SETTING_HOMESCREEN:

            setResult(RESULT_OK, data);
            finish();
            break;

        default:
            // Any other request code reports RESULT_CANCELED but leaves the menu open.
            setResult(RESULT_CANCELED, data);
            break;
        }

    }

}
