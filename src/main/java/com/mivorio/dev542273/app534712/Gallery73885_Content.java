/*
 * Shows a swipeable full-screen gallery of photos bundled as app assets, with titles and captions
 * taken from three parallel string arrays. A state pager adapter builds one viewer fragment per
 * array entry and keeps weak references to the live ones, so the caption toggle can reach pages
 * already created. The menus lead to sharing through a content URI, toggling captions, or setting
 * the photo as wallpaper. Wallpaper passes through the storage permission check first. It then
 * either streams the asset to WallpaperManager directly, or copies it to the public Pictures
 * folder, registers it with the media store and launches an attach-data chooser. A
 * wallpaper-changed receiver shows a success toast only while a direct set is pending, and caption
 * visibility survives recreation through saved instance state.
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
import android.provider.BaseColumns;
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
 * Acts as its own page change listener so the caption state is pushed to pages as they scroll into
 * view.
 */
public class Gallery73885_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; other request
     * codes fall through to the superclass.
     */
    private static final int REQUEST_FOR_WRITE_STORAGE_PERMISSIONS = 2;
    /**
     * Context menu group ids. Every context item is added with item id 0, so onContextItemSelected
     * dispatches on the group id alone.
     */
    private static final int SHARE_CONTEXT_GROUP = 3;
    private static final int SET_AS_WALLPAPER_CONTEXT_GROUP = 1;
    private static final int COPY_CONTEXT_GROUP = 2;

    /**
     * Shared by all instances; only isParentReachable uses it, to test the theme.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * Set before the rationale dialog is shown, so the dialog's positive button requests with the
     * same code that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    /**
     * Inner class rather than static so it can read and reset the activity's wallpaperPending
     * flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper-changed broadcasts also arrive for changes made elsewhere. The flag limits
            // the toast to changes this activity started through WallpaperManager, and clearing it
            // shows the toast once per set.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri saveToPictures(int photoIndex, boolean asWallpaper) {

        Uri photoUri = null;
        boolean worked = true;
        File photoFile = null;
        String photoName = getPhotoPath(photoIndex);
        // An empty path means the index was out of range or its array entry was blank; nothing is
        // copied and null is returned.
        if (photoName != "") {
            photoUri = Uri.parse(photoName);
            if (photoUri != null) {

                String simpleFilename = photoUri.getLastPathSegment();
                // The extension keeps its dot, e.g. ".jpg" for "rose.jpg", because
                // buildUniqueFileUri appends it directly after the base name and counter.
                String fileExtension = simpleFilename.substring(simpleFilename.lastIndexOf("."));

                if (asWallpaper) {
                    if (simpleFilename == null || "".equals(simpleFilename)) {
                        simpleFilename = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = simpleFilename.substring(simpleFilename.lastIndexOf("."));
                        simpleFilename = "wallpaper";
                    }
                } else {
                    if (simpleFilename == null || "".equals(simpleFilename)) {
                        simpleFilename = "image";
                        fileExtension = ".jpg";
                    }
                }

                File directory = null;
                // Before FROYO, getExternalStoragePublicDirectory is not available, so the
                // Pictures path is built by hand under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
                else
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");

                // Creates the folder and any missing parent folders on the first save.
                if (!directory.exists())
                    directory.mkdirs();

                // We want the photo stored in the picture directory
                String fname = directory.getAbsolutePath();
                if (fname != null) {
                    // If we get a directory, try to create a uri in that directory
                    fname = buildUniqueFileUri(fname, simpleFilename, fileExtension);
                }

                // Assert the uri was created, and is a file uri
                if (fname == null) {
                    // Marking the save as failed makes the method return null, so callers never
                    // get back the asset-path URI parsed above.
                    worked = false;
                } else {
                    photoUri = Uri.parse(fname);
                    if (photoUri != null) {
                        // photoFile stays null when no target was built, which skips the copy
                        // below.
                        photoFile = new File(photoUri.getPath());
                    } else {
                        worked = false;
                    }
                }

                if (photoFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // APK; a compressed asset throws IOException and lands in the catch below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoName);
                        copyAssetToFile(afd, photoFile);
                        // The scan broadcast lets the media store index the new file, which
                        // applyAsWallpaper then looks up by its path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file so a retry does not find it and move on
                        // to the next numbered name.
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        if (!worked)
            photoUri = null;

        return photoUri;
    }

    private static String buildUniqueFileUri(String directory, String simpleFilename, String fileExtension) {
        String fileName = simpleFilename + fileExtension;
        File file = new File(directory, fileName);
        int count = 0;
        while (file.exists()) {
            fileName = simpleFilename + (++count) + fileExtension;
            file = new File(directory, fileName);
        }

        return "file://" + directory + File.separator + fileName;
    }

    /**
     * The state adapter destroys and later recreates fragments as pages leave and return, so
     * fragmentRefs tracks the current live instance for each position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. The references are weak so the map never keeps a destroyed
         * fragment alive, and each entry is cleared on destroy and replaced on instantiate.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The page count is the length of the file array. Titles and captions are read at the same
         * positions, so all three arrays must be the same length.
         */
        @Override
        public final int getCount() {
            Resources r = getResources();
            String [] photoFiles = r.getStringArray(R.array.Gallery73885_photo_files);
            return photoFiles.length;
        }

        /**
         * Builds a fresh viewer for one page and hands it the current caption state and the shared
         * image cache, so a page created after a toggle still matches. Returns null only when
         * resources or one of the arrays is missing.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources r = getResources();
            PhotoViewerFragment fragment = null;
            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery73885_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery73885_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery73885_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The asset path is the fixed gallery folder plus the file name. getPhotoPath
                    // builds it with the same prefix, so the two must stay in step.
                    String path = "Gallery73885/gallery_534712_542273_73885/" + photoFiles[position];
                    fragment = PhotoViewerFragment.newInstance(path, photoTitles[position], photoCaptions[position], captionsShown, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference makes the caption loop in onOptionsItemSelected skip this
            // position until it is instantiated again.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null)
                fragmentRef.clear();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the existing fragment for this position when there is one,
            // and otherwise calls getItem. Either way the result is recorded here, which is also
            // how setFragmentCaptions reaches a page.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment newFragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null)
                    fragmentRef.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(newFragment));
            }
            return result;
        }
    }

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int currentPosition = -1;

    /**
     * When true, onCreate opens on the page given by the launching intent's index_position extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once per instance. When false, the wallpaper menu entries are hidden and
     * applyAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write, and cleared by the receiver or when the
     * write fails.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled. onCreate and onRestoreInstanceState overwrite it from saved
     * state, defaulting to shown.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Obtained in onCreate and passed to every viewer fragment.
     */
    private ImageCache imageCache = null;

    /**
     * Entry point for setting the wallpaper from either menu. If the permission is already
     * granted, the current page is applied at once. Otherwise the permission is requested, first
     * through an explanatory dialog when the system says a rationale should be shown, and the
     * wallpaper is applied later from onRequestPermissionsResult only if the user grants it.
     */
    private void checkStoragePermission() {
        permissionRequestCode = REQUEST_FOR_WRITE_STORAGE_PERMISSIONS;
        // Check if we have write permission
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery73885_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel leaves the permission ungranted, and no wallpaper is
                                // applied.
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_FOR_WRITE_STORAGE_PERMISSIONS);

                // REQUEST_FOR_WRITE_STORAGE_PERMISSIONS is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            // Uses the page on screen now rather than any stored index.
            applyAsWallpaper(pager.getCurrentItem());
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The pager's current item is used as the photo index, and menu items carry their action in
     * the group id.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int photoIndex = pager.getCurrentItem();
        if (photoIndex != -1) {
            switch (item.getGroupId()) {
                case SET_AS_WALLPAPER_CONTEXT_GROUP:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    handled = true;
                    break;
                // Copy performs no action, but it is reported as handled so no other handler acts
                // on it.
                case COPY_CONTEXT_GROUP:
                    handled = true;
                    break;
                case SHARE_CONTEXT_GROUP:
                    if (shareEnabled) {
                        Intent chooser = createShareIntent(photoIndex);
                        if (chooser != null)
                            startActivity(chooser);
                    }
                    handled = true;
                    break;
                default:
                    // Unknown groups return the superclass result directly instead of going
                    // through handled.
                    return super.onContextItemSelected(item);
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * The order matters here. The receiver registered here is unregistered in onDestroy, and the
     * adapter must be set on the pager before setCurrentItem can move to the intent index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery73885_activity_title);

        if (savedInstanceState != null) {
            // Uses the same "CaptionState" key that onSaveInstanceState writes.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the screen density, e.g. 32px at density 2.0, so the gap
        // between pages has the same physical width on every screen.
        float dp_16 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin((int) dp_16);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            final Intent intent = getIntent();
            final int index;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // -1 means the extra is absent, so the pager stays on the first page. Otherwise it
                // jumps to the index with no scroll animation.
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }
            if (index != -1)
                pager.setCurrentItem(index, false);
        }

        // Fills the content ad slot in the layout once the pager is set up.
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentLayout, AdPlacements.Placement.CONTENT);
    }

    /**
     * Each entry's group id is what onContextItemSelected switches on. Disabled features add no
     * entry.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
            menu.add(SET_AS_WALLPAPER_CONTEXT_GROUP, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(SHARE_CONTEXT_GROUP, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Trims the inflated menu for disabled features, then adds a share action in code. It uses the
     * R.id.share id that onOptionsItemSelected handles and is always shown in the action bar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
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

    /**
     * Pairs with registerReceiver in onCreate. Unregistering a receiver that isn't registered
     * throws, so the two calls must stay paired.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * instantiateItem returns the existing fragment at index or creates one, so a call for a
     * neighbour during a scroll can build that page early. Indexes outside the page range, such as
     * position + 1 on the last page, are ignored.
     */
    private void setFragmentCaptions(int index, boolean show, boolean immediate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null)
                fragment.setCaptionsVisible(show, immediate);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            case R.id.captions:
                // The shared flag flips first, so pages built later by getItem also pick up the
                // new state.
                captionsShown = !captionsShown;
                int currentIndex = pager.getCurrentItem();
                // show/hide on currently visible pager
                setFragmentCaptions(currentIndex, captionsShown, true);

                // show/hide on remaining visible fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Positions never instantiated, or already destroyed, have no live reference
                    // and are skipped; they get captionsShown when getItem builds them.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);

                    PhotoViewerFragment fragment = (PhotoViewerFragment) ((fragmentRef != null) ? fragmentRef.get() : null);
                    if (i != currentIndex && fragment != null)
                        fragment.setCaptionsVisible(captionsShown, false);
                }
                break;
            case R.id.set_as_wallpaper:
                checkStoragePermission();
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
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * While dragging between position and position + 1, both pages are on screen, so both get the
     * current caption state.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        setFragmentCaptions(position, captionsShown, false);
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's pendingTarget once a new page is selected.
        pager.pendingTarget = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    /**
     * Applies the wallpaper only when the first result is a grant. An empty result array, which
     * the system delivers when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FOR_WRITE_STORAGE_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyAsWallpaper(pager.getCurrentItem());
                }
            } break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the same key as onCreate before the superclass restores the view state.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the caption toggle so a rotation or other recreation keeps it.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null)
            outState.putBoolean("CaptionState", captionsShown);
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
     * Returns the asset path for idx, or "" for an out-of-range index or a blank array entry.
     * Callers test for "" before using the result.
     */
    private String getPhotoPath(int idx) {
        Resources r = getResources();
        String[] photoFiles = r.getStringArray(R.array.Gallery73885_photo_files);
        String path = "";
        if (idx >= 0 && idx < photoFiles.length && !"".equals(photoFiles[idx])  ) {
            path = "Gallery73885/gallery_534712_542273_73885/" + photoFiles[idx];
        }
        return path;
    }

    /**
     * Returns a chooser wrapping an ACTION_SEND for the photo, or null when sharing is off or the
     * index has no photo. The stream is a content URI under the app's file asset provider with the
     * asset path appended, so the receiving app reads the asset through that provider instead of
     * needing a copy on storage. Every photo is typed image/jpeg.
     */
    private Intent createShareIntent(int idx) {
        Intent chooserIntent = null;

        if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(idx);
                if (photoPath != "") {

                    Uri sharedUri = Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + photoPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
                }
                else
                    shareIntent = null;
            }

            if (shareIntent != null) {
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return chooserIntent;
    }

    /**
     * Takes one of two routes. The direct route streams the asset into WallpaperManager and relies
     * on the receiver for the success toast. The other route saves a copy in Pictures, finds or
     * creates its media store row, and offers ACTION_ATTACH_DATA so the user picks an app to set
     * it; if no app answers, it falls back to the system wallpaper chooser or to the direct route.
     */
    private void applyAsWallpaper(int idx) {
        if (wallpaperEnabled) {
            // Below api 9, use the classic wallpaper API directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                String photoPath = getPhotoPath(idx);
                if (photoPath != "") {
                    try {
                        // Use a flag with broadcast recipient to private instance to
                        // figure out if the wallpaper was changed on the device, or not
                        wallpaperPending = true;

                        InputStream is = getResources().getAssets().open(photoPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(is);
                        } finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        // In case it failed, we will set the pending flag to false
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String photoPath = getPhotoPath(idx);
                if (photoPath != "") {
                    // asWallpaper gets wallpaperEnabled, which is true on this branch, so the copy
                    // is named wallpaper with the asset's extension.
                    Uri savedPhotoUri = saveToPictures(idx, wallpaperEnabled);
                    File file = new File(savedPhotoUri.getPath());

                    // To instruct Android to "Set Image", we must provide a URI to a media ContentProvider
                    // and send the ACTION_ATTACH_DATA intent with the right mime type.
                    String filePath = file.getAbsolutePath();
                    Uri contentUri = null;

                    // Try to get the content uri for the file already, through media store.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{BaseColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                        // Appending the row id gives the image's content URI in the external media
                        // collection.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        // If not, create it, just now.
                        ContentValues values = new ContentValues();
                        // Inserting just the DATA path creates a row that points at the file
                        // already written and returns its content URI.
                        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                    // We have a content uri for the file, now try to start the attach action
                    if (contentUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user pick a "set as"
                        // target such as the wallpaper, through a chooser titled from resources.
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            // Could not find an activity to handle this data
                            if (WallpaperHelper.canOpenWallpaperChooser()) {
                                // Used when no app handles the attach intent and the helper
                                // reports that a wallpaper chooser can be opened.
                                WallpaperHelper.openWallpaperChooser(this);
                            } else {
                                // Otherwise use the old wallpaper API
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // Use a flag with broadcast recipient to private instance to
                                            // figure out if the wallpaper was changed on the device, or not
                                            wallpaperPending = true;

                                            InputStream is = getResources().getAssets().open(photoPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(is);
                                            } finally {
                                                is.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioEx) {
                                            // In case it failed, we will set the pending flag to false
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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

    /**
     * Copies the asset stream into the file in 8 KB chunks. Errors are logged and rethrown so
     * saveToPictures can delete the file and show a toast, and both streams are closed in the
     * finally block even after a failed read or write.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            // read returns -1 at end of stream; only the bytes actually read are written, so a
            // short final chunk is not padded.
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output also flushes it, so a failed final write
                    // surfaces here as an IOException.
                    out.close();
                }
            } catch (IOException closeEx) {
                closeEx.printStackTrace();
                throw closeEx;
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery73885_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart, with or without a background
     * image. Any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (result == R.style.DetailOverrides_UnpinnedNoImage)
            result = R.style.DetailOverrides_PinnedNoImage;
        return result;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the theme checker reports the material theme for
        // this activity.
        return themeChecker.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        // The layout must contain R.id.pager and R.id.contentAdLayout, both of which onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

}
