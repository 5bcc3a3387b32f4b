/*
 * Host stand-in: Robolectric's WallpaperManager shadow names this class of a later Android
 * release in its members, so WallpaperManager can't load on the sdk 35 runtime without it. It
 * only has the member the shadow calls; the app never uses it.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {

    private final SparseArray<Rect> mCropHints = new SparseArray<Rect>();

    public SparseArray<Rect> getCropHints() {
        return mCropHints;
    }
}
