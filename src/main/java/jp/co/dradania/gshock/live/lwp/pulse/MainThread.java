/*
 * Runs the wallpaper's render loop on its own thread, owning the EGL display, context and surface
 * for the SurfaceHolder it was built with. run sets up EGL and GL and creates AppMain. It then
 * alternates a work pass with a 50 ms sleep until isRunning_ is cleared. A work pass always
 * updates AppMain; with rendering enabled it sets projection and viewport, draws and swaps,
 * otherwise it tears EGL down once and marks itself sleeping. The engine steers it through
 * enableRender, disableRender and quit, and polls isEnableRender to learn that the teardown
 * happened; re-enabling makes the next pass rebuild EGL and call AppMain.restore.
 */
package jp.co.dradania.gshock.live.lwp.pulse;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper描画用スレッド
 *
 */
public class MainThread extends Thread {

	/**
	 * アプリケーション本体
	 */
	private AppMain 			appMain_;
	/**
	 * for EGL :設定配列
	 */
	private EGLConfig[]			configs_;
	/**
	 * for EGL :ESコンテキスト
	 */
	private EGLContext			eglContext_;
	/**
	 * for EGL :EGLディスプレイ
	 */
	private EGLDisplay			eglDisplay_;
	/**
	 * for EGL :EGLサーフェス
	 */
	private EGLSurface			eglSurface_;

	/**
	 * for EGL :EGLインターフェース
	 */
	private EGL10 				egl_ = null;
	/**
	 * for ES :ESインターフェース
	 */
	private GL10 				gl_ = null;
	
	/**
	 * サーフェスホルダー
	 */
	public SurfaceHolder 		surface_;
	
	/**
	 * フラグ(外から直接セットするため、public宣言してる)
	 * 描画を実行するかしないか(はては解像度変更中のため描画能力ないか)
	 */
	public boolean 				enableRender_ = false;
	/**
	 * フラグ(外から直接セットするため、public宣言してる)
	 * スレッドが実行中か
	 */
	public volatile boolean 	isRunning_ = true;
	/**
	 * フラグ 描画スリープ中か
	 */
	public boolean				isRenderSleeping_ = false;
	
	/**
	 * The holder is what EGLInitialize binds its window surface to, here and again after every
	 * sleep.
	 */
	public MainThread( SurfaceHolder surface )
	{
		surface_ = surface;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() 
	{
		EGLInitialize();
		glInitialize();
		appMain_ = new AppMain();
		appMain_.init(gl_);
		StaticImport.dTrace("Thread Start");
		
		// Flipped on each pass so that work passes and 50 ms sleeps alternate, which caps the
		// frame rate below one frame per 50 ms plus work time.
		boolean sleepTimming_ = false;
		
		
		int tpw  = 480;
		int tph  = 800;
		int vpw = Global.display_.getWidth()*tpw / tpw;
		int vph = Global.display_.getWidth()*tph / tpw;
		int vpx = (Global.display_.getWidth() - vpw)/2;
		int vpy = (Global.display_.getHeight() - vph)/2;
		
		while ( isRunning_ )
		{
			if ( sleepTimming_ == false ) {
				sleepTimming_ = true;
				// Runs even while rendering is off, so app state keeps advancing while the
				// wallpaper is hidden.
				appMain_.update();
				
				if ( enableRender_ )
				{
					// スリープからの復帰
					if ( isRenderSleeping_  )
					{
						// EGL was destroyed on entering sleep, so the display, context, surface
						// and GL are rebuilt, and AppMain reloads its GL resources before anything
						// is drawn.
						EGLInitialize();
						glInitialize();
						appMain_.restore( gl_ );
						enableRender();
					}
					isRenderSleeping_ = false;
					
					// ===============================================
					// GL環境設定
					
					// 射影行列
					gl_.glMatrixMode( GL10.GL_PROJECTION );
					gl_.glLoadIdentity();
					// Pixel-space projection with the origin at the top-left and y pointing down,
					// since the bottom and top arguments are swapped.
					gl_.glOrthof(
							0.f,
							Global.dispMetrics_.widthPixels,
							Global.dispMetrics_.heightPixels,
							0.f, 500.f, -500.f);

					// Portrait: a 480:800 box as wide as the screen, centred vertically; a width
					// of 720 gives 720x1200, and on a 1280-high screen vpy is 40.
					if ( Global.display_.getWidth()
								< Global.display_.getHeight() )
					{
						vpw = Global.display_.getWidth()*tpw / tpw;
						vph = Global.display_.getWidth()*tph / tpw;
						vpx = (Global.display_.getWidth() - vpw)/2;
						vpy = (Global.display_.getHeight() - vph)/2;
						   
						gl_.glViewport(vpx, vpy, vpw, vph);
					} else {
						// Landscape: an 800:480 box as tall as the screen, centred horizontally; a
						// height of 480 gives 800x480, and on an 854-wide screen vpx is 27.
						vpw = Global.display_.getHeight()*tph / tpw;
						vph = Global.display_.getHeight()*tpw / tpw;
						vpx = (Global.display_.getWidth() - vpw)/2;
						vpy = (Global.display_.getHeight() - vph)/2;
						   
						gl_.glViewport(vpx, vpy, vpw, vph);
					}
					
										
					// バッファ初期化
					gl_.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
					gl_.glClear(GL10.GL_COLOR_BUFFER_BIT);
					
					// ===============================================
					// アプリケーション本体処理
					appMain_.draw();

					// ===============================================
					// フレームバッファ交換
					egl_.eglSwapBuffers(eglDisplay_, eglSurface_);
					// eglGetError reports the error from the swap just made.
					if (egl_.eglGetError() == EGL11.EGL_CONTEXT_LOST) 
					{
						StaticImport.dTrace("EGL_CONTEXT_LOST");
						Context c = Global.context_;
						if (c instanceof Activity) {
							((Activity)c).finish();
						}
					}
				}
				else
				{
					// Only the first disabled pass destroys EGL; isRenderSleeping_ then tells the
					// engine that the surface has been released.
					if ( isRenderSleeping_ == false )
					{
						eglDestroy();
					}
					isRenderSleeping_ = true;
				}

			} else {
				sleepTimming_ = false;
				try {
					// An interrupt leaves the loop and falls through to teardown.
					Thread.sleep(50);
				} catch (InterruptedException ex) {
					StaticImport.dTrace("catch exception");
					ex.printStackTrace();
					break;
				}
			}
			if ( isRunning_ == false )
			{
				StaticImport.dTrace("Thread is not Running");
			}
		}
		
		// アプリの終了
		StaticImport.dTrace("Thread Aborting");
		// Releases whatever is still held; after a sleep teardown the handles are already null and
		// this only traces.
		eglDestroy();
		StaticImport.dTrace("Thread End");
	}
	
	
	/**
	 * EGLの初期化
	 */
	private void EGLInitialize() {
		StaticImport.dTrace("EGL Initialize");

		// EGLインターフェース取得
		egl_ = (EGL10)EGLContext.getEGL();
		// デフォルトのディスプレイを取得
		eglDisplay_ = egl_.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// EGL取得
		int[] version = new int[2];
		// バージョン確認
		egl_.eglInitialize(eglDisplay_, version);
		// EGL RGB8888
		int[] configspec = 
					new int[]{
						EGL10.EGL_RED_SIZE, 8,
						EGL10.EGL_GREEN_SIZE, 8,
						EGL10.EGL_BLUE_SIZE, 8,
						EGL10.EGL_DEPTH_SIZE, 16,
						EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
						EGL10.EGL_NONE};
		
		// configs
		configs_ = new EGLConfig[1];
		int[] num_config   = new int[1];
		// Takes the first matching config for 8-bit RGB, a 16-bit depth buffer and window
		// surfaces.
		egl_.eglChooseConfig(eglDisplay_, configspec, configs_, 1, num_config);
		EGLConfig config = configs_[0];
		// create context
		eglContext_ = egl_.eglCreateContext(
				eglDisplay_,
				config,
				EGL10.EGL_NO_CONTEXT, 
				null);
		// create window surface
		eglSurface_ = egl_.eglCreateWindowSurface(
				eglDisplay_,
				config,
				surface_, 
				null);
		// make current		
		egl_.eglMakeCurrent(
				eglDisplay_, 
				eglSurface_,
				eglSurface_,
				eglContext_);
	}

	/**
	 * EGLオブジェクトの破棄
	 */
	public void eglDestroy() {
		StaticImport.dTrace("EGL Destroy");
		if ( eglSurface_ != null ) {
			// Unbinds the context before destroying the surface and context it held.
			egl_.eglMakeCurrent(
					eglDisplay_,
					EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
			egl_.eglDestroySurface(
					eglDisplay_,
					eglSurface_);
			eglSurface_ = null;
		}
		
		if ( eglContext_ != null ) {
			egl_.eglDestroyContext(eglDisplay_, eglContext_);
			eglContext_ = null;
		}
		
		if ( eglDisplay_ != null ) {
			egl_.eglTerminate(eglDisplay_);
			eglDisplay_ = null;
		}
		
		// Every handle ends null, so a second call only traces, and gl_ must be rebuilt by
		// glInitialize before any drawing.
		configs_ = null;
		egl_ = null;
		gl_  = null;
	}

	/**
	 * GLの初期設定
	 */
	private void glInitialize() {
		StaticImport.dTrace("OpenGL ES Initialize");
				
		// OpenGL ES インターフェース取得
		gl_ = (GL10)eglContext_.getGL();
		// OpenGL ES 設定
		gl_.glEnable   ( GL10.GL_BLEND );
		// Standard alpha blending, so a sprite's color_.a acts as its opacity.
		gl_.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl_.glDisable(GL10.GL_LIGHTING);
		gl_.glEnable( GL10.GL_VERTEX_ARRAY );
		gl_.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		gl_.glEnable     ( GL10.GL_COLOR_ARRAY );
		gl_.glEnableClientState( GL10.GL_COLOR_ARRAY );
		gl_.glEnable     ( GL10.GL_TEXTURE_2D );
		gl_.glEnable     ( GL10.GL_TEXTURE_COORD_ARRAY );
		gl_.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		gl_.glDisable( GL10.GL_DITHER );
		gl_.glDisable( GL10.GL_DEPTH_TEST );
		gl_.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		gl_.glClearColor   ( 0.f, 0.f, 1.f, 1.f );
		gl_.glShadeModel   ( GL10.GL_FLAT );
	}
	
	public void enableRender()
	{
		StaticImport.dTrace("Render Enable");
		enableRender_ = true;
	}
	
	public void disableRender()
	{
		StaticImport.dTrace("Render Disable");
		enableRender_ = false;
	}
	
	/**
	 * Stays true until the loop has destroyed EGL after disableRender; the engine polls it to wait
	 * for that.
	 */
	public boolean isEnableRender()
	{
		return ! isRenderSleeping_;
	}
	
	public void quit()
	{
		StaticImport.dTrace("To Quit Thread");
		try {
			// Clears the flag, then blocks until run leaves its loop and destroys EGL.
			isRunning_ = false;
			super.join();
		}
		catch( InterruptedException e ) {
			e.printStackTrace();
		}
		
		StaticImport.dTrace("Quit Done");
	}
}
