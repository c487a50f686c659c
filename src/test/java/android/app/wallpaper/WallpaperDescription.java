/*
 * Declared in the platform package on the test class path, so lookups by that class name resolve.
 * Each instance owns an empty crop-hint map that nothing here ever fills.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Host shim, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which
 * the SDK 35 jar lacks, so WallpaperManager could not load in tests without it.
 */
public final class WallpaperDescription {
    private final SparseArray<Rect> cropHints = new SparseArray<>();

    public SparseArray<Rect> getCropHints() {
        return cropHints;
    }
}
