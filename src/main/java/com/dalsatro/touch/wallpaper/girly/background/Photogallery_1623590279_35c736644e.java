/*
 * Shows a grid of square photo thumbnails read from the app's assets, opens a detail screen on
 * tap, and offers a long-press menu to set a photo as wallpaper or share it. PhotoAdapter binds
 * one thumbnail per entry of a string array, and each holder reports taps to openPhoto and uses
 * its adapter position as the context-menu item id. The wallpaper path goes from a
 * storage-permission check to applyWallpaper, which either streams the asset to WallpaperManager
 * or calls setAsPhoto. setAsPhoto copies the asset into the public Pictures folder, resolves a
 * MediaStore URI and launches a Set As chooser. The settingWallpaper flag is shared with a
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, which confirms the
 * change once.
 */
package com.dalsatro.touch.wallpaper.girly.background;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class behaviour such as toolbar, ads and pinning comes from AndromoActivity; this class
 * supplies the gallery layout and reacts to thumbnail clicks through PhotoClickListener.
 */
public class Photogallery_1623590279_35c736644e extends AndromoActivity implements PhotoClickListener {

  // Context menu group ids
  private static final int WALLPAPER_GROUP_ID = 1;
  /**
   * onContextItemSelected also consumes group 2 and returns true, although the thumbnail menu adds
   * only groups 1 and 3.
   */
  private static final int SHARE_GROUP_ID = 3;

  /**
   * These flags are static so the static nested ThumbnailHolder can read them; wallpaperEnabled is
   * fixed once, when the class loads.
   */
  private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private static boolean shareEnabled = true;
  /**
   * Shared by every instance of this activity; isPinned queries it with the key "none".
   */
  private static AndromoActivity.PinnedState pinnedState = new AndromoActivity.PinnedState();

  PhotoAdapter adapter;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  /**
   * Set to 2 before a permission request so the rationale dialog's listener sends the same code
   * that onRequestPermissionsResult matches.
   */
  int permissionRequestCode;
  /**
   * Holds the photo index chosen in the context menu until the asynchronous permission result
   * arrives.
   */
  private int pendingItemIndex;

  /**
   * -1 means not yet loaded; onCreate then reads it from GalleryIndexHelper.
   */
  int currentIndex = -1;

  private int lastIndex = -1;

  /**
   * Flag indicating if we are in the process of setting an image as the wallpaper.
   */
  private boolean settingWallpaper = false;

  /**
   * Registered in onCreate and unregistered in onDestroy, so it is only live between those two
   * calls.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

  /**
   * Both values are computed in onCreate from the display size; itemWidth becomes the thumbnail
   * side in pixels.
   */
  private int itemWidth = 0;

  private int columnCount = 0;

  // Layout mode for PhotoAdapter. 0 is for list view and 1 is for grid view.
  private int layoutMode = 1;

  /**
   * Produces one item per entry of the thumbnail index array and hands each holder the click
   * listener and the square cell size.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {

    private ImageLoader thumbnailCache = null;

    /**
     * Thumbnail names are read from this array, while getPhotoPath reads the full-size array; both
     * are looked up by the same position.
     */
    int photoArrayId = R.array.Photogallery_1623590279_35c736644e_photo_index_files;

    private final LayoutInflater inflater;

    Resources resources;

    String[] photoFiles;

    private int thumbnailSize;

    private PhotoClickListener listener;

    /**
     * itemSize is the square side in pixels used by every holder; listener may be null, in which
     * case taps are ignored.
     */
    public PhotoAdapter(Context context, int itemSize, PhotoClickListener listener) {
      inflater = LayoutInflater.from(context);
      thumbnailCache = ImageLoader.getInstance(context);
      resources = context.getResources();

      // Loaded once, so getItemCount stays fixed for the adapter's lifetime.
      photoFiles = resources.getStringArray(photoArrayId);

      thumbnailSize = itemSize;
      this.listener = listener;
    }

    /** Creates a thumbnail of a photo at a specified index. */
    public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements View
        .OnClickListener, View.OnCreateContextMenuListener {

      ImageView thumbnail = null;

      private PhotoClickListener listener;

      /**
       * Every item gets a click handler, but a context menu only when at least one of wallpaper or
       * share is enabled, so a long press with both disabled shows nothing.
       */
      public ThumbnailHolder(View view, int size, PhotoClickListener listener) {
        super(view);

        this.listener = listener;

        view.setOnClickListener(this);

        if (wallpaperEnabled || shareEnabled) {
          view.setOnCreateContextMenuListener(this);
        }

        thumbnail = view.findViewById(R.id.thumbnail);

        // If the inflated layout has no thumbnail view the holder is left unsized, and
        // onBindViewHolder skips it.
        if (thumbnail == null) {
          return;
        }

        // Square size-by-size params keep every cell the width that onCreate divided the screen
        // into.
        thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
      }

      @Override
      public final void onClick(View v) {
        if (listener != null) {
          // The position is read at click time so it matches the adapter's current data.
          int position = getAdapterPosition();
          listener.openPhoto(position);
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu
          .ContextMenuInfo menuInfo) {
        // The adapter position becomes the menu item id, which onContextItemSelected reads back as
        // the photo index.
        int position = getAdapterPosition();

        // Defines Context menu items
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
          menu.add(WALLPAPER_GROUP_ID, position, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
          menu.add(SHARE_GROUP_ID, position, 0, R.string.photo_context_menu_share);
        }
      }
    }

    @Override
    public int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

      if (thumbnailHolder == null || thumbnailHolder.thumbnail == null) {
        return;
      }

      // The asset path doubles as the cache key and as the tag that marks the view as waiting for
      // this file.
      String filename = "Photogallery_1623590279_35c736644e/gallery_0/" + photoFiles[position];
      ThumbnailCallback callback = new ThumbnailCallback(thumbnailHolder.thumbnail, filename);

      // The tag is set before loading and cleared only when the cache returns a drawable right
      // away; otherwise the callback receives the image later.
      thumbnailHolder.thumbnail.setTag(filename);
      BitmapDrawable drawable = thumbnailCache.loadDrawable(filename, callback);
      if (drawable != null) {
        thumbnailHolder.thumbnail.setImageDrawable(drawable);
        thumbnailHolder.thumbnail.setTag(null);
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView attaches the item view itself.
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.index_grid_entry, parent, false);
      return new ThumbnailHolder(v, thumbnailSize, listener);
    }
  }

  // Copy photo to pictures directory so it can be used by another gallery app. Returns the URI of
  // the copied photo, or null if the copy failed.
  private Uri copyPhotoToPictures(int photoIndex, boolean useWallpaperFilename) {
    String photoFilename;
    Uri photoUri;
    String photoUriStr;
    String filenameExtension;
    File outputFile = null;
    Uri uriResult = null;


    // An empty path from getPhotoPath means the index has no file, and the method returns null
    // without touching storage.
    photoFilename = getPhotoPath(photoIndex);

    if (photoFilename != "") {
      photoUri = Uri.parse(photoFilename);
      if (photoUri != null) {
        String uriLastSegment = photoUri.getLastPathSegment();
        // The extension keeps the dot, e.g. "rose.png" gives ".png".
        filenameExtension = uriLastSegment.substring(uriLastSegment.lastIndexOf("."));

        // With useWallpaperFilename the copy is named "wallpaper" plus the original extension,
        // e.g. "wallpaper.png", or "wallpaper1.png" if that exists; otherwise the asset name is
        // kept.
        if (useWallpaperFilename) {
          if (uriLastSegment != null && !"".equals(uriLastSegment)) {
            filenameExtension = uriLastSegment.substring(uriLastSegment.lastIndexOf("."));
            uriLastSegment = "wallpaper";
          } else {
            uriLastSegment = "wallpaper";
            filenameExtension = ".jpg";
          }
        } else if (uriLastSegment == null || "".equals(uriLastSegment)) {
          uriLastSegment = "image";
          filenameExtension = ".jpg";
        }

        File outputDir;
        // Both branches point at the same subfolder of the Pictures directory; the older API level
        // lacks getExternalStoragePublicDirectory, so the path is built by hand there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
          outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment
              .DIRECTORY_PICTURES), File.separator + "Don't Touch Phones");
        } else {
          outputDir = new File(Environment.getExternalStorageDirectory()
              + File.separator + Environment.DIRECTORY_PICTURES
              + File.separator + "Don't Touch Phones");
        }

        if (!outputDir.exists()) {
          // mkdirs result is not checked. If the directory cannot be created, the copy fails in
          // copyStream and null is returned.
          outputDir.mkdirs();
        }

        photoUriStr = outputDir.getAbsolutePath();
        if (photoUriStr != null) {
          photoUriStr = buildUniqueFileUri(photoUriStr, uriLastSegment, filenameExtension);
        }

        if (photoUriStr != null) {
          uriResult = Uri.parse(photoUriStr);
          if (uriResult != null) {
            outputFile = new File(uriResult.getPath());
          }
        }

        if (outputFile != null) {
          try {
            // The media-scanner broadcast is sent only after a successful copy, so galleries index
            // the finished file.
            copyStream(getResources().getAssets().openFd(photoFilename), outputFile);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriResult));
          } catch (IOException e) {
            e.printStackTrace();
            outputFile.delete();
            uriResult = null;
          }
        }
      }
    }
    return uriResult;
  }

  private static Uri findOrInsertMediaUri(Context context, File outputFile) {
    final String path = outputFile.getAbsolutePath();
    final Cursor cursor =
        context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[]{
                MediaStore.MediaColumns._ID
            },
            MediaStore.MediaColumns.DATA + "=? ",
            new String[]{
                path
            }, null);

    // The cursor is closed on both the found and the not-found paths before returning.
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    if (cursor != null) {
      cursor.close();
    }

    // A row is inserted only for a file that exists on disk; insert itself may still return null.
    if (outputFile.exists()) {
      final ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DATA, path);
      return context.getContentResolver()
          .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    return null;
  }

  /*
   * Generates a unique URI. If the uriString is already taken, uriString+(value)+fileExtension will
   * be checked for existence. 'value' increments until an unused URI is generated and then returned.
   */
  private static String buildUniqueFileUri(String uriString, String uriName, String uriSuffix) {
    // The first candidate has no number, then 1, 2, … are appended, e.g. wallpaper.jpg,
    // wallpaper1.jpg, wallpaper2.jpg, until a name is free.
    int count = 0;
    String filename;
    File file = null;

    filename = uriName + uriSuffix;
    file = new File(uriString, filename);
    while (file.exists()) {
      count++;
      filename = uriName + count + uriSuffix;
      file = new File(uriString, filename);
    }

    return "file://" + uriString + File.separator + filename;
  }

  /**
   * Copies the asset into outFile through 8 KiB buffers; any IOException is printed and rethrown
   * so copyPhotoToPictures can delete the file.
   */
  private static void copyStream(AssetFileDescriptor assetFd, File outFile) throws IOException {
    final int ioBuffSize = 8192;
    InputStream is = null;
    OutputStream os = null;

    byte[] ioBuff = new byte[ioBuffSize];
    try {
      is = new BufferedInputStream(assetFd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(outFile));

      int read;
      // read returns -1 at end of stream; only the bytes read are written, since the last chunk is
      // usually shorter than the buffer.
      while ((read = is.read(ioBuff)) != -1) {
        os.write(ioBuff, 0, read);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // Streams are closed in the finally block, input first; an exception thrown here replaces
      // one from the copy loop.
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * index must lie within the full-size photo array; an empty entry yields "", which callers treat
   * as "no photo".
   */
  private String getPhotoPath(int index) {
    String[] fileNames = getResources().getStringArray(R.array.Photogallery_1623590279_35c736644e_photo_files);
    String photoPath = "";

    if (fileNames[index] != "") {
      photoPath = "Photogallery_1623590279_35c736644e/gallery_0/" + fileNames[index];
    }

    return photoPath;
  }

  /**
   * Sets the wallpaper directly with WallpaperManager only below API level GINGERBREAD and when
   * WallpaperFallback does not prefer the intent; every other case goes through setAsPhoto.
   */
  private void applyWallpaper(int index) {
    InputStream input;
    String photoPath = "";

    if (wallpaperEnabled) {
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD &&
          !WallpaperFallback.isSetAsIntentPreferred()) {

        photoPath = getPhotoPath(index);

        if (photoPath != "") {
          try {
            // The flag is raised before setStream so the wallpaper-changed broadcast triggers the
            // confirmation toast; it is lowered again if opening or setting fails.
            settingWallpaper = true;
            input = getResources().getAssets().open(photoPath);
            try {
              WallpaperManager.getInstance(Photogallery_1623590279_35c736644e.this).setStream(input);
            } finally {
              // The asset stream is closed even when setStream throws.
              input.close();
            }
          } catch (IOException ex) {
            settingWallpaper = false;
            Toast.makeText(Photogallery_1623590279_35c736644e.this,
                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else {
        setAsPhoto(index);
      }
    }
  }

  /*
   * Copies the photo to the pictures directory and offers it through the Set As chooser. If no
   * activity can handle the chooser, either WallpaperFallback.showIntentWarning is called or the
   * wallpaper is set directly through WallpaperManager.setStream.
   */
  private void setAsPhoto(int index) {
    Uri copiedUri, photoUri;
    String photoPath = "";
    Intent intent;

    if (wallpaperEnabled) {
      photoPath = getPhotoPath(index);

      if (photoPath != "") {
        // wallpaperEnabled is already true here, so the copy is always named "wallpaper" with a
        // numeric suffix if needed.
        copiedUri = copyPhotoToPictures(index, wallpaperEnabled);
        if (copiedUri == null) {
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
        File copiedFile = new File(copiedUri.getPath());
        photoUri = findOrInsertMediaUri(this, copiedFile);

        if (photoUri != null) {
          // ACTION_ATTACH_DATA is the "Set as" action; the mimeType extra repeats the type for
          // receivers that read it from extras.
          intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(photoUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          intent.addFlags(
              Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          Intent chooser = Intent.createChooser(intent, getString(R.string
              .set_as_chooser_title));
          // NEW_TASK lets the chosen app start in its own task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException ex) {

            // With no app to handle the chooser, either a warning is shown or the wallpaper is set
            // straight from the asset, the same way applyWallpaper does on old devices.
            if (WallpaperFallback.shouldShowIntentWarning()) {

              WallpaperFallback.showIntentWarning(Photogallery_1623590279_35c736644e.this);

            } else {
              try {
                if (photoPath != "") {
                  try {
                    settingWallpaper = true;
                    InputStream input  = getResources().getAssets().open(photoPath);
                    try {
                      WallpaperManager.getInstance(Photogallery_1623590279_35c736644e.this).setStream(
                          input);
                    } finally {
                      input.close();
                    }
                  } catch (IOException exception) {
                    settingWallpaper = false;
                    Toast.makeText(Photogallery_1623590279_35c736644e.this,
                        R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException exe) {
              }
            }
          }
        }
      }
    }
  }


  /**
   * The detail activity is found by class name; if it cannot be loaded the tap is ignored.
   */
  @Override
  public final void openPhoto(int index) {

    Class<?> clazz;
    try {
      clazz =
          Class.forName("com.dalsatro.touch.wallpaper.girly.background.Photogallery_1623590279_35c736644e_Content");
    } catch (ClassNotFoundException e) {
      return;
    }
    Intent intent = new Intent(this, clazz);
    // CLEAR_TOP reuses an existing detail screen in the back stack instead of stacking another;
    // index_position tells it which photo to show.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("index_position", index);
    ActivityLauncher.start(Photogallery_1623590279_35c736644e.this, intent);
  }

  @Override
  protected final boolean isDetailEnabled() {
    return false;
  }

  @Override
  public final String[] getActivityClasses() {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String getScreenName() {
    return "Photo Index";
  }

  @Override
  protected final String getTitleText() {
    return getString(R.string.Photogallery_1623590279_35c736644e_activity_title);
  }

  /**
   * Pinning is looked up under the key "none" in the shared static state.
   */
  @Override
  protected final boolean isPinned() {
    return pinnedState.isPinned(this, "none");
  }

  @Override
  protected final void setupLayout() {
    setContentView(R.layout.photo_index_main);
  }

  @Override
  public final void setupAds() {
    super.setupAds();
    AdBanner.show(this, findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * The item id is the adapter position stored by onCreateContextMenu; -1 marks items not created
   * by this gallery and is passed to the base class.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {

    int index = item.getItemId();

    if (index == -1) {
      return super.onContextItemSelected(item);
    }

    switch (item.getGroupId()) {
      case WALLPAPER_GROUP_ID:
        if (wallpaperEnabled) {
          // Request code and index are saved first because the permission result arrives later in
          // onRequestPermissionsResult.
          permissionRequestCode = 2;
          pendingItemIndex = index;
          // With the permission already granted the wallpaper is applied at once, with no callback
          // round trip.
          if (ContextCompat.checkSelfPermission(Photogallery_1623590279_35c736644e.this,
              android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, a dialog explains it; only OK triggers the request, and
            // Cancel leaves the wallpaper unset.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Photogallery_1623590279_35c736644e
                    .this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              String message = getString(R.string.file_save_permission_request);
              DialogInterface.OnClickListener onClickListener = new DialogInterface
                  .OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                    ActivityCompat.requestPermissions(Photogallery_1623590279_35c736644e.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
                  }
                }
              };
              android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app
                  .AlertDialog.Builder(Photogallery_1623590279_35c736644e.this);
              dialogBuilder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener)
                  .setNegativeButton(android.R.string.cancel, onClickListener).create().show();
            } else {

              // Uses code 2 directly, matching permissionRequestCode and the case in
              // onRequestPermissionsResult.
              ActivityCompat.requestPermissions(Photogallery_1623590279_35c736644e.this,
                  new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  2);
            }
          } else {

            applyWallpaper(pendingItemIndex);
          }
        }
        return true;

      case 2:
        return true;

      // Shares the full-size asset as image/jpeg through the app's file-asset content provider,
      // wrapped in a chooser; an empty path sends nothing.
      case SHARE_GROUP_ID:
        if (shareEnabled) {
          Intent shareIntent = null;
          if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String photoPath = getPhotoPath(index);

            if (photoPath == "") {
              shareIntent = null;
            } else {
              shareIntent.putExtra(Intent.EXTRA_STREAM,
                  Uri.parse("content://com.dalsatro.touch.wallpaper.girly.background.provider.FileAssetProvider/" +
                      photoPath));

              shareIntent = Intent.createChooser(shareIntent, getString(
                  R.string.share_using));
            }
          }

          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        // The item is reported as handled whether or not an intent was started.
        return true;

      default:
        return super.onContextItemSelected(item);
    }
  }

  /**
   * The receiver is registered first, the saved index restored, then the grid sized and the
   * adapter attached.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, intentFilter);

    if (currentIndex == -1) {
      currentIndex = GalleryIndexHelper.getCurrentIndex(this);
    }

    setupToolbar();

    // Set up the RecyclerView
    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null) {

      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay();

      // Use the minimum side to calculate the item width
      itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

      // Fit as many columns as will fit on the screen width
      columnCount = display.getWidth() / itemWidth;

      // If we have some extra space, add another column
      if (columnCount < (double)display.getWidth() / (double)itemWidth) {
        columnCount++;
      }

      // Increase item width to fill the entire space
      itemWidth = display.getWidth() / columnCount;

      // Item size does not depend on adapter content, so RecyclerView can skip re-measuring itself
      // on data changes.
      recyclerView.setHasFixedSize(true);

      // layoutMode is 1, so the grid manager with the computed column count is used; any other
      // value falls back to a vertical list.
      switch (layoutMode) {
        case 0: {
          layoutManager = new LinearLayoutManager(this);
          break;
        }
        case 1: {
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        }
        default: {
          layoutManager = new LinearLayoutManager(this);
        }
      }

      // Apply layout manager to RecyclerView
      recyclerView.setLayoutManager(layoutManager);

      // Create the adapter
      adapter = new PhotoAdapter(this, itemWidth, this);

      // Configure grid item padding
      if (layoutMode == 1) {
        // Spacing is added only in grid mode, as list mode has no columns to separate.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }

      // Set the RecyclerView adapter
      recyclerView.setAdapter(adapter);
    }

    AdBanner.show(this, findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate; the receiver stays active while the activity is
    // stopped but not destroyed.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions, int[] grantResults) {
    // Code 2 is handled here and returns without calling super; an empty result array, as when the
    // request is cancelled, or a denial leaves the wallpaper unset.
    switch (requestCode) {
      case 2:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaper(pendingItemIndex);
        }
        return;
      default:
        // Do nothing
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /*
   * Shows a confirmation when the wallpaper changes while this activity is setting it.
   */
  final private class WallpaperChangeReceiver extends BroadcastReceiver {

    /**
     * The toast shows only while this activity has a wallpaper change in progress, and the flag is
     * cleared so later changes from elsewhere show nothing.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (settingWallpaper) {
        Toast.makeText(context, R.string.wallpaper_set_successfully,
            Toast.LENGTH_LONG).show();
        settingWallpaper = false;
      }
    }
  }
}
