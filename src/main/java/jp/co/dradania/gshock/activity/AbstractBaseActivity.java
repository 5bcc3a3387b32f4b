/*
 * Base activity for the app's screens: it plays a click sound on registered views unless the
 * ringer is silent or vibrate, opens web pages from the options menu, and keeps a repeating
 * ten-minute status-bar notification while the watch ringtone is set to silent. onCreate reads
 * whether the watch ringtone setting is supported, registers a ringer-mode receiver, prepares the
 * sound and calls onCreateExt, then starts the notification timer. onResume restarts that timer,
 * onStop cancels it and onDestroy releases the player and receiver. Subclasses add their own work
 * through the *Ext hooks. The next notification time is static, so every instance shares one
 * countdown.
 */
package jp.co.dradania.gshock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.twitter.W3APTwitterClientListActivity;
import jp.co.dradania.gshock.activity.twitter.W3STTwitterSettingActivity;
import jp.co.dradania.gshock.util.CLog;
import jp.co.dradania.gshock.util.PreferencesUtil;

public abstract class AbstractBaseActivity extends Activity {

    /**
     * Read from a resource at the start of each onCreate, before onCreateExt, so subclass setup
     * already sees the current value.
     */
    protected static boolean isDebug = false;

    /**
     * True when the stored ringtone type parses as an integer. It is static and rewritten in
     * onCreate only when the preference says setting data was fetched, so otherwise it keeps its
     * last value. It selects the options menu and gates isSilent.
     */
    protected static boolean isSupportBTL = false;

    /**
     * Click sound prepared by setSound; it is stopped and released in onDestroy.
     */
    protected MediaPlayer mediaPlayer;

    /**
     * True while the ringer is silent or vibrate; refreshed in onResume and by EventReceiver, and
     * it suppresses the click sound.
     */
    protected boolean isMannerMode = false;

    /**
     * True from onCreate until the first onResume, which uses it to restart the notification
     * countdown from scratch.
     */
    protected boolean isCreated = false;
    
    protected ProgressDialog progressDialog;
    
    /**
     * Wall-clock millis of the next silent notification, shared by all activities so that moving
     * between screens continues one countdown; zero means no time is pending.
     */
    private static long nextSilentNotificationTime = 0;
    
    private Handler silentNotificationHandler = new Handler();
    
    private EventReceiver receiver;
    
    private Runnable silentNotificationRunnable;
    
    // ten minutes
    private final long REPEAT_INTERVAL = 600000;
    
    /**
     * Serialises the clear-then-post timer steps issued from lifecycle methods, the repeating
     * runnable and the dialog button.
     */
    private Object lockObj = new Object();
    
    /**
     * Shared listener that routes clicks from views passed to registOnClickEvent into onClicked.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onClicked(v);
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
            onItemClicked(adapter, view, position, id);
        }
    };

    /**
     * Picks one of two menu layouts depending on isSupportBTL.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (isSupportBTL) {
            inflater.inflate(R.menu.options_menu, menu);
        } else {
            inflater.inflate(R.menu.options_menu_no_support_btl, menu);
        }
        return true;
    }

    /**
     * Each known item opens a URL from string resources, and the app-info URL also depends on
     * isSupportBTL. Every item, known or not, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case R.id.menuWebSite:
                webTo(getString(R.string.url_menu_web_site));
                break;
            case R.id.menuAppInfo:
                if (isSupportBTL) {
                    webTo(getString(R.string.url_menu_app_info));
                } else {
                    webTo(getString(R.string.url_menu_app_info_no_support_btl));
                }
                break;
            case R.id.menuBluetooth:
                webTo(getString(R.string.url_menu_introduce));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Ids that have no view in the current layout are skipped without error.
     */
    protected void registOnClickEvent(final int... idList) {
        for (int id : idList) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(clickListener);
            }
        }
    }

    protected void registOnItemClickEvent(final ListView lv) {
        if (lv != null) {
            lv.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * An override that does not call super loses the click sound; the sound is skipped in manner
     * mode.
     */
    protected void onClicked(final View v) {
        if (!isMannerMode) {
            mediaPlayer.start();
        }
    }

    protected void onItemClicked(final AdapterView<?> adapter, final View view, final int position, final long id) {
        if (!isMannerMode) {
            mediaPlayer.start();
        }
    }

    protected void showToast(final int id) {
        showToast(getString(id));
    }

    protected void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void setTitleStr(final int strId) {
        TextView tv = (TextView) findViewById(R.id.txtTitle);
        if (tv != null) {
            tv.setText(strId);
        }
    }

    protected void webTo(final String url) {
        webTo(url, true);
    }

    /**
     * A null url does nothing. If no app can view the url, a toast is shown, or with handleError
     * false the ActivityNotFoundException is rethrown to the caller.
     */
    protected void webTo(final String url, boolean handleError) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // cannot find browser app.
                if (!handleError) {
                    throw e;
                }
                showBrowserDisabledToast();
            }
        }
    }

    protected void showBrowserDisabledToast() {
        Toast.makeText(getApplicationContext(), R.string.browser_is_disabled, Toast.LENGTH_SHORT).show();
    }

    protected void debugLog(final String mes) {
        CLog.debug(this.getClass().getSimpleName(), mes);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debugLog("onCreate");
        
        isCreated = true;
        
        isDebug = getResources().getBoolean(R.bool.is_debug);
        // Determined whether getting DefaultBtringtoneSet
        if (PreferencesUtil.isGetBTLSettingData(this)) {
            // Support depends on the saved type parsing as an integer: for example "2" gives true,
            // while "" or "abc" gives false. isSilent later passes this value to RingtoneManager
            // as a ringtone type.
            String type = PreferencesUtil.readTypeBtRingtone(this);
            if (type != null && type.length() > 0) {
                try {
                    Integer.parseInt(type);
                    isSupportBTL = true;
                } catch (Exception e) {
                    // Not Support Watch setting
                    isSupportBTL = false;
                }
            } else {
                isSupportBTL = false;
            }
        }
        
        // Observes when audio mode changed.
        IntentFilter filter = new IntentFilter();
        // Ringer changes made while this screen exists update isMannerMode through EventReceiver;
        // the receiver is unregistered in onDestroy.
        filter.addAction(android.media.AudioManager.RINGER_MODE_CHANGED_ACTION);
        receiver = new EventReceiver();
        registerReceiver(receiver, filter);
        setSound();
        // For Ext
        try {
            // Subclass setup runs after the sound and receiver are ready. Its exceptions are only
            // printed, so creation still finishes and the timer is still set up.
            onCreateExt(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Each run shows the notification and then schedules itself again; inside run, this is the
        // runnable itself.
        silentNotificationRunnable = new Runnable() {
		    public void run () {
		        synchronized(lockObj) {
		        	setSilentNotification();
		        	clearTimerForSilentNotification(this);
		        	setTimerForSilentNotification(this);
		        }
		    }
        };
        
        // Any pending run is removed before posting, so this handler holds at most one queued run.
        synchronized(lockObj) {
	        clearTimerForSilentNotification(silentNotificationRunnable);
	        setTimerForSilentNotification(silentNotificationRunnable);
        }
    }
    
    protected void setTimerForSilentNotification(Runnable runnable) {
        // Schedules only when the ringtone is silent and this activity is the task's root, so
        // screens stacked above the root post no runs of their own.
        if (isSilent(this) && isTaskRoot()) {
	    	long interval = REPEAT_INTERVAL;
	        long nowTime = System.currentTimeMillis();
	        // Example: if the next time is 240000 ms away, post after 240000 ms. Otherwise post
	        // after the full 600000 ms and set the shared next time to now + 600000.
	        if (AbstractBaseActivity.nextSilentNotificationTime > nowTime) {
	        	interval = AbstractBaseActivity.nextSilentNotificationTime - nowTime;
        	} else {
        		AbstractBaseActivity.nextSilentNotificationTime = nowTime + REPEAT_INTERVAL;
        	}
	    	silentNotificationHandler.postDelayed(silentNotificationRunnable, interval);
        }
    }
    
    protected void clearTimerForSilentNotification(Runnable runnable) {
    	silentNotificationHandler.removeCallbacks(runnable);
    }
    
    protected void setSilentNotification() {
    	// Silence is checked again at fire time. Once the ringtone is no longer silent, nothing is
    	// shown and the following setTimer call posts nothing either.
    	if (isSilent(this)) {
	    	try {
		    	SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
		    	Date date = new Date();
		    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    	Notification notification = new Notification(R.drawable.ico_72x72_a, this.getString(R.string.notification), System.currentTimeMillis());
				RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.custom_notification);
				// The time is shown in h:mm form, for example 14:05 appears as 2:05.
				contentView.setTextViewText(R.id.timeTextView, sdf.format(date));
				notification.contentView = contentView;
				notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		        // The id is fixed, so each call replaces the earlier notification instead of
		        // adding another. Any failure above is swallowed.
		        notificationManager.notify(R.string.app_name, notification);
	    	} catch(Exception e) {
	    		
	    	}
    	}
    }
    
    protected void clearSilentNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // Cancels every notification this app has posted, not only the silent one.
	    notificationManager.cancelAll();
    }

    protected void setSound() {
        // Hardware volume keys then adjust the media stream, the same stream the click sound plays
        // on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        int soundId = R.raw.se_watch;
        // The top screen and the two Twitter screens use a different click sound from every other
        // screen.
        if (this instanceof HBTPTopActivity || this instanceof W3STTwitterSettingActivity
                || this instanceof W3APTwitterClientListActivity) {
            soundId = R.raw.se_sound;
        }
        try {
            Uri soundUri = Uri.parse("android.resource://" + getPackageName()
                    + "/" + soundId);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, soundUri);
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The player is prepared once here so that later start calls play at once; on failure
            // the errors are only printed.
            mediaPlayer.prepare();
        } catch (IllegalArgumentException ignore) {
            ignore.printStackTrace();
        } catch (SecurityException ignore) {
            ignore.printStackTrace();
        } catch (IllegalStateException ignore) {
            ignore.printStackTrace();
        } catch (IOException ignore) {
            ignore.printStackTrace();
        }
        return;
    }
    
    protected void onCreateExt(Bundle savedInstanceState) {}

    @Override
    protected void onResume() {
        debugLog("onResume");
        super.onResume();
 
        try {
            // Unlike onCreateExt, a failure here is shown to the user in an error dialog.
            onResumeExt();
        } catch (Exception e) {
            showErrorDialog(e.toString());
        }
        AudioManager am = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // Syncs isMannerMode with the current ringer state; silent and vibrate both count as
        // manner mode.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            isMannerMode = true;
        } else {
            isMannerMode = false;
        }
        
        synchronized(lockObj) {
	        // On the first resume after creation the shared countdown restarts, so the next
	        // notification comes a full 600000 ms later. Later resumes keep the remaining time: a
	        // resume with 240000 ms left posts after 240000 ms.
	        if (isCreated) {
	    		AbstractBaseActivity.nextSilentNotificationTime = 0;
	    	}
	        
        	clearTimerForSilentNotification(silentNotificationRunnable);
        	setTimerForSilentNotification(silentNotificationRunnable);
        }
		// Cleared here so that only the first resume restarts the countdown.
		isCreated = false;
    }
    
    protected void onResumeExt() {}
    
    @Override
    protected void onPause() {
        super.onPause();
        onPauseExt();
    }
    
    protected void onPauseExt() {}
    
    @Override
    protected void onDestroy() {
        debugLog("onDestroy");
        super.onDestroy();
        
        onDestroyExt();
        
        // Stops and frees the player, then nulls it so the field no longer points at a released
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Pairs with registerReceiver in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    
    protected void onDestroyExt() {}
    
    @Override
    protected void onStop() {
    	debugLog("onStop");
    	super.onStop();
    	
    	onStopExt();
    	
    	synchronized(lockObj) {
	    	// A stopped screen keeps no pending run. The shared next time is left in place, so the
	    	// next screen that resumes continues the same countdown.
	    	clearTimerForSilentNotification(silentNotificationRunnable);
    	}
    }
    
    protected void onStopExt() {}
    
    @Override
    protected void onRestart() {
        debugLog("onRestart");
        super.onRestart();
    }
    
    protected void changeMannerMode(boolean isMannerMode) {}

    /**
     * A missing ringer extra (-1) counts as normal mode. After isMannerMode is updated,
     * changeMannerMode lets subclasses react.
     */
    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(android.media.AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                int mode = intent.getIntExtra(android.media.AudioManager.EXTRA_RINGER_MODE, -1);
                if (mode == AudioManager.RINGER_MODE_SILENT
                        || mode == AudioManager.RINGER_MODE_VIBRATE) {
                    isMannerMode = true;
                } else {
                    isMannerMode = false;
                }
                changeMannerMode(isMannerMode);
            }
        }
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until dismissProgressDialog is
     * called.
     */
    protected void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        try {
            // Does nothing when no dialog is showing; errors from dismiss are ignored.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * True only when the watch ringtone is supported, the silent confirmation preference is on,
     * and the system default ringtone URI for the stored type equals the uri_silent string. Any
     * exception, such as a non-numeric type, gives false.
     */
    protected boolean isSilent(final Context context) {
        try {
            if (!isSupportBTL) return false; // No Support Watch Ringtone
            if (PreferencesUtil.readBtringtoneSilentConfirm(context)) {
                Uri uri;
                    String uriSilent = this.getResources().getString(R.string.uri_silent);
                    if (uriSilent != null) {
                        uri = RingtoneManager.getActualDefaultRingtoneUri(this,
                        Integer.parseInt(PreferencesUtil.readTypeBtRingtone(this)));
                        if (uri != null && uri.toString().equals(uriSilent)) {
                            return true;
                        }
                    }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    protected void setSilentDialog(final Context context) {
        try {
            // The dialog is shown only while isSilent is true. If the checkbox is ticked when OK
            // is pressed, the confirmation preference is saved as off, so isSilent returns false
            // from then on; the pending run is also cancelled and all notifications are removed.
            if(isSilent(context)) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.hub_silent_confirm_dialog);
                final CheckBox checkConfirm = (CheckBox) dialog.findViewById(R.id.checkConfirm);
                Button btnOk = (Button) dialog.findViewById(R.id.btnYes);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                        if (checkConfirm.isChecked()) {
                            PreferencesUtil.saveBtringtoneSilentConfirm(context, false);
                            
                            synchronized(lockObj) {
		                    	clearTimerForSilentNotification(silentNotificationRunnable);
		                        clearSilentNotification();
                            }
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * A plain alert showing the message, with no buttons set.
     */
    protected void showErrorDialog(final String msg) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("ERROR");
        dlg.setMessage(msg);
        dlg.show();
    }
}
