/*
 * Runs a live wallpaper's OpenGL ES 1.x render loop on its own thread. run creates an EGL display,
 * context and window surface on the holder in GlobalResource and sets fixed GL state. It then
 * steps every 32 ms, clearing and swapping only while enableRender_ is true, until quit clears
 * isRunning_ and joins; EGL is torn down on the same thread. GLTextureManager maps drawable
 * resources to preallocated GL texture names by slot index. GlSprite draws a textured quad from
 * one slot by copying its own buffers into static buffers shared by all sprites.
 */
package jp.co.dradania.gshock.home.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.view.Display;
import android.view.WindowManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class MainThread extends Thread {
    /**
     * A unit quad placed at pos_ with one texture region; init and draw issue GL calls, so they
     * belong on the thread that owns the GL context.
     */
    public static class GlSprite {
        /**
         * Shared by every sprite and allocated only by classInitialize, so that must run before
         * any draw.
         */
        private static FloatBuffer vtxBuff;
        private static FloatBuffer colorBuff;
        private static FloatBuffer texUVBuff;

        public GlobalResource.Point2 pos_;
        public GlobalResource.Point2 scale_;

        private GL10               gl_    = null;
        private FloatBuffer        vtx_;
        private FloatBuffer        color_;
        private FloatBuffer        tex_;
        private int                texID_;
        private GLTextureManager   texMgr_ = null;

        public GlSprite() {
            // 4 vertices × 2 floats × 4 bytes = 32 bytes; GL pointer calls read direct buffers in
            // native byte order.
            ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 2 * 4);
            vbb.order(ByteOrder.nativeOrder());
            vtx_ = vbb.asFloatBuffer();
            ByteBuffer cbb = ByteBuffer.allocateDirect(4 * 4 * 4);
            cbb.order(ByteOrder.nativeOrder());
            color_ = cbb.asFloatBuffer();
            ByteBuffer tbb = ByteBuffer.allocateDirect(4 * 2 * 4);
            tbb.order(ByteOrder.nativeOrder());
            tex_ = tbb.asFloatBuffer();

            // The corners (0,0), (1,0), (0,1), (1,1) form two triangles as a GL_TRIANGLE_STRIP and
            // pair one-to-one with the texture coordinates below.
            vtx_.put(0.0f); vtx_.put(0.0f);
            vtx_.put(1.0f); vtx_.put(0.0f);
            vtx_.put(0.0f); vtx_.put(1.0f);
            vtx_.put(1.0f); vtx_.put(1.0f);
            // Opaque white per vertex, so under the default texture environment the texture keeps
            // its own colors.
            for (int i = 0; i < 4; ++i) {
                color_.put(1.0f); color_.put(1.0f); color_.put(1.0f); color_.put(1.0f);
            }

            tex_.put(0.0f); tex_.put(0.0f);
            tex_.put(1.0f); tex_.put(0.0f);
            tex_.put(0.0f); tex_.put(1.0f);
            tex_.put(1.0f); tex_.put(1.0f);

            // -1 marks that init has not yet assigned a texture slot.
            texID_ = -1;
        }

        public void classInitialize() {
            ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 2 * 4);
            vbb.order(ByteOrder.nativeOrder());
            vtxBuff = vbb.asFloatBuffer();
            ByteBuffer cbb = ByteBuffer.allocateDirect(4 * 4 * 4);
            cbb.order(ByteOrder.nativeOrder());
            colorBuff = cbb.asFloatBuffer();
            ByteBuffer tbb = ByteBuffer.allocateDirect(4 * 2 * 4);
            tbb.order(ByteOrder.nativeOrder());
            texUVBuff = tbb.asFloatBuffer();
        }

        /**
         * Loads or reuses the texture, then turns the pixel rectangle into 0..1 coordinates. For
         * example, a 256-pixel-wide image with texX 64 and texWidth 128 gives u from 0.25 to 0.75.
         */
        public void init(GL10 gl, GLTextureManager texMgr, int resID, float texX, float texY, 
                float texWidth, float texHeight) {
            gl_ = gl;
            texMgr_ = texMgr;
            texID_ = texMgr_.loadTexture(GlobalResource.res_, resID);
            int imgWidth = texMgr_.getBitmap(texID_).getWidth();
            int imgHeight = texMgr_.getBitmap(texID_).getHeight();
            // Absolute puts leave the buffer position at 0 and write the corners in the same order
            // as the vertices.
            tex_.put(0, texX / (float)imgWidth); tex_.put(1, texY / (float)imgHeight);
            tex_.put(2, (texX + texWidth) / (float)imgWidth); tex_.put(3, texY / (float)imgHeight);
            tex_.put(4, texX / (float)imgWidth); tex_.put(5, (texY + texHeight) / (float)imgHeight);
            tex_.put(6, (texX + texWidth) / (float)imgWidth); tex_.put(7, (texY + texHeight) / (float)imgHeight);
        }

        public void draw() {
            // Each source is copied from its first element, and each put is followed by
            // position(0) so the shared buffer is read from its first element.
            this.vtx_.position(0);
            vtxBuff.put(this.vtx_);
            vtxBuff.position(0);
            this.color_.position(0);
            colorBuff.put(this.color_);
            colorBuff.position(0);
            this.tex_.position(0);
            texUVBuff.put(this.tex_);
            texUVBuff.position(0);
            gl_.glVertexPointer(2, GL10.GL_FLOAT, 0, vtxBuff);
            gl_.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuff);
            gl_.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texUVBuff);
            texMgr_.setTexture(texID_);
            // Push and pop leave the caller's matrix untouched; loading identity makes pos_ an
            // absolute offset rather than one added to earlier transforms.
            gl_.glPushMatrix();
            {
                gl_.glLoadIdentity();
                gl_.glTranslatef(this.pos_.x, this.pos_.y, 0f);
                gl_.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            }
            gl_.glPopMatrix();
        }
    }

    /**
     * An inner class, so it needs a MainThread instance; its methods take the slot indices
     * returned by loadTexture, not GL names.
     */
    public class GLTextureManager {
        private GL10               gl_           = null;
        private Bitmap[]           texImgArray_;
        private int[]              texIdArray_;
        private int[]              texResIDArray_;
        private int                texCount_;
        private int                maxTexture_;

        public void init(GL10 gl, int maxTexture) {
            gl_ = gl;
            texImgArray_ = new Bitmap[maxTexture];
            texIdArray_  = new int[maxTexture];
            texResIDArray_ = new int[maxTexture];
            texCount_    = 0;
            maxTexture_  = maxTexture;
            // All GL names are generated up front; slots are filled in order and never freed.
            gl_.glGenTextures(maxTexture, texIdArray_, 0);
        }

        public int loadTexture(Resources res, int resID) {
            // Linear search over loaded slots; the first slot with a matching resource ID is
            // returned, also when the table is full.
            for (int n = 0; n < texCount_; ++n) {
                if (texResIDArray_[n] == resID)
                    return n;
            }
            if (texCount_ < maxTexture_) {
                // Each slot keeps its decoded Bitmap, so getBitmap can report the image size
                // later.
                texImgArray_[texCount_] = BitmapFactory.decodeResource(res, resID);
                texResIDArray_[texCount_] = resID;
                gl_.glBindTexture(GL10.GL_TEXTURE_2D, texIdArray_[texCount_]);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texImgArray_[texCount_], 0);
                texCount_++;
                // Returns the index of the slot just filled, for example 0 for the first texture.
                return texCount_ - 1;
            } else {
                StaticImport.dTrace("Texture Count over flow");
                // -1 when all maxTexture slots already hold other resources.
                return -1;
            }
        }

        public Bitmap getBitmap(int id) {
            return texImgArray_[id];
        }

        public void setTexture(int id) {
            // The filters apply to the bound texture, so the bind comes first.
            gl_.glBindTexture(GL10.GL_TEXTURE_2D, texIdArray_[id]);
            gl_.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl_.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        }
    }

    public boolean   enableRender_ = false;
    /**
     * volatile because quit writes it from another thread while run polls it on every pass.
     */
    public volatile boolean isRunning_ = true;
    private WindowManager windowMgr_ = null;
    private Display   display_ = null;
    private EGL10     egl_ = null;
    private GL10      gl_ = null;
    GLTextureManager  texMgr_;
    private Bitmap[]  texImg_ = new Bitmap[1];

    @Override 
    public void run()
    {
        long   oldTime, newTime;
        long   diffTime;
        long   reportCount = 0;

        StaticImport.dTrace("EGL Initialize");

        // setup display
        windowMgr_ = (WindowManager) GlobalResource.context_.getSystemService(Context.WINDOW_SERVICE);
        // All display and EGL setup runs inside run, so the EGL context becomes current on this
        // thread, which then issues every GL call below.
        display_   = windowMgr_.getDefaultDisplay();

        // setup egl
        egl_ = (EGL10)EGLContext.getEGL();
        int err = egl_.eglGetError();
        // The host is finished only when context_ is an Activity; setup carries on either way.
        if (err == EGL11.EGL_CONTEXT_LOST) {
            StaticImport.dTrace("EGL Error: != EGL11.EGL_CONTEXT_LOST");
            Context c = GlobalResource.context_;
            if (c instanceof Activity) {
                ((Activity)c).finish();
            }
        }
        EGLDisplay eglDisplay = egl_.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl_.eglInitialize(eglDisplay, version);

        // setup config
        int[] configSpec = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int nconfig[] = new int[1];
        // Requests an RGB 5-6-5 color buffer and a 16-bit depth buffer usable for a window
        // surface, and takes only the first matching config.
        egl_.eglChooseConfig(eglDisplay, configSpec, configs, 1, nconfig);
        EGLConfig config     = configs[0];
        EGLContext eglContext = egl_.eglCreateContext(eglDisplay, 
                                                      config, 
                                                      EGL10.EGL_NO_CONTEXT, 
                                                      null);
        // GlobalResource.surface_ must already hold the wallpaper's holder, which PulseLWPEngine
        // stores in onSurfaceCreated.
        EGLSurface eglSurface = egl_.eglCreateWindowSurface(eglDisplay, 
                                                            config, 
                                                            GlobalResource.surface_, 
                                                            null);
        egl_.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        StaticImport.dTrace("OpenGL ES Initialize");
        // setup OpenGL
        gl_ = (GL10)eglContext.getGL();
        // With culling on and clockwise front faces, only triangles that are wound clockwise on
        // screen are drawn.
        gl_.glEnable(GL10.GL_CULL_FACE);
        gl_.glFrontFace(GL10.GL_CW);

        // setup states
        gl_.glEnable(GL10.GL_BLEND);
        gl_.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl_.glDisable(GL10.GL_LIGHTING);
        gl_.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl_.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl_.glEnable(GL10.GL_TEXTURE_2D);
        gl_.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl_.glDisable(GL10.GL_DITHER);
        gl_.glDisable(GL10.GL_DEPTH_TEST);
        gl_.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        // Initial clear color only; the loop overwrites it on every rendered step.
        gl_.glClearColor(0f, 1f, 0f, 1f);
        gl_.glShadeModel(GL10.GL_FLAT);

        StaticImport.dTrace("Ssytem Initialize");
        // setup system
        texMgr_ = new GLTextureManager();
        // Ten texture slots are reserved for this thread.
        texMgr_.init(gl_, 10);

        StaticImport.dTrace("Thread Start");
        // thread root
        newTime = oldTime = System.currentTimeMillis();
        // Fixed-step timing: elapsed time accumulates in diffTime, and each step consumes 32 ms of
        // it.
        diffTime = 0;
        while ( isRunning_ ) {
            newTime = System.currentTimeMillis();
            diffTime += newTime - oldTime;
            oldTime = newTime;

            // For example, 40 ms elapsed gives one step and leaves 8 ms; if the next pass sees 11
            // ms, it sleeps 32 - 11 - 1 = 20 ms, waking 1 ms early. A long stall is worked off one
            // step per pass without sleeping.
            if (diffTime >= 32) {
                diffTime -= 32;

                if (enableRender_) {
                    // The green channel follows reportCount, so it steps from 1.0 down to 0.0 and
                    // jumps back once every 101 steps.
                    gl_.glClearColor(0.0f, (float)reportCount / 100.0f, 0.0f, 1.0f);
                    gl_.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
                    egl_.eglSwapBuffers(eglDisplay, eglSurface);
                }

                // Time spent in this step since the pass began; it is logged only when the counter
                // wraps.
                long updateTime = System.currentTimeMillis() - newTime;
                // The counter starts at 0, so the first step logs and resets it to 100; after that
                // it logs every 101 steps, about 3.2 s, whether rendering is on or not.
                if ((--reportCount) < 0.0f) {
                    reportCount = 100;
                    StaticImport.dTrace("updateTime = " + updateTime);
                }
            } else {
                try {
                    Thread.sleep(32l - diffTime - 1l);
                } catch (InterruptedException e) {
                    StaticImport.dTrace("catch exception");
                    e.printStackTrace();
                    // An interrupt ends the loop and falls through to the teardown below.
                    break;
                }
            }

            // Error Check
            err = egl_.eglGetError();
            // Checked on every pass; a lost context finishes the host only when the host is an
            // Activity.
            if (err == EGL11.EGL_CONTEXT_LOST) {
                Context c = GlobalResource.context_;
                if (c instanceof Activity) {
                    ((Activity)c).finish();
                }
            }

            if ( !isRunning_ ) {
                StaticImport.dTrace("Thread is not Running");
            }
        }
        StaticImport.dTrace("Thread Aborting");

        // release system
        texMgr_ = null;

        // release EGL
        egl_.eglMakeCurrent(eglDisplay, 
                            EGL10.EGL_NO_SURFACE, 
                            EGL10.EGL_NO_SURFACE, 
                            EGL10.EGL_NO_CONTEXT);
        // The context was unbound just above, so the surface and context can now be destroyed;
        // terminate then releases the display.
        egl_.eglDestroySurface(eglDisplay, eglSurface);
        egl_.eglDestroyContext(eglDisplay, eglContext);
        egl_.eglTerminate(eglDisplay);
        egl_ = null;
        gl_  = null;
        display_ = null;

        StaticImport.dTrace("Thread End");
    }

    public void enableRender() {
        enableRender_ = true;
    }

    public void disableRender() {
        enableRender_ = false;
    }

    /**
     * Blocks the caller until run has finished its teardown, so the EGL surface is gone when this
     * returns; an interrupt during the wait only prints the trace.
     */
    public void quit() {
        StaticImport.dTrace("To Quit Thread");
        try {
            isRunning_ = false;
            super.join();
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        }
        StaticImport.dTrace("Quit Done");
    }
}
