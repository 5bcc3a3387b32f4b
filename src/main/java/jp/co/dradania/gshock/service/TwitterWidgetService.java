package jp.co.dradania.gshock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Feeds the Twitter widget. Not written yet: the widget's timeline is still missing.
 */
public class TwitterWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
