/*
 * Lets the user choose a 12- or 24-hour clock display. The stored choice checks its radio button
 * on creation. Pressing the setting button compares the checked button with that stored value and
 * saves and refreshes the widget only when the choice changed, then always shows a confirmation
 * and closes.
 */
package jp.co.dradania.gshock.activity.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.util.AlarmUtil;
import jp.co.dradania.gshock.util.PreferencesUtil;

public class W1TSWatchSettingActivity extends AbstractBaseActivity {
    /**
     * Holds the choice read from preferences in onCreateExt; setting() compares against this
     * stored value, not the live radio state.
     */
    private boolean isClockDisplay12 = true;

    @Override
    public void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.watch_setting);
        setTitleStr(R.string.title_wat);
        registOnClickEvent(R.id.btnSetting);
        this.registOnClickEvent(R.id.btnClockDisplay12,
                R.id.btnClockDisplay24);

        this.isClockDisplay12 = PreferencesUtil.readClockDisplay(this);

        if (this.isClockDisplay12) {
            RadioButton rb = (RadioButton) findViewById(R.id.btnClockDisplay12);
            rb.setChecked(true);
        } else {
            RadioButton rb = (RadioButton) findViewById(R.id.btnClockDisplay24);
            rb.setChecked(true);
        }
    }

    @Override
    protected void onClicked(View v) {
        super.onClicked(v);
        switch (v.getId()) {
            case R.id.btnSetting :
                setting();
                break;
            default :
                break;
        }
    }

    private void setting() {
        RadioGroup rg = (RadioGroup) findViewById(R.id.radioClockDisplay);

        // Any checked id other than the 12-hour button, including none checked, counts as 24-hour.
        boolean clockDisplay = rg.getCheckedRadioButtonId() == R.id.btnClockDisplay12;
        if (this.isClockDisplay12 != clockDisplay) {
            PreferencesUtil.saveClockDisplay(this, clockDisplay);
            AlarmUtil.updateWidget(this);
        }
        showToast(R.string.watch_alarm_setting);
        this.finish();

    }
}
