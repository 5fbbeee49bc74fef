/*
 * Shows a grid of photo thumbnails listed in a string-array resource and lets the user open a
 * photo, share it, or set it as wallpaper. onCreate sizes square thumbnails from the display,
 * picks a grid or list layout and attaches PhotoAdapter. Its view holders open the detail screen
 * on tap and build a long-press context menu whose item id is the adapter position.
 * onContextItemSelected dispatches on the menu group: share builds a content URI from the asset
 * path, while wallpaper first secures the external-storage write permission and resumes through
 * pendingItemId in onRequestPermissionsResult. setAsWallpaper either streams the asset straight
 * into WallpaperManager or copies it to the public pictures folder, registers it with the media
 * store and offers an attach-data chooser, while a receiver registered in onCreate and removed in
 * onDestroy confirms direct sets.
 */
package com.mivorio.dev542273.app534712;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Gallery73882 extends MivorioActivity {

    /**
     * -1 means the id is not resolved yet; onCreate asks GalleryIdResolver only while it still
     * holds -1, so a preset value is kept.
     */
    int galleryId = -1;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    private int selectedIndex = -1;
    /**
     * Read once when the activity is constructed; when false, the context menu omits the wallpaper
     * item and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Raised just before a direct WallpaperManager.setStream call and lowered on failure or by the
     * receiver, so a wallpaper change not started by a direct set here produces no success toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Stays 0 until onCreate computes it from the display; view holders read it for their layout
     * params, so the adapter must be created after that computation.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with columnCount columns; 0 or any other value falls back to a vertical
     * list.
     */
    private int layoutType = 1;
    /**
     * Adapter position of the photo waiting to become wallpaper while a permission request is in
     * flight; onRequestPermissionsResult reads it back.
     */
    private int pendingItemId;
    /**
     * Request code used by the rationale dialog; set to 2 so the result lands in the case handled
     * by onRequestPermissionsResult.
     */
    int permissionRequestCode;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Toasts only for a wallpaper set that this activity started directly, then clears the
            // flag so a later change does not repeat the message.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public Gallery73882() {
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery73882_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent screen is offered only when the theme check for "material"
        // succeeds.
        return themeChecker.hasTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handledInSubClass = true;
        // The item id is the adapter position put there by onCreateContextMenu, not a resource id;
        // -1 sends the item to the superclass instead.
        int itemPosition = item.getItemId();

        if (itemPosition != -1) {
            // Groups match those added in onCreateContextMenu: 1 is wallpaper, 3 is share, 2 is
            // accepted but does nothing, and any other group goes to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {  // defensive
                        // Code and position are stored before any asynchronous path, because the
                        // dialog listener and the permission callback run later and read them
                        // back.
                        permissionRequestCode = 2;
                        pendingItemId = itemPosition;
                        // Without write permission the photo cannot be copied to shared storage,
                        // so the wallpaper step waits until the permission is granted.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Only the positive button requests the permission;
                                                // cancel simply dismisses the dialog and the
                                                // wallpaper action is dropped.
                                                ActivityCompat.requestPermissions(Gallery73882.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // No rationale is needed here, so the request is made at once with
                                // the same code 2 that onRequestPermissionsResult handles.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set immediately for
                            // the stored position.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;

                case 2:
                    break;

                case 3:
                    if (shareEnabled) {   // defensive
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            // getPhotoAssetPath returns "" when the array entry is blank, and in
                            // that case no share intent is launched.
                            String uri = getPhotoAssetPath(itemPosition);
                            if (uri != "") {
                                // The stream URI is the provider authority followed by the
                                // relative asset path, so the provider receives the same path that
                                // the asset manager would open.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + uri));
                                // Wrapping in a chooser makes the system ask which app to share
                                // with each time instead of using a remembered default.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    // Items from groups this activity does not own are left to the base activity's
                    // handler.
                    handledInSubClass = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handledInSubClass = super.onContextItemSelected(item);
        }

        return handledInSubClass;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver lives for the whole activity
        // so it can catch the broadcast that follows a direct set.
        registerReceiver(wallpaperReceiver, filter);

        if (galleryId == -1) {
            galleryId = GalleryIdResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery73882_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Width and height are the default display's pixel size in its current orientation.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Fit at least three thumbnails across the shorter screen side
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Example in landscape 1920x1080: the thumbnail starts at min(640, 360) = 360, 1920 /
            // 360 gives 5, and since 5 is less than 5.33 the count is raised to 6.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                ++columnCount;
            }

            // Recomputed so the columns exactly fill the width: 1920 / 6 = 320 in the example; in
            // portrait 1080x1920 it stays 3 columns of 360.
            thumbnailSize = display.getWidth() / columnCount;

            // Item sizes do not change the RecyclerView's own size, which lets it skip full
            // relayouts when items change.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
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

            // Created only after thumbnailSize and columnCount are set, because holders size their
            // thumbnails from them.
            adapter = new PhotoAdapter(this);

            if (layoutType == 1) {
                // Build and add the divider decoration
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

        // The ad is loaded into the layout found above, whether or not the recycler was present.
        AdLoader.load(this, adLayout);
    }

    public final class PhotoAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * Obtained through ImageCache.getInstance in the constructor and used for every bind.
         */
        private ImageCache imageCache = null;

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled, so a long press with both off shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square params of thumbnailSize give every cell the same size, matching the
                    // column count computed in onCreate.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                // The adapter position is passed on as "index_position" so the detail screen can
                // show the same entry.
                int index = getAdapterPosition();
                Class<?> contentActivity = null;
                Intent intent;

                try {
                    // The detail activity is looked up by name at run time; if the class is absent
                    // the exception is swallowed and the tap does nothing.
                    contentActivity = Class.forName("com.mivorio.dev542273.app534712.Gallery73882_Content");
                    intent = new Intent(Gallery73882.this, contentActivity);
                    // CLEAR_TOP reuses an existing detail activity in the task instead of stacking
                    // another copy on top of it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", index);
                    IntentLauncher.launch(Gallery73882.this, intent);
                }
                catch (ClassNotFoundException cnfex) {
                    // ignore
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // This position becomes the menu item id that onContextItemSelected reads back as
                // itemPosition.
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
        // ----------------------------------
        private final LayoutInflater inflater;
        /**
         * These initializers run when the adapter is constructed, reading the enclosing activity's
         * resources; the list length sets getItemCount.
         */
        int photoIndexArrayId = R.array.Gallery73882_photo_index_files;
        Resources resources = getResources();
        /**
         * Positions here also index R.array.Gallery73882_photo_files in getPhotoAssetPath, so both
         * arrays must list the photos in the same order.
         */
        String[] photoFiles = resources.getStringArray(photoIndexArrayId);

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        // Implement the 3 basic methods of the Adapter: onCreateViewHolder, onBindViewHolder, getItemCount
        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null) {
                if (holder.thumbnail != null) {
                    // The relative asset path serves as the cache key and as the view tag, so it
                    // has to be identical in both places.
                    String uri = "Gallery73882/gallery_534712_542273_73882/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(holder.thumbnail, uri);
                    holder.thumbnail.setTag(uri);

                    BitmapDrawable imageDrawable = imageCache.loadDrawable(uri, task); // the tag lets the task find its ImageView when the image is not cached yet
                    // On a cache hit the drawable is shown at once and the tag is cleared, so the
                    // tag stays set only while a load is still outstanding.
                    if (imageDrawable != null) {
                        holder.thumbnail.setImageDrawable(imageDrawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            // Return a new holder instance
            PhotoViewHolder viewHolder = new PhotoViewHolder(itemView);
            return viewHolder;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here because it was registered in onCreate; without this the receiver would
        // outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that onCreate later searches for the recycler and the ad container.
        setContentView(R.layout.photo_index_main);
    }

    private String getPhotoAssetPath(int index) {
        String assetPath = "";
        // Indexed by the same positions as the adapter's photo list.
        String[] assetList = getResources().getStringArray(R.array.Gallery73882_photo_files);
        String asset = assetList[index];

        // A blank entry yields "", which every caller takes to mean there is nothing to share,
        // copy or set.
        if (!"".equals(asset)) {
            assetPath = "Gallery73882/gallery_534712_542273_73882/" + asset;
        }
        return assetPath;
    }

    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            String asset = "";
            // Before Gingerbread, and unless WallpaperHelper prefers a chooser, the asset is
            // streamed straight into WallpaperManager; otherwise the copy-and-chooser path runs.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.prefersChooser())) {
                asset = getPhotoAssetPath(index);
                if (asset != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast that follows
                        // finds it set and shows the success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(asset);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                        finally {
                            // Closed in finally, so the asset stream is released even when
                            // setStream throws.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        // Lowered on failure so that a later, unrelated wallpaper change does not
                        // show a success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (wallpaperEnabled) {
                asset = getPhotoAssetPath(index);
                if (asset != "") {
                    // The copy gives the photo a real file path that other apps and the media
                    // store can reach, which a packaged asset does not have.
                    Uri assetUri = copyPhotoToStorage(index, wallpaperEnabled);
                    File assetFile = new File((assetUri.getPath()));

                    String assetPath = assetFile.getAbsolutePath();
                    ContentResolver contentResolver = getContentResolver();
                    Uri contentUri = null;
                    // Looks up an existing media-store row whose DATA column equals the copied
                    // file's absolute path, to reuse its id.
                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { assetPath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // For example, id 42 gives the images URI with "/42" appended, a content
                        // URI that receiving apps can open.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (assetFile.exists()) {
                        // Not in the media store yet, so add it
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, assetPath);
                        // No row matched but the file exists, so a new row is inserted and its URI
                        // is used instead.
                        contentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (cursor != null) {
                        // Closed after both branches have finished, whether or not a row was
                        // found.
                        cursor.close();
                    }
                    if (contentUri != null) {
                        // ATTACH_DATA with an image type lets the user pick any app that can use
                        // the picture, such as a wallpaper setter.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        String mimeType = "image/*";
                        intent.setDataAndType(contentUri, mimeType);
                        intent.putExtra("mimeType", mimeType);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app start in its own task instead of being
                        // stacked on top of this activity.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        }
                        catch (ActivityNotFoundException e) {
                            // Activity not found so try to open the wallpaper chooser if possible or set the wallpaper directly
                            if (WallpaperHelper.canOpenWallpaperChooser()) {
                                // No app handles ATTACH_DATA, so the system wallpaper chooser is
                                // tried before falling back to setting the stream directly.
                                WallpaperHelper.openWallpaperChooser(this);
                            }
                            else {
                                try {
                                    if (asset != "") {
                                        try {
                                            // Same direct set as the older-platform branch: the
                                            // flag is raised first, and the catch below lowers it
                                            // again if the asset cannot be read.
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(asset);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(stream);
                                            }
                                            finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException err) {
                                    // ignore
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri copyPhotoToStorage(int index, boolean isWallpaper) {
        String extension = "";

        File imageFile = null;
        Uri outputUri = null;

        // Copy the photo asset into the public pictures folder
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            Uri sourceImageUri = Uri.parse(assetPath);
            if (sourceImageUri != null) {
                // For example, ".../gallery_534712_542273_73882/pic.jpg" gives "pic.jpg", and the
                // last dot gives the extension ".jpg".
                String fileName = sourceImageUri.getLastPathSegment();
                extension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        // Wallpaper copies are renamed "wallpaper" and keep the original
                        // extension; buildUniqueFileUri adds a number if that name is already
                        // taken.
                        fileName = "wallpaper";
                    }
                    else {
                        // Default
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (fileName == null || "".equals(fileName)) {
                    // Non-wallpaper copies keep their own name and fall back to "image.jpg" only
                    // when no name could be read.
                    fileName = "image";
                    extension = ".jpg";
                }

                File picturesFolder;
                // From Froyo on, the platform's public pictures directory is used; older builds
                // compose the same "Pictures" subfolder by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
                }
                else {
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
                }

                if (!picturesFolder.exists()) {
                    // mkdirs also creates any missing parent directories before the file is
                    // written.
                    picturesFolder.mkdirs();
                }

                String folderPath = picturesFolder.getAbsolutePath();
                String output = null;
                if (folderPath != null) {
                    output = buildUniqueFileUri(folderPath, fileName, extension);
                }
                if (output != null) {
                    outputUri = Uri.parse(output);
                    if (outputUri != null) {
                        imageFile = new File(outputUri.getPath());
                    }
                }

                // If the imagefile object exists then we can copy the file
                if (imageFile != null) {
                    try {
                        // Read from the asset
                        AssetManager assets = getResources().getAssets();
                        AssetFileDescriptor assetDescriptor = assets.openFd(assetPath);

                        // Use the asset to copy to a file location
                        copyAssetToFile(assetDescriptor, imageFile);

                        // Asks the media scanner to index the new file so gallery apps and the
                        // media store can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file so a broken image is not left in the
                        // pictures folder.
                        imageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return outputUri;
    }

    /**
     * Tries prefix+extension first, then prefix1, prefix2 and so on; for example, with
     * wallpaper.jpg and wallpaper1.jpg present it returns .../wallpaper2.jpg.
     */
    private static String buildUniqueFileUri(String directory, String prefix, String extension) {
        String fileName = prefix + extension;
        File newFile = new File(directory, fileName);

        int fileIndex = 0;
        while (newFile.exists()) {
            fileIndex++;
            fileName = prefix + fileIndex + extension;
            newFile = new File(directory, fileName);
        }

        return "file://" + directory + File.separator + fileName;
    }

    private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File outputFile) throws IOException {
        InputStream imageInputStream = null;
        OutputStream imageOutputStream = null;

        try {
            // Copies in 8192-byte chunks so the whole image never has to sit in memory at once.
            byte[] buffer = new byte[8192];

            // Create the input and output streams
            imageInputStream = new BufferedInputStream(assetDescriptor.createInputStream());
            imageOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            // Read the asset data into the file stream
            int numBytesRead;
            // read returns -1 only at the end of the stream; each write uses the byte count
            // actually read, because the last chunk is usually shorter than the buffer.
            while ((numBytesRead = imageInputStream.read(buffer)) != -1) {
                imageOutputStream.write(buffer, 0, numBytesRead);    // offset = start of buffer
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // Rethrown so that copyPhotoToStorage's catch can delete the partial file and report
            // the failure.
            throw e;
        }
        finally {
            // Closing the buffered output flushes any bytes still held in its buffer to the file;
            // an error while closing is rethrown like a copy error.
            try {
                if (imageInputStream != null) {
                    imageInputStream.close();
                    imageInputStream = null;
                }
                if (imageOutputStream != null) {
                    imageOutputStream.close();
                    imageOutputStream = null;
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            // Only code 2, the wallpaper write-permission request, is handled here; any other code
            // goes to the superclass.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    setAsWallpaper(pendingItemId);
                }
            }
            break;

            default: {
                // Results for requests made elsewhere are passed on unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
