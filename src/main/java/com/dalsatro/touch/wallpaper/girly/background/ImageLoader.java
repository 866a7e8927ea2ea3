/*
 * Keeps one process-wide cache of drawables, keyed by asset path. loadDrawable returns a cached
 * drawable at once. On a miss it decodes the file on AsyncTask's thread pool, then posts to the
 * main thread to store the drawable and call the ThumbnailCallback, which decides whether its view
 * still wants the image. Cache reads and writes both happen on the main thread only if
 * loadDrawable itself is called there, and that is what lets a plain HashMap serve without a lock.
 */
package com.dalsatro.touch.wallpaper.girly.background;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache of drawables decoded from the assets. A miss is decoded off the main thread and handed to
 * its callback on the main thread.
 */
public final class ImageLoader {
  private static ImageLoader instance;

  /**
   * This class never removes entries, so every decoded file stays in memory for the life of the
   * process.
   */
  private final Map<String, BitmapDrawable> cache = new HashMap<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final AssetManager assets;
  private final Resources resources;

  private ImageLoader(Context context) {
    assets = context.getAssets();
    resources = context.getResources();
  }

  public static synchronized ImageLoader getInstance(Context context) {
    if (instance == null) {
      // Only the application context's assets and resources are kept, so the singleton holds on to
      // no activity.
      instance = new ImageLoader(context.getApplicationContext());
    }
    return instance;
  }

  /** Returns the cached drawable, or null after starting a load that ends in the callback. */
  public BitmapDrawable loadDrawable(final String filename, final ThumbnailCallback callback) {
    BitmapDrawable cached = cache.get(filename);
    if (cached != null) {
      return cached;
    }
    // Two calls for the same uncached file made before the first load finishes both decode it, and
    // the later put replaces the earlier drawable.
    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        try (InputStream input = assets.open(filename)) {
          final BitmapDrawable drawable =
              new BitmapDrawable(resources, BitmapFactory.decodeStream(input));
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              cache.put(filename, drawable);
              callback.onDrawableLoaded(drawable);
            }
          });
        } catch (IOException e) {
          // When the asset can't be opened or read, the callback is never called, so the view
          // keeps its tag and shows no image.
          Log.w("ImageLoader", "Cannot load " + filename, e);
        }
      }
    });
    return null;
  }
}
