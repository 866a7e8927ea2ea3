/*
 * Reads the int saved under "current_index" in the private "gallery" preferences. It gives 0 when
 * nothing has been saved.
 */
package com.dalsatro.touch.wallpaper.girly.background;

import android.content.Context;

/** The gallery's stored index, kept in the app's preferences. */
public final class GalleryIndexHelper {
  public static int getCurrentIndex(Context context) {
    return context.getSharedPreferences("gallery", Context.MODE_PRIVATE).getInt("current_index", 0);
  }
}
