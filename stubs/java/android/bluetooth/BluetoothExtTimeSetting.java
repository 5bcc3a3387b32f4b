package android.bluetooth;

import android.content.Context;

/**
 * Time Setting Profile Interface.
 * Stand-in for the phone's Bluetooth extension API, for this build.
 */
public final class BluetoothExtTimeSetting {
    /**
     * Held for the lifetime of this object, so a long-lived instance keeps the passed Context
     * reachable.
     */
    private final Context mContext;

	/** @hide */
    public BluetoothExtTimeSetting(final Context context) {
        mContext = context;
    }

	/** Time Sync Enable Status. @hide*/
	public boolean getTimeSyncStatus(){
		// Returns false. This class stores no status, so the result never depends on earlier
		// set calls.
		return false;
	}
	/** Time Sync Set.
	 *
	 **/
	public void setTimeSyncStatus(boolean status){
		
	}
}
