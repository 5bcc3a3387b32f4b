package jp.co.dradania.gshock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Draws the watch widget. Not written yet: the widget's face is still missing.
 */
public class WatchWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
