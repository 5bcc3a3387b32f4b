package jp.co.dradania.gshock.data.hub;

/**
 * Hubの設定データです.
 * The hub screen reads it from the device or from preferences and writes each change back.
 */
public class BluetoothSettingData {
	/** 着信通知 ON/OFF */
	private boolean callFlag;
	/** 着信通知の状態 (0:全て 1:登録 2:指定) */
	private int callNotificationStatus;
	/** メール通知 ON/OFF */
	private boolean mailFlag;
	/** メール通知の状態 (0:全て 1:登録 2:指定) */
	private int mailNotificationStatus;
	/** Eメール通知 ON/OFF */
	private boolean emailFlag;
	/** Gmail通知 ON/OFF */
	private boolean gmailFlag;
	/** メッセージ通知 ON/OFF */
	private boolean messageFlag;
	/** キャリアメール通知 ON/OFF */
	private boolean carrierMailFlag;
	/** アラーム通知 ON/OFF */
	private boolean alarmFlag;
	/** スケジュール通知 ON/OFF */
	private boolean scheduleFlag;
	/** 歩数計通知 ON/OFF */
	private boolean pedometerFlag;
	/** Find Me の着信音URI. null when none is saved. */
	private String findMeRingtoneUri;
	/** 時刻同期 ON/OFF */
	private boolean timeSyncFlag;

	public boolean isCallFlag() {
		return callFlag;
	}

	public void setCallFlag(boolean callFlag) {
		this.callFlag = callFlag;
	}

	/** The index into the call radio buttons, not the device's 3/2/1 value. */
	public int getCallNotificationStatus() {
		return callNotificationStatus;
	}

	public void setCallNotificationStatus(int callNotificationStatus) {
		this.callNotificationStatus = callNotificationStatus;
	}

	public boolean isMailFlag() {
		return mailFlag;
	}

	public void setMailFlag(boolean mailFlag) {
		this.mailFlag = mailFlag;
	}

	/** The index into the mail radio buttons, not the device's 3/2/1 value. */
	public int getMailNotificationStatus() {
		return mailNotificationStatus;
	}

	public void setMailNotificationStatus(int mailNotificationStatus) {
		this.mailNotificationStatus = mailNotificationStatus;
	}

	public boolean isEmailFlag() {
		return emailFlag;
	}

	public void setEmailFlag(boolean emailFlag) {
		this.emailFlag = emailFlag;
	}

	public boolean isGmailFlag() {
		return gmailFlag;
	}

	public void setGmailFlag(boolean gmailFlag) {
		this.gmailFlag = gmailFlag;
	}

	public boolean isMessageFlag() {
		return messageFlag;
	}

	public void setMessageFlag(boolean messageFlag) {
		this.messageFlag = messageFlag;
	}

	public boolean isCarrierMailFlag() {
		return carrierMailFlag;
	}

	public void setCarrierMailFlag(boolean carrierMailFlag) {
		this.carrierMailFlag = carrierMailFlag;
	}

	public boolean isAlarmFlag() {
		return alarmFlag;
	}

	public void setAlarmFlag(boolean alarmFlag) {
		this.alarmFlag = alarmFlag;
	}

	public boolean isScheduleFlag() {
		return scheduleFlag;
	}

	public void setScheduleFlag(boolean scheduleFlag) {
		this.scheduleFlag = scheduleFlag;
	}

	public boolean isPedometerFlag() {
		return pedometerFlag;
	}

	public void setPedometerFlag(boolean pedometerFlag) {
		this.pedometerFlag = pedometerFlag;
	}

	public String getFindMeRingtoneUri() {
		return findMeRingtoneUri;
	}

	public void setFindMeRingtoneUri(String findMeRingtoneUri) {
		this.findMeRingtoneUri = findMeRingtoneUri;
	}

	public boolean isTimeSyncFlag() {
		return timeSyncFlag;
	}

	public void setTimeSyncFlag(boolean timeSyncFlag) {
		this.timeSyncFlag = timeSyncFlag;
	}
}
