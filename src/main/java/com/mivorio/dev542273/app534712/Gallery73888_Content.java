/*
 * Shows the photos bundled as app assets in a swipeable pager, one fragment per photo, and lets
 * the user share the current photo or set it as wallpaper. A single string array of file names
 * drives the page count, the asset paths and the fragment arguments. The inner adapter keeps weak
 * references to fragments by position, so the activity-wide caption flag can be pushed to every
 * page and saved across recreation. Setting wallpaper checks storage-write permission (request
 * code 2), then either streams the asset into WallpaperManager or exports it, registers it in
 * MediaStore and offers a "set as" chooser. A wallpaper-changed receiver, registered in onCreate
 * and unregistered in onDestroy, shows a success toast while a direct set is pending.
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
import android.support.v7.app.AlertDialog;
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

public class Gallery73888_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker is shared by every instance; here it is read only by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * Request code that the rationale dialog's OK button passes to requestPermissions;
     * setWallpaper sets it to 2 so the result lands in the case handled by
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    int currentPosition = -1;

    /**
     * When true, onCreate jumps to the page named by the "index_position" intent extra.
     */
    private boolean restorePositionFromIntent = true;
    /**
     * Evaluated once, when the instance is built; it gates the wallpaper menu items, the context
     * menu entry and applyWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Also decides whether the captions toggle stays in the options menu.
     */
    private boolean captionsEnabledByDefault = true;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
     * so the success toast appears only for wallpapers this screen set itself.
     */
    private boolean wallpaperSetPending = false;

    /**
     * One caption state for all pages; it is saved under "CaptionState" and handed to each new
     * fragment, so pages created later match it.
     */
    private boolean captionsShown = captionsEnabledByDefault;

    /**
     * Filled in onCreate before the adapter exists, because getItem passes it to every fragment it
     * builds.
     */
    private ImageCache imageCache = null;

    /**
     * Copies the asset's bytes to outFile in 8 KB chunks, replacing any existing file. IO errors
     * are printed and rethrown so the caller can delete a partial file; the input stream is closed
     * before the output stream.
     */
    private static void copyAssetToFile(AssetFileDescriptor aFileDescriptor, File outFile)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try
        {
            input = new BufferedInputStream(aFileDescriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outFile));

            final byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, length);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery73888_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style from the base class for its pinned twin, e.g.
        // UnpinnedNoImage becomes PinnedNoImage; any other style passes through unchanged.
        int internalStyle = super.getDetailOverridesResId();

        int result = internalStyle;
        if (internalStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (internalStyle == R.style.DetailOverrides_UnpinnedNoImage) {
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
        // Up navigation to a parent is offered only when the checker reports a "material" theme.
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
    public boolean onContextItemSelected(MenuItem aMenuItem) {
        // Context menu entries are added with group ids 1 (wallpaper) and 3 (share) and item id 0,
        // so the switch works on group id; group 2 is consumed with no action. Other groups go to
        // the base class.
        boolean result = true;

        int position = pager.getCurrentItem();
        if (position != -1) {
            switch(aMenuItem.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        setWallpaper();
                    }
                    break;

                case 2:
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent chooser = createShareIntent(position);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(aMenuItem);
                    break;
            }
        }
        else {
            result = super.onContextItemSelected(aMenuItem);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery73888_activity_title);

        // A saved bundle without the key falls back to true; a fresh start uses the default flag.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsShown = captionsEnabledByDefault;
        }

        imageCache = ImageCache.getInstance(this);

        // This receiver must be unregistered in onDestroy, or the registration outlives the
        // activity.
        IntentFilter wallpaperChange = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperChange);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts the 16 dp gap between pages to pixels, e.g. 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16.0F, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // An extra of -1, or no extras at all, leaves the pager on page 0; passing false to
        // setCurrentItem jumps without a scroll animation.
        if (restorePositionFromIntent) {
            Bundle intentExtras = getIntent().getExtras();

            int position = -1;
            if (intentExtras != null) {
                position = intentExtras.getInt("index_position", -1);
            }

            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        AdLoader.load(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdPlacements.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
        super.onCreateContextMenu(aMenu, aView, aMenuInfo);

        aMenu.setHeaderTitle(R.string.photo_context_menu_title);

        // These group ids must match the cases in onContextItemSelected.
        if (wallpaperEnabled) {
            aMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            aMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater menuInflater = getMenuInflater();
        // After inflating, items for disabled features are removed; the share item is added in
        // code under R.id.share so onOptionsItemSelected can match it, and is pinned to the action
        // bar.
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem) {
        boolean result = false;

        switch(aMenuItem.getItemId()) {
            case R.id.share:
                result = true;

                // The chooser is null when the current page has no asset path, so nothing starts.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            case R.id.captions:
                result = true;

                // Flips the shared flag; only the visible page animates the change, while the
                // other live pages switch at once.
                captionsShown = !captionsShown;

                int position = pager.getCurrentItem();
                updateFragmentCaptions(position, captionsShown, true);

                // Walks every position because the map is keyed by position; positions whose
                // fragment was destroyed or collected yield null and are skipped.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentsByPosition.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)(ref != null ? ref.get() : null);
                    if ((i != position) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }

                break;

            case R.id.set_as_wallpaper:
                result = true;

                setWallpaper();
                break;

            default:
                result = super.onOptionsItemSelected(aMenuItem);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Case 2 matches the request code used in setWallpaper. Empty result arrays mean the
        // request was cancelled, so nothing happens; the wallpaper is taken from the page shown
        // when the result arrives.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    applyWallpaper(pager.getCurrentItem());
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, reading the value that
            // onSaveInstanceState stored.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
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

        if (outState != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsShown);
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

    @Override
    public final void onPageScrollStateChanged(int position) { }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // Handle pager paging for text caption animations
        updateFragmentCaptions(position, captionsShown, false);
        // While dragging, the page at position and the one to its right are both partly visible,
        // so both get the current caption state without animation; position + 1 past the last page
        // is ignored by updateFragmentCaptions.
        updateFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's pendingTarget once a page is selected, then applies the caption state
        // to that page.
        pager.pendingTarget = null;

        updateFragmentCaptions(position, captionsShown, false);
    }

    private Uri exportPhotoToStorage(int position, boolean isWallpaper) {
        File outFile = null;

        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri localFileUri = Uri.parse(assetPath);
            if (localFileUri != null) {
                String assetName = localFileUri.getLastPathSegment();

                String defaultFileBase = assetName;
                // Takes the extension from the last dot onward, dot included, e.g. "rose.jpg"
                // gives ".jpg".
                String fileExtension = assetName.substring(assetName.lastIndexOf("."));

                // Wallpaper exports are named "wallpaper" plus the asset's extension, e.g.
                // "wallpaper.jpg"; applyWallpaper always calls this with isWallpaper true.
                if (isWallpaper) {
                    if ((assetName == null) || ("".equals(assetName))) {
                        defaultFileBase = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        defaultFileBase = "wallpaper";
                        fileExtension = assetName.substring(assetName.lastIndexOf("."));
                    }
                } else {
                    if ((assetName == null) || ("".equals(assetName))) {
                        defaultFileBase = "image";
                        fileExtension = ".jpg";
                    }
                }

                File photoDir;

                // From FROYO on, the public Pictures directory comes from the platform API; older
                // devices build the same path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
                } else {
                    photoDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
                }

                // Creates the whole folder chain on the first export.
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }

                String outPath = photoDir.getAbsolutePath();
                if (outPath != null) {
                    outPath = uniqueFileUrl(outPath, defaultFileBase, fileExtension);
                }

                Uri outFileUri;
                if (outPath != null) {
                    outFileUri = Uri.parse(outPath);
                    if (outFileUri != null) {
                        outFile = new File(outFileUri.getPath());
                    }
                } else {
                    outFileUri = null;
                }

                if (outFile != null) {
                    try {
                        AssetFileDescriptor inFileDescripter = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(inFileDescripter, outFile);

                        // Indexing the new file makes it visible to gallery apps and to the
                        // MediaStore lookup in applyWallpaper.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return outFileUri;
            }
        }

        return null;
    }

    /**
     * Builds an ACTION_SEND for image/jpeg whose stream is a content URI formed from the app's
     * asset provider authority plus the asset path, wrapped in a chooser. Unlike the wallpaper
     * path, nothing is exported to storage, so no permission is asked. Returns null when sharing
     * is off or the position has no asset.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;

        if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    Uri localFileUri = Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/"
                            + assetPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, localFileUri);
                }
                else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return result;
    }

    private String getPhotoAssetPath(int position) {
        String result = "";

        String[] assetNames = getResources().getStringArray(R.array.Gallery73888_photo_files);

        if ((position >= 0)
                && (position < assetNames.length)
                && (!"".equals(assetNames[position]))) {
            StringBuilder sb = new StringBuilder().append("Gallery73888/").append("gallery_534712_542273_73888/").append(assetNames[position]);
            result = sb.toString();
        }

        return result;
    }

    private static String uniqueFileUrl(String path, String base, String extension) {
        String fileName = base + extension;
        File file = new File(path, fileName);

        int count = 0;
        while (file.exists()) {
            count++;
            fileName = base + count + extension;
            file = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    private void updateFragmentCaptions(int position, boolean visible, boolean animate) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            // Goes through instantiateItem rather than the weak map, so it reaches the fragment
            // the adapter holds for that position, creating one if needed. Out-of-range positions
            // are ignored.
            PhotoViewerFragment fragment = ((PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position));
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * With storage-write already granted the wallpaper is applied at once; otherwise permission is
     * requested, first through an explanatory dialog when the platform says a rationale should be
     * shown. The answer arrives in onRequestPermissionsResult under code 2.
     */
    private void setWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain why storage access is needed before asking again
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only OK requests the permission; Cancel just closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery73888_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // The literal 2 here matches the code stored in permissionRequestCode and the case
                // in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Follows one of two paths. On GINGERBREAD and later, or when WallpaperHelper prefers a
     * chooser, the photo is exported, a MediaStore URI is found or inserted, and an
     * ACTION_ATTACH_DATA chooser lets another app set it. Otherwise the asset is streamed into
     * WallpaperManager and the pending flag lets the receiver show a toast. Nothing happens when
     * wallpaper is disabled or the position has no asset.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            boolean useSystemWallpaperAction = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.prefersChooser();
            if (!useSystemWallpaperAction) {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        wallpaperSetPending = true;

                        // The stream is closed in the inner finally even when setStream throws;
                        // that IOException then clears the pending flag and shows the failure
                        // toast.
                        InputStream photoToSetInputStream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(photoToSetInputStream);
                        } finally {
                            photoToSetInputStream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    Uri contentUri = null;

                    String assetPath = getPhotoAssetPath(position);
                    if (assetPath != "") {
                        Uri localFileUri = exportPhotoToStorage(position, wallpaperEnabled);
                        File imageFile = new File(localFileUri.getPath());

                        String absPath = imageFile.getAbsolutePath();

                        // Looks for an existing MediaStore row whose DATA column equals the
                        // exported path; its id gives a URI such as EXTERNAL_CONTENT_URI/42. When
                        // no row is found, for example before the scanner has run, a row holding
                        // just the path is inserted.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absPath }, null);
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                        } else {
                            if (imageFile.exists()) {
                                // add image to media store
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absPath);
                                contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  values);

                            }
                        }
                        // The cursor is closed after both branches, whether or not a row was
                        // found.
                        if (c != null) {
                            c.close();
                        }

                        // A null URI, when neither lookup nor insert produced one, ends the
                        // attempt silently.
                        if (contentUri != null) {
                            final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                            attachIntent.setDataAndType(contentUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");

                            Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.canOpenWallpaperChooser()) {
                                    WallpaperHelper.openWallpaperChooser(this);
                                }
                                else {
                                    try {
                                        String fallbackPath = getPhotoAssetPath(position);
                                        if (fallbackPath != "") {
                                            try {
                                                wallpaperSetPending = true;

                                                InputStream photoToSetInputStream = getResources().getAssets().open(fallbackPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(photoToSetInputStream);
                                                }
                                                finally {
                                                    photoToSetInputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            }
                                            catch (IOException e1) {
                                                wallpaperSetPending = false;

                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch(NullPointerException e1) {
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Supplies one PhotoViewerFragment per entry of the file array; the state-saving base adapter
     * destroys off-screen fragments and keeps their saved state. fragmentsByPosition lets the
     * activity reach live fragments by position, and the weak references keep the map from holding
     * fragments alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentsByPosition = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the reference but keeps the key, so later lookups for this position find a
            // reference whose get returns null.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragRef = fragmentsByPosition.get(Integer.valueOf(position));
            if (fragRef != null) {
                fragRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reads the same array as getItem and getPhotoAssetPath on every call, so page indexes
            // line up with asset paths.
            return getResources().getStringArray(R.array.Gallery73888_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment result = null;

            Resources appResources = getResources();
            if (appResources != null) {
                // The three arrays are indexed in parallel, so titles and captions need an entry
                // for each file. Each fragment starts with the current captionsShown value, so
                // pages built after a toggle match it.
                String[] photoFiles = appResources.getStringArray(R.array.Gallery73888_photo_files);
                String[] photoTitles = appResources.getStringArray(R.array.Gallery73888_photo_titles);
                String[] photoDescriptions = appResources.getStringArray(R.array.Gallery73888_photo_captions);

                if ((photoFiles != null)
                        && (photoTitles != null)
                        && (photoDescriptions != null)) {

                    StringBuilder photoPathBuilder = new StringBuilder();
                    photoPathBuilder.append("Gallery73888/").append("gallery_534712_542273_73888/").append(photoFiles[position]);
                    String photoPath = photoPathBuilder.toString();

                    result = PhotoViewerFragment.newInstance(photoPath,
                            photoTitles[position],
                            photoDescriptions[position],
                            captionsShown,
                            imageCache);
                }
            }

            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base adapter returns the fragment it holds for this position or creates one
            // through getItem; the old reference for the position is cleared and replaced by one
            // to this fragment.
            Object result = super.instantiateItem(container, position);

            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)result;

                WeakReference<Fragment> fragRef = fragmentsByPosition.get(Integer.valueOf(position));
                if (fragRef != null) {
                    fragRef.clear();
                }

                fragRef = new WeakReference<Fragment>(fragment);
                fragmentsByPosition.put(Integer.valueOf(position), fragRef);
            }

            return result;
        }
    }

    /**
     * Receives wallpaper changes from any source; the pending flag limits the toast to sets this
     * screen started and is cleared after one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
