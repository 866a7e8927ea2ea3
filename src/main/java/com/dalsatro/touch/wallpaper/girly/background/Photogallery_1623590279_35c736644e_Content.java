/*
 * Shows one full-size photo. onCreate reads the position from the intent, builds the asset path
 * from the photo-files array and asks ImageLoader for the drawable. The view's tag is set to that
 * path before loading, so a late ThumbnailCallback only draws while the tag still matches. A cache
 * hit is drawn at once and the tag is cleared.
 */
package com.dalsatro.touch.wallpaper.girly.background;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** The detail screen: the photo at the gallery position given in "index_position". */
public class Photogallery_1623590279_35c736644e_Content extends AndromoActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // By this point super.onCreate has already set the layout through setupLayout, which
    // setupToolbar and findViewById need.
    setupToolbar();

    // A missing extra gives position 0. A position outside the photo-files array throws
    // ArrayIndexOutOfBoundsException on the next line.
    int index = getIntent().getIntExtra("index_position", 0);
    String filename = "Photogallery_1623590279_35c736644e/gallery_0/"
        + getResources().getStringArray(R.array.Photogallery_1623590279_35c736644e_photo_files)[index];
    ImageView photo = findViewById(R.id.photo);
    // The tag is set before the load starts, so a callback that arrives later finds its own
    // filename and draws.
    photo.setTag(filename);
    BitmapDrawable drawable =
        ImageLoader.getInstance(this).loadDrawable(filename, new ThumbnailCallback(photo, filename));
    if (drawable != null) {
      photo.setImageDrawable(drawable);
      photo.setTag(null);
    }
  }

  @Override
  protected final boolean isDetailEnabled() {
    return true;
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String getScreenName() {
    return "Photo";
  }

  @Override
  protected final String getTitleText() {
    return getString(R.string.Photogallery_1623590279_35c736644e_activity_title);
  }

  @Override
  protected final boolean isPinned() {
    return false;
  }

  @Override
  protected final void setupLayout() {
    setContentView(R.layout.photo_content_main);
  }
}
