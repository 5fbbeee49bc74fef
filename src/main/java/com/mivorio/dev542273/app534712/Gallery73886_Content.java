/*
 * Shows a swipeable full-screen gallery of photos that are packaged as app assets. The file names,
 * titles and captions come from three parallel string-array resources. PhotoPagerAdapter builds a
 * PhotoViewerFragment for each page and keeps weak references by position, so a caption toggle can
 * reach the pages that are still alive. Setting a wallpaper runs checkStoragePermission, then
 * setAsWallpaper: the asset is copied to public storage by exportPhoto, registered in the
 * MediaStore and offered through an attach-data chooser, with WallpaperManager as a fallback.
 * Sharing sends a content URI for the asset. One captionsVisible flag, saved across recreation, is
 * pushed to the fragments on scroll, selection and toggle.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery73886_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int selectedIndex = -1;

    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     * A missing extra or -1 leaves the pager on its first page.
     */
    private boolean useIntentIndex = true;

    /**
     * Fixed when the activity is constructed. It gates the wallpaper entry in the context menu,
     * the options-menu item and all of setAsWallpaper.
     */
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Both flags are constant true here. They decide which menu items are shown and whether the
     * share intents are built.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager write and reset on an IOException, or by the
     * receiver after it shows the success toast. This limits that toast to wallpaper changes made
     * by this activity's direct-write path.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Overwritten in onCreate and onRestoreInstanceState from the saved "CaptionState" value.
     * getItem reads it, so pages built later start in the current state.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Obtained in onCreate and handed to each fragment through getItem; it stays null until
     * onCreate runs.
     */
    private ImageCache imageCache = null;
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to its live fragment. The references are weak so the map does not
         * keep destroyed fragments alive. Entries are never removed, only cleared, so a lookup can
         * return a reference whose referent is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds the asset path by joining the gallery folder with the file name at this
            // position, and reads the title and caption at the same index. The title and caption
            // arrays need at least as many entries as the file array, because getCount takes its
            // range from the file array. The result is null only when resources are unavailable.
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] fileArray = res.getStringArray(R.array.Gallery73886_photo_files);
                String[] titleArray = res.getStringArray(R.array.Gallery73886_photo_titles);
                String[] captionArray = res.getStringArray(R.array.Gallery73886_photo_captions);
                if (fileArray != null && titleArray != null && captionArray != null) {
                    fragment = PhotoViewerFragment.newInstance(
                            "Gallery73886/gallery_534712_542273_73886/" + fileArray[position],
                            titleArray[position], captionArray[position], captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Reads the resource array again on every call instead of caching its length.
            return getResources().getStringArray(R.array.Gallery73886_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or builds
            // one through getItem. The cast assumes every page is a PhotoViewerFragment. Any older
            // reference for the position is cleared before the new one is stored.
            Object created = super.instantiateItem(container, position);
            if (created != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) created;
                WeakReference<Fragment> previous = fragmentRefs.get(position);
                if (previous != null) {
                    previous.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return created;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the referent but keeps the map key. The caption loop in onOptionsItemSelected
            // then gets null for this position and skips it.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragment = fragmentRefs.get(position);
            if (fragment != null) {
                fragment.clear();
            }
        }
    }

    /**
     * Static, so every instance shares it. isParentReachable uses it to test the current theme.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        // The photo_main layout must contain the pager and contentAdLayout views, because onCreate
        // looks both up by id.
        setContentView(R.layout.photo_main);
    }

    private Uri exportPhoto(int index, boolean isWallpaper) {

        String assetFile = getPhotoAssetPath(index);
        File outputFile = null;
        Uri outputUri = null;
        if (assetFile != "") {
            Uri inputUri = Uri.parse(assetFile);
            if (inputUri != null) {
                String fileName = inputUri.getLastPathSegment();
                // The extension runs from the last dot. For "b.png" this gives ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper exports keep only the extension and use the base name "wallpaper".
                // Repeated exports therefore pile up as numbered copies instead of one per photo.
                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }
                File dir;
                // FROYO and later ask the platform for the public Pictures directory. Older
                // releases build the same location by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "French Nails");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "French Nails");
                }

                // The folder is created on the first export. Every later export reuses it.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String absoluteFileName = null;
                String directoryName = dir.getAbsolutePath();
                if (directoryName != null) {
                    absoluteFileName = buildUniqueFilePath(directoryName, fileName, fileExtension);
                }
                if (absoluteFileName != null) {
                    outputUri = Uri.parse(absoluteFileName);
                    if (outputUri != null) {
                        outputFile = new File(outputUri.getPath());
                    }
                }
                if (outputFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetFile);
                        copyAssetToFile(afd, outputFile);
                        // The scan broadcast asks the system to index the new file, which can add
                        // it to the MediaStore that setAsWallpaper queries next.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        // failed to copy the file
                        e.printStackTrace();
                        // Removes the partly written file so a failed copy leaves no broken image
                        // behind. The copy helper rethrows its errors so that this cleanup runs.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return outputUri;
    }

    private static String buildUniqueFilePath(String directoryName, String fileName, String fileExtension) {

        String candidateName = fileName + fileExtension;
        int suffix = 0;

        File fileCheck = new File(directoryName, candidateName);
        while (fileCheck.exists()) {
            candidateName = fileName + ++suffix + fileExtension;
            fileCheck = new File(directoryName, candidateName);
        }
        return "file://" + directoryName + File.separator + candidateName;
    }

    /**
     * Always 2 when a request is made. onRequestPermissionsResult matches the literal 2, so the
     * two values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * Entry point of the wallpaper flow from both menus. If storage write permission is already
     * granted, it sets the current page as wallpaper at once. Otherwise it requests the
     * permission, and the grant arrives later in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // A rationale is shown when the user has denied the permission before. Only the
            // dialog's OK button goes on to the system request; Cancel ends the flow quietly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String dialogMessage = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener =  new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery73886_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Do Nothing
                                break;

                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(dialogMessage).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // On a grant, the wallpaper is taken from the page that is current when the result
        // arrives, not necessarily the page shown when the request was made. A denial, or an empty
        // result from a cancelled request, does nothing.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, do your file task
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Has two paths. On GINGERBREAD and later, or when WallpaperHelper prefers a chooser, it
     * exports the photo, finds or creates its MediaStore row and lets the user pick an app to
     * apply it. On older releases it streams the asset straight into WallpaperManager. Nothing
     * happens when wallpaper is unsupported.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                if (wallpaperSupported) {
                    String assetFile = getPhotoAssetPath(index);
                    if (assetFile != "") {
                        // Passes wallpaperSupported, which is true on this path, as isWallpaper,
                        // so the exported file is named "wallpaper" plus a suffix.
                        Uri outputUri = exportPhoto(index, wallpaperSupported);
                        Uri pathUri = null;
                        File permanentFile = new File(outputUri.getPath());
                        String filePath = permanentFile.getAbsolutePath();
                        // Look up or insert the image in the media store so the chooser can use it
                        ContentResolver resolver = getContentResolver();
                        String[] fields = {MediaStore.Images.Media._ID};
                        // Looks up an existing MediaStore row whose DATA column equals the file's
                        // absolute path, for example one already created by the scan broadcast. If
                        // such a row exists, its _ID becomes the content URI.
                        String where = MediaStore.Images.Media.DATA + "=? ";
                        String[] selArgs = {filePath};
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fields,
                                where, selArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int id = cursor.getInt(idx);
                            pathUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (permanentFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            pathUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                        // The cursor is closed whether or not a row was found.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (pathUri != null) {
                            // ACTION_ATTACH_DATA with an image type offers the photo to apps that
                            // accept one, such as wallpaper or contact-photo setters. The
                            // "mimeType" extra repeats the type for receivers that read it there.
                            Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setWallpaperIntent.setDataAndType(pathUri, "image/*");
                            setWallpaperIntent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(setWallpaperIntent,
                                    getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException anfe) {
                                if (WallpaperHelper.canOpenWallpaperChooser()) {
                                    WallpaperHelper.openWallpaperChooser(this);
                                } else {
                                    // Fall back to setting the wallpaper directly from the asset
									if (assetFile != "") {
										try {
											// Set before the write because the wallpaper-changed
											// broadcast can arrive once setStream has applied the
											// image, and the receiver only shows its toast while
											// this flag is true.
											wallpaperSetPending = true;
											InputStream stream = getResources().getAssets().open(assetFile);
											WallpaperManager wpm = WallpaperManager.getInstance(this);
											try {
												// The finally block closes the asset stream even
												// when setStream throws.
												wpm.setStream(stream);
											} finally {
												stream.close();
											}
											getActivityTitleForAnalytics();
										} catch (NullPointerException ne) {
											// No point handling this
										} catch (IOException io) {
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
                                }
                            }
                        }
                    }
                }
            } else {
                // Pre-GINGERBREAD path: no export or chooser, the asset is streamed straight into
                // WallpaperManager. On failure the pending flag is reset and a toast is shown.
                String assetFile = getPhotoAssetPath(index);
                if (assetFile != "") {
                    try {
                        wallpaperSetPending = true;
                        InputStream stream = getResources().getAssets().open(assetFile);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException io) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams. The input is closed before the
     * output, and closing the buffered output flushes the last partial chunk. Every IOException is
     * logged and rethrown so exportPhoto can delete the file and report the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File outputFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] chunk = new byte[8192];
            int bytesRead;
            is = new BufferedInputStream(asset.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outputFile));
            while ((bytesRead = is.read(chunk)) != -1) {
                os.write(chunk, 0, bytesRead);
            }
        } catch (IOException io) {
            io.printStackTrace();
            throw io;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
                throw io;
            }
        }
    }

    /**
     * Wraps the single-image send intent in a system chooser titled with share_using. The result
     * is null when sharing is off or the index has no asset.
     */
    private Intent createShareIntent(int index) {
        Intent chooser = null;
        if (shareEnabled) {
            Intent shareIntent = createSingleImageSendIntent(index);
            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return chooser;
    }

    /**
     * The stream extra is a content URI on the app's FileAssetProvider authority, with the asset
     * path appended. The receiving app reads the image through that provider instead of a file
     * copy. The type is always image/jpeg, whatever the file extension.
     */
    private Intent createSingleImageSendIntent(int index) {
        Intent intent = null;
        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String assetFile = getPhotoAssetPath(index);
            if (assetFile != "") {
                intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" +
                    assetFile));
            } else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Gives the asset path for a page, or an empty string when the index is outside the file array
     * or its entry is blank. Callers compare against that empty result to skip the photo. Example:
     * with three files, index 3 or -1 gives the empty string.
     */
    private String getPhotoAssetPath(int index) {
        String path = "";
        String[] filenames = getResources().getStringArray(R.array.Gallery73886_photo_files);
        if (index >= 0 && index < filenames.length) {
            if (!"".equals(filenames[index])) {
                path = "Gallery73886/gallery_534712_542273_73886" + "/" + filenames[index];
            }
        }
        return path;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery73886_activity_title);

        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts a 16dp gap between pages into pixels for the current screen. At density 2.0
		// this gives 32 pixels.
		pager.setPageMargin((int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            int initialPosition = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                initialPosition = extras.getInt("index_position", -1);
            }
            if (initialPosition != -1) {
                // Jumps without smooth scrolling, so the user lands on the chosen page without
                // seeing the pages in between.
                pager.setCurrentItem(initialPosition, false);
            }
        }
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Fills the contentAdLayout container declared in photo_main with the content ad
        // placement.
        AdLoader.load(this, adContainer, AdPlacements.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Leaving the receiver registered after destroy
        // would leak the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Applies the caption state to one page. instantiateItem returns the page's existing fragment
     * or builds it. The bounds check skips positions past the end, such as the page after the last
     * one during a scroll.
     */
    private void updateFragmentCaptions(int index, boolean captionsVisible, boolean animate) {
        if (index >= 0 && index < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager,
                    index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    // Page scrolled: keep the captions of the current and the next page in sync
    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // While page p is dragged, parts of both p and p+1 are on screen. Both are updated without
        // animation so they never show different caption states.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    // Page scroll state changed: nothing to do here
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // Page selected
    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's pendingTarget once a page is selected, then re-applies the caption
        // state to that page.
        pager.pendingTarget = null;

        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the saved state before the superclass restores the view hierarchy. A missing key
        // defaults to showing captions.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            bundle.putBoolean("CaptionState", captionsVisible);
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Every wallpaper change is broadcast, including ones made by other apps. The success
            // toast appears only while this activity has a direct write pending, and the flag is
            // then reset so one write gives one toast.
            if (Gallery73886_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery73886_Content.this.wallpaperSetPending = false;
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery73886_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent counts as reachable only when themeChecker reports the "material" theme for
        // this activity.
        return themeChecker.hasTheme(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned equivalents. Any other style id from
        // the superclass is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    public void onCreateContextMenu(ContextMenu pContextMenu, View pView, ContextMenu.ContextMenuInfo pContextMenuInfo) {
        super.onCreateContextMenu(pContextMenu, pView, pContextMenuInfo);
        pContextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // Items are told apart by group id: 1 for wallpaper and 3 for share. Every item has id 0,
        // so onContextItemSelected switches on getGroupId.
        if (wallpaperSupported) {
            pContextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            pContextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem pItem) {
        int selectedItemIdx = pager.getCurrentItem();
        boolean itemHandled = false;
        if (selectedItemIdx != -1) {
            // Each branch acts on the pager's current page, not on the view that opened the menu.
            // Group 2 is consumed without any action.
            switch (pItem.getGroupId()) {
                case 1: {
                    if (wallpaperSupported) {
                        checkStoragePermission();
                    }
                    itemHandled = true;
                    break;
                }
                case 2: {
                    itemHandled = true;
                    break;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent outgoingIntent = createShareIntent(selectedItemIdx);
                        if (outgoingIntent != null) {
                            startActivity(outgoingIntent);
                        }
                    }
                    itemHandled = true;
                }
            }
        }
        // Only groups this switch does not know reach the superclass.
        if (!itemHandled) {
            itemHandled = super.onContextItemSelected(pItem);
        }
        return itemHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu is pruned to match the feature flags. Share is then added in code
        // under R.id.share, so onOptionsItemSelected can match it like the inflated items.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = true;
        switch (item.getItemId()) {
            // The visible page animates its caption change. Other live pages, found through the
            // adapter's weak references, switch at once. Pages built later pick up the new value
            // from captionsVisible in getItem.
            case R.id.captions:
                // Toggle caption visibility on all pages
                captionsVisible = !captionsVisible;
                int currentPage = pager.getCurrentItem();
                updateFragmentCaptions(currentPage, captionsVisible, true);

                for (int i = 0; i < adapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) ((fragmentRef != null) ? fragmentRef.get() : null);
                    if (i != currentPage && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // Goes through the same permission check as the context-menu entry, so both routes
                // end in setAsWallpaper for the current page.
                checkStoragePermission();
                break;
            case R.id.share:
                // Shares the page that is current when the item is tapped. Nothing starts if no
                // share intent could be built.
                int currentIndex = pager.getCurrentItem();
                Intent outgoingIntent = createShareIntent(currentIndex);
                if (outgoingIntent != null) {
                    startActivity(outgoingIntent);
                }
                break;
            default:
                itemHandled = super.onOptionsItemSelected(item);
        }
        return itemHandled;
    }
}
