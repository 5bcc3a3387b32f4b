/*
 * Handles an incoming broadcast by calling three AlarmUtil helpers in a fixed order: rescheduling
 * the alarm, cancelling the timer, then updating the widget, with a debug log before and after.
 */
package jp.co.dradania.gshock.receiver.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.dradania.gshock.util.AlarmUtil;
import jp.co.dradania.gshock.util.CLog;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CLog.debug(getClass().getName(), "start");
		AlarmUtil.rescheduleAlarm(context);
		AlarmUtil.cancelTimer(context);
		AlarmUtil.updateWidget(context);
		CLog.debug(getClass().getName(), "end");
	}
}
