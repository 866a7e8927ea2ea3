/*
 * Holds two fixed policy answers for the wallpaper action: the chooser route is always preferred
 * and the warning flag is always false. It also holds the toast that reports that no app takes
 * "Set as".
 */
package com.dalsatro.touch.wallpaper.girly.background;

import android.content.Context;
import android.widget.Toast;

/** What the wallpaper action does when the "Set as" route is not taken or finds no app. */
public final class WallpaperFallback {
  /** The "Set as" chooser is the preferred route, whatever the Android version. */
  public static boolean isSetAsIntentPreferred() {
    return true;
  }

  /** When no app takes the chooser, the wallpaper is set directly rather than a warning shown. */
  public static boolean shouldShowIntentWarning() {
    return false;
  }

  /**
   * Shows the set_as_app_missing text as a long toast through the given context.
   */
  public static void showIntentWarning(Context context) {
    Toast.makeText(context, R.string.set_as_app_missing, Toast.LENGTH_LONG).show();
  }
}
