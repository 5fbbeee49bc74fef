/*
 * Shows a grid or list of photo thumbnails read from the app's assets, names taken from string
 * array resources, and offers each photo for viewing, setting as wallpaper or sharing. A tap opens
 * a content activity at that position, and a long press builds a context menu whose group ids
 * onContextItemSelected turns into actions. Setting a wallpaper may first need the storage
 * permission, so the chosen position is held in pendingItemId until onRequestPermissionsResult
 * resumes applyWallpaper. applyWallpaper copies the asset to the public pictures folder, gets a
 * MediaStore uri for it and opens a "Set as" chooser, or else writes the asset straight to
 * WallpaperManager. The wallpaperPending flag is shared with WallpaperReceiver, registered in
 * onCreate and removed in onDestroy, so a success toast appears when the system reports the
 * change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery73890 extends MivorioActivity {
  /**
   * Static, so one checker serves every instance; it is only read by isParentReachable, which
   * reports the parent as reachable only when the "material" theme is present.
   */
  private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;

  /**
   * -1 means not yet resolved; onCreate asks GalleryIdResolver only in that case.
   */
  int galleryId = -1;

  Gallery73890.PhotoAdapter photoAdapter;

  private int lastSelectedIndex = -1;

  /**
   * Computed once per instance; it gates the wallpaper menu entry, whether a context menu listener
   * is attached and everything in applyWallpaper.
   */
  private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();

  private boolean canShare = true;

  /**
   * Kept across the asynchronous permission request so the dialog button and
   * onRequestPermissionsResult can act on the same photo; onContextItemSelected sets the code to
   * 2, which is the case onRequestPermissionsResult handles.
   */
  int pendingRequestCode;
  private int pendingItemId;
  
  /**
   * Set to true just before a direct WallpaperManager write and cleared on failure or by
   * WallpaperReceiver after its toast; the chooser path leaves it false, so no toast comes from
   * there.
   */
  private boolean wallpaperPending = false;

  /**
   * Both are filled in onCreate from the display size; PhotoViewHolder uses thumbnailSize to give
   * every thumbnail a square of that many pixels.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;

  // 0 = list, 1 = grid
  private int layoutMode = 1;

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return themeChecker.hasTheme(this, "material");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Balances the registerReceiver call in onCreate; the receiver field is final, so the same
    // instance that was registered is removed.
    unregisterReceiver(wallpaperReceiver);
  }

  /**
   * Inner class instance, so it reads and clears this activity's wallpaperPending.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  /**
   * Sets the specified resource as wallpaper, either directly or through a
   * "Set as" chooser.
   *
   * @param index
   *          index (or ID) of the resource to set as a wallpaper.
   */
  private void applyWallpaper(final int index) {
    if (canSetWallpaper) {
      // On Gingerbread or newer, or when WallpaperHelper prefers it, the image goes through a
      // MediaStore uri and a chooser; otherwise the else branch writes the asset straight to the
      // wallpaper.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
        if (canSetWallpaper) {
          String assetPath = getAssetPath(index);
          if (assetPath != "") {
            // canSetWallpaper is true here, so the copy is named with the "wallpaper" base name.
            Uri galleryUri = copyAssetToGallery(index, canSetWallpaper);
            File wallpaperFile = new File(galleryUri.getPath());
            String photoAbsolutePath = wallpaperFile.getAbsolutePath();
            Uri contentUri = null;
            // Looks for an existing MediaStore row whose DATA column equals this exact path, so an
            // already indexed file is reused instead of inserted again.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { photoAbsolutePath }, null);
            if (cursor != null && cursor.moveToFirst()) {
              int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            else if (wallpaperFile.exists()) {
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, photoAbsolutePath);
              contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            
            // Closed after both branches because the cursor may have been opened even when no row
            // matched.
            if (cursor != null) {
              cursor.close();
            }
            if (contentUri != null) {
              // ACTION_ATTACH_DATA with an image type is the "Set as" request; the extra
              // "mimeType" carries the same type for receivers that read it from extras.
              final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(contentUri, "image/*");
              intent.putExtra("mimeType", "image/*");

              Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
              chooserIntent = chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              getActivityTitleForAnalytics();
              // try to launch inside try-catch.
              try {
                startActivity(chooserIntent);
              }
              catch (ActivityNotFoundException anfe) {
                if (WallpaperHelper.canOpenWallpaperChooser()) {
                  WallpaperHelper.openWallpaperChooser(this);
                } 
                else {
                  try {
                    if (assetPath != "") {
                      try {
                        // update the checked value so the user doesn't think
                        // that there was no action taken
                        wallpaperPending = true;
                        // Streams the original asset, not the copied file, into WallpaperManager;
                        // the finally block closes it even when setStream throws.
                        InputStream instr = getResources().getAssets().open(assetPath);
                        try {
                          WallpaperManager.getInstance(Gallery73890.this).setStream(instr);
                        }
                        finally {
                          instr.close();
                        }
                        getActivityTitleForAnalytics();
                      }
                      catch (IOException ioe) {
                        // Clearing the flag stops a later, unrelated wallpaper change from being
                        // reported as this success.
                        wallpaperPending = false;
                        Toast.makeText(Gallery73890.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  }
                  catch (NullPointerException npe) {
                    // If we can't load this as a wallpaper item, then no
                    // other option is possible.
                  }
                }
              }
            }
          }
        }
      } 
      else {
        // Older path: no copy or MediaStore entry, the asset stream goes straight to
        // WallpaperManager.
        try {
          String assetPath = getAssetPath(index);
          if (assetPath != "") {
            // update the checked value so the user doesn't think
            // that there was no action taken
            wallpaperPending = true;
            // The stream is closed in the finally block whether or not setStream succeeds.
            InputStream instr = getResources().getAssets().open(assetPath);
            try {
              WallpaperManager.getInstance(Gallery73890.this).setStream(instr);
            }
            finally {
              instr.close();
            }
            getActivityTitleForAnalytics();
          }
        }
        catch (IOException ioe) {
          // Same reset as the chooser fallback, so only a successful write leaves a toast pending.
          wallpaperPending = false;
          Toast.makeText(Gallery73890.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Copies the specified resource to the device gallery for use as a wallpaper,
   * possibly additional use cases.
   *
   * @param index
   *          Index (or ID) of the resource to copy from our asset directory.
   * @return Uri pointing toward the new location of the file
   */
  private Uri copyAssetToGallery(final int index, boolean forWallpaper) {
    String assetPath = getAssetPath(index);
    Uri imageUri = null;
    if (assetPath != "") {
      // The asset path is parsed as a uri only to take its last segment, the file name.
      Uri uri = Uri.parse(assetPath);
      if (uri != null) {
        String filename = uri.getLastPathSegment();
        // The extension keeps its dot and starts at the last dot, so "a.b.png" gives ".png".
        String extension = filename.substring(filename.lastIndexOf("."));
        // For a wallpaper the base name is always "wallpaper" and only the asset's extension
        // is kept. For example, x.png becomes wallpaper.png, or wallpaper1.png if that name is
        // taken.
        if (forWallpaper) {
          if (filename != null && !"".equals(filename)) {
            extension = filename.substring(filename.lastIndexOf("."));
            filename = "wallpaper";
          } else {
            // something's wrong with the filename, so fall back to "wallpaper.jpg"
            filename = "wallpaper";
            extension = ".jpg";
          }
        } else {
          if (filename == null || "".equals(filename)) {
            filename = "image";
            extension = ".jpg";
          }
        }
        // Get the directory for the user's public pictures directory.
        File pictureDirectory = null;
             // Froyo and later ask Environment for the public pictures directory; older builds
             // assemble the same "Pictures" path under the external storage root by hand.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
             else
                pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
        // mkdirs creates any missing parent folders as well, so the copy has somewhere to go on
        // first use.
        if (!pictureDirectory.exists()) {
          pictureDirectory.mkdirs();
        }
        // Get the absolute path of the directory
        String pictureDirectoryAbsolutePath = pictureDirectory.getAbsolutePath();
        if (pictureDirectoryAbsolutePath != null) {
          pictureDirectoryAbsolutePath = uniqueFileUri(pictureDirectoryAbsolutePath, filename, extension);
        }
        File imageFile = null;
        if (pictureDirectoryAbsolutePath != null) {
          imageUri = Uri.parse(pictureDirectoryAbsolutePath);
          if (imageUri != null) {
            imageFile = new File(imageUri.getPath());
          }
        }
        if (imageFile != null) {
          try {
            // AssetFileDescriptor access works only for assets stored uncompressed in the package;
            // otherwise openFd throws and the catch below handles it.
            AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
            copyStream(afd, imageFile);
            // Asks the media scanner to index the new file so it shows up in MediaStore and
            // gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
          }
          catch (IOException ioe) {
            ioe.printStackTrace();
            // Removes a partly written file so no broken image stays in the pictures folder.
            imageFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
    return imageUri;
  }

  /**
   * Maps a position in the photo_files array to its asset path; an empty entry yields "", which
   * every caller treats as having no asset. index must be within the array.
   */
  private String getAssetPath(int index) {
    String assetPath = "";
    String[] fileNames = getResources().getStringArray(R.array.Gallery73890_photo_files);
    if (!"".equals(fileNames[index])) {
      assetPath = "Gallery73890/gallery_534712_542273_73890/" + fileNames[index];
    }
    return assetPath;
  }

  /**
   * Adds a counter before the extension until the name is free: "wallpaper" plus ".png" gives
   * wallpaper.png, then wallpaper1.png, wallpaper2.png and so on.
   */
  private static String uniqueFileUri(String outDirPath, String filename, String extension) {
    File currentAttempt = new File(outDirPath, filename + extension);
    int counter = 0;
    while (currentAttempt.exists()) {
      counter++;
      currentAttempt = new File(outDirPath, filename + counter + extension);
    }
    return "file://" + outDirPath + File.separator + currentAttempt.getName();
  }

  /**
   * Copies the asset in 8 KB chunks until read returns -1; any IOException is printed and rethrown
   * to the caller, and the finally block closes both streams.
   */
  private static void copyStream(final AssetFileDescriptor assetFileDescriptor, final File outputFile) throws IOException {
    BufferedInputStream inStream = null;
    BufferedOutputStream outStream = null;
    try {
      final byte[] buffer = new byte[8192];
      inStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
      outStream = new BufferedOutputStream(new FileOutputStream(outputFile));
      int bytesRead;
      while ((bytesRead = inStream.read(buffer)) != -1) {
        outStream.write(buffer, 0, bytesRead);
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    }
    finally {
      try {
        if (inStream != null) {
          inStream.close();
        }
        if (outStream != null) {
          outStream.close();
        }
      }
      catch (IOException ex) {
        ex.printStackTrace();
        throw ex;
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered before anything else in onCreate so a wallpaper change during the rest of startup
    // still reaches the receiver; onDestroy removes it.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, filter);
    
    if (galleryId == -1) {
      galleryId = GalleryIdResolver.resolve(this);
    }

    // Configure window decoration
    setToolbarTitle(R.string.Gallery73890_activity_title);
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    if (recyclerView != null) {
      // Thumbnails start at a third of the smaller screen side, then the column count is rounded
      // up and the size recomputed to fill the width; for 1920x1080, min(640, 360) = 360, 1920 /
      // 360 = 5, which is less than 5.33, so 6 columns of 1920 / 6 = 320 pixels.
      Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / thumbnailSize;
      if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
        columnCount++;
      }

      thumbnailSize = display.getWidth() / columnCount;
      // Tells RecyclerView its own size does not change with the adapter's contents, so item
      // changes need no new layout of the whole view.
      recyclerView.setHasFixedSize(true);

      // choose the layout manager for the current layout mode
      switch (layoutMode) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }


      recyclerView.setLayoutManager(layoutManager);

      // specify an adapter
      photoAdapter = new PhotoAdapter(this);

      // The spacing decoration is only added in grid mode.
      if (layoutMode == 1) {
        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
      }

      recyclerView.setAdapter(photoAdapter);
    }
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    // The ad container is looked up and passed on even when the recycler view was not found.
    AdLoader.load(this, adLayout);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item id is the adapter position set in onCreateContextMenu and the group id picks the
    // action: 1 for wallpaper, 3 for share, 2 is accepted with no action.
    boolean result = true;
    int itemId = item.getItemId();
    if (itemId != -1) {
      switch (item.getGroupId()) {
        case 1:
          // set as background
          if (canSetWallpaper) {
            // request code for the storage permission
            pendingRequestCode = 2;
            pendingItemId = itemId;
            // Without the storage permission, either a rationale dialog runs first or the request
            // goes out directly; either way the answer arrives in onRequestPermissionsResult with
            // code 2.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              // Should we show an explanation?
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                      case DialogInterface.BUTTON_POSITIVE:
                        // Uses pendingRequestCode, which holds 2 here, so the result is routed to
                        // the same case as a direct request.
                        ActivityCompat.requestPermissions(Gallery73890.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
                        break;
                      case DialogInterface.BUTTON_NEGATIVE:
                      default:
                        break;
                    }
                  }
                };
                android.support.v7.app.AlertDialog alert = new android.support.v7.app.AlertDialog.Builder(Gallery73890.this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create();
                alert.show();
              }
              else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
              }
            }
            else {
              // Permission already granted, so the wallpaper is applied at once for the stored
              // position.
              applyWallpaper(pendingItemId);
            }
          }
          break;

        case 2:
          result = true;
          break;

        case 3:
          if (canShare) {
            Intent intent = null;
            if (canShare) {
              // Shares through a content uri on the app's own FileAssetProvider authority with the
              // asset path appended; an empty asset path clears the intent, so nothing is
              // launched.
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("image/jpeg");
              String assetPath = getAssetPath(itemId);

              if (assetPath != "") {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + assetPath));
                intent = Intent.createChooser(intent, getString(R.string.share_using));
              }
              else {
                intent = null;
              }
            }

            if (intent != null) {
              startActivity(intent);
            }
          }
          break;

        default:
          result = super.onContextItemSelected(item);
          break;
      }
    }
    else {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      // Empty grantResults means the request was cancelled; a denial or cancel does nothing at
      // all.
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaper(pendingItemId);
        }
        return;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery73890_activity_title);
  }

  /**
   * Item count comes from the photo_index_files array, while getAssetPath reads photo_files at the
   * same position, so both arrays are indexed by the same adapter position.
   */
  public final class PhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private ImageCache imageCache = null;
    int photoIndexArrayId = R.array.Gallery73890_photo_index_files;
    /**
     * Field initializers run before the constructor body; getResources is the enclosing
     * activity's, since this is an inner class.
     */
    Resources resources = getResources();
    String[] photoFiles = resources.getStringArray(photoIndexArrayId);

    public PhotoAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.imageCache = ImageCache.getInstance(context);
    }

    private final LayoutInflater inflater;

    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
      PhotoAdapter.PhotoViewHolder viewHolder = (PhotoAdapter.PhotoViewHolder) holder;
      if (viewHolder != null && viewHolder.thumbnail != null) {
        // The tag records the asset path the thumbnail is waiting for; when the cache returns a
        // drawable at once it is shown and the tag cleared, otherwise ImageLoadTask is handed the
        // view and path.
        String assetPath = "Gallery73890/gallery_534712_542273_73890/" + photoFiles[position];
        final ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, assetPath);
        viewHolder.thumbnail.setTag(assetPath);
        BitmapDrawable drawable = imageCache.loadDrawable(assetPath, task);
        if (drawable != null) {
          viewHolder.thumbnail.setImageDrawable(drawable);
          viewHolder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflated from the parent's context without attaching; RecyclerView attaches the view
      // itself.
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      PhotoAdapter.PhotoViewHolder viewHolder = new PhotoAdapter.PhotoViewHolder(v);
      return viewHolder;
    }

    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;

      public PhotoViewHolder(View view) {
        super(view);
        // Clicks are always handled, but the context menu listener is attached only when at least
        // one of its actions is enabled, so a long press otherwise offers no menu.
        view.setOnClickListener(this);
        if (canSetWallpaper || canShare) {
          view.setOnCreateContextMenuListener(this);
        }
        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Forces a square of thumbnailSize, which onCreate computed so that columnCount
          // thumbnails span the screen width.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }

      @Override
      public final void onClick(View v) {
        // The adapter position is passed as "index_position"; the target activity is looked up by
        // name, and if it cannot be found the click does nothing.
        int index = getAdapterPosition();

        String className = "com.mivorio.dev542273.app534712.Gallery73890_Content";
        try {
          Class<?> contentClass = Class.forName(className);
          Intent intent = new Intent(Gallery73890.this, contentClass);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("index_position", index);
          IntentLauncher.launch(Gallery73890.this, intent);
        }
        catch (ClassNotFoundException e) {
          // Do nothing
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo ignored) {
        // Each entry's item id is the adapter position and its group is 1 or 3, matching the cases
        // in onContextItemSelected.
        int itemIndex = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
          menu.add(1, itemIndex, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
          menu.add(3, itemIndex, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }

  /**
   * Shows the success toast only while a direct wallpaper write is pending, then clears the flag
   * so one change gives one toast.
   */
  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // update the checked value so the user doesn't think that there was no
      // action taken
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
}
