/*
 * Splash screen that flips a ViewFlipper every second while it downloads a per-model settings
 * list, then opens the top screen. A daemon Timer ticks every 1000 ms, starting after 1000 ms.
 * Each tick fetches and parses the list on the timer thread, then posts to the main thread, which
 * moves on once 3000 ms have passed and a fetch has ended. The matching ringtone type is stored
 * through PreferencesUtil for the base activity's onCreate to read. Back or destroying the screen
 * cancels the timer.
 */
package jp.co.dradania.gshock.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ViewFlipper;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.util.HttpUtil;
import jp.co.dradania.gshock.util.PreferencesUtil;

/**
 * FUNCTION: Show the splashscreen of G-SHOCK Hub
 */

public class HBSPSplashActivity extends AbstractBaseActivity {
    private static final int SPLASH_SHOW_TIME = 3000;

    private static final int SPLASH_ANIMATION_INTERSPACE = 1000;
    
    Timer timer;

    /**
     * Set when any fetch attempt ends, whether or not it succeeded, so a failed download does not
     * hold the splash screen.
     */
    private boolean isSetting = false;

    @Override
    protected void onDestroyExt() {
        // Stops the ticks, so no fetch or navigation happens after the screen is gone.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    @Override
    protected void onCreateExt(final Bundle savedInstanceState) {
        setContentView(R.layout.splash);
        PreferencesUtil.enableLiveWallPaper(this);
        final ViewFlipper vf = (ViewFlipper) findViewById(R.id.viewFlipper);
        final long startTime = System.currentTimeMillis();
        timer = new Timer(true);
        final Handler handler = new Handler();
        // For example, the ticks at about 1000 ms and 2000 ms flip the view. The tick at about
        // 3000 ms opens the next screen if a fetch has ended; otherwise flipping continues each
        // second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Setting Bluetooth
                        getBluetoothLowEnergySetting();
                handler.post(new Runnable() {
                    public void run() {
                        if (((SPLASH_SHOW_TIME <= (System.currentTimeMillis() - startTime)) && isSetting)) {
                            nextActivity();
                        } else {
                            vf.showNext();
                        }
                    }
                });
            }
        }, SPLASH_ANIMATION_INTERSPACE, SPLASH_ANIMATION_INTERSPACE);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Any menu choice also closes the splash screen.
        boolean result = super.onOptionsItemSelected(item);
        finish();
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent e) {
        if (e.getKeyCode() ==  KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {
            // Back button
            if(timer!=null){
                timer.cancel();
                timer=null;
            }
        }
        return super.dispatchKeyEvent(e);
    }

    private void nextActivity() {
        closeOptionsMenu();

            Intent intent = new Intent(this, HBTPTopActivity.class);
            startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    private void getBluetoothLowEnergySetting() {
        try {
           byte[] byteArray = null;
            // isDebug is already set by the base onCreate before onCreateExt starts this timer.
            if(!isDebug){
                byteArray = HttpUtil.getByteArrayFromURL(new URL(getString(R.string.url_btl_setting)));
            }else{
                byteArray = HttpUtil.getByteArrayFromURL(new URL(getString(R.string.url_btl_setting_debug)));
            }
            // A null download still ends the attempt but leaves the stored settings unchanged.
            if(byteArray==null) {
                isSetting = true;
                return;
            }
            isSetting = true;
            // The body is decoded as Shift_JIS and read as lines of model,type; empty lines and
            // lines with fewer than two fields are skipped.
            String settingData = new String(byteArray, "SJIS");
            String[] arrSettingData = settingData.split("\n");

            for (int idx = 0; idx < arrSettingData.length; idx++) {
                String data = arrSettingData[idx];
                if (data == null || data.length() <= 0) continue;
                String[] device = data.split(",");
                if (device.length < 2) continue;

                String modelName = device[0];
                if (modelName != null && modelName.length() > 0) {
	                modelName = modelName.trim();
	                debugLog("device modelName=>"+Build.MODEL+" setting modelName=>"+modelName);
	                // For example, the line "X1, 2" on a device whose Build.MODEL is X1 stores
	                // type "2" and stops. A non-numeric type is ignored, and later lines are still
	                // checked.
	                if (modelName.equals(Build.MODEL)) {
	                    if (device[1] != null && device[1].length() > 0) {
	                        String strTypeBtRingtone = device[1].trim();
	                        try {
	                            Integer.parseInt(strTypeBtRingtone);
	                            PreferencesUtil.saveBLTSettingData(this, true, strTypeBtRingtone);
	                            debugLog("setting finished");
	                            return;
	                        } catch (Exception ignore) {
	                        }
	                    } else {
	                        debugLog("btringtone type is null");
	                    }
	                } else {
	                    debugLog("not equal device name");
	                }
                }
            }
            // When no line matches, the fetched flag is stored with a null type; the base onCreate
            // treats a null or empty type as unsupported.
            PreferencesUtil.saveBLTSettingData(this, true, null);

        } catch (Exception ignore) {
        }
        isSetting = true;
    }

}
