/*
 * Hosts the live wallpaper: the service fills Global with the context, resources and display info,
 * and each engine it creates drives a MainThread and feeds sensor and touch input into Global.
 * onCreate must run before any engine works, because the render thread and the input mapping read
 * Global.display_. Surface creation starts a fresh render thread. A surface change pauses that
 * thread until its EGL is released, then resumes it so it rebuilds against the new surface, and
 * surface destruction joins it. Visibility switches the sensor listeners and rendering on and off
 * together.
 */
package jp.co.dradania.gshock.live.lwp.pulse;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.List;

import jp.co.dradania.gshock.util.PreferencesUtil;

public class PulseLWP extends WallpaperService {

    @Override
	public void onCreate() {
		super.onCreate();

	    PreferencesUtil.enableLiveWallPaper(this);
	    
		Global.context_ = this;
		
		// リソース
		Global.res_ = this.getResources();
		Global.initResource();
		Global.windowMgr_ = (WindowManager)
			Global.context_.getSystemService(Context.WINDOW_SERVICE);
		// Fetched once; isLandScapeMode reads its current rotation on each call.
		Global.display_ = Global.windowMgr_.getDefaultDisplay();
		Global.dispMetrics_ = new DisplayMetrics();
		Global.display_.getMetrics(Global.dispMetrics_);		
		
		StaticImport.dTrace("density="+ Global.dispMetrics_.density );
		StaticImport.dTrace("densityDpi="+ Global.dispMetrics_.densityDpi );
		StaticImport.dTrace("scaledDensity="+ Global.dispMetrics_.scaledDensity );
		StaticImport.dTrace("widthPixels="+ Global.dispMetrics_.widthPixels );
		StaticImport.dTrace("heightPixels="+ Global.dispMetrics_.heightPixels );
		StaticImport.dTrace("xDpi="+ Global.dispMetrics_.xdpi );
		StaticImport.dTrace("yDpi="+ Global.dispMetrics_.ydpi );
	}

	@Override
	public void onDestroy() {
		StaticImport.dTrace("App Destroy");
		super.onDestroy();
	}

	/*
	 * (非 Javadoc)
	 * @see android.service.wallpaper.WallpaperService#onCreateEngine()
	 */
	@Override
	public Engine onCreateEngine() {
		StaticImport.dTrace("Create Engine");
        // Each call returns a new engine with its own thread and sensors.
        return new PulseLWPEngine();
    }
	
    public class PulseLWPEngine extends Engine implements SensorEventListener {

    	// スレッド
    	private MainThread 	mainThread 	   = null;
    	
    	// センサーマネージャ
    	private  SensorManager sensorManager;
    	  
    	// センサー
    	private  Sensor orientation		   = null;
    	private  Sensor accelerometer 	   = null;
    	
    	/**
    	 * Only slot 4 is written in this class, by onOffsetsChanged.
    	 */
    	private  int[]			size		   = new int[5];
    	
    	// ------------------------------------------------------------
    	// コンストラクタ
    	// ------------------------------------------------------------
    	public PulseLWPEngine() {
    		super();
    		StaticImport.dTrace("Engine Ctor");
    	}
    	
    	public long currentTime()
    	{
    		return System.currentTimeMillis();
    	}
    	
    	@Override
    	public void onCreate( SurfaceHolder surfaceHolder )
    	{
    		StaticImport.dTrace("onCreate");
	        super.onCreate(surfaceHolder);
	        
	        // タッチイベント有効化
	        setTouchEventsEnabled(true);
	        
	        // センサーマネージャを取得する
	        sensorManager =
	        	(SensorManager)PulseLWP.this.getSystemService(SENSOR_SERVICE);
	    	    	        
	        // センサーのリストを取得する
	        List<Sensor> sensors =
	        	sensorManager.getSensorList( Sensor.TYPE_ORIENTATION );
	        // Either lookup may return an empty list on a device without that sensor; the field
	        // then stays null and registration skips it.
	        List<Sensor> accele =
	        	sensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER );

	        if( sensors.size() > 0 ) {
	            // センサーのリストから最初のセンサーを取得する
	            orientation = sensors.get( 0 );
	        }
	        
	        if( accele.size() > 0 ) {
	            // センサーのリストから最初のセンサーを取得する
	            accelerometer = accele.get( 0 );
	        }  
      	}
    	
    	@Override
    	public void onDestroy()
    	{
    		StaticImport.dTrace("onDestroy");
    		super.onDestroy();
    	}
    	
    	@Override
    	public void onVisibilityChanged( boolean isVisible )
    	{
    		StaticImport.dTrace("onVisibilityChanged("+isVisible+")");
    		// Sensors are listened to only while visible, at the UI delivery rate.
    		if( isVisible == true ){
    			
    			// 描画処理実行可
    			if ( orientation != null ) {
    				StaticImport.dTrace("register orientation listener");
	    			sensorManager.registerListener( this, orientation,
	    		       		SensorManager.SENSOR_DELAY_UI );
    			}
	    		if ( accelerometer != null ) {
	    			StaticImport.dTrace("register accelerometer listener");
	    			sensorManager.registerListener( this, accelerometer,
	    		       		SensorManager.SENSOR_DELAY_UI );
	    		}

    			// There is no null check here, so this relies on onSurfaceCreated having created
    			// the thread before the wallpaper becomes visible.
    			mainThread.enableRender();
    		} else {
    			// 描画処理実行不可 ( スリープ時など )
	    		StaticImport.dTrace("unregister oriantation listener");
	    		sensorManager.unregisterListener(this,orientation);
	    		StaticImport.dTrace("unregister accelerometer listener");
	     		sensorManager.unregisterListener(this,accelerometer);
             	// メインスレッドに描画不可処理を通達
    			if ( mainThread != null ) 
    			{
    				mainThread.disableRender();
    			}
    		}
    	}
    	
    	@Override
    	public void onSurfaceChanged( SurfaceHolder holder, int format, int width, int height)
    	{
    		StaticImport.dTrace("onSurfaceChanged,format="+format+", width="+width+", height="+height);
    		StaticImport.dTrace("onSurfaceChanged,disp.width="+Global.display_.getWidth()+", disp.height="+Global.display_.getHeight());
    		super.onSurfaceChanged( holder, format, width, height);
    		// Pauses rendering and waits until the thread has destroyed EGL on a disabled pass;
    		// re-enabling then makes it rebuild EGL and GL for the new size. This callback blocks
    		// for about one sleep plus one pass.
    		mainThread.disableRender();
    		
     		while ( mainThread.isEnableRender() ) {
    			try {
    				Thread.sleep(5);
    			} catch (InterruptedException ex) {
    				StaticImport.dTrace("catch exception");
    				ex.printStackTrace();
    				// An interrupt stops the wait early, and rendering is re-enabled anyway.
    				break;
    			}
    		}
    		mainThread.enableRender();
		}
    	
    	@Override
    	public void onSurfaceCreated( SurfaceHolder surface )
    	{
    		StaticImport.dTrace("onSurfaceCreated");
    		super.onSurfaceCreated(surface);
    		
    		// 描画スレッドの再生成
    		if ( mainThread != null )
    		{
         		mainThread.disableRender();
    			mainThread.quit();
    			mainThread = null;
    		}
    		mainThread = new MainThread( surface );
    		mainThread.start();
		}
    	
    	@Override
    	public void onSurfaceDestroyed( SurfaceHolder surface )
    	{
    		StaticImport.dTrace("onSurfaceDestroyed");
    		super.onSurfaceDestroyed(surface);
    		if ( mainThread != null )
    		{
    			// Joining lets the thread destroy its EGL objects while the holder's surface still
    			// exists.
    			mainThread.quit();
    			mainThread = null;
    		}
    	}
    	
    	@Override
    	public void onDesiredSizeChanged( int w, int h )
    	{
    		StaticImport.dTrace("onDesireSizeChanged, width="+w+", height="+h);
    		super.onDesiredSizeChanged( w, h );
    	}
    	
    	@Override
    	public void onOffsetsChanged( float x, float y, float xStep, float yStep, int xPixels, int yPixels )
    	{
    		// Keeps only the horizontal pixel offset of home-screen scrolling.
    		size[4] = xPixels;
		}
    	
    	@Override
    	public void onAccuracyChanged( Sensor sensor, int accuracy )
    	{
		}
		
		/*
		 * (非 Javadoc)
		 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
		 */
    	@Override
    	public void onSensorChanged(SensorEvent event)
    	{
    		switch( event.sensor.getType() ){
	    		case Sensor.TYPE_ORIENTATION:
        			// When the display rotation is 180 or 270, all three values are stored
        			// negated; other rotations store them as delivered.
        			if (Global.isReverseSensor() )
        			{
        				Global.sensorOrient[0] = - event.values[0];
        				Global.sensorOrient[1] = - event.values[1];
        				Global.sensorOrient[2] = - event.values[2];
        			} else {
	    				Global.sensorOrient[0] = event.values[0];
	    				Global.sensorOrient[1] = event.values[1];
	    		    	Global.sensorOrient[2] = event.values[2];
        			}
	    	    	break;
	    		case Sensor.TYPE_ACCELEROMETER:
        			if (Global.isReverseSensor() )
        			{
	    				Global.sensorAccele[0] = - event.values[0];
	    				Global.sensorAccele[1] = - event.values[1];
	    		    	Global.sensorAccele[2] = - event.values[2];
        			} else {
        				Global.sensorAccele[0] = event.values[0];
        				Global.sensorAccele[1] = event.values[1];
        				Global.sensorAccele[2] = event.values[2];
        			}
	    	    	break;
	    		default:
	    			break;
	    			
    		}
		}
    	
    	@Override
    	public void onTouchEvent( MotionEvent event) {
			super.onTouchEvent(event);
			
			// This method only ever sets the flag, on every touch event of any action.
			Global.onPush_ = true;
			float hm;
    		Global.rawTouchPos_.x = event.getX();
    		Global.rawTouchPos_.y = event.getY();
    		
    		// Landscape maps raw x to virtual y and raw y to a reversed virtual x: a touch at the
    		// bottom edge (rawY equal to the display height) gives virtual x 0, and one at the top
    		// gives VIRTUAL_VIEW_WIDTH.
    		if ( Global.isLandScapeMode() ) {
				hm = Global.rawTouchPos_.x / Global.display_.getWidth();
				Global.touchPos_.y = StaticConst.VIRTUAL_VIEW_HEIGHT * hm;
				
	    		hm = Global.rawTouchPos_.y / Global.display_.getHeight();
	    		Global.touchPos_.x = ( StaticConst.VIRTUAL_VIEW_WIDTH - StaticConst.VIRTUAL_VIEW_WIDTH * hm );
    		}
    		else
    		{
	    		// Portrait scales each axis by its fraction of the display: a touch at half the
	    		// width lands at half of VIRTUAL_VIEW_WIDTH.
	    		hm = Global.rawTouchPos_.x / Global.display_.getWidth();
	    		Global.touchPos_.x = StaticConst.VIRTUAL_VIEW_WIDTH * hm;
				hm = Global.rawTouchPos_.y / Global.display_.getHeight();
				Global.touchPos_.y = StaticConst.VIRTUAL_VIEW_HEIGHT * hm;
    		}
    	}
    }

}
