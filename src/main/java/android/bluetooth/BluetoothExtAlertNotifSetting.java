package android.bluetooth;

import android.content.Context;

/**
 * Alert Notification Profile Interface.
 *
 */
public final class BluetoothExtAlertNotifSetting {
    /**
     * Held for the lifetime of this object, so a long-lived instance keeps the passed Context
     * reachable.
     */
    private final Context mContext;

	/** @hide */
    public BluetoothExtAlertNotifSetting(final Context context) {
        mContext = context;
    }

	/** Incoming Call Notification OFF. @hide*/
	public static final int NCMC_ALERT_NOTIF_TYPE_ALL_OFF = 0;
	/** Incoming Call Notification ON. @hide*/
	public static final int NCMC_ALERT_NOTIF_TYPE_ALL_ON = 1;
	/** Incoming Call Notification for selected ones only. @hide*/
	public static final int NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY = 1;
	/** Incoming Call Notification for contacts only. @hide*/
	public static final int NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY = 2;
	/** Incoming Call Notification for all. @hide*/
	public static final int NCMC_ALERT_NOTIF_TYPE_ALL = 3;

	/** Incoming Message Notification OFF. @hide*/
	public static final int NCMC_ALERT_NOTIF_TYPE_SP_OFF = 0;
	/** Incoming Message Notification ON(only once). @hide*/
	public static final int NCMC_ALERT_NOTIF_TYPE_SP_ONCE_ONLY = 1;
	/** Incoming Message Notification ON(every time). @hide*/
	public static final int NCMC_ALERT_NOTIF_TYPE_SP_ALL_ACCEPT = 2;

	/** Incoming Call Notification Status. @hide*/
	public int getIncomingCallNotificationStatus(){
		// Returns the fixed value NCMC_ALERT_NOTIF_TYPE_ALL (3). This class stores no status, so
		// the result never depends on earlier set calls.
		return NCMC_ALERT_NOTIF_TYPE_ALL;
	}
	/** Incoming Call Notification Set.
	 * {@link #NCMC_ALERT_NOTIF_TYPE_ALL_OFF} or {@link #NCMC_ALERT_NOTIF_TYPE_ALL_ON} or
     * {@link #NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY} or {@link #NCMC_ALERT_NOTIF_TYPE_ALL}
     * 
     * */
	public void setIncomingCallNotificationStatus(int status){
		
	}
	/** Incoming mail Notification Status. @hide*/
	public int getIncomingMailNotificationStatus(){
		// Mail status reuses the call constant NCMC_ALERT_NOTIF_TYPE_ALL (3), not an SP_ value
		// (those stop at 2), so read the result against the call constants.
		return NCMC_ALERT_NOTIF_TYPE_ALL;
	}
	/** Incoming Mail Notification Set.
	 *
	 **/
	public  void setIncomingMailNotificationStatus(int status){
		
	}
	/** Email Notification Enable Status. @hide */
	public boolean getEmailNotificationStatus(){
		// Every boolean getter in this class returns false, so callers see each per-source
		// notification as disabled.
		return false;
	}
	/** Email Notification Set.
	 *	 **/
	public void setEmailNotificationStatus(boolean status){
		
	}
	/** GMail Notification Enable Status. @hide*/
	public boolean getGmailNotificationStatus(){
		return false;
	}
	/** GMail Notification Set. 
	 * */
	public void setGmailNotificationStatus(boolean status){
		
	}
	/** Message Notification Enable Status. @hide*/
	public boolean getMessageNotificationStatus(){
		return false;
	}
	/** Message Notification Set. 
	 *
	 */
	public void setMessageNotificationStatus(boolean status){
		
	}
	/** sp-mode Mail Notification Status. @hide*/
	public int getSpModeMailNotificationStatus(){
		// Returns NCMC_ALERT_NOTIF_TYPE_SP_ONCE_ONLY (1). Compare only against the SP_ constants,
		// since 1 also equals the call constant NCMC_ALERT_NOTIF_TYPE_ALL_ON.
		return NCMC_ALERT_NOTIF_TYPE_SP_ONCE_ONLY;
	}
	/** sp-mode Mail Notification Set.
	 *
	 * 
     **/
	public void setSpModeMailNotificationStatus(int status){
		
	}
	/** MMS Mail Notification Enable Status. @hide*/
	public boolean getSmailMmsNotificationStatus(){
		return false;
	}
	
	/** MMS Mail Notification Set. 
	 *
	 */
	public void setSmailMmsNotificationStatus(boolean status){
		
	}
	/** SMS Notification Enable Status. @hide*/
	public boolean getSmailSmsNotificationStatus(){
		return false;
	}
	/** SMS Notification Set. @hide*/
	public void setSmailSmsNotificationStatus(boolean status){
		
	}
	/** C-Mail Notification Enable Status. @hide*/
	public boolean getCmailNotificationStatus(){
		return false;
	}
	/** C-Mail Notification Set. 
	 * 
	 **/
	public void setCmailNotificationStatus(boolean status){
		
	}
	/** At Mail Notification Enable Status. @hide*/
	public boolean getAtMailNotificationStatus(){
		return false;
	}
	/** At Mail Notification Set.
	 * 
	 *
	 **/
	public void setAtMailNotificationStatus(boolean status){
		
	}
	/** All Mail Notification Set. 
	 * 
	 *
	 */
	public void setAllMailNotificationStatus(int status){
		
	}
	/** Area Mail Notification Enable Status. @hide */
	public boolean getAreaMailNotificationStatus(){
		return false;
	}
	/** Area Mail Notification Set. 
	 * 
	 **/
	public void setAreaMailNotificationStatus(boolean status){
		
	}
	/** EEW Mail Notification Enable Status. @hide*/
	public boolean getEewMailNotificationStatus(){
		return false;
	}
	/** EEW Mail Notification Set.  
	 * 
	 **/
	public void setEewMailNotificationStatus(boolean status){
		
	}
	/** Alarm Notification Enable Status. @hide*/
	public boolean getAlermNotificationStatus(){
		return false;
	}
	/** Alarm Notification Set. 
	 * 
	 **/
	public void setAlermNotificationStatus(boolean status){
		
	}
	/** Schedule Notification Enable Status. @hide*/
	public boolean getScheduleNotificationStatus(){
		return false;
	}
	/** Schedule Notification Set.  
	 * 
	 */
	public void setScheduleNotificationStatus(boolean status){
		
	}
	/** Pedometer Notification Enable Status. @hide*/
	public boolean getPedometerNotificationStatus(){
		return false;
	}
	/** Pedometer Notification Set. 
	 * 
	 *
	 **/
	public void setPedometerNotificationStatus(boolean status){
		
	}

	/** All Incoming Call Notification Status.@hide */
	public boolean getIncomingCallNotificationSetting(){
		// This boolean on/off setting is separate from the int type returned by
		// getIncomingCallNotificationStatus.
		return false;
	}
	/** Set All Incoming Call Notification.
	 *
	 * 
     **/
	public void setIncomingCallNotificationSetting(boolean status){
		
	}
	/** All Incoming Mail Notification Status. @hide */
	public boolean getIncomingMailNotificationSetting(){
		// The matching setter is named in the plural, setIncomingMailNotificationSettings.
		return false;
	}
	/** Set All Incoming Mail Notification.
	 *
	 * 
     **/
	public void setIncomingMailNotificationSettings(boolean status){
		
	}
	/** sp-mode Mail Notification Dialog Status. @hide*/
	public boolean getSpModeMailNotificationDialogSettings(){
		return false;
	}
	/** Set sp-mode Mail Notification Dialog.
	 *	 * 
     **/
	public void setSpModeMailNotificationDialogSettings(boolean status){
		
	}
	/** Carrier Email Notification Status. @hide*/
	public boolean getEmailCarrierNotificationStatus(){
		return false;
	}
	/** Set Carrier Email Notification.
	 *	 * 
     **/
	public void setEmailCarrierNotificationStatus(boolean status){
		
	}

}
