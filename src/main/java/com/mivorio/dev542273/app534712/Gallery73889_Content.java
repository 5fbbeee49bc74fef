/*
 * Shows a swipeable pager of photos bundled as app assets, whose file names, titles and captions
 * come from parallel string-array resources, with caption toggling, sharing and set-as-wallpaper
 * actions. onCreate builds the PhotoPagerAdapter and the pager, registers a wallpaper-change
 * receiver and jumps to the requested page. Menu and context-menu choices go to createShareIntent,
 * to the caption toggle (applyCaptionState plus the adapter's weak fragment map) or to
 * requestStoragePermissionThenSet. That permission step leads to setAsWallpaper, which either
 * streams the asset into WallpaperManager or exports it with exportPhoto and copyAssetToFile and
 * opens an ACTION_ATTACH_DATA chooser. captionsVisible is shared by the pager callbacks, the
 * fragments and saved state under "CaptionState". wallpaperPending links direct wallpaper changes
 * to the receiver's success toast.
 */
package com.mivorio.dev542273.app534712;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail activity for one gallery; it listens to its own pager so caption visibility stays in step
 * with the pages being swiped into view.
 */
public class Gallery73889_Content
extends MivorioActivity
implements ViewPager.OnPageChangeListener {
   /**
    * Created in onCreate; its page count and page content come from the Gallery73889 string
    * arrays.
    */
   PhotoPagerAdapter pagerAdapter;

   /**
    * Taken from the photo_main layout by id; onPageSelected clears its pendingTarget.
    */
   PhotoViewPager pager;

   /**
    * Static, so one checker serves every instance; only isParentReachable uses it.
    */
   private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

   int selectedIndex = -1;
   /**
    * When true, onCreate moves the pager to the page given by the "index_position" intent extra.
    */
   private boolean restorePosition = true;
   /**
    * False on devices the capability check reports as unsupported; the wallpaper menu items are
    * then not offered and setAsWallpaper does nothing.
    */
   private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
   private boolean shareEnabled = true;
   private boolean captionsEnabled = true;
   /**
    * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
    * activity instance.
    */
   private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
   /**
    * Set to true just before a direct WallpaperManager change and back to false on failure; the
    * receiver shows its success toast only while it is true, then clears it.
    */
   private boolean wallpaperPending = false;

   /**
    * Starts from captionsEnabled, then onCreate and onRestoreInstanceState overwrite it from saved
    * state; new fragments receive it when getItem creates them.
    */
   private boolean captionsVisible = captionsEnabled;
   /**
    * Filled in onCreate before the adapter exists, because getItem hands it to every new
    * PhotoViewerFragment.
    */
   private ImageCache imageCache = null;
   /**
    * Holds 2 before any request is made, matching the case handled in onRequestPermissionsResult.
    */
   private int permissionRequestCode;

   /**
    * Save a photo to a user accessible location (the French Nails folder in Pictures).
    * This will create a file name, find a new unique file name in the file system, and then copy
    * the image there.
    * @param fileIndex The index of the photo to save.
    * @param asWallpaper If true, the file is named "wallpaper" instead of keeping the photo's name.
    * @return A Uri to the new file, or null if there is no photo at the index.
    */
   private Uri exportPhoto(int fileIndex, boolean asWallpaper) {
      // getPhotoPath returns the empty string both for an out-of-range index and for a blank
      // entry, so nothing is written to storage in either case.
      String photoPath = getPhotoPath(fileIndex);
      if ("".equals(photoPath))
         return null;

      Uri imageUri = Uri.parse(photoPath);
      if (imageUri == null)
         return null;

      File image = null;
      // For an asset path such as "dir/rose.png" the last segment is "rose.png" and the extension
      // becomes ".png".
      String filename = imageUri.getLastPathSegment();
      String extension = filename.substring(filename.lastIndexOf("."));

      // In wallpaper mode only the base name changes, so "rose.png" becomes "wallpaper.png", or
      // "wallpaper1.png" once uniqueFileUri finds the first name taken.
      if (asWallpaper) {
         if (filename != null && !"".equals(filename)) {
            extension = filename.substring(filename.lastIndexOf("."));
            filename = "wallpaper";
         }
         else {
            filename = "wallpaper";
            extension = ".jpg";
         }
      }
      else if (filename == null || "".equals(filename)) {
         filename = "image";
         extension = ".jpg";
      }

      File destinationFolder;
      // From FROYO on, the public Pictures directory comes from the platform; earlier builds
      // assemble the same Pictures subfolder path under the external storage root.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
         destinationFolder = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
      }
      else {
         destinationFolder = new File(Environment.getExternalStorageDirectory()
               + File.separator + "Pictures" + File.separator + "French Nails");
      }

      if (!destinationFolder.exists()) {
         // mkdirs also creates any missing parent directories.
         destinationFolder.mkdirs();
      }

      String outputPath = destinationFolder.getAbsolutePath();
      if (outputPath != null) {
         outputPath = uniqueFileUri(outputPath, filename, extension);
      }

      Uri destinationUri = null;
      if (outputPath != null) {
         destinationUri = Uri.parse(outputPath);
         if (destinationUri != null) {
            // getPath strips the file scheme, giving back the absolute path for the File.
            image = new File(destinationUri.getPath());
         }
      }

      // Copy the file to external storage
      if (image != null) {
         try {
            // openFd works only for assets stored uncompressed in the APK; otherwise it throws,
            // and the exception is logged, the partial file removed and the failure reported.
            AssetFileDescriptor input = getResources().getAssets().openFd(photoPath);
            // copyAssetToFile closes both streams itself, so nothing stays open after this call.
            copyAssetToFile(input, image);
            // Inform any media scanners that new media has been added. This is done so the file will
            // appear in Gallery, etc.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, (destinationUri));
            sendBroadcast(intent);
         } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written copy so a failed transfer leaves no truncated image in
            // the public folder.
            image.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
         }
      }

      return destinationUri;
   }

   /**
    * Find a unique file uri that is not already taken by a file. If there is a file with the name
    * <code>filename</code> this will add incrementing numbers to the end of it.
    * @param directory The directory of the new file.
    * @param filename The base name of the new file. This will be extended if necessary to find a
    *                 unique name.
    * @param extension The file extension.
    * @return A file URI for a new file in the provided directory with a unique file name.
    */
   private static String uniqueFileUri(String directory, String filename, String extension) {
      // Tries "name.ext", then "name1.ext", "name2.ext" and so on; if wallpaper.jpg and
      // wallpaper1.jpg already exist, c stops at 2 and the result ends in wallpaper2.jpg.
      String destinationFile = filename + extension;
      File f = new File(directory, destinationFile);
      int c = 0;
      while (f.exists()) {
         c++;
         destinationFile = filename + c + extension;
         f = new File(directory, destinationFile);
      }

      return "file://" + directory + File.separator + destinationFile;
   }

   private void requestStoragePermissionThenSet() {
      // Stored before branching so the rationale dialog's listener later requests with the same
      // code that onRequestPermissionsResult checks.
      permissionRequestCode = 2;

      // If the permission is already held, the current page is set at once; otherwise the outcome
      // arrives later through onRequestPermissionsResult.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

         // Should we show an explanation?
         if (ActivityCompat.shouldShowRequestPermissionRationale(this,
               Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            String requestText = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  // Only the positive button starts the request; cancelling closes the dialog
                  // without asking, so no wallpaper is set.
                  switch (which) {
                     case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery73889_Content.this,
                           new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                           permissionRequestCode);
                        break;
                  }
               }
            };

            // Both buttons share one listener, which tells them apart by the which argument.
            new android.support.v7.app.AlertDialog.Builder(this).setMessage(requestText).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
         }
         else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
               new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
               2); // app-defined int constant. The callback method gets the result of the request.
         }
      }
      else {
         setAsWallpaper(pager.getCurrentItem());
      }
   }

   /**
    * Set the visibility of the caption for any loaded item.
    */
   private void applyCaptionState(int index, boolean visible, boolean animate) {
      // The range check matters because onPageScrolled passes position + 1, which equals
      // getCount() while the last page is showing.
      if (index >= 0 && index < pagerAdapter.getCount()) {
         // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for this
         // position or creates one through getItem, so the caption state reaches pages that are
         // not yet on screen too.
         PhotoViewerFragment item =
               (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
         if (item != null) {
            item.setCaptionsVisible(visible, animate);
         }
      }
   }

   /**
    * Copies an asset to an external file.
    *
    * @param src      The source asset.
    * @param destFile The destination file.
    */
   private static void copyAssetToFile(AssetFileDescriptor src, File destFile) throws IOException {
      InputStream fis = null;
      OutputStream output = null;
      try {
         // Copies in 8 KB chunks until read returns -1; a 20000-byte asset is written as 8192,
         // 8192 and 3616 bytes.
         byte[] buffer = new byte[8192];

         // createInputStream reads only the byte range that the descriptor covers for this asset.
         fis = new BufferedInputStream(src.createInputStream());
         output = new BufferedOutputStream(new FileOutputStream(destFile));

         int length;
         while ((length=fis.read(buffer))!=-1) {
            output.write(buffer, 0, length);
         }
      } catch (IOException e) {
         e.printStackTrace();
         // Rethrown after logging so exportPhoto's catch can delete the partial file and show the
         // failure toast.
         throw e;
      } finally {
         // Closing the buffered output writes out its last buffered bytes, so a failure there is
         // rethrown to the caller as well.
         try {
            if (fis != null) {
               fis.close();
            }
            if (output != null) {
               output.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }
      }
   }

   /**
    * Returns a chooser that wraps an ACTION_SEND intent, or null when sharing is off or the
    * position has no photo; both callers launch it only when it is non-null.
    */
   private Intent createShareIntent(int position) {
      Intent intent = null;
      if (shareEnabled) {
         Intent sendIntent = null;
         if (shareEnabled) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is fixed as image/jpeg whatever the asset's extension.
            sendIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(position);
            if (!"".equals(photoPath)) {
               // The stream URI is the FileAssetProvider authority with the asset path appended,
               // so the receiving app fetches the asset through that provider instead of from a
               // copied file.
               sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                     "content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + photoPath));
            }
            else {
               sendIntent = null;
            }
         }

         if (sendIntent != null) {
            // createChooser makes the app picker appear each time rather than reusing a default
            // handler.
            intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
         }
      }

      return intent;
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Gallery73889_activity_title);
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      // Fixed type label reported alongside the title above.
      return "Photo";
   }

   @Override
   protected int getDetailOverridesResId() {
      // Maps the two unpinned detail styles to their pinned counterparts; any other style id
      // passes through unchanged.
      int result = super.getDetailOverridesResId();

      if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
         return R.style.DetailOverrides_PinnedWithBackgroundImage;
      }
      else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
         return R.style.DetailOverrides_PinnedNoImage;
      }

      return result;
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   @Override
   public String[] getParentClassNamesArray() {
      // Class names of the possible parent screens come from a string-array resource.
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isDetailActivity() {
      return true;
   }

   @Override
   protected boolean isParentReachable() {
      // Up navigation to a parent is offered only when the theme checker finds the "material"
      // theme for this activity.
      return themeChecker.hasTheme(this, "material");
   }

   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }

   @Override
   public final void onPageScrollStateChanged(int state) {
   }

   /**
    * While a swipe is in progress two pages can be visible, position and position + 1; both get
    * the current caption state without animation so the incoming page already matches.
    */
   @Override
   public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
      applyCaptionState(position, captionsVisible, false);
      applyCaptionState(position + 1, captionsVisible, false);
   }

   /**
    * Selecting a page also applies the caption state to it, covering pages reached without a
    * scroll, such as through setCurrentItem.
    */
   @Override
   public final void onPageSelected(int position) {
      // A new page is selected, so drop the pager's pending page
      pager.pendingTarget = null;

      // Apply the caption state to the selected page
      applyCaptionState(position, captionsVisible, false);
   }

   /**
    * Builds each page lazily from the three parallel photo arrays; being a state adapter, it can
    * destroy off-screen fragments, so fragmentRefs keeps weak references that let the caption
    * toggle reach live pages without keeping them in memory.
    */
   public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      /**
       * Keyed by page position; entries are cleared rather than removed, so get() on a stored
       * reference yields null once its page is destroyed or collected.
       */
      Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

      public PhotoPagerAdapter(FragmentManager fragmentManager) {
         super(fragmentManager);
      }

      @Override
      public final void destroyItem(ViewGroup container, int position, Object object) {
         // Clearing after super.destroyItem makes the caption loop in onOptionsItemSelected skip
         // this page from now on.
         super.destroyItem(container, position, object);
         WeakReference<Fragment> ref = fragmentRefs.get(position);
         if (ref != null) {
            ref.clear();
         }
      }

      @Override
      public final int getCount() {
         // Only the files array sets the count; getItem indexes titles and captions at the same
         // position, so those arrays need at least as many entries.
         return getResources().getStringArray(R.array.Gallery73889_photo_files).length;
      }

      @Override
      public final Fragment getItem(int position) {
         Resources resources = getResources();
         Fragment fragment = null;

         if (resources != null) {
            String[] files = resources.getStringArray(R.array.Gallery73889_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery73889_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery73889_photo_captions);
            if (files != null && titles != null && captions != null) {
               // Uses the same asset folder prefix as getPhotoPath, and passes captionsVisible so
               // a newly created page opens in the current caption state.
               fragment = PhotoViewerFragment.newInstance("Gallery73889/gallery_534712_542273_73889/" + files[position],
                     titles[position], captions[position], captionsVisible, imageCache);
            }
         }

         // Null when resources or any of the arrays are unavailable.
         return fragment;
      }

      @Override
      public final Object instantiateItem(ViewGroup container, int position) {
         // super returns the fragment already restored or held for this position, or one newly
         // made by getItem.
         Object result = super.instantiateItem(container, position);

         if (result != null) {
            // The fragment should be a PhotoViewerFragment
            PhotoViewerFragment fragment = (PhotoViewerFragment)result;

            // Keep a weak reference to it so we can access it later for caption visibility changes
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            // Any older reference for this position is cleared before being replaced with one to
            // the current fragment.
            if (ref != null) {
               ref.clear();
            }
            fragmentRefs.put(position, new WeakReference<>(fragment));
         }

         return result;
      }
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      boolean handled;
      // Group ids match onCreateContextMenu: 1 is the wallpaper item and 3 is share; group 2 is
      // consumed without action.
      int imagePosition = pager.getCurrentItem();
      if (imagePosition != -1) {
         switch (item.getGroupId()) {
            case 1:
               if (wallpaperEnabled) {
                  requestStoragePermissionThenSet();
               }
               break;
            case 2:
               break;
            case 3:
               if (shareEnabled) {
                  Intent intent = createShareIntent(imagePosition);
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;
            default:
               // Unknown groups return the superclass result directly, skipping the handled = true
               // below.
               return super.onContextItemSelected(item);
         }
         handled = true;
      }
      else {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setToolbarTitle(R.string.Gallery73889_activity_title);

      // With saved state, "CaptionState" wins, defaulting to visible when absent; a fresh start
      // uses captionsEnabled.
      if (savedInstanceState != null) {
         // Restore the caption visibility
         captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      }
      else {
         captionsVisible = captionsEnabled;
      }

      // Fetched before the adapter is built because getItem passes this cache to each new
      // fragment.
      imageCache = ImageCache.getInstance(this);

      IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      // Catches every ACTION_WALLPAPER_CHANGED broadcast while the activity exists; onDestroy
      // removes it.
      registerReceiver(wallpaperReceiver, filter);

      pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
      pager = (PhotoViewPager)findViewById(R.id.pager);
      // Converts a 16 dp gap between pages to pixels, e.g. 32 px on a screen with density 2.0.
      pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
      pager.setAdapter(pagerAdapter);
      // Routes scroll and selection events to this activity's caption syncing.
      pager.setOnPageChangeListener(this);
      if (restorePosition) {
         Bundle extras = getIntent().getExtras();
         int position = -1;
         if (extras != null) {
            // -1 means no starting page was passed, and the pager stays on its first page.
            position = extras.getInt("index_position", -1);
         }
         if (position != -1) {
            // false jumps straight to the page without a scroll animation.
            pager.setCurrentItem(position, false);
         }
      }

      // Fills the layout's contentAdLayout container with the CONTENT ad placement.
      AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.Placement.CONTENT);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

      menu.setHeaderTitle(R.string.photo_context_menu_title);

      if (wallpaperEnabled) {
         // Only the group id (1 here, 3 for share) tells the items apart; both use item id 0, and
         // onContextItemSelected switches on getGroupId.
         menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
      }
      if (shareEnabled) {
         menu.add(3, 0, 0, R.string.photo_context_menu_share);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      // The inflated menu holds the captions and set-as-wallpaper items, which are removed below
      // when their feature is off.
      inflater.inflate(R.menu.photo_viewer_options_menu, menu);

      if (menu != null) {

         if (!captionsEnabled) {
            menu.removeItem(R.id.captions);
         }

         if (!wallpaperEnabled) {
            menu.removeItem(R.id.set_as_wallpaper);
         }
      }

      if (shareEnabled) {
         // The share item is added in code with id R.id.share and pinned to the action bar with a
         // share icon.
         MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
         if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      // Unregister the wallpaper change receiver
      unregisterReceiver(wallpaperReceiver);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Starts true for this activity's own items; unknown ids fall back to the superclass result.
      boolean handled = true;

      switch (item.getItemId()) {
         case R.id.share:
            Intent shareIntent = createShareIntent(pager.getCurrentItem());
            if (shareIntent != null) {
               startActivity(shareIntent);
            }
            break;
         case R.id.captions:
            // Toggle caption visibility
            captionsVisible = !captionsVisible;
            final int currentItemPosition = pager.getCurrentItem();
            // The current page is passed animate true, while the other pages get false below.
            applyCaptionState(currentItemPosition, captionsVisible, true);
            // Walks every position, skipping those whose weak reference is missing or already
            // cleared.
            for (int index = 0; index < pagerAdapter.getCount(); index++) {
               WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(index);
               PhotoViewerFragment fragment = (PhotoViewerFragment)(ref != null ? ref.get() : null);

               if (index != currentItemPosition && fragment != null) {
                  fragment.setCaptionsVisible(captionsVisible, false);
               }
            }
            break;
         case R.id.set_as_wallpaper:
            // Same path as the context-menu wallpaper item, including the permission check.
            requestStoragePermissionThenSet();
            break;
         default:
            handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
      switch (requestCode) {
         case 2: // Set as wallpaper, which needs write storage permission to save the image
            // grantResults can be empty when the request is interrupted, hence the length check;
            // the page set is whichever is current when the result arrives.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               setAsWallpaper(pager.getCurrentItem());
            }
            break;
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      // Restore the caption visibility
      if (savedInstanceState != null) {
         // onRestoreInstanceState runs after onCreate and assigns the same saved value before the
         // superclass restores view state.
         captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      }

      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Save the caption visibility
      if (outState != null) {
         // This key is read back in onCreate and onRestoreInstanceState.
         outState.putBoolean("CaptionState", captionsVisible);
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   /**
    * Get the asset path of a given photo file.
    *
    * @param position The position of the photo.
    * @return The asset path of the photo, or an empty string if there is none.
    */
   private String getPhotoPath(int position) {
      String photoPath = "";
      String[] fileNames = getResources().getStringArray(R.array.Gallery73889_photo_files);
      // With five files, positions -1 and 5 both fall outside and return "".
      if (position >= 0 && position < fileNames.length) {
         photoPath = fileNames[position];
         if (!"".equals(photoPath)) {
            // A blank entry keeps the empty string, so callers treat it like a missing photo.
            photoPath = "Gallery73889/gallery_534712_542273_73889/" + photoPath;
         }
      }

      return photoPath;
   }

   /**
    * Handles the file copy and intent for setting the image as a wallpaper.
    * @param photoIndex The photo to set as wallpaper.
    */
   private void setAsWallpaper(int photoIndex) {

      // Does nothing when wallpapers are unsupported.
      if (wallpaperEnabled) {
         // On older versions of Android, unless the helper prefers the chooser, set the wallpaper
         // directly through the WallpaperManager
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
            String photoPath = getPhotoPath(photoIndex);
            if (!"".equals(photoPath)) {
               try {
                  // Raised before setStream so the change broadcast it causes produces the success
                  // toast.
                  wallpaperPending = true; // Inform the wallpaper change receiver that a change is pending
                  InputStream input = getResources().getAssets().open(photoPath);
                  WallpaperManager manager = WallpaperManager.getInstance(Gallery73889_Content.this);
                  try {
                     manager.setStream(input);
                  } finally {
                     // The finally block closes the asset stream even if setStream throws.
                     input.close();
                  }
                  getActivityTitleForAnalytics();
               } catch (IOException e) {
                  // Reset so a later wallpaper change not made here shows no success toast.
                  wallpaperPending = false;

                  Toast toast = Toast.makeText(Gallery73889_Content.this,
                        R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                  toast.show();
               }
            }
         }
         else if (wallpaperEnabled) {
            String photoPath = getPhotoPath(photoIndex);

            if (!"".equals(photoPath)) {
               // Otherwise the asset is first copied to the public Pictures folder under a
               // "wallpaper" name, since wallpaperEnabled is true on this path.
               Uri imageUri = exportPhoto(photoIndex, wallpaperEnabled);
               Uri destinationUri = null;
               File image = new File(imageUri.getPath());

               String filePath = image.getAbsolutePath();
               Cursor cursor = getContentResolver().query(
                     MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                     new String[] { MediaStore.Images.Media._ID },
                     MediaStore.Images.Media.DATA + "=? ",
                     new String[] { filePath }, null);

               if (cursor != null && cursor.moveToFirst()) {
                  int id = cursor.getInt(
                        cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                  // Access URI
                  destinationUri = Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
               } else if (image.exists()) {
                  ContentValues values = new ContentValues();
                  values.put(MediaStore.Images.Media.DATA, filePath);
                  destinationUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
               }
               // Closed on both branches once the row id has been read.
               if (cursor != null) {
                  cursor.close();
               }
               if (destinationUri != null) {
                  // ACTION_ATTACH_DATA with an image type lets installed apps offer to use the
                  // image, for example as wallpaper; the "mimeType" extra carries the same type.
                  Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                  intent.setDataAndType(destinationUri, "image/*");
                  intent.putExtra("mimeType", "image/*");
                  Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                  // NEW_TASK starts the chosen app in its own task.
                  chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                  getActivityTitleForAnalytics();
                  try {
                     // If no app accepts the intent, the fallback is the system wallpaper chooser
                     // when the helper can open it, otherwise a direct WallpaperManager change
                     // like the older-version branch.
                     startActivity(chooser);
                  }
                  catch (ActivityNotFoundException e) {
                     if (WallpaperHelper.canOpenWallpaperChooser()) {
                        WallpaperHelper.openWallpaperChooser(this);
                     }
                     else {
                        try {
                           if (!"".equals(photoPath)) {
                              try {
                                 // Same pending-flag handling as the direct branch, so the
                                 // receiver can confirm success.
                                 wallpaperPending = true; // Inform the wallpaper change receiver that a change is pending
                                 InputStream input = getResources().getAssets().open(photoPath);
                                 WallpaperManager manager = WallpaperManager.getInstance(Gallery73889_Content.this);
                                 try {
                                    manager.setStream(input);
                                 } finally {
                                    input.close();
                                 }
                                 getActivityTitleForAnalytics();
                              } catch (IOException d) {
                                 wallpaperPending = false;

                                 Toast toast = Toast.makeText(Gallery73889_Content.this,
                                       R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                 toast.show();
                              }
                           }
                        } catch (NullPointerException npe) {
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   protected void setContentView() {
      // photo_main has to provide the PhotoViewPager with id pager and the LinearLayout
      // contentAdLayout that onCreate looks up.
      setContentView(R.layout.photo_main);
   }

   /**
    * Inner class so it can read and clear the activity's wallpaperPending flag; as a dynamically
    * registered receiver it runs on the main thread.
    */
   private final class WallpaperChangedReceiver
   extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
         // Wallpaper has successfully changed so pop a notification if this app initiated
         // the change
         if (wallpaperPending) {
            Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully,
                  Toast.LENGTH_LONG);
            toast.show();

            // Reset the pending wallpaper change flag
            wallpaperPending = false;
         }
      }
   }
}
