/*
 * Holds static state shared by the wallpaper service and the render thread: the context,
 * resources, surface holder and last touch position, plus plain float value types. PulseLWP fills
 * these fields and MainThread reads them, so the service must set them before a render thread
 * starts.
 */
package jp.co.dradania.gshock.home.theme;

import android.content.Context;
import android.content.res.Resources;
import android.view.SurfaceHolder;

public class GlobalResource {
    public static void initResource() { 
        // Only the touch position is reset here; context_, res_ and surface_ are assigned by the
        // service.
        touchPos_.x = 0.0f;
        touchPos_.y = 0.0f;
    }

    public static class Vector2 {
        public float x;
        public float y;
    }
    public static class Ray {
        Point2 pos_;
        Vector2 dir_;
    }

    public static class Point2 {
        public float x;
        public float y;
    }

    public static class Line {
        Point2 p1_;
        Point2 p2_;
    }

    public static class Rect {
        Point2 lt_;
        Point2 rb_;
    }

    public static class Size {
        public float width_;
        public float height_;
    }

    public static class Locator2 {
        public Point2 pos_;
        public Vector2 rotate_;
        public Vector2 scale_;
    }

    public static class ColorRGB {
        public float r, g, b;
    }

    public static class ColorARGB {
        public float r, g, b, a;
    }

    public static class TexUV {
        public float u, v;
    }

    public static Context      context_ = null;
    public static Resources    res_ = null;
    public static SurfaceHolder surface_ = null;
    /**
     * Allocated once, so touch handlers overwrite its fields instead of creating a new Point2.
     */
    public static Point2       touchPos_ = new Point2();

    public class Window {
        Size size_;
        Size lwpSize_;
    }

    public class DrawableObject {
    }
}
