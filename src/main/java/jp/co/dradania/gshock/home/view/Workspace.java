package jp.co.dradania.gshock.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The home screen's desktop. Not written yet: it lays out nothing so far.
 */
public class Workspace extends ViewGroup {

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setWallpaperScroll(boolean scroll) {
	}
}
