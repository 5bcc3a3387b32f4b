/*
 * Robolectric tests of the PulseLWP live wallpaper service, its engine and the AppMain renderer.
 * AppMain.init gets a dynamic GL10 proxy backed by Gl, which records each draw so frame() returns
 * the sprites and line strips one draw() produced. The tests share Global's static fields with the
 * service and engine. Creating the service fills the context, resources and display metrics, and a
 * visible engine copies sensor values in. Touches set the position that AppMain reads on its next
 * update(). Drawn positions are compared in pixels, which are view units times 1.5.
 */
package jp.co.dradania.gshock.live.lwp.pulse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.dradania.gshock.util.PreferencesUtil;

/** The live wallpaper on a 720x1200 display, 1.5 pixels per view unit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h600dp-xhdpi")
public class PulseLWPTest {

    /**
     * Stands in for the GL10 that EGL would hand the render thread (EGL can't run here): keeps the
     * buffers AppMain registers and, at each glDrawArrays, a sprite's place and UVs or a strip's points.
     */
    static class Gl implements InvocationHandler {
        /**
         * The buffers last passed to the vertex and texture-coordinate pointer calls; each draw
         * reads from them.
         */
        FloatBuffer vtx, uv;
        /**
         * Position from the first translation after the last glLoadIdentity, recorded as the drawn
         * sprite's place.
         */
        float[] at;
        final List<float[]> sprites = new ArrayList<>(), strips = new ArrayList<>();

        public Object invoke(Object proxy, Method m, Object[] a) {
            // Dispatches on the method name; other GL calls are ignored, and the handler returns
            // null for every call.
            switch (m.getName()) {
                case "glVertexPointer": vtx = (FloatBuffer) a[3]; break;
                case "glTexCoordPointer": uv = (FloatBuffer) a[3]; break;
                case "glLoadIdentity": at = null; break;
                // Only the first translation after an identity is kept, so later translations in
                // the same matrix don't change the recorded place.
                case "glTranslatef": if (at == null) at = new float[] {(Float) a[0], (Float) a[1]}; break;
                case "glDrawArrays":
                    float[] s;
                    // A triangle strip is one textured quad. The recorded array holds its place,
                    // then 8 UV floats (u and v for four corners) read from the coordinate
                    // buffer's current position; the buffer is then rewound to 0 for the next
                    // draw.
                    if ((Integer) a[0] == GL10.GL_TRIANGLE_STRIP) {
                        s = new float[10];
                        s[0] = at[0];
                        s[1] = at[1];
                        uv.get(s, 2, 8).position(0);
                        sprites.add(s);
                    } else {
                        // Other modes are graph lines: a[2] is the vertex count at two floats
                        // each, copied from the start of the vertex buffer, which is rewound
                        // afterwards.
                        s = new float[(Integer) a[2] * 2];
                        vtx.get(s).position(0);
                        strips.add(s);
                    }
                    break;
                default:
            }
            return null;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Gl gl = new Gl();
    private final AppMain app = new AppMain();

    @Before
    public void clearGlobal() {
        // Global's fields are static and outlive each test, so the sensor arrays and the push flag
        // are reset first.
        Arrays.fill(Global.sensorAccele, 0);
        Arrays.fill(Global.sensorOrient, 0);
        Global.onPush_ = false;
    }

    private PulseLWP.PulseLWPEngine engine() {
        // Built and created through Robolectric so Global is filled before the engine is made.
        PulseLWP service = Robolectric.buildService(PulseLWP.class).create().get();
        PulseLWP.PulseLWPEngine engine = (PulseLWP.PulseLWPEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    private void initApp() {
        // Every GL10 call on the proxy goes to gl.invoke.
        app.init((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, gl));
    }

    private Gl frame() {
        gl.sprites.clear();
        gl.strips.clear();
        app.draw();
        return gl;
    }

    private float[] dot() {
        // Sprite 6 is the compass dot; only its place is returned.
        return Arrays.copyOf(frame().sprites.get(6), 2);
    }

    @Test
    public void pickerListsItOnceEnabledAndCreatedItFillsGlobal() throws Exception {
        Intent pick = new Intent(WallpaperService.SERVICE_INTERFACE);
        PackageManager pm = context.getPackageManager();
        // The wallpaper service is found only after enableLiveWallPaper, and then exactly one
        // entry resolves to PulseLWP.
        assertTrue(pm.queryIntentServices(pick, PackageManager.GET_META_DATA).isEmpty());
        PreferencesUtil.enableLiveWallPaper(context);
        List<ResolveInfo> found = pm.queryIntentServices(pick, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(PulseLWP.class.getName(), new WallpaperInfo(context, found.get(0)).getServiceName());

        PulseLWP service = Robolectric.buildService(PulseLWP.class).create().get();
        assertSame(service, Global.context_);
        assertSame(service.getResources(), Global.res_);
        // w360dp-h600dp at xhdpi (2 px per dp) gives 720 x 1200 pixels.
        assertEquals(720, Global.dispMetrics_.widthPixels);
        assertEquals(1200, Global.dispMetrics_.heightPixels);
    }

    @Test
    public void sensorsWhileVisibleFeedGlobalNegatedWhenReversed() {
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor orient = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(orient);
        sensors.addSensor(accel);
        PulseLWP.PulseLWPEngine engine = engine();
        // Starts the render thread; with no EGL here it ends at once.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // No sensor listener exists until the wallpaper becomes visible; then both sensors are
        // registered and their values copied into Global.
        assertFalse(sensors.hasListener(engine));
        engine.onVisibilityChanged(true);
        assertTrue(sensors.hasListener(engine, orient));
        assertTrue(sensors.hasListener(engine, accel));

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {1, 2, 3}).build());
        assertArrayEquals(new float[] {1, 2, 3}, Global.sensorAccele, 0);
        shadowOf(Global.display_).setRotation(Surface.ROTATION_270);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orient, new float[] {10, 20, 30}).build());
        // With the display at 270 degrees, orientation and accelerometer values are both stored
        // negated.
        assertArrayEquals(new float[] {-10, -20, -30}, Global.sensorOrient, 0);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {4, 5, 6}).build());
        assertArrayEquals(new float[] {-4, -5, -6}, Global.sensorAccele, 0);

        engine.onVisibilityChanged(false);
        // Hiding the wallpaper unregisters the engine from the sensors.
        assertFalse(sensors.hasListener(engine));
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
    }

    @Test
    public void touchMapsToViewSpaceAndMovesCompassDotOnNextUpdate() {
        PulseLWP.PulseLWPEngine engine = engine();
        initApp();
        app.update();
        // The dot (scale 2, centre 7) starts on the compass centre (92, 643).
        float[] centre = {(92 - 14) * 1.5f, (643 - 14) * 1.5f};
        // The recorded place is the top-left corner, (centre − 2 × 7) times 1.5: (92 − 14) × 1.5 =
        // 117 and (643 − 14) × 1.5 = 943.5.
        assertArrayEquals(centre, dot(), 0.01f);

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 720, 600, 0));
        // Pixels are divided by 1.5, so (720, 600) becomes (480, 400).
        assertEquals(480, Global.touchPos_.x, 0.01f);
        assertEquals(400, Global.touchPos_.y, 0.01f);
        // The touch alone doesn't move the dot; only the next update() uses the touch position.
        assertArrayEquals(centre, dot(), 0.01f);
        app.update();
        // Right of the screen centre: the dot goes 60 units right of the compass centre.
        assertArrayEquals(new float[] {(152 - 14) * 1.5f, (643 - 14) * 1.5f}, dot(), 0.01f);
        // On the screen centre itself: the dot goes back to the compass centre.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 600, 0));
        app.update();
        assertArrayEquals(centre, dot(), 0.01f);

        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(Global.display_).setRotation(Surface.ROTATION_90);
        SystemClock.sleep(50); // Display keeps its size for 20 ms
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 180, 0));
        // With the display turned, (300, 180) gives 360 = (720 − 180) / 1.5 and 200 = 300 / 1.5.
        assertEquals(360, Global.touchPos_.x, 0.01f);
        assertEquals(200, Global.touchPos_.y, 0.01f);
    }

    @Test
    public void initLoadsImg001AndSpritesCutTheirGResRectangles() {
        engine();
        initApp();
        // With this reading, the first number draws as "+", 1, 2, 5, and the up arrow moves along
        // the horizontal sensor.
        Global.sensorAccele[0] = -1.25f;
        app.update();
        List<float[]> sprites = frame().sprites;
        // Background..compass dot, then the first number: "+", 1, 2, 5.
        int[] res = {0, 1, 2, 3, 4, 5, 6, StaticConst.GRES_NUM_PLUS, StaticConst.GRES_NUM_1,
                StaticConst.GRES_NUM_2, StaticConst.GRES_NUM_5};
        // Each sprite's UVs must be its GRes rectangle's corners divided by the 1024 x 808 texture
        // size, ordered top-left, top-right, bottom-left, bottom-right.
        for (int i = 0; i < res.length; i++) {
            StaticConst.GraphicRessource r = StaticConst.GRes[res[i]];
            float u0 = x(r, 0) / 1024f, u1 = x(r, 1) / 1024f, v0 = y(r, 0) / 808f, v1 = y(r, 1) / 808f;
            assertArrayEquals("sprite " + i, new float[] {u0, v0, u1, v0, u0, v1, u1, v1},
                    Arrays.copyOfRange(sprites.get(i), 2, 10), 1e-6f);
        }
        // The up arrow sits on the horizontal sensor's end (252 + 220 * 1.25 / 10, 675) less its centre (7, 8).
        assertArrayEquals(new float[] {(252 + 0.125f * 220 - 7) * 1.5f, (675 - 8) * 1.5f},
                Arrays.copyOf(sprites.get(2), 2), 0.01f);
    }

    private static float x(StaticConst.GraphicRessource r, int end) {
        // Left edge for end 0; right edge, the left plus the width, for end 1.
        return r.texX + end * r.imgWidth;
    }

    private static float y(StaticConst.GraphicRessource r, int end) {
        return r.texY + end * r.imgHeight;
    }

    @Test
    public void updateShiftsMainGraphEachTimeAndMiniGraphEverySecond() {
        engine();
        initApp();
        Arrays.fill(Global.sensorAccele, 10);
        // Expected y values in pixels, for the main and the mini graph: a flat point, and a point
        // raised by the reading of 10.
        float mainFlat = 356 * 1.5f, mainUp = 392.75f * 1.5f, miniFlat = 85.5f * 1.5f, miniUp = 89.35875f * 1.5f;
        app.update();
        List<float[]> strips = frame().strips;
        // The main strip has 50 points and the mini strip 30, two floats per point, so index 1 is
        // the first point's y and index 3 the second's.
        assertEquals(50 * 2, strips.get(0).length);
        assertEquals(30 * 2, strips.get(1).length);
        assertEquals(mainUp, strips.get(0)[1], 0.01f);
        assertEquals(mainFlat, strips.get(0)[3], 0.01f);
        assertEquals(miniUp, strips.get(1)[1], 0.01f);
        app.update();
        strips = frame().strips;
        // After the second update the raised point has moved to the main graph's second slot and a
        // flat point fills the first, although the reading stayed at 10; the mini graph has
        // shifted too.
        assertEquals(mainFlat, strips.get(0)[1], 0.01f);
        assertEquals(mainUp, strips.get(0)[3], 0.01f);
        assertEquals(miniFlat, strips.get(1)[1], 0.01f);
        assertEquals(miniUp, strips.get(1)[3], 0.01f);
        app.update();
        strips = frame().strips;
        // After a third update the raised main point is in the third slot. The mini graph has not
        // shifted again: its raised point stays second and its third point is flat.
        assertEquals(mainUp, strips.get(0)[5], 0.01f);
        assertEquals(miniUp, strips.get(1)[3], 0.01f);
        assertEquals(miniFlat, strips.get(1)[5], 0.01f);
    }
}
