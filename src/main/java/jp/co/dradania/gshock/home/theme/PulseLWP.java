/*
 * A live wallpaper service whose engine drives one MainThread per surface lifetime. onCreate
 * stores the service context and resources in GlobalResource before any engine exists. The engine
 * stores the surface holder when the surface is created, starts the thread the first time it
 * becomes visible, toggles rendering with visibility and stops the thread when the surface goes
 * away. Touches are copied into GlobalResource.touchPos_.
 */
package jp.co.dradania.gshock.home.theme;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class PulseLWP extends WallpaperService {
    @Override
    public void onCreate() {
        super.onCreate();
        // These assignments must come before any render thread starts, since MainThread.run reads
        // context_ to reach the window manager.
        GlobalResource.context_ = this;
        GlobalResource.res_ = getResources();
        GlobalResource.initResource();
    }

    @Override
    public void onDestroy() {
        StaticImport.dTrace("App Destroy");
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        StaticImport.dTrace("Create Engine");
        return new PulseLWPEngine();
    }

    public class PulseLWPEngine extends Engine {
        private MainThread mainThread = null;
        private int[] size = new int[5];

        public PulseLWPEngine() {
            super();
            StaticImport.dTrace("Engine Ctor");
        }

        public long currentTime() {
            return System.currentTimeMillis();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            StaticImport.dTrace("onCreate");
            super.onCreate(surfaceHolder);
            // Without this call, the engine receives no onTouchEvent callbacks.
            setTouchEventsEnabled(true);
        }
        @Override
        public void onDestroy() {
            StaticImport.dTrace("onDestroy");
            super.onDestroy();
        }
        @Override
        public void onVisibilityChanged(boolean visible) {
            StaticImport.dTrace("onVisibilityChanged(" + visible + ")");
            if (visible) {
                // A thread is created only when none exists; after onSurfaceDestroyed clears the
                // field, the next visible call makes a new one, because a finished Thread cannot
                // be started again.
                if (mainThread == null) {
                    mainThread = new MainThread();
                    mainThread.start();
                }
                // Hiding only stops clearing and swapping; the thread keeps stepping and keeps its
                // EGL surface.
                mainThread.enableRender();
            } else {
                if (mainThread != null) {
                    mainThread.disableRender();
                }
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder,
                                     int format,
                                     int width,
                                     int height) {
            StaticImport.dTrace("onSurfaceChanged,"
                                                + "format=" + format + ", "
                                                + "width=" + width + ", "
                                                + "height=" + height);
            super.onSurfaceChanged(holder, format, width, height);
        }
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            StaticImport.dTrace("onSurfaceCreated");
            super.onSurfaceCreated(holder);
            // The holder must be stored before MainThread starts, because run creates its window
            // surface from it.
            GlobalResource.surface_ = holder;
        }
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            StaticImport.dTrace("onSurfaceDestroyed");
            super.onSurfaceDestroyed(holder);
            if (mainThread != null) {
                // quit joins the thread, so EGL has released the surface before this callback
                // returns.
                mainThread.quit();
                mainThread = null;
            }
        }
        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            StaticImport.dTrace("onDesireSizeChanged, "
                                                + "width=" + desiredWidth + ", "
                                                + "height=" + desiredHeight);
            super.onDesiredSizeChanged(desiredWidth, desiredHeight);
        }
        @Override
        public void onOffsetsChanged(float xOffset,
                                     float yOffset,
                                     float xOffsetStep,
                                     float yOffsetStep,
                                     int xPixelOffset,
                                     int yPixelOffset) {
            // Only the horizontal pixel offset is kept, in the last slot of size.
            size[4] = xPixelOffset;
        }
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            // Overwritten on each touch event, so readers see only the most recent position.
            GlobalResource.touchPos_.x = event.getX();
            GlobalResource.touchPos_.y = event.getY();
        }
    }

}
