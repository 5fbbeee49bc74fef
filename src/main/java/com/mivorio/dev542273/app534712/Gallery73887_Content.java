/*
 * Shows a gallery of photos stored as app assets. Users swipe through them and can toggle
 * captions, share a photo, or set one as wallpaper. A ViewPager with a state-saving fragment
 * adapter builds one photo fragment per entry of a string-array resource. The adapter keeps a weak
 * reference per position so the activity can push caption visibility to live fragments. Setting a
 * wallpaper first goes through a storage permission check. It then either exports the asset to
 * public Pictures storage and opens a "set as" chooser on a media-store URI, or streams the asset
 * straight into WallpaperManager. A receiver registered for the activity's lifetime shows a
 * success toast only while a wallpaper write is pending.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery73887_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by all instances; only isParentReachable uses it, to test for the "material" theme.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    PhotoViewPager photoPager;

    PhotoPagerAdapter pagerAdapter;

    int selectedIndex = -1;

    /**
     * When true, onCreate reads the "index_position" extra so the pager opens on the requested
     * page instead of page 0.
     */
    private boolean indexFromIntent = true;
    /**
     * Evaluated once per instance from the device capability check. It gates the context menu
     * item, the options menu item and the whole body of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;

    /**
     * captionsDefault is the first-launch state and also decides whether the captions toggle
     * exists in the options menu. captionsVisible is the live state that the menu flips and pushes
     * to fragments.
     */
    private boolean captionsDefault = true;
    private boolean captionsVisible = captionsDefault;

    // Image cache handed to the photo fragments
    private ImageCache imageCache = null;

    // region Wallpaper
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set to 2 by ensureStoragePermission; onRequestPermissionsResult only acts on case 2, so the
     * two must stay equal.
     */
    private int permissionRequestCode;

    /**
     * Raised just before a direct WallpaperManager write and lowered by the receiver after its
     * toast, or on IOException. This keeps the success toast from appearing for wallpaper changes
     * this activity did not start.
     */
    private boolean wallpaperPending = false;
    private Uri exportPhotoToStorage(int selectedIndex, boolean isWallpaper) {
        Uri photoUri = null;

        // Get photo information
        String assetFileName = getPhotoAssetPath(selectedIndex);
        // An empty path means the index was out of range or its array entry was blank, so no
        // export happens and null is returned.
        if (assetFileName != "") {
            photoUri = Uri.parse(assetFileName);
        }

        if (photoUri != null) {
            String actualFileName = photoUri.getLastPathSegment();
            // The extension keeps its dot, for example last segment "a.png" gives ".png".
            String extension = actualFileName.substring(actualFileName.lastIndexOf("."));

            String baseName;
            // Wallpaper exports share the base name "wallpaper", so repeated sets produce
            // wallpaper.png, wallpaper1.png, and so on, rather than overwriting earlier copies.
            if (isWallpaper) {
                baseName = "wallpaper";
                if (actualFileName != null && !"".equals(actualFileName)) {
                    extension = actualFileName.substring(actualFileName.lastIndexOf("."));
                } else {
                    extension = ".jpg";
                }
            }
            else {
                baseName = actualFileName;
                if (actualFileName == null || "".equals(actualFileName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
            }


            File dirPictures;
            // Both branches point at the same subfolder of Pictures. Froyo and later use the
            // public-directory API; older builds assemble the path by hand from the external
            // storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dirPictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
            } else {
                dirPictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
            }

            // Creates the whole folder chain on the first export, so the FileOutputStream in
            // copyAssetToFile has a parent to write into.
            if (!dirPictures.exists())
                dirPictures.mkdirs();

            String outputPath = dirPictures.getAbsolutePath();
            if (outputPath != null) {
                outputPath = uniqueFileUrl(outputPath, baseName, extension);
            }

            if (outputPath != null)
                photoUri = Uri.parse(outputPath);
            else
                photoUri = null;

            File outputFile = null;
            if (photoUri != null) {
                outputFile = new File(photoUri.getPath());
            }
            if (outputFile != null) {
                try {
                    // AssetManager.openFd throws IOException when the asset cannot be opened as a
                    // descriptor. That lands in the catch below, which removes the output file.
                    AssetFileDescriptor inputFileDesc = getResources().getAssets().openFd(assetFileName);
                    copyAssetToFile(inputFileDesc, outputFile);

                    // Add the image to the media store
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    outputFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        return photoUri;
    }

    private static String uniqueFileUrl(String directory, String baseName, String extension) {
        String actualName = baseName + extension;

        File file = new File(directory, actualName);

        int i = 0;
        while(file.exists()) {
            i++;
            actualName = baseName + String.valueOf(i) + extension;
            file = new File(directory, actualName);
        }

        return "file://" + directory + File.separator + actualName;
    }

    /**
     * Entry point for both wallpaper menu items. If permission is already granted, it sets the
     * current page as wallpaper at once. Otherwise it requests permission, first showing a
     * rationale dialog when the system says one is due. The result arrives in
     * onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;

        // Check for write permission
        if (ContextCompat.checkSelfPermission(Gallery73887_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionRationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button triggers the request. Cancel just dismisses the
                        // dialog, so no wallpaper is set and nothing more happens.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery73887_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(permissionRationale)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permissions already in place. Proceed.
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }

    /**
     * ACTION_WALLPAPER_CHANGED fires for any wallpaper change on the device, so the pending flag
     * limits the toast to changes this activity started with WallpaperManager.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    // endregion


    private void setFragmentCaptions(int pagerPosition, boolean showCaptions, boolean useAnimation) {
        // Out-of-range positions are ignored, which lets onPageScrolled pass position + 1 on the
        // last page. instantiateItem returns the existing fragment or builds one through getItem,
        // and in both cases records it in fragmentRefs.
        if (pagerPosition >= 0 && pagerPosition < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(this.photoPager, pagerPosition);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, useAnimation);
            }
        }
    }

    /**
     * Streams the asset into dest in 8 KB chunks until read returns -1. IOExceptions from copying
     * or closing are logged and rethrown, so exportPhotoToStorage's catch can delete the file and
     * show the failure toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File dest) throws IOException {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            byte[] buf = new byte[8192];
            bis = new BufferedInputStream(source.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser wrapping an ACTION_SEND intent, or null when sharing is off or the index
     * has no asset. The stream URI is the provider authority followed by the asset path, so the
     * receiving app reads the image through that content provider rather than from a file. The
     * MIME type is always image/jpeg.
     */
    private Intent createShareIntent(int selectedIndex) {
        Intent chooser = null;
        if (shareEnabled) {

            // Create the intent
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                // Get the asset path
                String assetFileName = getPhotoAssetPath(selectedIndex);
                if (assetFileName != "") {
                    Uri asset = Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + assetFileName);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, asset);
                } else {
                    shareIntent = null;
                }
            }

            // Add the chooser
            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return chooser;
    }

    /**
     * Looks up the file name at the index in the photo-files array, reloaded on each call. It
     * returns the asset-folder prefix plus that name, or "" for an out-of-range index or a blank
     * entry. For example, index 0 with entry "x.png" yields
     * "Gallery73887/gallery_534712_542273_73887/x.png".
     */
    private String getPhotoAssetPath(int selectedIndex) {
        String output = "";

        String[] photos = getResources().getStringArray(R.array.Gallery73887_photo_files);
        if (selectedIndex >= 0 && selectedIndex < photos.length) {
            if (!"".equals(photos[selectedIndex])) {
                output = "Gallery73887/gallery_534712_542273_73887/" + photos[selectedIndex];
            }
        }

        return output;
    }

    /**
     * Gingerbread and later, or devices whose helper prefers a chooser, export the asset and open
     * a "set as" chooser. If no app handles the chooser, it falls back to the system wallpaper
     * chooser, or else to a direct WallpaperManager write. Older builds take the direct write
     * straight away.
     */
    private void setAsWallpaper(int position) {
            if (wallpaperEnabled) {

                // Export the photo and hand it to a "set as" chooser, unless the wallpaper manager is used directly
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.prefersChooser()) {
                    // Get the current photo / asset path
                    if (wallpaperEnabled) {
                        String assetFileName = getPhotoAssetPath(position);
                        if (assetFileName != "") {
                            Uri imageFileUri = exportPhotoToStorage(position, wallpaperEnabled);
                            File f = new File(imageFileUri.getPath());
                            final String path = f.getAbsolutePath();
                            Uri contentUri = null;
                            final ContentResolver resolver = this.getContentResolver();
                            // Looks up the exported file's MediaStore row by its DATA path. A hit
                            // builds a content URI from the row id; for example, id 42 gives the
                            // images external content URI with "/42" appended.
                            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            }
                            else if (f.exists()) {
                                final ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, path);
                                contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }

                            if (cursor != null) {
                                cursor.close();
                            }
                            // If neither the query nor the insert produced a URI, nothing is shown
                            // to the user and the method ends here.
                            if (contentUri != null) {
                                // ACTION_ATTACH_DATA with an image type lets the user pick an app
                                // that applies the image, for example as wallpaper. The type is
                                // also passed as a "mimeType" extra.
                                Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                attachIntent.setDataAndType(contentUri, "image/*");
                                attachIntent.putExtra("mimeType", "image/*");
                                Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                getActivityTitleForAnalytics();

                                try {
                                    // ActivityNotFoundException from here moves to the fallbacks
                                    // below.
                                    startActivity(chooserIntent);
                                } catch (ActivityNotFoundException ex) {
                                    // No activity handles the chooser, fall back to the wallpaper manager
                                    if (WallpaperHelper.canOpenWallpaperChooser()) {
                                        WallpaperHelper.openWallpaperChooser(this);
                                    } else {
                                        try {
                                            if (assetFileName != "") {
                                                try {
                                                    // The flag must be raised before setStream, because
                                                    // the change broadcast that the receiver waits for
                                                    // follows that write.
                                                    wallpaperPending = true;
                                                    InputStream is = getResources().getAssets().open(assetFileName);
                                                    WallpaperManager wpm = WallpaperManager.getInstance(this);
                                                    try {
                                                        // WallpaperManager reads the whole stream; the
                                                        // finally closes the asset stream even when the
                                                        // write throws.
                                                        wpm.setStream(is);
                                                    } finally {
                                                        is.close();
                                                    }

                                                    getActivityTitleForAnalytics();
                                                } catch (IOException e) {
                                                    // Lowering the flag on failure stops a later,
                                                    // unrelated wallpaper change from triggering the
                                                    // success toast.
                                                    wallpaperPending = false;
                                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } catch (NullPointerException ex3) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Get the asset path and set wallpaper
                    String assetFileName = getPhotoAssetPath(position);
                    // Pre-Gingerbread path without a chooser preference: the asset is streamed
                    // straight into WallpaperManager with no export or permission use.
                    if (assetFileName != "") {
                         try {
                             wallpaperPending = true;
                             InputStream is = getResources().getAssets().open(assetFileName);
                             WallpaperManager wpm = WallpaperManager.getInstance(this);
                             try {
                                 wpm.setStream(is);
                             } finally {
                                 is.close();
                             }

                             getActivityTitleForAnalytics();
                         } catch (IOException e) {
                             wallpaperPending = false;
                             Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                         }
                    }
                }
            }
    }

    // #region Page Events
    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // While dragging, both pages that can be on screen receive the current caption state
        // without animation, so a page sliding in already matches. On the last page the position +
        // 1 call falls outside the range guard and does nothing.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onPageSelected(int position) {
        // Runs when a new page becomes the selected one.
        // Reset the pager's pending state for the new page
        photoPager.pendingTarget = null;

        // Re-applies the caption state on the newly selected page, covering pages created after
        // the last toggle.
        setFragmentCaptions(position, captionsVisible, false);
    }

    // #region Lifecycle Events

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery73887_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart; any other style id passes
        // through unchanged.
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
        // Names of the parent activity classes come from a string-array resource rather than from
        // code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the theme check finds "material".
        return themeChecker.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean handled = false;
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed without action, and any other group goes to the superclass.
        int currentSelection = photoPager.getCurrentItem();
        if (currentSelection != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    // Set wallpaper
                    if (wallpaperEnabled) {
                        // Wallpaper always goes through the permission check, because the chooser
                        // path writes the exported copy to external storage.
                        ensureStoragePermission();
                    }
                    handled = true;
                    break;

                case 2:
                    handled = true;
                    break;

                case 3:
                    // Share
                    if (shareEnabled)
                    {
                        Intent chooserIntent = createShareIntent(currentSelection);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    handled = true;
                    break;

                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery73887_activity_title);

        // Handle captions visibility
        if (savedInstanceState != null) {
            // A recreated activity keeps the user's toggle. A bundle missing the key falls back to
            // visible.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            // For first launch, use standard caption visibility setting
            this.captionsVisible = this.captionsDefault;
        }

        // Get the image cache
        this.imageCache = ImageCache.getInstance(this);

        // Register the wallpaper changed receiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's lifetime rather than only while visible, so the success
        // broadcast still arrives while the chooser or another app is in front. onDestroy removes
        // it.
        registerReceiver(wallpaperChangedReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; for example, a density of 2.0 gives
        // 32 px.
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        photoPager.setPageMargin((int)(margin));

        photoPager.setAdapter(pagerAdapter);
        // This activity receives scroll and selection events and uses them to keep captions in
        // sync across pages.
        photoPager.setOnPageChangeListener(this);

        if (indexFromIntent) {
            Bundle data = this.getIntent().getExtras();
            int selectedIndex = -1;
            if (data != null) {
                // A missing extras bundle or key yields -1, which leaves the pager on its first
                // page. Otherwise it jumps without animation to the given page.
                selectedIndex = data.getInt("index_position", -1);
            }
            if (selectedIndex != -1) {
                photoPager.setCurrentItem(selectedIndex, false);
            }
        }

        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Set wallpaper
        if (wallpaperEnabled) {
            // Group ids 1 and 3 are what onContextItemSelected switches on; item ids and order are
            // all 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        // Share
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // When captions start hidden the toggle is removed, so it is only offered when
            // captionsDefault is true.
            if (captionsDefault == false) {
                menu.removeItem(R.id.captions);
            }
            if (wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code rather than from the menu resource and is always
            // shown as an action with a share icon.
            MenuItem mi = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (mi != null) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The matching unregister for the receiver registered in onCreate follows here.
        super.onDestroy();

        // Unregister the wallpaper changed broadcast receiver
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()) {

            case R.id.share:
                Intent shareIntent = createShareIntent(photoPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                break;

            case R.id.captions:

                // Set caption visibility
                captionsVisible = !captionsVisible;

                // The current page animates its caption change. Other live fragments found through
                // fragmentRefs update without animation. Pages not yet created pick up
                // captionsVisible when getItem builds them.
                int currentItem = photoPager.getCurrentItem();

                // First set for current fragment
                setFragmentCaptions(currentItem, captionsVisible, true);

                // Then loop through other fragments
                int pageCount = pagerAdapter.getCount();

                for (int i = 0; i < pageCount; i++) {
                    // Get the fragment
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    // A reference cleared by destroyItem, or by garbage collection, yields null
                    // and that page is skipped.
                    PhotoViewerFragment fragment = (PhotoViewerFragment)((ref != null) ? ref.get() : null);

                    if ((i != currentItem) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 matches permissionRequestCode. An empty result array means the request was
            // cancelled. On a grant, the wallpaper is set from whichever page is current when the
            // result arrives.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(photoPager.getCurrentItem());
                }

                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restore captions visibility
        if (savedInstanceState != null) {
            // Reads the same key and default as onCreate, so both restore paths agree.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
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
            // Stored under "CaptionState", the key read back in onCreate and
            // onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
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
        // onCreate looks up and casts R.id.pager and R.id.contentAdLayout, so this layout must
        // supply a PhotoViewPager and a LinearLayout with those ids.
        setContentView(R.layout.photo_main);
    }

    // #endregion

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each position to the last fragment instantiated there. Weak references keep the map
         * from holding destroyed fragments alive; the caption toggle reads it to reach off-screen
         * pages.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry for the position stays in the map but its reference is cleared, so readers
            // see null.
            super.destroyItem(container, position, object);

            // Clear the stored reference for this position
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the photo-files array. The titles and captions
            // arrays are indexed by the same position in getItem, so they need at least as many
            // entries.
            return getResources().getStringArray(R.array.Gallery73887_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            Resources res = getResources();
            if (res != null) {
                String[] assets = res.getStringArray(R.array.Gallery73887_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery73887_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery73887_photo_captions);
                if ((assets != null) && (titles != null) && (captions != null)) {
                    // The current captionsVisible is passed at creation, so pages built after a
                    // toggle start in the toggled state.
                    result = PhotoViewerFragment.newInstance("Gallery73887/gallery_534712_542273_73887/" + assets[position], titles[position], captions[position], captionsVisible, imageCache);
                }
            }
            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass returns the existing fragment for the position, or builds one through
            // getItem. In both cases any older reference is cleared and replaced with one to this
            // fragment.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)result;

                // Replace the stored reference for this position
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return result;
        }


    }
}
