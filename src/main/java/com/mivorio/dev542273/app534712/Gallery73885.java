/*
 * Shows a grid of photo thumbnails read from app assets, with a long-press menu to set a photo as
 * wallpaper or share it. Tapping a thumbnail opens a detail activity with the tapped position. The
 * context menu encodes the action in the group id and the photo position in the item id, and
 * onContextItemSelected dispatches on them. Setting a wallpaper may first need a storage
 * permission round trip, so the chosen position is kept in pendingItemId until
 * onRequestPermissionsResult resumes the work. The wallpaperPending flag links setAsWallpaper to
 * the broadcast receiver, which shows a success toast when the system reports a wallpaper change.
 */
package com.mivorio.dev542273.app534712;

import android.annotation.SuppressLint;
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

public class Gallery73885 extends MivorioActivity {
    /**
     * Shared by every instance; isParentReachable asks it whether the activity uses the material
     * theme.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    PhotoAdapter photoAdapter;
    /**
     * -1 means the id has not been resolved yet; onCreate fills it in.
     */
    int galleryId = -1;
    /**
     * Set to 2 before a permission request; the rationale dialog passes it as the request code,
     * and onRequestPermissionsResult matches on 2.
     */
    int storagePermissionCode;
    private int lastIndex = -1;
    /**
     * Fixed when the activity is constructed; gates the wallpaper menu item, the context menu
     * listener and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Holds the adapter position of the long-pressed photo across the asynchronous permission
     * request.
     */
    private int pendingItemId;
    /**
     * Set just before WallpaperManager.setStream and cleared by the receiver or on failure, so
     * only a change that follows a set attempt here shows the success toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both computed in onCreate from the display size; every view holder sizes its thumbnail from
     * thumbnailSize.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * 1 selects a grid with columnCount columns plus spacing decoration; 0 or any other value
     * selects a vertical list.
     */
    private int layoutType = 1;

    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        private WallpaperReceiver()
        {
        }

        public final void onReceive(Context context, Intent intent)
        {
            if (Gallery73885.this.wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery73885.this.wallpaperPending = false;
            }
        }
    }

    @SuppressLint("NewApi")
    private Uri copyAssetToGallery(int index, boolean forWallpaper)
    {
        String assetPath = getAssetPath(index);
        if (assetPath != "")
        {
            Uri uri = Uri.parse(assetPath);
            if (uri != null)
            {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot: "dir/photo_07.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (!forWallpaper)
                {
                    if ((fileName != null) && (!"".equals(fileName)))
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                    else
                    {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                else if ((fileName != null) && (!"".equals(fileName)))
                {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                }
                else
                {
                    fileName = "wallpaper";
                    extension = ".jpg";
                }
                File photosDir = null;
                // Older releases lack getExternalStoragePublicDirectory, so the same pictures path
                // is built by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    photosDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
                else
                    photosDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");

                // The directory must exist before FileOutputStream can create the target file
                // inside it.
                if (!photosDir.exists()) {
                    photosDir.mkdirs();
                }


                String photoPath = photosDir.getAbsolutePath();
                String targetPathStr = null;
                if (photoPath != null) {
                    // Returns a URI string, not a plain path, so it is parsed below and getPath
                    // strips the scheme again.
                    targetPathStr = uniqueFilePath(photoPath, fileName, extension);
                }

                Uri targetUri = null;
                File targetFile = null;
                if (targetPathStr != null) {
                    targetUri = Uri.parse(targetPathStr);
                    if (targetUri != null)
                    {
                        targetFile = new File(targetUri.getPath());
                    }
                }

                if (targetFile != null)
                {
                    try
                    {
                        // openFd throws an IOException for assets stored compressed in the
                        // package, and that case lands in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), targetFile);
                        // The scan makes the copy visible in MediaStore, where setAsWallpaper
                        // looks it up.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                        return targetUri;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // Removes the partly written file so it does not occupy a unique name on
                        // the next attempt.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        // The planned URI is returned even when the copy failed, so the file
                        // behind it may be missing.
                        return targetUri;
                    }
                }
                return targetUri;
            }
        }
        return null;
    }

    /**
     * Maps a photo index to its asset path by prefixing the photo folder: entry "p3.jpg" becomes
     * "Gallery73885/gallery_534712_542273_73885/p3.jpg". An empty entry gives "", which callers
     * treat as no photo; an index outside the array throws.
     */
    private String getAssetPath(int index)
    {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery73885_photo_files);
        if (!"".equals(photoFiles[index]))
        {
            File baseDir = new File("Gallery73885/gallery_534712_542273_73885/");
            photoFiles[index] = baseDir + "/" + photoFiles[index];
        }
        else
        {
            photoFiles[index] = "";
        }
        return photoFiles[index];
    }

    // Appends a counter to the file name until no file of that name exists in the directory
    private static String uniqueFilePath(String targetDir, String baseFileName, String fileExtension)
    {
        // With "wallpaper.jpg" and "wallpaper1.jpg" already present, the loop tries 1 then 2 and
        // settles on "wallpaper2.jpg".
        String fileName = baseFileName + fileExtension;
        File file = new File(targetDir, fileName);
        int i = 0;
        while (file.exists())
        {
            i += 1;
            fileName = baseFileName + i + fileExtension;
            file = new File(targetDir, fileName);
        }

        return "file://" + targetDir + File.separator + fileName;
    }

    /**
     * Streams the asset into the file in 8 KB chunks until read returns -1, then closes the input
     * and then the output stream. Errors are logged and rethrown, so the caller decides what to
     * clean up.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File outputFile) throws IOException {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        try
        {
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            while (true){
                int bytesRead = inStream.read(buffer);
                if (bytesRead == -1){
                    break;
                }
                outStream.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inStream != null)
                    inStream.close();
                if (outStream != null)
                    outStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }


    /**
     * Sets a photo as wallpaper in one of two ways, chosen by platform version or WallpaperHelper.
     * The first copies the asset to shared storage and hands it to a "set as" chooser, falling
     * back to a wallpaper chooser or a direct set. The second writes the asset straight to
     * WallpaperManager.
     */
    @SuppressLint("NewApi")
    private void setAsWallpaper(int index)
    {
        if (!this.wallpaperEnabled)
            return;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.prefersChooser()))
        {
            if (this.wallpaperEnabled)
            {
                String assetPath = getAssetPath(index);
                if (assetPath != "")
                {
                    // The copy gives other apps a file they can read, which an asset inside the
                    // package is not.
                    Uri targetUri = copyAssetToGallery(index, this.wallpaperEnabled);
                    File targetFile = new File(targetUri.getPath());
                    String absolutePath = targetFile.getAbsolutePath();
                    // Looks for an existing MediaStore row by file path, because the scan
                    // requested in copyAssetToGallery may not have finished yet.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID }, "_data=? ", new String[] { absolutePath }, null);
                    Uri mediaUri = null;
                    if ((cursor != null) && (cursor.moveToFirst()))
                    {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (targetFile.exists())
                    {
                        // Without a row, one is inserted by hand for the file that was just
                        // written, so the chooser still gets a content URI.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, absolutePath);
                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    if (mediaUri != null)
                    {
                        // ATTACH_DATA with an image type lets the user pick any app that can use
                        // the image, such as a wallpaper setter. NEW_TASK is added because the
                        // chooser is started as a separate task.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent activityIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(activityIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // Reached only when no app can take the chooser intent.
                            if (WallpaperHelper.canOpenWallpaperChooser())
                                WallpaperHelper.openWallpaperChooser(this);
                            else
                            {
                                try
                                {
                                    if (assetPath != "")
                                    {
                                        // Set before setStream so the receiver sees it when the
                                        // change broadcast arrives.
                                        this.wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(assetPath);
                                        try
                                        {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        }
                                        finally
                                        {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        return;
                                    }
                                }
                                catch (IOException ioe)
                                {
                                    // Cleared on failure so a later wallpaper change made
                                    // elsewhere does not show a false success toast.
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch(NullPointerException ne) {
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // On this branch the asset stream goes straight to WallpaperManager, with no copy or
            // MediaStore entry.
            try
            {
                String assetPath = getAssetPath(index);
                if (assetPath != "")
                {
                    this.wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(assetPath);
                    try
                    {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    }
                    finally
                    {
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                }
            }
            catch (IOException e)
            {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery73885_activity_title);
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor()
    {
      return false;
    }
    @Override
    public String[] getParentClassNamesArray()
    {
        // The base class gets its parent activity class names from this resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    protected boolean isParentReachable()
    {
        // Parent navigation is offered only when the theme checker reports the material theme.
        return themeChecker.hasTheme(this, "material");
    }

    protected boolean isToolbarEnabled()
    {
      return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches a context menu choice. The group id picks the action (1 wallpaper, 3 share, 2
     * nothing), and the item id is the adapter position set in onCreateContextMenu. Items of any
     * other group, or with id -1, go to the base class.
     */
    @SuppressLint("NewApi")
    public boolean onContextItemSelected(MenuItem item)
    {

        int i = item.getItemId();
        boolean valueToReturn = true;

        if (i == -1)
            valueToReturn = super.onContextItemSelected(item);
        else
        {
            switch (item.getGroupId())
            {
                default:
                    valueToReturn = super.onContextItemSelected(item);
                    break;
                case 1:
                    if (this.wallpaperEnabled) {
                        this.storagePermissionCode = 2;
                        this.pendingItemId = i;
                        // If permission is already granted, the wallpaper is set at once.
                        // Otherwise the request goes out, with a rationale dialog first when the
                        // system asks for one, and onRequestPermissionsResult finishes the job.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String msg = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                                {
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which) {
                                            // Only the positive button requests permission; any
                                            // other button closes the dialog.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery73885.this,
                                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        Gallery73885.this.storagePermissionCode);
                                            default:
                                                return;
                                        }
                                    }
                                };
                                // Both buttons share one listener, which tells them apart by the
                                // which argument.
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            setAsWallpaper(this.pendingItemId);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled)
                    {
                        Intent intent = null;
                        if (this.shareEnabled)
                        {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            // The share URI points at the app's content provider, with the asset
                            // path appended. The MIME type is always image/jpeg, whatever the
                            // extension.
                            String assetPath = getAssetPath(i);
                            if (assetPath != "")
                            {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + assetPath));
                                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
            }
        }

        return valueToReturn;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before the views are built and unregistered in onDestroy, keeping the pair
        // balanced over the activity's life.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperReceiver, wallpaperFilter);
        // -1 marks the gallery id as unresolved; it is looked up only once.
        if (galleryId == -1)
            galleryId = GalleryIdResolver.resolve(this);
        setToolbarTitle(R.string.Gallery73885_activity_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            // Aims for about a third of the shorter screen side, then fits whole columns. At
            // 1000x2000: min(333, 666) = 333, so 1000/333 = 3 columns. Because 3 < 3.003, this
            // becomes 4 columns, and the size is 1000/4 = 250.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                ++columnCount;
            }
            thumbnailSize = display.getWidth() / columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            this.recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoAdapter(this);
            // Spacing applies only to the grid layout, matching the layoutType switch above.
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            this.recyclerView.setAdapter(photoAdapter);
        }

        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Request code 2 resumes the wallpaper action for pendingItemId once the permission is
     * granted. An empty grantResults, as when the request is interrupted, does nothing.
     */
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(this.pendingItemId);
                }
                break;
        }
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Supplies the layout whose recycler and contentAdLayout views onCreate looks up.
     */
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds thumbnail entries from a separate thumbnail array. Positions index both that array and
     * the full-size photo array used by getAssetPath, so the two arrays are read in the same
     * order. The item count is the thumbnail array's length.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        int photoArrayId = R.array.Gallery73885_photo_index_files;
        Resources resources = getResources();
        /**
         * Field initializers run before the constructor body and read resources through the
         * enclosing activity.
         */
        String[] photoFiles = resources.getStringArray(photoArrayId);

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
        }

        public final int getItemCount() {
            return this.photoFiles.length;
        }

        /**
         * Builds the thumbnail asset path and tags the image view with it before asking the cache.
         * A cached drawable is shown at once and the tag cleared. A null result leaves the tag
         * set, and the view is left to imageLoadTask, which was handed to loadDrawable.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if ((holder != null) && (viewHolder.thumbnail != null)) {
                String photoFile = this.photoFiles[position];
                File baseDir = new File("Gallery73885/gallery_534712_542273_73885/");

                String thumbAssetPath = baseDir + "/" + photoFile;
                ImageLoadTask imageLoadTask = new ImageLoadTask(viewHolder.thumbnail, thumbAssetPath);
                viewHolder.thumbnail.setTag(thumbAssetPath);
                BitmapDrawable cachedDrawable = this.imageCache.loadDrawable(thumbAssetPath, imageLoadTask);
                if (cachedDrawable != null) {
                    viewHolder.thumbnail.setImageDrawable(cachedDrawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflates with the parent for layout params but does not attach, since RecyclerView
            // attaches the view itself.
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false));
        }

        /**
         * Handles taps and long presses. The context menu listener is attached only when wallpaper
         * or share is enabled, so otherwise a long press shows no menu. Each thumbnail is a square
         * of thumbnailSize.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(View v)
            {
                super(v);
                v.setOnClickListener(this);
                if ((Gallery73885.this.wallpaperEnabled) || (Gallery73885.this.shareEnabled))
                    v.setOnCreateContextMenuListener(this);
                this.thumbnail = ((ImageView)v.findViewById(R.id.thumbnail));
                if (this.thumbnail != null)
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery73885.this.thumbnailSize, Gallery73885.this.thumbnailSize));
            }
            /**
             * Opens the detail activity by class name, passing the tapped position as
             * "index_position". CLEAR_TOP reuses an existing instance higher in the task. If the
             * class cannot be found, the tap does nothing.
             */
            public final void onClick(View view) {
                int i = getAdapterPosition();
                try
                {
                    Class cls = Class.forName("com.mivorio.dev542273.app534712.Gallery73885_Content");

                    Intent intent = new Intent(Gallery73885.this, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", i);
                    IntentLauncher.launch(Gallery73885.this, intent);
                } catch (ClassNotFoundException e) {

                }
            }
            /**
             * Group ids 1 and 3 and the position as item id are the values onContextItemSelected
             * decodes.
             */
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

                int i = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (Gallery73885.this.wallpaperEnabled)
                    menu.add(1, i, 0, R.string.photo_context_menu_wallpaper);

                if (Gallery73885.this.shareEnabled)
                    menu.add(3, i, 0, R.string.photo_context_menu_share);
            }


        }
    }
}
