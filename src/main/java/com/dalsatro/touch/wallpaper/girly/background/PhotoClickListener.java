/*
 * Callback for a tap on a gallery photo; index is the photo's position in the gallery.
 */
package com.dalsatro.touch.wallpaper.girly.background;

/** Told of a tap on the photo at a position of the gallery. */
public interface PhotoClickListener {
  void openPhoto(int index);
}
