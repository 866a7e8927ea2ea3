/*
 * Holds one compile-time switch, and isWallpaperDisabled returns false as the constant stands.
 */
package com.dalsatro.touch.wallpaper.girly.background;

/** Switches for the app's optional features. */
public final class FeatureFlags {
  private static final boolean WALLPAPER_DISABLED = false;

  public static boolean isWallpaperDisabled() {
    return WALLPAPER_DISABLED;
  }
}
