/*
 * Drives the gallery screen under Robolectric on a 360x640 dp xhdpi device, and each test starts
 * from a freshly launched gallery. The tests cover thumbnails, the tap into the detail screen, the
 * long-press menu's wallpaper and share items, the storage-permission flow and the direct
 * wallpaper fallback. Images are checked against their assets by the centre pixel, and copied
 * files by their bytes. The helpers chain together: choose opens the context menu and clicks an
 * item, chosenIntent unwraps the chooser that item started, and waitForDrawable pumps the main
 * looper until background decodes reach their views.
 */
package com.dalsatro.touch.wallpaper.girly.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes decoded bitmaps hold real pixels, which the centre-pixel comparisons
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryTest {
  /**
   * Folder shared by the thumb_<i>.jpg and photo_<i>.jpg assets; the detail screen builds its
   * paths from the same prefix.
   */
  static final String FOLDER = "Photogallery_1623590279_35c736644e/gallery_0/";
  static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  Photogallery_1623590279_35c736644e gallery;
  RecyclerView grid;

  /** Runs the main looper until the view shows the drawable loaded in the background. */
  static BitmapDrawable waitForDrawable(ImageView view) throws InterruptedException {
    // Polls up to 500 times with 10 ms sleeps, about 5 seconds in all. Each round idles the main
    // looper so ImageLoader's posted delivery can run. If nothing arrives in time it returns null,
    // and the caller's getBitmap then throws.
    for (int tries = 0; tries < 500 && view.getDrawable() == null; tries++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return (BitmapDrawable) view.getDrawable();
  }

  static int centerPixel(Bitmap bitmap) {
    // Integer division picks the centre; for example, a 360x640 bitmap gives the pixel at (180,
    // 320).
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }

  int assetPixel(String name) throws Exception {
    // Decodes the asset directly to get the expected pixel, independent of ImageLoader's cache.
    return centerPixel(BitmapFactory.decodeStream(gallery.getAssets().open(FOLDER + name)));
  }

  byte[] assetBytes(String name) throws Exception {
    try (InputStream input = gallery.getAssets().open(FOLDER + name)) {
      return input.readAllBytes();
    }
  }

  /** Long-presses the thumbnail at a position and picks the context menu item with that title. */
  void choose(int position, int title) {
    // getChildAt counts only laid-out children, so position must be an item that is on screen.
    grid.getChildAt(position).performLongClick();
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    ListAdapter items = menu.getListView().getAdapter();
    for (int i = 0; i < items.getCount(); i++) {
      // Matches by title text, so a title missing from the menu clicks nothing and the test's
      // later assertions fail instead.
      if (((MenuItem) items.getItem(i)).getTitle().equals(gallery.getString(title))) {
        shadowOf(menu).clickOnItem(i);
      }
    }
    // Lets work posted by the click run before the test checks its effects.
    shadowOf(Looper.getMainLooper()).idle();
  }

  Intent chosenIntent() {
    // getNextStartedActivity removes the intent it returns, so each call yields the next started
    // activity, or null when none is left.
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The intent the user would pick an app for sits inside the chooser's EXTRA_INTENT.
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Before
  public void launch() {
    // setup runs create, start, resume and visible, so the grid is laid out and has children
    // before any test runs.
    gallery = Robolectric.buildActivity(Photogallery_1623590279_35c736644e.class).setup().get();
    grid = gallery.findViewById(R.id.recycler);
  }

  @Test
  public void launchShowsTitleAndEachThumbnailFromItsAsset() throws Exception {
    assertEquals("Girly Backgrounds", gallery.getSupportActionBar().getTitle());
    // Exactly four thumbnails fit on screen at the configured device size.
    assertEquals(4, grid.getChildCount());
    for (int i = 0; i < 4; i++) {
      ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
      // Grid position i is expected to show asset thumb_<i>.jpg.
      assertEquals(assetPixel("thumb_" + i + ".jpg"), centerPixel(waitForDrawable(thumbnail).getBitmap()));
    }
  }

  @Test
  public void tapOpensThatPhotoInTheDetailScreen() throws Exception {
    grid.getChildAt(1).performClick();
    Intent intent = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Photogallery_1623590279_35c736644e_Content.class.getName(),
        intent.getComponent().getClassName());
    // The tapped position travels as index_position, the extra the detail screen reads.
    assertEquals(1, intent.getIntExtra("index_position", -1));

    Photogallery_1623590279_35c736644e_Content detail =
        Robolectric.buildActivity(Photogallery_1623590279_35c736644e_Content.class, intent).setup().get();
    ImageView photo = detail.findViewById(R.id.photo);
    assertEquals(assetPixel("photo_1.jpg"), centerPixel(waitForDrawable(photo).getBitmap()));
  }

  @Test
  public void wallpaperItemCopiesThePhotoAndOffersItToSetAs() throws Exception {
    // Granted up front so the wallpaper item copies the photo and opens the chooser without a
    // permission request.
    shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
    grid.getChildAt(1).performLongClick();
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Photo", shadowOf(menu).getTitle());
    MenuItem wallpaper = (MenuItem) menu.getListView().getAdapter().getItem(0);
    MenuItem share = (MenuItem) menu.getListView().getAdapter().getItem(1);
    // The two items are told apart by group id, 1 for wallpaper and 3 for share, while both use
    // item id 1.
    assertEquals(1, wallpaper.getGroupId());
    assertEquals(3, share.getGroupId());
    assertEquals(1, wallpaper.getItemId());
    assertEquals(1, share.getItemId());

    choose(1, R.string.photo_context_menu_wallpaper);
    File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Don't Touch Phones/wallpaper.jpg");
    // The copy must match the asset byte for byte, which rules out a re-encoded bitmap.
    assertArrayEquals(assetBytes("photo_1.jpg"), Files.readAllBytes(copy.toPath()));
    Intent setAs = chosenIntent();
    assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
    // The data URI must be a MediaStore image entry rather than the file path, which means the
    // copy was registered in the media store.
    assertTrue(setAs.getData().toString()
        .startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/"));
  }

  @Test
  public void missingPermissionIsRequestedAndOnlyAGrantResumes() {
    // No permission is granted here, so choosing wallpaper makes a storage request with request
    // code 2.
    choose(2, R.string.photo_context_menu_wallpaper);
    ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
    assertEquals(2, request.requestCode);
    assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
    shadowOf(gallery).getNextStartedActivity(); // the request's own activity

    // A denial must not start the Set-as chooser.
    gallery.onRequestPermissionsResult(2, new String[]{STORAGE},
        new int[]{PackageManager.PERMISSION_DENIED});
    assertNull(shadowOf(gallery).getNextStartedActivity());

    // A grant for request code 2 resumes the pending wallpaper action and starts the chooser.
    gallery.onRequestPermissionsResult(2, new String[]{STORAGE},
        new int[]{PackageManager.PERMISSION_GRANTED});
    assertEquals(Intent.ACTION_ATTACH_DATA, chosenIntent().getAction());
  }

  @Test
  public void rationaleDialogRequestsOnlyFromItsPositiveButton() {
    // With a rationale due, the app shows a support-library AlertDialog before any request is
    // made.
    shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    choose(0, R.string.photo_context_menu_wallpaper);
    android.support.v7.app.AlertDialog dialog =
        (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    // The negative button must close the dialog without requesting the permission.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(gallery).getLastRequestedPermission());

    // Choosing again shows the rationale again, and only its positive button makes the request
    // with code 2.
    choose(0, R.string.photo_context_menu_wallpaper);
    dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
  }

  @Test
  public void withoutSetAsAppTheWallpaperIsSetDirectlyAndItsChangeToastedOnce() throws Exception {
    // A wallpaper change broadcast that the app did not cause must show no toast.
    Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
    gallery.sendBroadcast(changed);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, ShadowToast.shownToastCount());

    shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
    // checkActivities makes startActivity throw when nothing resolves the intent, so no app takes
    // Set as and the app sets the wallpaper itself.
    shadowOf(gallery.getApplication()).checkActivities(true);
    choose(3, R.string.photo_context_menu_wallpaper);
    // Reads back the system wallpaper that the shadow recorded.
    Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    assertEquals(assetPixel("photo_3.jpg"), centerPixel(wallpaper));

    // Two change broadcasts must still produce one toast, so the success message fires once for
    // each wallpaper the app sets.
    gallery.sendBroadcast(changed);
    gallery.sendBroadcast(changed);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void shareItemStreamsThePhotoThroughTheAssetProvider() throws Exception {
    choose(2, R.string.photo_context_menu_share);
    Intent send = chosenIntent();
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // The share intent carries image/jpeg for the .jpg photo.
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // Opening the stream goes through FileAssetProvider.openAssetFile, so the bytes come straight
    // from the asset.
    try (InputStream input = gallery.getContentResolver().openInputStream(stream)) {
      assertArrayEquals(assetBytes("photo_2.jpg"), input.readAllBytes());
    }

    try {
      // Appending a name gives a path with no asset behind it, which must surface as
      // FileNotFoundException.
      gallery.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
      fail();
    } catch (FileNotFoundException expected) {
    }
  }
}
