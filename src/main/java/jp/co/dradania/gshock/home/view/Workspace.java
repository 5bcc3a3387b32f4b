/*
 * Lays its children out as pages side by side, each a rows-by-columns grid of equal cells, and
 * scrolls so one page fills the view. reload reads the three sizes from the home settings. Only
 * when one differs from the current sizes does it drop all children and re-add the app views, up
 * to the desktop's capacity. A horizontal drag past touch slop is taken from the children and, on
 * release, moves one page. showPage clamps the page and updates the indicator and, when enabled,
 * the wallpaper offset.
 */
package jp.co.dradania.gshock.home.view;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.home.model.util.HomeAppSettingsHelper;

/**
 * The home screen's desktop: getDesktopScreens() pages side by side, each a grid of
 * getDesktopRows() x getDesktopColumns() cells, filled in order with the app views it is given.
 * A horizontal swipe shows the next or previous page.
 */
public class Workspace extends ViewGroup {

	private List<View> mApps = new ArrayList<View>();
	private int mScreens, mRows, mColumns;
	private int mPage = 0;
	private boolean mWallpaperScroll = false;
	private float mDownX;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		reload();
	}

	/** Places the given app views in the cells, as many as the desktop holds. */
	public void setApps(List<View> apps) {
		mApps = apps;
		// Zeroing the screen count makes reload see a change and rebuild, even if the settings are
		// the same.
		mScreens = 0;
		reload();
	}

	/** Reads the three home settings and lays the desktop out again when one of them changed. */
	public void reload() {
		Context context = getContext();
		int screens = HomeAppSettingsHelper.getDesktopScreens(context);
		int rows = HomeAppSettingsHelper.getDesktopRows(context);
		int columns = HomeAppSettingsHelper.getDesktopColumns(context);
		if (screens == mScreens && rows == mRows && columns == mColumns) return;
		mScreens = screens;
		mRows = rows;
		mColumns = columns;
		removeAllViews();
		// Extra views are dropped: with 2 screens of 4x4, only the first 32 apps are added.
		for (int i = 0; i < mApps.size() && i < screens * rows * columns; i++) {
			addView(mApps.get(i));
		}
		showPage(mPage);
	}

	public void setWallpaperScroll(boolean scroll) {
		mWallpaperScroll = scroll;
	}

	private void showPage(int page) {
		// Clamps to the range 0 through mScreens-1: with 3 screens, 5 becomes 2 and -1 becomes 0.
		mPage = Math.max(0, Math.min(page, mScreens - 1));
		requestLayout();
		TextView indicator = (TextView) getRootView().findViewById(R.id.desktop_indicator);
		if (indicator != null) indicator.setText((mPage + 1) + "/" + mScreens);
		if (mWallpaperScroll && getWindowToken() != null) {
			// The offset runs from 0 on the first page to 1 on the last, so page 1 of 3 gives 0.5.
			// A single page is centred at 0.5.
			WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(),
					mScreens > 1 ? (float) mPage / (mScreens - 1) : 0.5f, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int cellWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth() / mColumns, MeasureSpec.EXACTLY);
		int cellHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight() / mRows, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidth, cellHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, cellWidth = width / mColumns, cellHeight = (b - t) / mRows;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i sits on page i/(rows*columns). With a 4x4 grid and width 1080, child 21 is
			// on page 1 in cell 5, so column 1 and row 1, at x 1350.
			int cell = i % (mRows * mColumns);
			int x = i / (mRows * mColumns) * width + cell % mColumns * cellWidth;
			int y = cell / mColumns * cellHeight;
			getChildAt(i).layout(x, y, x + cellWidth, y + cellHeight);
		}
		// The scroll brings the current page into view.
		scrollTo(mPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) mDownX = ev.getX();
		// Only a move past touch slop is taken, so taps still reach the app views.
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) mDownX = ev.getX();
		if (ev.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			// A drag to the left, one that ends left of the down point, shows the next page.
			showPage(ev.getX() < mDownX ? mPage + 1 : mPage - 1);
		}
		// Returning true keeps the later events of the gesture coming here.
		return true;
	}
}
