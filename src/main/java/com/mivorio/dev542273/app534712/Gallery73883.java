/*
 * Shows a grid of photos bundled as assets and lets the user open one, share it, or set it as
 * wallpaper. onCreate sizes square thumbnails from the display and attaches PhotoAdapter, which
 * binds thumbnails through ImageCache and builds each item's tap and long-press handlers. A
 * context-menu choice carries the adapter position as item id and the action as group id; the
 * wallpaper action first passes a storage-permission check, remembering the position in
 * selectedPosition for onRequestPermissionsResult. setWallpaper copies the asset into public
 * Pictures, finds or inserts its MediaStore row and offers a "set as" chooser, falling back to the
 * wallpaper chooser or WallpaperManager. The wallpaperPending flag is shared with the receiver
 * registered in onCreate and unregistered in onDestroy.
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
import java.io.OutputStream;

public class Gallery73883 extends MivorioActivity {
    /**
     * Created in onCreate only when the layout contains the recycler view.
     */
    PhotoAdapter adapter;

    /**
     * -1 marks the id as unresolved; onCreate fills it from GalleryIdResolver at most once per
     * instance.
     */
    int galleryId = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int lastIndex = -1;
    /**
     * Fixed when the activity is constructed; it gates the wallpaper menu item, its handler and
     * setWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Holds the position picked for wallpaper across the asynchronous permission request, so
     * onRequestPermissionsResult can act on it later.
     */
    private int selectedPosition;
    /**
     * True only while a direct WallpaperManager write is in progress or awaiting its broadcast; it
     * is cleared on IOException or by the receiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to 2 before a permission request; the rationale dialog reads it and
     * onRequestPermissionsResult matches the same code.
     */
    int permissionRequestCode;
    /**
     * Both values stay 0 until onCreate measures the display; view holders read thumbSize for
     * their square thumbnails.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with columnCount spans and spacing; 0 or any other value gives a vertical
     * list.
     */
    private int layoutType = 1;

    private static ThemeChecker themeChecker = new ThemeChecker();

    private Uri copyImageToPictures(int position, boolean isWallpaper)
    {
        String assetPath = getAssetPath(position);
        if (assetPath != "")
        {
            Uri itemUri = Uri.parse(assetPath);
            if (itemUri != null)
            {
                String filename = itemUri.getLastPathSegment();
                // The extension keeps its leading dot, taken from the last dot of the final path
                // segment.
                String extension = filename.substring(filename.lastIndexOf("."));
                File destFile = null;
                Uri destUri = null;
                String basename = "image";

                if (isWallpaper)
                {
                    if (filename != null && !"".equals(filename))
                    {
                        basename = "wallpaper";
                        extension = filename.substring(filename.lastIndexOf("."));
                    }
                    else
                    {
                        basename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else
                {
                    if (filename != null && !"".equals(filename))
                    {
                        basename = filename;
                    }
                    else
                    {
                        extension = ".jpg";
                    }
                }
                File picturesFolder;

                // Older systems lack getExternalStoragePublicDirectory, so the same Pictures path
                // is built from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                              File.separator + "French Nails");
                }
                else
                {
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator +
                                              "Pictures" + File.separator + "French Nails");
                }
                // mkdirs also creates missing parents, so the FileOutputStream opened in
                // copyAssetToFile has a directory to write into.
                if (!picturesFolder.exists())
                {
                    picturesFolder.mkdirs();
                }
                String uniqueUrl = picturesFolder.getAbsolutePath();
                if (uniqueUrl != null)
                {
                    uniqueUrl = uniqueFileUrl(uniqueUrl, basename, extension);
                }
                if (uniqueUrl != null)
                {
                    destUri = Uri.parse(uniqueUrl);

                    if (destUri != null)
                    {
                        destFile = new File(destUri.getPath());
                    }
                }

                if (destFile != null)
                {
                    try
                    {
                        AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(fileDescriptor, destFile);
                        // Asks the media scanner to index the new file so galleries and MediaStore
                        // queries can see it; the scan runs asynchronously.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                destUri));
                    }
                    catch (IOException e)
                    {
                        // A failed copy is logged, removed and reported, and destUri is still
                        // returned. Callers check that the file exists before relying on it.
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return destUri;
            }
        }

        return null;
    }

    /**
     * Maps a list position to an asset path using R.array.Gallery73883_photo_files, returning an
     * empty string when that entry is empty. PhotoAdapter indexes
     * R.array.Gallery73883_photo_index_files with the same positions, so a menu position picks the
     * entry at that index here.
     */
    private String getAssetPath(int position)
    {
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery73883_photo_files);
        // A position past the end of the array throws ArrayIndexOutOfBoundsException rather than
        // returning an empty path.
        if (!"".equals(photoFiles[position]))
        {
            assetPath = "Gallery73883/gallery_534712_542273_73883/" + photoFiles[position];
        }

        return assetPath;
    }

    private static String uniqueFileUrl(String folder, String baseName, String extension)
    {
        String filename = baseName + extension;
        File checkFile = new File(folder, filename);
        int counter = 0;

        while (checkFile.exists())
        {
            counter++;
            filename = baseName + counter + extension;
            checkFile = new File(folder, filename);
        }

        return "file://" + folder + File.separator + filename;
    }

    /**
     * Streams the asset into destFile through an 8 KB buffer until read returns -1, then closes
     * both streams. Errors are logged and rethrown so copyImageToPictures can delete the partial
     * file and report the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    // Closing the buffered output flushes its last buffered bytes, so a failure
                    // here is rethrown like a write failure.
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Sets the wallpaper from the asset at the given position. On GINGERBREAD and later, or when
     * WallpaperHelper prefers a chooser, the image is copied to Pictures, given a MediaStore
     * content Uri and offered to a "set as" chooser; otherwise, or when no chooser activity exists
     * and the wallpaper chooser can't open, the asset stream goes straight to WallpaperManager.
     */
    private void setWallpaper(int position)
    {
        WallpaperManager wm;
        InputStream is;

        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                WallpaperHelper.prefersChooser())
            {
                if (wallpaperEnabled)
                {
                    String wallpaperAssetPath = getAssetPath(position);
                    if (wallpaperAssetPath != "")
                    {
                        // wallpaperEnabled is always true at this point, so the copy is named as a
                        // wallpaper.
                        Uri wallpaperUri = copyImageToPictures(position, wallpaperEnabled);
                        Uri contentUri = null;
                        File wallpaperFile = new File(wallpaperUri.getPath());
                        String filePath = wallpaperFile.getAbsolutePath();
                        // Looks up an existing MediaStore row whose DATA column equals the copied
                        // file's path, so a row already present is reused instead of duplicated.
                        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{ MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{ filePath }, null);

                        if (cur != null && cur.moveToFirst())
                        {
                            int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                            // The row id is appended to the media collection Uri; an id of 42
                            // gives EXTERNAL_CONTENT_URI followed by "/42".
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        }
                        else if (wallpaperFile.exists())
                        {
                            // Add the image to the system gallery
                            ContentValues values = new ContentValues();
                            // The scan requested in copyImageToPictures may not have finished yet,
                            // so a row is inserted directly to get a content Uri now.
                            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cur != null)
                        {
                            cur.close();
                        }
                        if (contentUri != null)
                        {
                            // ACTION_ATTACH_DATA with an image type reaches apps that offer "set
                            // as" for images; the mimeType extra repeats the type for receivers
                            // that read it from extras.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // The chooser is started as a new task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try
                            {
                                // Show the "set as" chooser
                                startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // If the "set as" chooser failed, try the wallpaper chooser
                                if (WallpaperHelper.canOpenWallpaperChooser())
                                {
                                    WallpaperHelper.openWallpaperChooser(this);
                                }
                                // Otherwise set the wallpaper directly.
                                else
                                {
                                    try
                                    {
                                        if (wallpaperAssetPath != "")
                                        {
                                            try
                                            {
                                                // Set before setStream so the WALLPAPER_CHANGED
                                                // broadcast caused by this write finds the flag true
                                                // and shows the success toast.
                                                wallpaperPending = true;
                                                is = getResources().getAssets().open(wallpaperAssetPath);
                                                wm = WallpaperManager.getInstance(this);
                                                try
                                                {
                                                    wm.setStream(is);
                                                }
                                                finally
                                                {
                                                    // Closing in finally releases the asset stream
                                                    // whether or not setStream throws.
                                                    is.close();
                                                }

                                                getActivityTitleForAnalytics();
                                            }
                                            catch (IOException ioe)
                                            {
                                                // Cleared on failure so a later wallpaper change
                                                // from elsewhere does not show the success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException npe)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Path for systems where the chooser branch does not apply: the asset stream is
                // written straight to WallpaperManager with the same pending-flag handling.
                String wallpaperAssetPath = getAssetPath(position);
                if (wallpaperAssetPath != "")
                {
                    try
                    {
                        wallpaperPending = true;
                        is = getResources().getAssets().open(wallpaperAssetPath);
                        wm = WallpaperManager.getInstance(this);
                        try
                        {
                            wm.setStream(is);
                        }
                        finally
                        {
                            is.close();
                        }

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ioe)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Fixed type label reported for this screen.
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery73883_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // The parent screen is reachable only when the material theme is present.
        return themeChecker.hasTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Candidate parent screens come from the shared activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the long-press menu built in PhotoViewHolder: the item id is the adapter position
     * and the group id selects the action (1 wallpaper, 3 share, 2 consumed with no action). A
     * position of -1, the value getAdapterPosition gives for an unbound holder, and any unknown
     * group fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;
        int position = item.getItemId();

        if (position != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        // Code 2 is the one onRequestPermissionsResult handles; the dialog
                        // listener below reads this field.
                        permissionRequestCode = 2;
                        // Stored because the permission answer arrives later in
                        // onRequestPermissionsResult, which no longer has the menu item.
                        selectedPosition = position;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)
                        {
                            // Permission is not granted
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Show an explanation to the user; the permission is requested
                                // again when the user accepts it.
                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                                {
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Runs only on the positive button; declining leaves
                                                // the permission ungranted and no wallpaper is set.
                                                ActivityCompat.requestPermissions(Gallery73883.this,
                                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                        permissionRequestCode);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Do nothing
                                                break;
                                        }
                                    }
                                };

                                android.support.v7.app.AlertDialog.Builder builder =
                                        new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(getString(R.string.file_save_permission_request))
                                        .setPositiveButton(android.R.string.ok, dialogListener)
                                        .setNegativeButton(android.R.string.cancel, dialogListener)
                                        .create()
                                        .show();
                            }
                            else
                            {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        2);
                            }
                        }
                        else
                        {
                            // Permission has already been granted
                            setWallpaper(selectedPosition);
                        }
                    }
                    // The event is marked handled even when wallpaper is disabled, so it isn't
                    // passed on to the superclass.
                    handled = true;
                    break;

                case 2:
                    handled = true;
                    break;

                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;

                        if (shareEnabled)
                        {
                            String assetPath;

                            // The image is shared through the FileAssetProvider content Uri with
                            // the asset path appended, so no copy is written; the type is
                            // image/jpeg whatever the asset's extension.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            assetPath = getAssetPath(position);
                            if (assetPath != "")
                            {
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                        "content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" +
                                                assetPath));
                                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }
                        // No chooser is started when the position has no asset path.
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Registers the wallpaper receiver, resolves the gallery id, sizes thumbnails and builds the
     * photo grid, then passes the ad container to AdLoader.
     */
    @Override
    public void onCreate(Bundle savedState)
    {
        Display display;
        super.onCreate(savedState);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set, so the broadcast from a direct
        // WallpaperManager write is not missed; onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (galleryId == -1)
        {
            galleryId = GalleryIdResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery73883_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();

            // thumbSize starts at a third of the shorter side, columnCount rounds width/thumbSize
            // up, and thumbSize is recomputed so the columns fill the width. Example: 1000x2000
            // gives min(333, 666) = 333, 1000/333 = 3 is below 3.003 so 4 columns, and thumbSize =
            // 1000/4 = 250; 720x1280 gives 240 with exactly 3 columns.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbSize;
            if (columnCount < (double)display.getWidth() / (double)thumbSize) columnCount++;
            thumbSize = display.getWidth() / columnCount;

            // use this setting to
            // improve performance if you know that changes
            // in content do not change the layout size
            // of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // use a grid layout manager or an item list layout manager
            switch (layoutType)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    // Each grid row holds columnCount items, matching the thumbSize computed
                    // above.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this);
            if (layoutType == 1)
            {
                // Spacing is added only for the grid layout; the list layout has none.
                GridSpacingDecoration gridSpacingDecoration =
                        new GridSpacingDecoration(this);
                recyclerView.addItemDecoration(gridSpacingDecoration);
            }
            recyclerView.setAdapter(adapter);
        }

        final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Paired with the registration in onCreate; leaving it registered would leak the receiver
        // past the activity.
        unregisterReceiver(wallpaperReceiver);
    }

   @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Request code 2 is the wallpaper storage permission: when it is granted the wallpaper is set
     * at selectedPosition, and a denial or a cancelled request with empty results does nothing.
     * Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        setWallpaper(selectedPosition);
                    }

                    return;
                }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Supplies one thumbnail cell per entry of R.array.Gallery73883_photo_index_files, read once
     * when the adapter is constructed; the item count is that array's length.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private Context context;

        /**
         * Shared ImageCache instance obtained from the adapter's context in the constructor.
         */
        private ImageCache imageCache = null;

        int photoFilesId = R.array.Gallery73883_photo_index_files;
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(photoFilesId);

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                                               View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;

            /**
             * Opens the content screen for the tapped position, passed as "index_position"; the
             * activity class is looked up by name, and if it isn't found the tap does nothing.
             */
            @Override
            public final void onClick(View view)
            {
                // Launch Content activity
                Intent intent;

                int position = getAdapterPosition();

                try
                {
                    Class<?> content = Class.forName("com.mivorio.dev542273.app534712.Gallery73883_Content");
                    intent = new Intent(Gallery73883.this, content);
                    // CLEAR_TOP finishes activities stacked above an existing content screen
                    // instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    IntentLauncher.launch(Gallery73883.this, intent);
                }
                catch (ClassNotFoundException e)
                {
                }
            }

            /**
             * Group ids are the action codes handled in onContextItemSelected, and the item id
             * carries the adapter position, so a single handler can serve every cell.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo menuInfo)
            {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled)
                {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled)
                {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

            public PhotoViewHolder(View itemView)
            {
                super(itemView);

                itemView.setOnClickListener(this);

                // The context menu is attached only when it would have at least one item.
                if (wallpaperEnabled || shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // The thumbnail is forced to a thumbSize square so cells tile the grid width
                    // exactly.
                    LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(thumbnailLayoutParams);
                }
            }
        }

        public PhotoAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);

            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                           .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view);
        }

        /**
         * Sets the view's tag to the asset path before asking the cache; the task is handed to the
         * cache for when no drawable is ready. When a drawable comes back at once it is shown and
         * the tag cleared.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (holder != null)
            {
                PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
                if (photoViewHolder != null && photoViewHolder.thumbnail != null)
                {
                    String photoFileName = "Gallery73883/gallery_534712_542273_73883/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, photoFileName);
                    photoViewHolder.thumbnail.setTag(photoFileName);
                    BitmapDrawable drawable = imageCache.loadDrawable(photoFileName, task);

                    if (drawable != null)
                    {
                        photoViewHolder.thumbnail.setImageDrawable(drawable);
                        photoViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
