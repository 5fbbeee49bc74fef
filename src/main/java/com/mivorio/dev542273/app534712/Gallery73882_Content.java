/*
 * Shows the photos named in a string-array resource as swipeable full-screen pages and lets the
 * user toggle captions, share a photo, or set it as wallpaper. PhotoPagerAdapter builds one viewer
 * fragment per position and keeps weak references to them, so the caption toggle and page-change
 * callbacks can push the shared captionsShown flag to the live pages. Sharing points a chooser at
 * a content URI whose path is the asset path. Wallpaper requests pass through
 * ensureStoragePermission and then setAsWallpaper, which either streams the asset to
 * WallpaperManager or copies it to public Pictures storage and offers it to an attach-data
 * chooser. WallpaperReceiver, registered in onCreate and unregistered in onDestroy, shows a
 * success toast when a wallpaper change arrives while wallpaperPending is set.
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
 * Activity for one gallery; it is its own ViewPager listener, so page changes come back into this
 * class to keep captions in step.
 */
public class Gallery73882_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    // region Private Members

    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * Whether the caption feature exists at all: when false onCreateOptionsMenu removes the
     * captions item, and it is the default for captionsShown when there is no saved state.
     */
    private boolean captionsEnabled;
    int selectedIndex;

    // Container view to hold the pages of the view pager.
    PhotoViewPager viewPager;

    /**
     * Created in onCreate before it is attached to viewPager; the caption toggle also reads its
     * fragmentRefs map.
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     * Gates the share entries in both menus and makes createShareIntent return null when false.
     */
    private boolean shareEnabled;
    /**
     * Set once in the constructor from DeviceCapabilities; when false the wallpaper menu entries
     * are not offered and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled;
    /**
     * Final and created in the constructor, so the same instance that onCreate registers is the
     * one onDestroy unregisters.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on IOException
     * or when WallpaperReceiver reports the change, so only changes started here produce the
     * success toast.
     */
    private boolean wallpaperPending;

    /**
     * Null until onCreate fetches the shared ImageCache; getItem hands it to every fragment, so
     * pages must not be built before onCreate sets it.
     */
    private ImageCache imageCache;
    /**
     * When true, onCreate moves the pager to the page given by the "index_position" extra.
     */
    private boolean restorePosition;

    /**
     * Current caption visibility for every page; saved under "CaptionState" and passed to each new
     * fragment by getItem.
     */
    private boolean captionsShown;
    /**
     * Holds the request code 2 so the dialog listener and onRequestPermissionsResult agree on the
     * same value.
     */
    private int permissionRequestCode;

    // endregion Private Members

    public Gallery73882_Content() {
        super();
        selectedIndex = -1;
        restorePosition = true;
        // A device reported as not supporting wallpapers gets no wallpaper menu entries, and
        // setAsWallpaper becomes a no-op.
        wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
        shareEnabled = true;
        captionsEnabled = true;
        wallpaperReceiver = new WallpaperReceiver();
        wallpaperPending = false;
        // Only a starting value; onCreate replaces it with the saved "CaptionState" or with
        // captionsEnabled.
        captionsShown = captionsEnabled;
        imageCache = null;
    }

    // region Private Methods

    private Uri saveImageFile(int index, boolean isWallpaper) {
        Uri uri = null;

        String imagePath = getPhotoPath(index);
        if (imagePath != "") {
            Uri imageUri = Uri.parse(imagePath);
            if (imageUri != null) {
                String filename = imageUri.getLastPathSegment();
                // The extension keeps its dot and comes from the last dot, so "a.b.jpg" yields
                // ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));

                // Wallpaper copies drop the photo's own name and keep only its extension, so
                // repeated saves go through the same "wallpaper" name with a counter.
                if (isWallpaper) {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File imageDir;
                // API 8 and later use the public Pictures directory call; older releases build the
                // same path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                            File.separator + "French Nails"
                    );
                } else {
                    imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "French Nails");
                }

                // The result of mkdirs is not checked; a failure shows up later as an IOException
                // from the copy, which is logged and reported.
                if (!imageDir.exists()){
                    imageDir.mkdirs();
                }

                String dirPath = imageDir.getAbsolutePath();
                File file = null;

                if (dirPath != null) {
                    dirPath = uniqueFileUri(dirPath, filename, extension);
                }

                if (dirPath != null) {
                    uri = Uri.parse(dirPath);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(imagePath), file);

                        // The media scan runs asynchronously, so setAsWallpaper does not rely on
                        // it and inserts its own MediaStore row when its query finds none.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partly written file is removed so a broken copy is not left in the
                        // Pictures folder.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Receive the results of the permissions checks and react accordingly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 is the code ensureStoragePermission requests with; a grant retries setAsWallpaper
        // for the page shown now, and every other code goes to the base class.
        switch (requestCode) {
            case 2: {
                // Check if the set as wallpaper permission was accepted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }

    private void ensureStoragePermission() {
        // Stored in a field so the anonymous dialog listener below requests with the same code
        // that onRequestPermissionsResult checks.
        permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) { // User has not yet granted permission...
            // Check if the user wants an explanation on why the permission is necessary
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously*
                String message = getString(R.string.file_save_permission_request);

                // Both dialog buttons share this listener; only the positive button leads to a
                // permission request, so cancelling ends the flow without setting a wallpaper.
                DialogInterface.OnClickListener answerListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery73882_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };

                // Build and show the dialog
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, answerListener)
                        .setNegativeButton(android.R.string.cancel, answerListener)
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

            }
        } else {  // We already have permission, carry on with the action that is enabled
            // Permission already held, so the wallpaper flow starts at once for the current page.
            setAsWallpaper(viewPager.getCurrentItem());

        }
    }

    private void refreshPageCaptions(int index, boolean showing, boolean animate) {
        // The bounds check lets callers pass position + 1 beyond the last page. instantiateItem
        // returns the existing fragment for the position, or builds one and records its weak
        // reference.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(showing, animate);
            }
        }
    }

    private static String uniqueFileUri(String basePath, String fileRoot, String fileExtension) {
        String filename = fileRoot + fileExtension;
        File file = new File(basePath, filename);

        int i = 0;
        while (file.exists()) {
            filename = fileRoot + String.valueOf(++i) + fileExtension;
            file = new File(basePath, filename);
        }

        return "file://" + basePath + File.separator + filename;
    }

    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destination) throws IOException {
        // Streams the asset into destination in 8 KB chunks through buffered streams.
        InputStream from = null;
        OutputStream to = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;

            from = new BufferedInputStream(assetFd.createInputStream());
            to = new BufferedOutputStream(new FileOutputStream(destination));
            while ((bytesRead = from.read(buffer)) != -1)
                to.write(buffer, 0, bytesRead);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Close errors are logged and rethrown as well; by Java rules, an exception thrown
            // here replaces any exception from the try block.
            try {
                if (from != null)
                    from.close();
                if (to != null)
                    to.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(int index) {
        Intent result = null;

        if (shareEnabled) {
            if (shareEnabled) {
                result = new Intent(Intent.ACTION_SEND);
                result.setType("image/jpeg");
                final String ProviderPrefix = "content://";
                final String ProviderAuthority = "com.mivorio.dev542273.app534712.provider.FileAssetProvider";

                // The content URI path holds the path of the file in assets.
                String imagePath = getPhotoPath(index);
                if (imagePath != "") {
                    result.putExtra(Intent.EXTRA_STREAM, Uri.parse(ProviderPrefix + ProviderAuthority + "/" + imagePath));
                } else {
                    result = null;
                }
            } else {
                result = null;
            }

            if (result != null) {
                result = Intent.createChooser(result, getString(R.string.share_using));
            }
        }

        return result;
    }

    private String getPhotoPath(int index) {
        // Maps a pager index to an asset path by adding the gallery folder prefix to the array
        // entry; an index out of range or an empty entry gives "", which callers test before using
        // the path.
        Resources r = getResources();
        String path = "";

        String[] photoFiles = r.getStringArray(R.array.Gallery73882_photo_files);
        int nAssets = photoFiles.length;
        if ((index >= 0) && (index < nAssets)) {
            String assetImagePath = photoFiles[index];
            if (!"".equals(assetImagePath)) {
                path = ("Gallery73882/gallery_534712_542273_73882/" + assetImagePath);
            }
        }

        return path;
    }

    private void setAsWallpaper(int index) {
        // Chooses between two routes: a direct stream into WallpaperManager, or a saved copy that
        // is offered to other apps through ACTION_ATTACH_DATA.
        if (wallpaperEnabled) {
            // The direct route is used only below API 9 when WallpaperHelper does not prefer a
            // chooser.
            boolean usingDefaultHandler = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperHelper.prefersChooser();

            if (usingDefaultHandler) {
                String path = getPhotoPath(index);
                if (path != "") {
                    try {
                        // The flag is raised before setStream so that the ACTION_WALLPAPER_CHANGED
                        // broadcast caused by this change shows the success toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                // do we have a saved copy?
                String imagePath = getPhotoPath(index);
                if (imagePath != "") {
                    Uri contentUri = null;
                    // wallpaperEnabled is true on this branch, so the copy is saved under the
                    // "wallpaper" name.
                    Uri savedUri = saveImageFile(index, wallpaperEnabled);
                    File file = new File(savedUri.getPath());
                    String fileAbsolutePath = file.getAbsolutePath();
                    // Looks up an existing MediaStore row by the copy's absolute path in the DATA
                    // column to reuse its _ID.
                    Cursor imageCursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{ MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] {fileAbsolutePath},
                            null
                    );

                    if (imageCursor != null && imageCursor.moveToFirst()) {
                        int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // With no row yet, for example because the scan has not finished, a row
                        // pointing at the saved file is inserted, provided the copy exists.
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, fileAbsolutePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }

                    if (imageCursor != null) {
                        imageCursor.close();
                    }
                    if (contentUri != null) {
                        // ACTION_ATTACH_DATA with an image content URI lets the user pick an app
                        // that can use the image, such as a wallpaper setter.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // If no app handles the attach intent, the system wallpaper chooser is
                            // opened when available; otherwise the asset is streamed directly as
                            // on the first route.
                            if (WallpaperHelper.canOpenWallpaperChooser()) {
                                WallpaperHelper.openWallpaperChooser(this);
                            } else {
                                try {
                                    if (imagePath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(imagePath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                is.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    // Do nothing
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // endregion Private Methods

    // region Overrides

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a swipe both the page at position and the next page can be on screen, so both get
        // the current caption state without animation.
        refreshPageCaptions(position, captionsShown, false);
        refreshPageCaptions(position + 1, captionsShown, false);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's pendingTarget once a page has settled, then applies the caption state
        // to that page.
        viewPager.pendingTarget = null;
        refreshPageCaptions(position, captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery73882_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the unpinned detail styles for their pinned counterparts; any other style id
        // passes through unchanged.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent screen is offered only when the theme checker reports the
        // "material" theme.
        return themeChecker.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;

        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
        // with no action, and any other group goes to the base class.
        int index = viewPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    result = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent sendIntent = createShareIntent(index);
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    result = true;
                    break;
                case 2:
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery73882_activity_title);
        // A restored instance takes the saved caption state (true if the key is missing); a fresh
        // start uses captionsEnabled.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }
        // The cache must be set before the adapter can build pages, because getItem passes it to
        // each fragment.
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            // A missing extra or a missing "index_position" key yields -1, which leaves the pager
            // on its first page.
            int index = (extras != null ? extras.getInt("index_position", -1) : -1);
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View targetView, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, targetView, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // These group ids are the ones onContextItemSelected switches on; the item ids are all
            // 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items for features that are turned off are removed from the inflated menu; share is
        // added in code with R.id.share so that onOptionsItemSelected handles it.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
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
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.captions: {
                // Flips the shared flag and animates only the current page; other live pages
                // reached through fragmentRefs are updated without animation, and pages created
                // later pick up the flag in getItem.
                captionsShown = !captionsShown;
                int index = viewPager.getCurrentItem();
                refreshPageCaptions(index, captionsShown, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (ref != null ? ref.get() : null);

                    if (i != index && fragment != null) {
                        // Don't animate the captions if they're on pages that
                        // aren't visible.
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
            }
            break;
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                break;
            case R.id.share:
                Intent createShareIntent = createShareIntent(viewPager.getCurrentItem());
                if (createShareIntent != null) {
                    startActivity(createShareIntent);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the caption state before the base class restores the pager and its
            // fragments.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            savedInstanceState.putBoolean("CaptionState", captionsShown);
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    // endregion Overrides

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps each position to a weak reference to its latest fragment, so the adapter does not
         * keep destroyed fragments alive; the caption toggle walks this map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // The page count is the length of the photo files array, read again from resources on
            // each call.
            return getResources().getStringArray(R.array.Gallery73882_photo_files).length;
        }

        @Override
        public Fragment getItem(int position)
        {
            // The files, titles and captions arrays are indexed by the same position, so the
            // titles and captions arrays need at least as many entries as the files array.
            PhotoViewerFragment result = null;
            Resources r = getResources();
            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery73882_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery73882_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery73882_photo_captions);

                if (!( (photoFiles == null) || (photoTitles == null) || (photoCaptions == null)) ) {
                    result = PhotoViewerFragment.newInstance(
                            "Gallery73882/gallery_534712_542273_73882/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsShown,
                            imageCache
                    );
                }
            }

            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoViewerFragment fragment =
                    (PhotoViewerFragment)super.instantiateItem(container, position);
            if (fragment != null) {
                // Any earlier reference for this position is cleared before the new fragment's
                // reference replaces it.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The reference is cleared but its map entry stays, so the caption toggle sees null
            // for destroyed pages and skips them.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change that this activity started, as marked by wallpaperPending, shows the
            // toast; clearing the flag means later wallpaper changes stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
