/*
 * Stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * method signatures. Android 15 (SDK 35), which the tests run on, lacks it, so without this
 * placeholder WallpaperManager can't load under Robolectric. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
