package jp.co.dradania.gshock.live.lwp.pulse;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import jp.co.dradania.gshock.live.pmc.lib.Point2;

/**
 * Process-wide state shared by the service, the engine and the render thread. display_ is set in
 * PulseLWP.onCreate and must be set before isLandScapeMode, isReverseSensor or vViewToDisplay runs.
 */
public class Global {
	// グローバルコンテキスト
	public static Context context_;
	
	// リソースファイル
	public static Resources res_;

	// タッチイベント発生フラグ
	public static boolean onPush_;
	
	// タッチ位置
	public static Point2 rawTouchPos_ = new Point2();
	public static Point2 touchPos_ = new Point2();

	// センサー情報
	public static float sensorAccele[]  = new float[3];
	public static float sensorOrient[]  = new float[3];
	
	// ウィンドウマネージャ
	public static WindowManager windowMgr_ = null;
	// ディスプレイ
	public static Display display_ = null;
	// ディスプレイ詳細
	public static DisplayMetrics dispMetrics_ = null;
	
	public static void initResource()
	{
		rawTouchPos_.x = 0.f;
		rawTouchPos_.y = 0.f;
	}
	
	public static boolean isLandScapeMode()
	{
		return display_.getOrientation() == Surface.ROTATION_90
			|| display_.getOrientation() == Surface.ROTATION_270;
	}
	public static boolean isReverseSensor()
	{
		return display_.getOrientation() == Surface.ROTATION_270
		    || display_.getOrientation() == Surface.ROTATION_180;
	
	}
	
	/**
	 * Converts a point in the 480x800 portrait view space to display pixels. In landscape the axes
	 * swap and view x is flipped, so view (0,0) maps to (0, width).
	 */
	public static void vViewToDisplay( Point2 in, Point2 out )
	{
		if ( isLandScapeMode() )
		{
			out.x = ( in.y  / StaticConst.VIRTUAL_VIEW_HEIGHT) * display_.getHeight();
			out.y = ( 1 - (in.x / StaticConst.VIRTUAL_VIEW_WIDTH) ) * display_.getWidth();
		} else {
			out.x = ( in.x  / StaticConst.VIRTUAL_VIEW_WIDTH) * display_.getWidth();
			out.y = ( in.y  / StaticConst.VIRTUAL_VIEW_HEIGHT) * display_.getHeight();
		}
	}
}
