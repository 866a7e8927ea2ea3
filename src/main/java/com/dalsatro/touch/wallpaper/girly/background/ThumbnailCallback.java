/*
 * Delivers a loaded drawable to its view only while the view's tag still equals this filename,
 * then clears the tag. A view since given another file, or already filled, ignores the result.
 */
package com.dalsatro.touch.wallpaper.girly.background;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Sets a loaded drawable on its view while the view's tag still names the loaded file. */
public final class ThumbnailCallback {
  private final ImageView view;
  private final String filename;

  public ThumbnailCallback(ImageView view, String filename) {
    this.view = view;
    this.filename = filename;
  }

  public void onDrawableLoaded(BitmapDrawable drawable) {
    // equals is called on the stored filename, so a null tag is simply a mismatch rather than an
    // error.
    if (filename.equals(view.getTag())) {
      view.setImageDrawable(drawable);
      view.setTag(null);
    }
  }
}
