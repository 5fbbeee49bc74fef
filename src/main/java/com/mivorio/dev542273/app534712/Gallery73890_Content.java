/*
 * Shows a swipeable pager of photos whose file names, titles and captions come from three parallel
 * string-array resources, one PhotoViewerFragment per page, and offers sharing, a caption toggle
 * and set-as-wallpaper from the options and context menus. onCreate restores caption visibility,
 * builds the adapter and jumps to any "index_position" extra; the page callbacks and the captions
 * menu item keep every live fragment in step with the shared captionsVisible flag. A wallpaper
 * request goes through setWallpaperWithPermission, which may wait for onRequestPermissionsResult
 * before applyWallpaper runs. applyWallpaper either streams the asset straight to WallpaperManager
 * or exports it to the public pictures folder and offers its media-store URI to an "attach data"
 * chooser. A receiver registered in onCreate and unregistered in onDestroy shows a success toast
 * only while wallpaperPending is set.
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

public class Gallery73890_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentPosition = -1;
    /**
     * Request code used when the rationale dialog re-requests permission;
     * setWallpaperWithPermission sets it to 2, the only code onRequestPermissionsResult handles
     * itself.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate moves the pager to the page index passed in the launching intent.
     */
    private boolean applyIntentIndex = true;
    /**
     * Computed once per instance from DeviceCapabilities; when false the wallpaper menu item and
     * context entry are not offered and applyWallpaper does nothing.
     */
    private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Gates the share context entry, the share action item and createShareIntent.
     */
    private boolean shareAllowed = true;
    /**
     * Caption visibility used when there is no saved state; when false, onCreateOptionsMenu also
     * removes the captions toggle.
     */
    private boolean captionsDefault = true;

    /**
     * Listens for ACTION_WALLPAPER_CHANGED; registered in onCreate and unregistered in onDestroy,
     * so those two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager stream write and cleared on failure or when the
     * change broadcast arrives, so the success toast only follows writes this activity started.
     */
    private boolean wallpaperPending = false;
    private static ThemeChecker themeChecker = new ThemeChecker();

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes made elsewhere also broadcast; they are ignored unless a write
            // from this activity is outstanding.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Caption state shared by all pages: starts from captionsDefault, is replaced from saved state
     * in onCreate and onRestoreInstanceState, and is flipped by the captions menu item.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate and handed to each fragment the adapter builds, so it must be set
     * before the pager creates pages.
     */
    private ImageCache imageLoader = null;

    private void setWallpaperWithPermission() {
        // Set the wallpaper directly if storage permission is held. Otherwise, request permission to save the wallpaper to external storage before carrying on.
        permissionRequestCode = 2;
        // Whichever way a request is made below, the wallpaper is applied later from
        // onRequestPermissionsResult, not here; only the granted branch applies it at once.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // The user has already denied access to external storage but we might be able to gain trust. Explain the reason, and then ask again.
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes, retry the write.
                                ActivityCompat.requestPermissions(Gallery73890_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // No, don't retry the write.
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener);
                builder.create().show();
            } else {

                // Attempt/reattempt immediately for first request, and also for when the user selects "do not ask again."
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // If here, we either have permission or don't need it, so carry on.
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * On a grant for code 2 the pager's current page at callback time is applied; a denial or an
     * empty result array does nothing, and other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Carry on with the action
                    applyWallpaper(pager.getCurrentItem());

                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Entries carry their action in the group id (1 for wallpaper, 3 for share) with item id
     * Menu.NONE, so onContextItemSelected must dispatch on getGroupId.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed) {
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Forces the pinned variant of the detail style: each of the two unpinned styles maps to its
     * pinned counterpart, and any other style from the superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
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
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the shared theme checker reports the
        // "material" theme for this activity.
        return themeChecker.hasTheme(this, "material");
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
     * Groups 1, 2 and 3 are consumed and return true even when their action is disabled or yields
     * no intent; group 2 has no action, and any other group falls through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if (position != -1) {
            Intent intent = null;
            switch (item.getGroupId()) {
                case 1:
                    // wallpaper
                    if (wallpaperAllowed) {
                        setWallpaperWithPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // share
                    if (shareAllowed) {
                        intent = createShareIntent(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds an ACTION_SEND for "image/jpeg" whose EXTRA_STREAM is a content URI made from the
     * file asset provider authority plus the photo's asset path, then wraps it in a chooser titled
     * from share_using. Returns null when sharing is off or the position has no asset path, so
     * callers check before startActivity.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (shareAllowed) {
            intent = null;
            if (shareAllowed) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(position);
                // An empty path means no photo at this index, so no share intent is produced.
                if (assetPath != "") {
                    Uri assetUri = Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + assetPath);
                    intent.putExtra(Intent.EXTRA_STREAM, assetUri);
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true for the three items handled here; anything else is answered by the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.share: {
                int position = pager.getCurrentItem();
                Intent shareIntent = createShareIntent(position);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            }
            case R.id.captions: {
                // The current page animates its caption change; every other live fragment is
                // updated without animation in the loop below.
                captionsVisible = !captionsVisible;
                int position = pager.getCurrentItem();
                updateCaptionState(position, captionsVisible, true);

                int pagerCount = pagerAdapter.getCount();

                for (int i = 0; i < pagerCount; i++) {
                    // Pages the adapter has released have cleared references and are skipped; they
                    // pick up captionsVisible when getItem builds them again.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
                    if (i != position && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            }
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The share item is added in code rather than from the menu resource so it exists only when
     * shareAllowed; it reuses R.id.share so onOptionsItemSelected handles it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareAllowed) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved "CaptionState" wins over captionsDefault so rotation or screen lock keeps the
        // user's choice; a saved bundle missing the key yields true.
        setToolbarTitle(R.string.Gallery73890_activity_title);
        // Restore caption visibility if we can, when locking the screen or rotating.
        captionsVisible = savedInstanceState != null
                ? savedInstanceState.getBoolean("CaptionState", true)
                : captionsDefault;

        // Set before the adapter is created because getItem passes this loader to every new
        // fragment.
        imageLoader = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Page gap of 16 dp converted to pixels for this screen; at density 2.0 that is 32 px.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // The activity itself receives scroll and selection callbacks to keep captions in sync.
        pager.setOnPageChangeListener(this);

        if (applyIntentIndex) {
            // Start at the position passed in the intent, if any
            Bundle extras = getIntent().getExtras();
            // A missing extra or key gives -1, which leaves the pager on its first page; a valid
            // index is shown without the swipe animation.
            int index = extras != null ? getIntent().getExtras().getInt("index_position", -1) : -1;

            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Show the content ad
        AdLoader.load(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacements.Placement.CONTENT);

    }

    @Override
    public void onPageScrollStateChanged(int nextState) {
        // Nothing to do here
    }

    /**
     * During a swipe both the left page and the one coming in from the right get the current
     * caption state; position + 1 beyond the last page is dropped by updateCaptionState's range
     * check.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        updateCaptionState(position, captionsVisible, false);
        updateCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's pending target once a page is selected.
        pager.pendingTarget = null;

        // Make sure caption state matches menu choice
        updateCaptionState(position, captionsVisible, false);
    }

    /**
     * Indices outside 0..count-1 are ignored. instantiateItem returns the fragment the adapter
     * already holds for that index, or builds one, and also refreshes its weak reference in
     * fragmentRefs.
     */
    private void updateCaptionState(int fragmentIndex, boolean visible, boolean animate) {
        if ((fragmentIndex >= 0) && (fragmentIndex < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, fragmentIndex);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Saved under "CaptionState", the key onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // The flag is restored before the superclass call, with true as the default when the
            // key is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * FragmentStatePagerAdapter keeps fragments only for pages near the current one, so
     * fragmentRefs holds weak references by position that the captions toggle can walk without
     * keeping released pages alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Weak references to the fragments created by the pager, by position.
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Resources resources = getResources();
            Fragment result = null;
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery73890_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery73890_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery73890_photo_captions);

                if ((files != null) && (titles != null) && (captions != null)) {
                    result = PhotoViewerFragment.newInstance("Gallery73890/gallery_534712_542273_73890/" + files[position], titles[position], captions[position], captionsVisible, imageLoader);
                }
            }
            return result;
        }

        /**
         * Any older reference at this position is cleared before the new one is stored, so the map
         * keeps one entry per index.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }

        /**
         * The entry stays in the map but is cleared, so the captions loop sees a null referent and
         * skips that index.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public int getCount() {
            // Page count is the length of the files array, read from resources on each call.
            return getResources().getStringArray(R.array.Gallery73890_photo_files).length;
        }
    }

    /**
     * Below API 9, unless WallpaperHelper prefers the chooser, the asset is streamed straight to
     * WallpaperManager; otherwise the photo is copied to external storage and offered to an
     * "attach data" chooser. Only direct stream writes, including the chooser fallback, set
     * wallpaperPending and so lead to the success toast.
     */
    private void applyWallpaper(int position) {

        if (wallpaperAllowed) {
// Below API 9, unless the helper prefers the chooser, set the stream on WallpaperManager directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {

                if (wallpaperAllowed) {
                    String assetPath = getPhotoAssetPath(position);
                    if (assetPath != "") {
                        InputStream is = null;
                        try {
                            // Set before the write so the receiver treats the resulting change
                            // broadcast as this activity's; reset on IOException so a later
                            // unrelated change shows no toast.
                            wallpaperPending = true;
                            is = getResources().getAssets().open(assetPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(is);
                            } finally {
                                // Closed in finally so the asset stream is released even when
                                // setStream throws; that IOException then reaches the catch below.
                                is.close();
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {

                if (wallpaperAllowed) {
                    String assetPath = getPhotoAssetPath(position);
                    if (assetPath != "") {
                        Uri wallpaperUri = null;
                        Uri photoUri = exportPhotoToStorage(position, wallpaperAllowed);

                        File wallpaperFile = new File(photoUri.getPath());
                        String filePath = wallpaperFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Looks up an existing media-store row by the file's absolute path; if
                        // none is found but the file exists, a row with just that path is
                        // inserted. Either way the chooser gets a content URI for the image rather
                        // than the file URI.
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new
                                        String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (wallpaperFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            wallpaperUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        // Closed only after both branches because the insert branch runs while the
                        // cursor is still open.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (wallpaperUri != null) {
                            // ACTION_ATTACH_DATA with an image MIME type lets the user pick a "set
                            // as" handler; NEW_TASK is added to the chooser intent that wraps it.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
// No activity handles the chooser: fall back to the helper's dialog, or set the stream directly.
                                if (WallpaperHelper.canOpenWallpaperChooser()) {
                                    // The helper's own chooser is preferred; only when it is
                                    // unavailable is the asset stream written directly, as in the
                                    // pre-API 9 route.
                                    WallpaperHelper.openWallpaperChooser(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            InputStream is = null;
                                            try {
                                                wallpaperPending = true;
                                                is = getResources().getAssets().open(assetPath);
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
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    private Uri exportPhotoToStorage(int position, boolean isWallpaper) {
        Uri outputUri = null;
        Uri uri = null;
        File outputFile = null;
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            uri = Uri.parse(assetPath);
            if (uri != null) {
                String extension = "";
                String baseName = "";
                String lastSegment = uri.getLastPathSegment();
                extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                if (isWallpaper) {
                    if ((lastSegment != null) && !"".equals(lastSegment)) {
                        baseName = "wallpaper";
                        extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if ((lastSegment != null) && !"".equals(lastSegment)) {
                        baseName = lastSegment;
                    } else {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }

                File exportFileDir = null;

                // API 8 and later use the platform pictures directory; older releases build the
                // same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

                    exportFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");

                } else {
                    exportFileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
                }

                // Creates the folder and any missing parents on first export.
                if (!exportFileDir.exists()) {
                    exportFileDir.mkdirs();
                }

                String absolutePath = exportFileDir.getAbsolutePath();
                if (absolutePath != null) {
                    String localName = nextAvailableFileName(absolutePath, baseName, extension);
                    if (localName != null) {
                        outputUri = Uri.parse(localName);
                        if (outputUri != null) {
                            outputFile = new File(outputUri.getPath());
                        }
                    }
                }

                if (outputFile != null) {
                    try {
                        // openFd needs the asset stored uncompressed in the package. On any
                        // IOException the trace is printed, the partial file removed and the failure
                        // reported, and the URI is still returned.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), outputFile);
                        // Asks the media scanner to index the new file so the media-store lookup
                        // and gallery apps can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return outputUri;
    }


    /**
     * Copies the descriptor's bytes through an 8 KB buffer until read returns -1. Both streams are
     * closed in finally; closing the buffered output writes its remaining bytes, and any
     * IOException is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destination) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buf = new byte[8192];
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destination));
            int readBytes = 0;
            while ((readBytes = is.read(buf)) != -1) {
                os.write(buf, 0, readBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Returns the gallery-relative asset path for an index, or an empty string when the index is
     * out of range or its entry is blank; every caller treats the empty string as "no photo".
     */
    private String getPhotoAssetPath(int photoIndex) {
        String assetPath = "";
        String[] files = getResources().getStringArray(R.array.Gallery73890_photo_files);
        if ((photoIndex >= 0) && (photoIndex < files.length)) {
            if (!"".equals(files[photoIndex])) {
                assetPath = "Gallery73890/gallery_534712_542273_73890/" + files[photoIndex];
            }
        }
        return assetPath;
    }

    private static String nextAvailableFileName(String dirname, final String name, final String extension) {
        // Append a counter to the name until no file with that name exists.
        File file = new File(dirname, name + extension);
        int count = 0;
        while (file.exists()) {
            count++;
            file = new File(dirname, name + count + extension);
        }
        return "file://" + dirname + File.separator + file.getName();
    }
}
