package android.app.wallpaper;

/** Robolectric 4.18.1's ShadowWallpaperManager names this class, which android-all 15 lacks. */
public class WallpaperDescription {
}
