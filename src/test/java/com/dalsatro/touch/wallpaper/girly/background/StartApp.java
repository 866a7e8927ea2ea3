/*
 * Runs the launcher activity named in the manifest, which it finds through the package manager. It
 * waits for each on-screen thumbnail with GalleryTest.waitForDrawable, draws the window's decor
 * view into an ARGB bitmap and saves it as a PNG. It then prints the action-bar title and the
 * thumbnail count. Only laid-out grid children are waited for, so items scrolled off screen are
 * neither loaded nor counted.
 */
package com.dalsatro.touch.wallpaper.girly.background;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, the host here: the manifest's launcher activity is launched,
 * its title and thumbnail count printed and the screen written to target/screen.png.
 * Not a test: run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  @Test
  public void start() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // The class comes from the manifest, so this follows whichever activity is the launcher.
    // asSubclass throws ClassCastException if that class is not an Activity.
    Activity activity = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
        .setup().get();
    // Assumes the launcher's layout has R.id.recycler. Without it, grid is null and the loop
    // throws.
    RecyclerView grid = activity.findViewById(R.id.recycler);
    for (int i = 0; i < grid.getChildCount(); i++) {
      GalleryTest.waitForDrawable(grid.getChildAt(i).findViewById(R.id.thumbnail));
    }
    View screen = activity.getWindow().getDecorView();
    // Sized to the laid-out decor view; at the configured xhdpi (2 px per dp) a 360 dp width gives
    // 720 px.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The relative path resolves against the working directory, target/ when run from the Maven
    // project root, and that folder must already exist.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      // PNG is lossless, so Android ignores the quality value of 100 for it.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The cast assumes the launcher is an AppCompatActivity, as screens built on AndromoActivity
    // are.
    System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
    System.out.println("Thumbnails on screen: " + grid.getChildCount());
    System.out.println("Screen written to target/screen.png");
  }
}
