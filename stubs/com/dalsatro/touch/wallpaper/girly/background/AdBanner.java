// Stand-in for the ad network's banner: no ad is fetched or shown, the ad area stays empty.
package com.dalsatro.touch.wallpaper.girly.background;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner {
  public static void show(Activity activity, LinearLayout adLayout) {
  }
}
