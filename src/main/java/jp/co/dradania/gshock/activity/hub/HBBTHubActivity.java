/*
 * Drives the settings screen for watch notifications: call and mail alerts, per-mailer switches,
 * alarm, schedule and pedometer alerts, a find-me ringtone and time sync. On create, the carrier
 * is taken from the SIM operator name and the ringtone type from preferences. initBluetoothSetting
 * then fills a shared BluetoothSettingData, either from the BluetoothExt setting objects or from
 * preferences depending on isUseBluetooth, and copies it into the check boxes and radio buttons.
 * Each click in onClicked flips one field of that object, writes it back to the same store, and
 * may open an animated preview dialog. The ringtone list is built on a worker thread and handed to
 * the list view through a Handler on the main thread.
 */
package jp.co.dradania.gshock.activity.hub;

import android.app.Dialog;
import android.bluetooth.BluetoothExtAlertNotifSetting;
import android.bluetooth.BluetoothExtTimeSetting;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.adapter.RingtoneListAdapter;
import jp.co.dradania.gshock.data.hub.BluetoothSettingData;
import jp.co.dradania.gshock.data.hub.RingtoneData;
import jp.co.dradania.gshock.util.ComponentUtil;
import jp.co.dradania.gshock.util.PreferencesUtil;

/**
 * Hubを操作するActivityです.
 */
public class HBBTHubActivity extends AbstractBaseActivity {
	/**
	 * Tab buttons in the same order as the ViewFlipper children; changeTab uses each index both to
	 * find the button and as the child to display, so this order must match the layout.
	 */
	private static final int[] tabIds = new int[]{R.id.btnAlarmNotification, R.id.btnFindeMe, R.id.btnTime};
	/**
	 * Call status radio buttons; readBluetoothSetting stores 0, 1 and 2 for all, contacts-only and
	 * selected-only, which is the same order as these ids.
	 */
	private static final int[] callStatusIds = new int[]{R.id.btnCallAll, R.id.btnCallRegist, R.id.btnCallDesignation};
	/**
	 * Mail status radio buttons, ordered like the call ones; index 0, the first id, is the value
	 * the mail narrowing confirmation checks for.
	 */
	private static final int[] mailStatusIds = new int[]{R.id.btnMailAll, R.id.btnMailRegist, R.id.btnMailDesignation};
	/**
	 * Carrier ids set from the SIM operator name in onCreateExt; any other operator leaves
	 * carrirId at 0, which takes the else branches that hide the message and carrier mail rows.
	 */
	private static final int CARRIR_ID_DOCOMO = 1;
	private static final int CARRIR_ID_AU = 2;
	private static final int CARRIR_ID_SOFTBANK = 3;
	/**
	 * Compared with the upper-cased SIM operator name, so these must be upper case; the match is
	 * exact equality, not a prefix test.
	 */
	private static final String SIM_OPERATOR_DOCOMO = "NTT DOCOMO";
	private static final String SIM_OPERATOR_AU = "KDDI";
	private static final String SIM_OPERATOR_SOFTBANK = "SOFTBANK";
	private static final int PREVIEW_REST_SEC = 2;
	private static final int PREVIEW_ANIME_SEC = 2;
	/**
	 * Frame rate of the preview animation; 8 gives a timer period of (1 / 8) * 1000 = 125 ms in
	 * showPreviewDialog.
	 */
	private static final int PREVIEW_FPS = 8;

	/**
	 * Sound played when a find-me entry is picked; replaced on each pick and stopped on pause, tab
	 * change and preview dismissal.
	 */
	private Ringtone ringtone;
	/**
	 * Settings object shared by every click handler; each toggle reads the old value from here, so
	 * it must stay in step with the widgets.
	 */
	private BluetoothSettingData setting;
	/**
	 * Filled on a worker thread by createMusicList; list positions equal indices here, with
	 * RingtoneManager ringtones first and external audio files after them.
	 */
	private List<RingtoneData> ringtoneList;
	/**
	 * Index in ringtoneList of the selected entry; onItemClicked compares the tapped position with
	 * it to tell a repeat tap on the playing entry from a new pick.
	 */
	private int prevRingtoneIndex = 0;
	/**
	 * Title of the saved find-me sound, shown in txtFindMe once the list is loaded; it stays null
	 * when no entry matches the saved URI.
	 */
	private String ringtoneName = "";
	/**
	 * When true, turning a feature on opens the preview dialog; persisted under
	 * key_bluetooth_preview.
	 */
	private boolean isPreview = false;
	/**
	 * True when settings are read and written through the BluetoothExt classes; false makes every
	 * read and write go through PreferencesUtil instead.
	 */
	private boolean isUseBluetooth = false;
	/**
	 * Ringtone type parsed from preferences and passed to RingtoneManager for the default and
	 * actual URI of the find-me sound.
	 */
	private int typeBtRingtone = 0;
	private int carrirId = 0;
	/**
	 * True while the find-me tab is shown; onResumeExt uses it to rebuild the settings and show
	 * the silent dialog again.
	 */
	private boolean isFindMe = false;
	/**
	 * Timer ticks counted since the last reset of the preview animation.
	 */
	private int cntPreview = 0;
	/**
	 * Whether the preview is in its animating phase (true) or its resting phase with both flippers
	 * hidden.
	 */
	private boolean isPreviewAnimation = true;
	/**
	 * Last preview dialog shown, kept so onDestroyExt can dismiss it.
	 */
	private Dialog previewDialog;
	@Override
	protected void onPauseExt() {
		// Stops the find-me sound so it does not keep playing while the activity is in the
		// background.
		stopRingtone();
	};
	@Override
	protected void onDestroyExt() {
		// A preview dialog still open is dismissed, which also cancels its timer.
		if (previewDialog != null) {
			previewDialog.dismiss();
		}
		if (setting == null) {
			if (ringtone != null) {
				ringtone = null;
			}
			if (ringtoneList != null) {
				ringtoneList.clear();
				ringtoneList = null;
			}
		}
	};

	@Override
	protected void onCreateExt(Bundle savedInstanceState) {
		setContentView(R.layout.hub);
		setTitleStr(R.string.top_menu_hub);

		// The SIM operator name picks which mailer rows and device calls are used; toUpperCase
		// lets the match against the upper-case constants ignore case.
		TelephonyManager telephManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String carrirName = telephManager.getSimOperatorName().toUpperCase();
		debugLog("carrirName=>" + carrirName);
		if (SIM_OPERATOR_DOCOMO.equals(carrirName)) {
			carrirId = CARRIR_ID_DOCOMO;
		} else if (SIM_OPERATOR_AU.equals(carrirName)) {
			carrirId = CARRIR_ID_AU;
		} else if (SIM_OPERATOR_SOFTBANK.equals(carrirName)) {
			carrirId = CARRIR_ID_SOFTBANK;
		}

		// A preference value that is not an int ends the activity; finish() only requests the
		// close, so the rest of this method still runs.
		try {
			typeBtRingtone = Integer.parseInt(PreferencesUtil.readTypeBtRingtone(this));
			debugLog("typeBtRingtone->" + typeBtRingtone);
		} catch (Exception e) {
			finish();
		}

		// Must run after carrirId and typeBtRingtone are set, since both decide which settings are
		// read and which ringtone URI is used.
		initBluetoothSetting();
		isFindMe = false;

		// The first tab starts highlighted, matching the ViewFlipper's first child.
		ImageButton btn = (ImageButton)findViewById(R.id.btnAlarmNotification);
		btn.setBackgroundResource(R.drawable.bg_tab_current);

		// Every registered id is routed to onClicked; a row's group id and its switch share one
		// case there, so tapping either toggles the same setting.
		registOnClickEvent(R.id.btnAlarmNotification, R.id.btnFindeMe, R.id.btnTime);
		registOnClickEvent(R.id.btnPreview);

		// 着信
		registOnClickEvent(R.id.groupCall, R.id.btnCallSwitch, R.id.btnCallFlipper);
		registOnClickEvent(R.id.btnCallAll, R.id.btnCallRegist, R.id.btnCallDesignation);
		registOnClickEvent(R.id.groupCallAll, R.id.groupCallRegist, R.id.groupCallDesignation);

		// メール
		registOnClickEvent(R.id.groupMail, R.id.btnMailSwitch, R.id.btnMailFlipper);
		registOnClickEvent(R.id.btnMailAll, R.id.btnMailRegist, R.id.btnMailDesignation);
		registOnClickEvent(R.id.groupMailAll, R.id.groupMailRegist, R.id.groupMailDesignation);

		// メーラー
		registOnClickEvent(R.id.btnMailerEmailSwitch, R.id.btnMailerGmailSwitch, R.id.btnMailerMessageSwitch, R.id.btnMailerCarrirMailSwitch);
		registOnClickEvent(R.id.groupMailerEmail, R.id.groupMailerGmail, R.id.groupMailerMessage, R.id.groupMailerCarrirMail);

		// CAL21の場合は歩数計の項目を非表示にする
		if("CAL21".equals(Build.MODEL)){
			// On one device model the pedometer row and its divider are hidden; their click
			// handlers are still registered below.
			findViewById(R.id.groupPedometer).setVisibility(View.GONE);
			findViewById(R.id.groupPedometer_line).setVisibility(View.GONE);
		}

		// アラーム通知
		registOnClickEvent(R.id.groupAlarm, R.id.groupSchedule, R.id.groupPedometer);
		registOnClickEvent(R.id.btnAlarmSwitch, R.id.btnScheduleSwitch, R.id.btnPedometerSwitch);

		// FindMe
		registOnClickEvent(R.id.groupFindMe, R.id.btnFindMeFlipper);

		// 時刻
		registOnClickEvent(R.id.groupTimeSync, R.id.btnTimeSyncSwitch);

	}

	@SuppressWarnings("deprecation")
	private void createMusicList() {
		// Runs on the worker thread started in initBluetoothSetting and sets ringtoneList,
		// ringtoneName and prevRingtoneIndex for the saved URI. Any exception is printed and
		// leaves whatever part of the list was already built.
		ringtoneList = new ArrayList<RingtoneData>();

		try {
		    RingtoneManager rm = new RingtoneManager(this);
	        Cursor cursor = rm.getCursor();
	        // Saved find-me URI, compared as a string with each entry's URI in both loops.
	        String strUri = setting.getFindMeRingtoneUri();
	        String uriSilent = getResources().getString(R.string.uri_silent);
	        // Reset so that when nothing matches, the title shown later is null.
	        ringtoneName = null;
	        // Running list position across both sources, so the second loop can record the list
	        // index of a match.
	        int musicCnt = 0;
	        for (int i = 0; i < cursor.getCount(); i++) {
	            // Stops early when the activity is closing; the list is emptied, and the posted UI
	            // update still runs afterwards with that empty list.
	            if (isFinishing()) {
	                ringtoneList.clear();
	                return ;
	            }

	            Ringtone r = rm.getRingtone(i);
	            Uri ringtoneUri = rm.getRingtoneUri(i);
	            RingtoneData data = new RingtoneData(ringtoneUri, r.getTitle(this));
	            // A saved silent URI is not matched against the system ringtones.
	            if (strUri != null && !strUri.equals(uriSilent)){
	                if (ringtoneUri.toString().equals(strUri)) {
	                    data.setSelect(true);
	                    ringtoneName = data.getTitle();
	                    // Here i equals musicCnt because each iteration adds exactly one entry, so
	                    // i is the list index.
	                    prevRingtoneIndex = i;
	                }
	            }
	            ringtoneList.add(data);
	            musicCnt++;
	        }

	        // Second source: audio files on external storage, queried for id and title only.
	        ContentResolver cr = getApplicationContext().getContentResolver();

	        String strName = MediaStore.Audio.Media.TITLE;
	        String strId = MediaStore.Audio.Media._ID;

	        Cursor sdCursor = cr.query(
	                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ,
	                    new String[]{strId, strName}, null, null, null);

	            if (sdCursor != null) {
	                while (sdCursor.moveToNext()) {
	                    String title = sdCursor.getString(sdCursor.getColumnIndex(strName));
	                    // The content URI is the collection URI, a slash and the row id, so it
	                    // compares directly with the saved string; for example id 42 gives
	                    // EXTERNAL_CONTENT_URI followed by /42.
	                    String id = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/" + sdCursor.getString(sdCursor.getColumnIndex(strId));
	                    RingtoneData data = new RingtoneData(Uri.parse(id), title);

	                      ringtoneList.add(data);
	                      // A match here marks the entry and records its list position musicCnt,
	                      // replacing any index found in the first loop.
	                      if (strUri != null){
	                              if (id.equals(strUri)) {
	                                 data.setSelect(true);
	                                 ringtoneName = data.getTitle();
	                                 prevRingtoneIndex = musicCnt;
	                             }
	                         }
	                      musicCnt++;
	                }
	                // Closed once the rows are read; a null cursor skips the whole block.
	                sdCursor.close();
	            }
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Bluetooth設定の项目を初期化します.
	 */
	private void initBluetoothSetting() {
		// Bluetooth mode needs both the resource flag and a default URI for typeBtRingtone; a null
		// default URI forces the preferences path.
		isUseBluetooth = getResources().getBoolean(R.bool.is_use_bluetooth);
		if (RingtoneManager.getDefaultUri(typeBtRingtone) == null) {
			isUseBluetooth = false;
		}

		// 设定データの読み込み
		setting = new BluetoothSettingData();
		if(isUseBluetooth){
			// Bluetooth mode reads the live device values; otherwise PreferencesUtil fills the
			// object from what earlier clicks saved.
			readBluetoothSetting(setting);
		}else{
			PreferencesUtil.readBluetoothSetting(this, setting);
		}

		// 着信
		ComponentUtil.setCheckBox(this, R.id.btnCallSwitch, setting.isCallFlag());
		ComponentUtil.setRadioButton(this, callStatusIds, setting.getCallNotificationStatus());
		// メール
		ComponentUtil.setCheckBox(this, R.id.btnMailSwitch, setting.isMailFlag());
		ComponentUtil.setRadioButton(this, mailStatusIds, setting.getMailNotificationStatus());

		// メーラー
		if (carrirId == CARRIR_ID_DOCOMO) {
			ComponentUtil.setCheckBox(this, R.id.btnMailerEmailSwitch, setting.isEmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerGmailSwitch, setting.isGmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerMessageSwitch, setting.isMessageFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerCarrirMailSwitch, setting.isCarrierMailFlag());
		} else if (carrirId == CARRIR_ID_AU) {
			((TextView)findViewById(R.id.txtMailerEmail)).setText("PCメール");
			// The message row label depends on the device model.
			if ("IS11N".equals(android.os.Build.MODEL)) {
				((TextView)findViewById(R.id.txtMailerMessage)).setText("Cメール");
			} else {
				((TextView)findViewById(R.id.txtMailerMessage)).setText("SMS");
			}
			((TextView)findViewById(R.id.txtMailerCarrirMail)).setText("Eメール");
			ComponentUtil.setCheckBox(this, R.id.btnMailerEmailSwitch, setting.isEmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerGmailSwitch, setting.isGmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerMessageSwitch, setting.isMessageFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerCarrirMailSwitch, setting.isCarrierMailFlag());
		} else if (carrirId == CARRIR_ID_SOFTBANK) {
			((TextView)findViewById(R.id.txtMailerCarrirMail)).setText("SoftBankメール");

			findViewById(R.id.groupMailerMessage).setVisibility(View.GONE);

			ComponentUtil.setCheckBox(this, R.id.btnMailerEmailSwitch, setting.isEmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerGmailSwitch, setting.isGmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerCarrirMailSwitch, setting.isCarrierMailFlag());
		} else {
			ComponentUtil.setCheckBox(this, R.id.btnMailerEmailSwitch, setting.isEmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerGmailSwitch, setting.isGmailFlag());
			findViewById(R.id.groupMailerGmail).setBackgroundResource(R.drawable.bg_child_b);
			findViewById(R.id.groupMailerMessage).setVisibility(View.GONE);
			findViewById(R.id.groupMailerCarrirMail).setVisibility(View.GONE);
		}

		// アラーム通知
		ComponentUtil.setCheckBox(this, R.id.btnAlarmSwitch, setting.isAlarmFlag());
		ComponentUtil.setCheckBox(this, R.id.btnScheduleSwitch, setting.isScheduleFlag());
		ComponentUtil.setCheckBox(this, R.id.btnPedometerSwitch, setting.isPedometerFlag());

		// 時刻
		ComponentUtil.setCheckBox(this, R.id.btnTimeSyncSwitch, setting.isTimeSyncFlag());

		((TextView)findViewById(R.id.txtFindMe)).setText(R.string.hub_find_me);
		// The spinner stays until the worker thread's posted runnable hides it and shows the list.
		final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);

		// The starting sound is the default for typeBtRingtone in Bluetooth mode, else the system
		// default ringtone, so the stop calls have an object before any pick.
		Uri uri = null;
		if(isUseBluetooth){
		    uri = RingtoneManager.getDefaultUri(typeBtRingtone);
		}else{
		    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		ringtone = RingtoneManager.getRingtone(this, uri);

		// リストビューの初期化
		final ListView listRingtone = (ListView)findViewById(R.id.listRingtone);
		listRingtone.setVisibility(View.GONE);

		// The Handler is created here on the main thread, so the posted runnable changes the views
		// on that thread after the list is built off it.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				createMusicList();
				handler.post(new Runnable() {
					@Override
					public void run() {
						final TextView txtFindMe = (TextView)findViewById(R.id.txtFindMe);

						txtFindMe.setText(ringtoneName);
						// The adapter is given ringtoneList itself; onItemClicked later changes
						// the entries' selection and calls invalidateViews to redraw them.
						listRingtone.setAdapter(new RingtoneListAdapter(HBBTHubActivity.this, ringtoneList));
						registOnItemClickEvent(listRingtone);
						findViewById(R.id.progressbar).setVisibility(View.GONE);
						listRingtone.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();


		// プレビュー
		isPreview = PreferencesUtil.readBluetoothSettingFlag(this, "key_bluetooth_preview");
		// Restores the saved preview choice and sets the icon to match it.
		togglePreviewButtonIcon();

	}

	/**
	 * プレビューボタンのアイコンの表示を切り替えます.
	 */
	private void togglePreviewButtonIcon() {
		ImageView icon = (ImageView)findViewById(R.id.btnPreviewIcon);
		if (isPreview) {
			icon.setImageResource(R.drawable.btn_preview_ico_on);
		} else {
			icon.setImageResource(R.drawable.btn_preview_ico_off);
		}
	}

	@Override
	protected void onClicked(View v) {
		super.onClicked(v);

		// プレビュー対象のViewFlipperとガイドメッセージ
		int viewFlipperId = -1;
		// -1 means no preview; only the cases that turn a feature on set both ids.
		int guideId = -1;

		// Each switch case flips one field through ComponentUtil.changeCheckBox, which gets the
		// old value and returns the value stored back, then sends the new value to the device or
		// to preferences. Cases that turn a feature on also set a flipper and guide id for the
		// preview check at the end.
		switch (v.getId()) {
		// タブ
		case R.id.btnAlarmNotification:
		case R.id.btnFindeMe:
		case R.id.btnTime:
			changeTab(v.getId());
			// Tab, preview and flipper cases return rather than break, so they never open a
			// preview.
			return;
		// プレビュー
		case R.id.btnPreview:
			// Flips the flag, saves it, then updates the icon.
			isPreview = isPreview ? false : true;
			PreferencesUtil.saveBluetoothSetting(this, "key_bluetooth_preview", isPreview);
			togglePreviewButtonIcon();
			return;

		// 着信
		case R.id.groupCall:
		case R.id.btnCallSwitch:
			setting.setCallFlag(ComponentUtil.changeCheckBox(this, R.id.btnCallSwitch, setting.isCallFlag()));

			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
			    bluetoothExtAlertNotifSetting.setIncomingCallNotificationSetting(setting.isCallFlag());
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_call_flag", setting.isCallFlag());
			}

			// The preview is shown only when the feature is turned on, not when it is turned off.
			if (setting.isCallFlag()) {
				viewFlipperId = R.id.vfCall;
				guideId = R.string.hub_guide_call;
			}
			break;
		case R.id.btnCallFlipper:
			ComponentUtil.setVisibilitySubMenu(this, R.id.btnCallFlipper, R.id.groupSubCall);
			return;
		case R.id.groupCallAll:
		case R.id.btnCallAll:
			// changeRadioButton returns the stored index for the tapped id; in Bluetooth mode the
			// device type constant is written rather than that index.
			setting.setCallNotificationStatus(ComponentUtil.changeRadioButton(this, callStatusIds, R.id.btnCallAll));

			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				bluetoothExtAlertNotifSetting.setIncomingCallNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL);
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_call_notification", setting.getCallNotificationStatus());
			}

			break;
		case R.id.groupCallRegist:
		case R.id.btnCallRegist:
			setting.setCallNotificationStatus(ComponentUtil.changeRadioButton(this, callStatusIds, R.id.btnCallRegist));

			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				bluetoothExtAlertNotifSetting.setIncomingCallNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY);
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_call_notification", setting.getCallNotificationStatus());
			}

			break;
		case R.id.groupCallDesignation:
		case R.id.btnCallDesignation:
			setting.setCallNotificationStatus(ComponentUtil.changeRadioButton(this, callStatusIds, R.id.btnCallDesignation));
			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				bluetoothExtAlertNotifSetting.setIncomingCallNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY);
				// Selected-only calls also open the contacts picker in Bluetooth mode, with the
				// phone kind.
				toContact(true);
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_call_notification", setting.getCallNotificationStatus());
			}

			break;

		// メール
		case R.id.groupMail:
		case R.id.btnMailSwitch:
			setting.setMailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailSwitch, setting.isMailFlag()));

			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				bluetoothExtAlertNotifSetting.setIncomingMailNotificationSettings(setting.isMailFlag());
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_mail_flag", setting.isMailFlag());
			}

			if (setting.isMailFlag()) {
				viewFlipperId = R.id.vfMail;
				guideId = R.string.hub_guide_mail;
			}
			break;
		case R.id.btnMailFlipper:
			ComponentUtil.setVisibilitySubMenu(this, R.id.btnMailFlipper, R.id.groupSubMail);
			return;

		case R.id.groupMailAll:
		case R.id.btnMailAll:
			setting.setMailNotificationStatus(ComponentUtil.changeRadioButton(this, mailStatusIds, R.id.btnMailAll));

			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				bluetoothExtAlertNotifSetting.setIncomingMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL);
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_mail_notification", setting.getMailNotificationStatus());
			}

			break;
		case R.id.groupMailRegist:
		case R.id.btnMailRegist:
			{
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);

				// When the mail status is currently all (device status 3, or the saved index 0
				// without Bluetooth), narrowing it first needs confirmation. The method returns
				// before touching the radio buttons, so nothing changes unless Yes is pressed in
				// the dialog.
				if(isUseBluetooth ? bluetoothExtAlertNotifSetting.getIncomingMailNotificationStatus() == BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL : setting.getMailNotificationStatus() == 0){
					showMailNotificationConfirm(R.id.btnMailRegist, BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY);
					return;
				}
				// Reached when mail was not all, for example already contacts-only; the change
				// applies at once without a dialog.
				setting.setMailNotificationStatus(ComponentUtil.changeRadioButton(this, mailStatusIds, R.id.btnMailRegist));
				if(isUseBluetooth){
					bluetoothExtAlertNotifSetting.setIncomingMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY);
				}else{
					PreferencesUtil.saveBluetoothSetting(this, "key_mail_notification", setting.getMailNotificationStatus());
				}
			}

			break;
		case R.id.groupMailDesignation:
		case R.id.btnMailDesignation:
			{
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				// Same confirmation rule as the contacts-only case, with the selected-only type;
				// the contacts picker opens only after the change is applied, here or in the
				// dialog's Yes handler.
				if(isUseBluetooth ? bluetoothExtAlertNotifSetting.getIncomingMailNotificationStatus() == BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL : setting.getMailNotificationStatus() == 0){
					showMailNotificationConfirm(R.id.btnMailDesignation, BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY);
					return;
				}
				setting.setMailNotificationStatus(ComponentUtil.changeRadioButton(this, mailStatusIds, R.id.btnMailDesignation));
				if(isUseBluetooth){
					bluetoothExtAlertNotifSetting.setIncomingMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY);
					toContact(false);
				}else{
					PreferencesUtil.saveBluetoothSetting(this, "key_mail_notification", setting.getMailNotificationStatus());
				}
			}

			break;


		// メーラー
		case R.id.groupMailerEmail:
		case R.id.btnMailerEmailSwitch:
			setting.setEmailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerEmailSwitch, setting.isEmailFlag()));
			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				bluetoothExtAlertNotifSetting.setEmailNotificationStatus(setting.isEmailFlag());
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_mail_mailer_email", setting.isEmailFlag());
			}
			break;
		case R.id.groupMailerGmail:
		case R.id.btnMailerGmailSwitch:
			setting.setGmailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerGmailSwitch, setting.isGmailFlag()));

			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				bluetoothExtAlertNotifSetting.setGmailNotificationStatus(setting.isGmailFlag());
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_mail_mailer_gmail", setting.isGmailFlag());
			}

			break;
		case R.id.groupMailerMessage:
		case R.id.btnMailerMessageSwitch:
			setting.setMessageFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerMessageSwitch, setting.isMessageFlag()));

			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				// The message switch maps to a different device call per carrier; for carrier 3 or
				// any other id no device call is made, and those carriers hide this row anyway.
				if(carrirId == CARRIR_ID_DOCOMO){
					bluetoothExtAlertNotifSetting.setMessageNotificationStatus(setting.isMessageFlag());
				}else if(carrirId == CARRIR_ID_AU){
					bluetoothExtAlertNotifSetting.setCmailNotificationStatus(setting.isMessageFlag());
				}
			}else{
			PreferencesUtil.saveBluetoothSetting(this, "key_mail_mailer_message", setting.isMessageFlag());
			}

			break;
		case R.id.groupMailerCarrirMail:
		case R.id.btnMailerCarrirMailSwitch:
			// Carrier mail for carrier 1 has three paths: turning it on while the device asks for
			// the dialog goes through showSpmodeMailConfirm, turning it on otherwise applies
			// all-accept at once, and turning it off writes SP_OFF in Bluetooth mode.
			if (carrirId == CARRIR_ID_DOCOMO) {
				if (setting.isCarrierMailFlag() == false) {
					BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					if (bluetoothExtAlertNotifSetting.getSpModeMailNotificationDialogSettings()) {
						showSpmodeMailConfirm();
					} else {
						setting.setCarrierMailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerCarrirMailSwitch, setting.isCarrierMailFlag()));
						if (isUseBluetooth) {
							bluetoothExtAlertNotifSetting.setSpModeMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SP_ALL_ACCEPT);
						} else {
							PreferencesUtil.saveBluetoothSetting(this, "key_mail_mailer_carrier_mail", setting.isCarrierMailFlag());
						}
					}
				} else {
					setting.setCarrierMailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerCarrirMailSwitch, setting.isCarrierMailFlag()));
					if (isUseBluetooth) {
						// The flag was true before the toggle, so after it the flag is false and
						// SP_OFF is written.
						if (setting.isCarrierMailFlag() == false) {
							BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
							bluetoothExtAlertNotifSetting.setSpModeMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SP_OFF);
						}
					} else {
						PreferencesUtil.saveBluetoothSetting(this, "key_mail_mailer_carrier_mail", setting.isCarrierMailFlag());
					}
				}
			} else if (carrirId == CARRIR_ID_AU) {
				setting.setCarrierMailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerCarrirMailSwitch, setting.isCarrierMailFlag()));
				if(isUseBluetooth){
					BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					// The carrier mail device call depends on the device model.
					if ("IS11N".equals(android.os.Build.MODEL)) {
						bluetoothExtAlertNotifSetting.setAtMailNotificationStatus(setting.isCarrierMailFlag());
					} else {
						bluetoothExtAlertNotifSetting.setEmailCarrierNotificationStatus(setting.isCarrierMailFlag());
					}
				}else{
					PreferencesUtil.saveBluetoothSetting(this, "key_mail_mailer_carrier_mail", setting.isCarrierMailFlag());
				}
			} else if (carrirId == CARRIR_ID_SOFTBANK) {
				setting.setCarrierMailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerCarrirMailSwitch, setting.isCarrierMailFlag()));
				if(isUseBluetooth){
					BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					bluetoothExtAlertNotifSetting.setSmailMmsNotificationStatus(setting.isCarrierMailFlag());
				}else{
					PreferencesUtil.saveBluetoothSetting(this, "key_mail_mailer_carrier_mail", setting.isCarrierMailFlag());
				}
				}
			// With carrier id 0 a click on this row changes nothing.
			break;


		// アラーム通知
		case R.id.groupAlarm:
		case R.id.btnAlarmSwitch:
			setting.setAlarmFlag(ComponentUtil.changeCheckBox(this, R.id.btnAlarmSwitch, setting.isAlarmFlag()));

			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				bluetoothExtAlertNotifSetting.setAlermNotificationStatus(setting.isAlarmFlag());
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_alarm_flag", setting.isAlarmFlag());
			}

			if (setting.isAlarmFlag()) {
				viewFlipperId = R.id.vfAlarm;
				guideId = R.string.hub_guide_alarm;
			}
			break;
		case R.id.groupSchedule:
		case R.id.btnScheduleSwitch:
			setting.setScheduleFlag(ComponentUtil.changeCheckBox(this, R.id.btnScheduleSwitch, setting.isScheduleFlag()));

			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				bluetoothExtAlertNotifSetting.setScheduleNotificationStatus(setting.isScheduleFlag());

			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_schedule_flag", setting.isScheduleFlag());
			}

			if (setting.isScheduleFlag()) {
				viewFlipperId = R.id.vfSchedule;
				guideId = R.string.hub_guide_schedule;
			}
			break;
		case R.id.groupPedometer:
		case R.id.btnPedometerSwitch:
			setting.setPedometerFlag(ComponentUtil.changeCheckBox(this, R.id.btnPedometerSwitch, setting.isPedometerFlag()));

			if(isUseBluetooth){
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				bluetoothExtAlertNotifSetting.setPedometerNotificationStatus(setting.isPedometerFlag());
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_pedometer_flag", setting.isPedometerFlag());
			}

			if (setting.isPedometerFlag()) {
				viewFlipperId = R.id.vfPedometer;
				guideId = R.string.hub_guide_pedometer;
			}
			break;

		// Find Me
		case R.id.groupFindMe:
		case R.id.btnFindMeFlipper:
			// Expands or collapses the ringtone list; break with both ids still -1 means no
			// preview.
			ComponentUtil.setVisibilitySubMenu(this, R.id.btnFindMeFlipper, R.id.groupRingtone);
			break;

		// 時刻
		case R.id.groupTimeSync:
		case R.id.btnTimeSyncSwitch:
			setting.setTimeSyncFlag(ComponentUtil.changeCheckBox(this, R.id.btnTimeSyncSwitch, setting.isTimeSyncFlag()));
			// Time sync is written through its own BluetoothExtTimeSetting object.
			if(isUseBluetooth){
				BluetoothExtTimeSetting bluetoothExtTimeSetting = new BluetoothExtTimeSetting(this);
				bluetoothExtTimeSetting.setTimeSyncStatus(setting.isTimeSyncFlag());
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_time_sync_flag", setting.isTimeSyncFlag());
			}

			if (setting.isTimeSyncFlag()) {
				viewFlipperId = R.id.vfTime;
				guideId = R.string.hub_guide_time;
			}
			break;

		default:
			return;
		}

		// A preview needs the preference on and both ids set by a case that turned a feature on.
		if (isPreview && viewFlipperId >= 0 && guideId >= 0) {
			showPreviewDialog(viewFlipperId, guideId);
		}
	}

	@Override
	protected void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
		super.onItemClicked(adapter, view, position, id);
		// Positions map straight to ringtoneList indices because the adapter is built on this
		// list.
		RingtoneData data = ringtoneList.get(position);
		RingtoneData prevData = ringtoneList.get(prevRingtoneIndex);

		debugLog("ringtoneList count->" + ringtoneList.size());

		boolean isStop = false;
		// Any tap first stops playback, and the stop is remembered to tell a stop tap from a new
		// pick.
		if (ringtone.isPlaying()) {
			isStop = true;
			stopRingtone();
		}

		// Example: entry 3 selected and playing, tapping 3 sets isStop and skips this block, so
		// the tap only stops the sound; tapping 3 while silent, or tapping 5, selects and plays.
		if (prevRingtoneIndex != position || !isStop) {
			data.setSelect(true);

			final TextView txtFindMe = (TextView)findViewById(R.id.txtFindMe);

			txtFindMe.setText(data.getTitle());

			// Entries with the same URI are not unmarked, so re-tapping the current entry keeps it
			// selected.
			if (prevData != null && !data.getRingtoneUri().equals(prevData.getRingtoneUri())) {
				prevData.setSelect(false);
			}

			if(isUseBluetooth){
			    // Bluetooth mode writes the pick as the system's actual default for
			    // typeBtRingtone; otherwise it is saved under key_find_me.
			    RingtoneManager.setActualDefaultRingtoneUri(this, typeBtRingtone, data.getRingtoneUri());
			}else{
				PreferencesUtil.saveBluetoothSetting(this, "key_find_me", data.getRingtoneUri().toString());
			}

			if (isPreview) {
				showPreviewDialog(R.id.vfFindMe, R.string.hub_guide_find_me);
			}

			// Updated before the redraw so the next tap compares with this entry.
			prevRingtoneIndex = position;
			((ListView)view.getParent()).invalidateViews();

			// A new Ringtone for the chosen URI replaces the old one, which was already stopped
			// above if it was playing.
			ringtone = RingtoneManager.getRingtone(this, data.getRingtoneUri());
			playRingtone();
		}
	}

	/**
	 * タブ操作.
	 * @param id 選択したボタンのID
	 */
	private void changeTab(int id) {
		ImageButton btn = null;
		ViewFlipper viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);

		// Leaving or re-selecting any tab stops the find-me sound.
		if (ringtone.isPlaying()) {
			stopRingtone();
		}

		// Highlights the matching button and shows the flipper child at the same index; every
		// other button gets the default background.
		for (int i=0; i<tabIds.length; i++) {
			btn = (ImageButton)findViewById(tabIds[i]);
			if (id == tabIds[i]) {
				btn.setBackgroundResource(R.drawable.bg_tab_current);
				viewFlipper.setDisplayedChild(i);
				if (id == R.id.btnFindeMe) {
					// Entering the find-me tab calls setSilentDialog and sets isFindMe so
					// onResumeExt repeats it.
					setSilentDialog(this);
					isFindMe = true;
				} else {
					isFindMe = false;
				}
			} else {
				btn.setBackgroundResource(R.drawable.bg_tab_default);
			}
		}
	}

	/**
	 * プレビューダイアログを表示します.
	 * @param viewFlipperId 表示するViewFlpperID
	 * @param guideId 表示するガイドメッセージのID
	 */
	private void showPreviewDialog(final int viewFlipperId, int guideId) {

	    // The dialog layout holds one ViewFlipper per feature; viewFlipperId picks the one that is
	    // animated, and vfEl is animated alongside it.
	    final Dialog dialog = new Dialog(this);

		// The window feature is requested before setContentView, as Dialog requires.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.hub_preview_dialog);

	    RelativeLayout groupWatch = (RelativeLayout)dialog.findViewById(R.id.groupWatch);
	    final ViewFlipper vfEl = (ViewFlipper)dialog.findViewById(R.id.vfEl);
	    final ViewFlipper vf = (ViewFlipper)dialog.findViewById(viewFlipperId);
	    TextView txtGuide = (TextView)dialog.findViewById(R.id.txtGuide);
	    Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
	    Button btnPreview = (Button)dialog.findViewById(R.id.btnPreviewSwitch);
	    // An id not found in the dialog layout shows nothing and starts no timer.
	    if (vf == null) {
	        return ;
	    }

	    // Call and time previews use their own watch backgrounds; the others keep the layout
	    // default.
	    if (viewFlipperId == R.id.vfCall) {
	    	groupWatch.setBackgroundResource(R.drawable.bg_pre2);
	    } else if (viewFlipperId == R.id.vfTime) {
	    	groupWatch.setBackgroundResource(R.drawable.bg_pre3);
	    }
	    txtGuide.setText(guideId);

	    btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    btnPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling inside the dialog also updates the screen's icon and the saved
				// preference, so later clicks follow it.
				isPreview = ComponentUtil.changeCheckBox(dialog, R.id.btnPreviewSwitch, isPreview);
				togglePreviewButtonIcon();
				PreferencesUtil.saveBluetoothSetting(HBBTHubActivity.this, "key_bluetooth_preview", isPreview);
			}
		});

	    // 125 ms per tick at 8 fps; the time preview replaces it with 1000 ms below.
	    int interval = (int)((1f / PREVIEW_FPS) * 1000);

	    if (viewFlipperId == R.id.vfTime) {
	    	// 時刻同期の場合はプレビューを1秒ごとに表示・非表示を交互に切り替える
	    	interval = 1000;
	    	// For time sync only vf blinks, so vfEl stays hidden for the whole dialog.
	    	vfEl.setVisibility(View.INVISIBLE);
	    }
	    vf.setVisibility(View.VISIBLE);

	    // Shared counters are reset so each new dialog starts at frame 0 in the animating phase.
	    isPreviewAnimation = true;
    	cntPreview = 0;
	    vfEl.setDisplayedChild(0);
	    vf.setDisplayedChild(0);

	    // A daemon timer ticks off the main thread; each tick posts to the Handler so the views
	    // change on the main thread.
	    final Timer timer = new Timer(true);
	    final Handler handler = new Handler();

	    // The first tick comes after one interval, then one every interval.
	    timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						debugLog("preview showing");
						if (viewFlipperId == R.id.vfTime) {
							// Time preview: visibility flips each tick, so the view is on for one
							// second and off the next.
							vf.setVisibility(vf.getVisibility() == View.VISIBLE ? View.INVISIBLE: View.VISIBLE);

						} else {
							// Non-find-me phases last 16 ticks: cntPreview counts 0 to 14, and the
							// tick after 15 is reached resets it. At 125 ms that is 2 s of
							// animation followed by 2 s of rest.
							int maxPreview = 14;
							if (isPreviewAnimation) {
								if (viewFlipperId == R.id.vfFindMe) {
									// Find-me length grows with its frames: with 5 children (5 -
									// 1) * 2 * 2 = 16, so the reset comes when cntPreview reaches
									// 17.
									maxPreview = (vf.getChildCount() - 1) * 2 * 2;
								} else {
									maxPreview = 14;
								}
							}

							// Phase end: both flippers go back to frame 0, and their visibility
							// follows the new phase, hiding both while resting.
							if (maxPreview < cntPreview) {
								// アニメーション・休止処理の切替
								if (viewFlipperId != R.id.vfFindMe) {
									isPreviewAnimation = isPreviewAnimation ? false : true;
								}
								cntPreview = 0;
								vfEl.setDisplayedChild(0);
								vf.setDisplayedChild(0);
								int visibility = isPreviewAnimation ? View.VISIBLE : View.GONE;
								vfEl.setVisibility(visibility);
								vf.setVisibility(visibility);
							} else {
								if (isPreviewAnimation) {
									vfEl.showNext();
									if (viewFlipperId == R.id.vfFindMe) {
										// Find-me frames change every fourth tick, at counts 4, 8,
										// 12 and 16, so 5 children reach the last one while vfEl
										// moves each tick.
										if (cntPreview != 0 && cntPreview % 4 == 0) {
											vf.showNext();
										}
									} else {
										vf.showNext();
									}
								}
								cntPreview++;
							}
						}
					}
				});
			}
		}, interval, interval);

		// Dismissal by OK, back or onDestroyExt cancels the timer so no more ticks touch the
		// views, and stops a sound started by a find-me pick.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (timer != null) {
					timer.cancel();
				}
				stopRingtone();
			}
		});

	    // Stored before show so onDestroyExt can reach it.
	    previewDialog = dialog;
	    dialog.show();
	}

	/**
	 * SPモードメール通知選択時の確認メッセージを表示します.
	 */
	private void showSpmodeMailConfirm() {
		// Used only for carrier 1, when carrier mail is turned on while the device asks for this
		// dialog.
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.hub_notification_confirm_title);
		dialog.setContentView(R.layout.hub_spmode_mail_confirm_dialog);

	    final Button btnYes = (Button)dialog.findViewById(R.id.btnYes);
	    final Button btnNo = (Button)dialog.findViewById(R.id.btnNo);
	    final CheckBox checkConfirm = (CheckBox)dialog.findViewById(R.id.checkConfirm);

	    btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes toggles the switch, which was off when the dialog opened, and applies it.
				setting.setCarrierMailFlag(ComponentUtil.changeCheckBox(HBBTHubActivity.this, R.id.btnMailerCarrirMailSwitch, setting.isCarrierMailFlag()));

				if(isUseBluetooth){
					BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(HBBTHubActivity.this);
					// A checked box turns the device's dialog setting off, so the next turn-on in
					// onClicked skips this dialog; the status becomes all-accept either way.
					if (checkConfirm.isChecked()) {
					    bluetoothExtAlertNotifSetting.setSpModeMailNotificationDialogSettings(false);
					    debugLog("sp mail is all");
					} else {
				     	bluetoothExtAlertNotifSetting.setSpModeMailNotificationDialogSettings(true);
						debugLog("sp mail is only");
					}
				    bluetoothExtAlertNotifSetting.setSpModeMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SP_ALL_ACCEPT);
				}else{
					// Without Bluetooth the check box only changes the log text; the toggled flag
					// is saved.
					if (checkConfirm.isChecked()) {
						debugLog("[debug]sp mail is all");
					} else {
					    debugLog("[debug]sp mail is only");
					}
					PreferencesUtil.saveBluetoothSetting(HBBTHubActivity.this, "key_mail_mailer_carrier_mail", setting.isCarrierMailFlag());
				}

			    dialog.dismiss();
			}
		});

	    btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No leaves the switch off; Bluetooth mode writes SP_OFF, otherwise the unchanged
				// false flag is saved again.
				if(isUseBluetooth){
					BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(HBBTHubActivity.this);
					bluetoothExtAlertNotifSetting.setSpModeMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SP_OFF);
				}else{
					PreferencesUtil.saveBluetoothSetting(HBBTHubActivity.this, "key_mail_mailer_carrier_mail", setting.isCarrierMailFlag());
				}
			    debugLog("sp mail is off");
			    dialog.dismiss();
			}
		});

	    checkConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// While the box is checked No is disabled, leaving Yes as the only button.
				if (isChecked) {
					btnNo.setEnabled(false);
				} else {
					btnNo.setEnabled(true);
				}
			}
		});

	    dialog.show();
	}

	/**
	 * メール通知の通信設定時に確認メッセージを表示します.
	 */
	private void showMailNotificationConfirm(final int btnId, final int ncmcAlertNotifType) {
		// Called from the mail contacts-only and selected-only cases when the status is all; btnId
		// picks the radio button and ncmcAlertNotifType the device value written on Yes.
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.hub_notification_confirm_title);
		dialog.setContentView(R.layout.hub_mail_notification_confirm_dialog);

		// One device model gets a different message text.
		if ("IS11N".equals(Build.MODEL)) {
			((TextView)dialog.findViewById(R.id.txtMessage)).setText(getString(R.string.hub_mail_notification_confirm_au));
		}

	    final Button btnYes = (Button)dialog.findViewById(R.id.btnYes);
	    final Button btnNo = (Button)dialog.findViewById(R.id.btnNo);
	    btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(HBBTHubActivity.this);
				// The radio change happens only here, on Yes; No leaves the status and buttons as
				// they were.
				setting.setMailNotificationStatus(ComponentUtil.changeRadioButton(HBBTHubActivity.this, mailStatusIds, btnId));
				if(isUseBluetooth){
			             bluetoothExtAlertNotifSetting.setIncomingMailNotificationStatus(ncmcAlertNotifType);
			             // Only the selected-only choice opens the contacts picker, with the mail
			             // kind.
			             if(btnId == R.id.btnMailDesignation){
			                 toContact(false);
			             }
				}else{
					PreferencesUtil.saveBluetoothSetting(HBBTHubActivity.this, "key_mail_notification", setting.getMailNotificationStatus());
				}

			    dialog.dismiss();
			}
		});

	    btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    dialog.dismiss();
			}
		});

	    dialog.show();
	}

	/**
	 * 連絡先画面を表示します.
	 */
	private void toContact(boolean is_phone){

           // The external settings activity is tried first: getActivityInfo throws
           // NameNotFoundException when that component is not installed, which falls back to the
           // multi-select contacts activity. A launch failing with ActivityNotFoundException, or
           // any other exception, shows a toast.
           try{
                   try{
                   getPackageManager().getActivityInfo(new ComponentName("com.nec.android.ncmc.bltsettingapp", "com.nec.android.ncmc.bltsettingapp.BLTSettingAppActivity"), 0);
                       // 新しい連絡先apkを起動する
               Intent newintentObject = new Intent();
               // The SETTING_KIND extra tells the launched screen whether phone or mail contacts
               // are being chosen.
               newintentObject.setClassName("com.nec.android.ncmc.bltsettingapp", "com.nec.android.ncmc.bltsettingapp.BLTSettingAppActivity");
               if(is_phone){
                   newintentObject.putExtra("com.nec.android.ncmc.bltsettingapp.extra.SETTING_KIND", "SETTING_KIND_PHONE");
               }else{
                   newintentObject.putExtra("com.nec.android.ncmc.bltsettingapp.extra.SETTING_KIND", "SETTING_KIND_MAIL");
               }

               startActivity(newintentObject);
                   } catch (PackageManager.NameNotFoundException exception) {
                       // 古い連絡先apkを起動する
               Intent oldintentObject = new Intent();
               oldintentObject.setClassName("com.android.contacts", "com.android.contacts.ContactsListMultiSelectActivity");
               if(is_phone){
                   oldintentObject.putExtra("com.android.contacts.extra.SETTING_KIND", "SETTING_KIND_PHONE");
               }else{
                   oldintentObject.putExtra("com.android.contacts.extra.SETTING_KIND", "SETTING_KIND_MAIL");
               }
               // The fallback is started in a new task and clears activities above it if it is
               // already running.
               oldintentObject.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

               startActivity(oldintentObject);
                   } catch (ActivityNotFoundException exception) {
                       showContacsDisabledToast();
                   }
               } catch (ActivityNotFoundException exception) {
                   showContacsDisabledToast();
               } catch (Exception exception) {

                   showContacsDisabledToast();
               }

	}

	/**
	 * 連絡先画面が使用できない旨のトーストを表示します.
	 *
	 */
    protected void showContacsDisabledToast() {

    	Toast.makeText(getApplicationContext(), R.string.contacs_is_disabled, Toast.LENGTH_SHORT).show();
    }

	/**
	 * 着信音再生.
	 */
	private void playRingtone() {
		if (ringtone != null) {
			// Plays on the music stream, and only when not already playing and the inherited
			// isMannerMode flag is off, so manner mode keeps the find-me sound silent.
			if (!ringtone.isPlaying() && !isMannerMode) {
				ringtone.setStreamType(AudioManager.STREAM_MUSIC);
				ringtone.play();
			}
		}

	}

	/**
	 * 着信音停止.
	 */
	private void stopRingtone() {
		// Returns quietly when no ringtone exists, so pause, tab change and dialog dismissal can
		// call it at any time.
		if (ringtone == null) {
			return ;
		}

		if (ringtone.isPlaying()) {
			ringtone.stop();
		}
	}
	/**
	 * Bluetooth設定情報を読み込みます.
	 * @param setting 設定データ
	 */
	private void readBluetoothSetting(BluetoothSettingData setting) {

		// Turns device values into the radio indices: all becomes 0, contacts-only 1,
		// selected-only 2; any other value leaves the status at the new object's default.
		BluetoothExtAlertNotifSetting bluetoothExtAlertNotifSetting = new BluetoothExtAlertNotifSetting(this);

		// 通知状態 3:全て 2:登録 1:指定
		setting.setCallFlag(bluetoothExtAlertNotifSetting.getIncomingCallNotificationSetting());
		if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL == bluetoothExtAlertNotifSetting.getIncomingCallNotificationStatus()) {
			setting.setCallNotificationStatus(0);
		} else if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY == bluetoothExtAlertNotifSetting.getIncomingCallNotificationStatus()) {
			setting.setCallNotificationStatus(1);
		} else if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY == bluetoothExtAlertNotifSetting.getIncomingCallNotificationStatus()) {
			setting.setCallNotificationStatus(2);
		}

	    setting.setMailFlag(bluetoothExtAlertNotifSetting.getIncomingMailNotificationSetting());
		if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL == bluetoothExtAlertNotifSetting.getIncomingMailNotificationStatus()) {
			setting.setMailNotificationStatus(0);
		} else if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY == bluetoothExtAlertNotifSetting.getIncomingMailNotificationStatus()) {
			setting.setMailNotificationStatus(1);
		} else if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY == bluetoothExtAlertNotifSetting.getIncomingMailNotificationStatus()) {
			setting.setMailNotificationStatus(2);
		}

			// The mailer flags read here match the rows initBluetoothSetting shows for each
			// carrier id.
			if (carrirId == CARRIR_ID_DOCOMO) {
			setting.setEmailFlag(bluetoothExtAlertNotifSetting.getEmailNotificationStatus());
			setting.setGmailFlag(bluetoothExtAlertNotifSetting.getGmailNotificationStatus());
			setting.setMessageFlag(bluetoothExtAlertNotifSetting.getMessageNotificationStatus());
			// Carrier mail counts as on for any SP mode status other than SP_OFF, including
			// all-accept.
			if (bluetoothExtAlertNotifSetting.getSpModeMailNotificationStatus() != BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SP_OFF) {
				setting.setCarrierMailFlag(true);
			} else {
				setting.setCarrierMailFlag(false);
			}

		} else if (carrirId == CARRIR_ID_AU) {
			setting.setEmailFlag(bluetoothExtAlertNotifSetting.getEmailNotificationStatus());
			setting.setGmailFlag(bluetoothExtAlertNotifSetting.getGmailNotificationStatus());
			setting.setMessageFlag(bluetoothExtAlertNotifSetting.getCmailNotificationStatus());
			if ("IS11N".equals(android.os.Build.MODEL)) {
				setting.setCarrierMailFlag(bluetoothExtAlertNotifSetting.getAtMailNotificationStatus());
			} else {
				setting.setCarrierMailFlag(bluetoothExtAlertNotifSetting.getEmailCarrierNotificationStatus());
			}

		} else if (carrirId == CARRIR_ID_SOFTBANK) {
			setting.setEmailFlag(bluetoothExtAlertNotifSetting.getEmailNotificationStatus());
			setting.setGmailFlag(bluetoothExtAlertNotifSetting.getGmailNotificationStatus());
			setting.setCarrierMailFlag(bluetoothExtAlertNotifSetting.getSmailMmsNotificationStatus());

		} else {
			setting.setEmailFlag(bluetoothExtAlertNotifSetting.getEmailNotificationStatus());
			setting.setGmailFlag(bluetoothExtAlertNotifSetting.getGmailNotificationStatus());
		}

		setting.setAlarmFlag(bluetoothExtAlertNotifSetting.getAlermNotificationStatus());
		setting.setScheduleFlag(bluetoothExtAlertNotifSetting.getScheduleNotificationStatus());
		setting.setPedometerFlag(bluetoothExtAlertNotifSetting.getPedometerNotificationStatus());
		// The actual default for typeBtRingtone, or the type's default URI when none is set;
		// createMusicList matches list entries against this string.
		Uri actualUri = RingtoneManager.getActualDefaultRingtoneUri(this,typeBtRingtone);
		String ringtoneUri = (actualUri != null) ? actualUri.toString() : null;
	    if(ringtoneUri == null){
	        ringtoneUri = RingtoneManager.getDefaultUri(typeBtRingtone).toString();
	    }

		setting.setFindMeRingtoneUri(ringtoneUri);

		// Time sync is read from its own setting object.
		BluetoothExtTimeSetting bluetoothExtTimeSetting = new BluetoothExtTimeSetting(this);
		setting.setTimeSyncFlag(bluetoothExtTimeSetting.getTimeSyncStatus());
	}

	@Override
	protected void onResumeExt() {
		// Builds the settings and list again only when isCreated is false and the find-me tab is
		// showing; on that tab the silent dialog is shown again on every resume.
		if (!isCreated && isFindMe) {
			initBluetoothSetting();
		}
		if (isFindMe) {
			setSilentDialog(this);
		}
	};
}
