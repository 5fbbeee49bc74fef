/*
 * Shows a swipeable viewer for a fixed set of bundled photos, one page per entry in the photo-file
 * string array, and lets the user toggle captions, share the current photo or set it as wallpaper.
 * PhotoPagerAdapter builds a PhotoViewerFragment per page from three parallel string arrays and
 * keeps weak references to live fragments so a caption toggle can reach pages already created.
 * Wallpaper requests pass through ensureStoragePermission and then setAsWallpaper, which either
 * streams the asset into WallpaperManager or exports it to shared Pictures storage and offers a
 * "set as" chooser. The captionsVisible flag is saved in the instance bundle, read in onCreate,
 * and pushed to fragments on scroll, selection and toggle. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast only while awaitingWallpaperSet is raised.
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
 * The activity is its own ViewPager page-change listener, so caption state is reapplied to pages
 * as they scroll into view.
 */
public class Gallery73884_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so one checker is shared by every instance of this activity; it is used only to
     * decide whether the parent screen can be reached.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    /**
     * Turns the system wallpaper-changed broadcast into a success toast, but only for changes this
     * screen started.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The flag is lowered after one toast, so later wallpaper changes made by other apps
            // produce no message.
            if(awaitingWallpaperSet)
            {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                awaitingWallpaperSet = false;
            }
        }
    }

    @Override
    protected boolean isParentReachable()
    {
        // Up navigation is allowed only when the checker reports the "material" theme for this
        // activity.
        return themeChecker.hasTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent activities are named in a resource array rather than in code.
        return getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    /**
     * Required by the listener interface; scroll state changes need no caption work.
     */
    @Override
    public final void onPageScrollStateChanged(int position)
    {
    }

    @Override
    public final void onPageScrolled(int pagePos, float offset, int offsetPixels)
    {
        // While dragging, both the left page (pagePos) and the one entering from the right
        // (pagePos + 1) are visible, so both get the current state without animation. On the last
        // page pagePos + 1 equals the count and is ignored by the range check.
        updateFragmentCaptions(pagePos, captionsVisible, false);
        updateFragmentCaptions(pagePos + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Clears the pager's pendingTarget once a page is selected, before captions are applied to
        // it.
        pager.pendingTarget = null;
        updateFragmentCaptions(position, captionsVisible, false);

    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return(getString(R.string.Gallery73884_activity_title));
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // A fixed category string, the same for every photo shown here.
        return("Photo");
    }

    /**
     * Applies caption visibility to one page. Going through adapter.instantiateItem returns the
     * fragment already in place or creates one through getItem, and also refreshes its weak
     * reference, so calling this can build a fragment.
     */
    private void updateFragmentCaptions(int position, boolean visible, boolean animate)
    {
        // Positions outside 0 to count - 1 are ignored; for 12 photos, -1 and 12 both do nothing.
        if(position >= 0 && position < adapter.getCount())
        {
            PhotoViewerFragment fragment =
                    ((PhotoViewerFragment)adapter.instantiateItem(pager, position));
            if(fragment != null)
            {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Page count and content come from resource arrays; the state adapter releases offscreen
     * fragments and saves their state, which is why only weak references are kept.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps a page position to its latest fragment. destroyItem clears a reference but keeps
         * its key, so a lookup can return a reference whose get() is null and callers must check
         * both.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // The array is read on each call, so the page count always equals the number of photo
            // file entries.
            return(getResources()
                    .getStringArray(R.array.Gallery73884_photo_files).length);
        }

        @Override
        public Fragment getItem(int position)
        {
            Resources res = getResources();
            String[] photos;
            String[] titles;
            String[] captions;

            // Titles and captions are indexed by the same position as photos, so both arrays must
            // be at least as long as the photo array. With no resources the page gets null.
            if(res != null &&
                    (photos = res.getStringArray(R.array.Gallery73884_photo_files)) != null &
                    (titles = res.getStringArray(R.array.Gallery73884_photo_titles)) != null &
                    (captions = res.getStringArray(R.array.Gallery73884_photo_captions)) != null)
            {
                // The fragment receives the asset path, built with the same prefix as
                // getPhotoPath, plus the current caption state and the shared image cache.
                return(PhotoViewerFragment.newInstance(
                        "Gallery73884/gallery_534712_542273_73884/" + photos[position],
                        titles[position],
                        captions[position],
                        captionsVisible,
                        imageCache));
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Super returns the fragment already added for this position, or creates one through
            // getItem.
            Object item = super.instantiateItem(container, position);

            if(item != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                // Any older reference for the same position is cleared before being replaced, so
                // each position holds at most one fragment.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if(ref != null)
                {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // After super removes the fragment, its reference is cleared so a toggle skips the
            // released page.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if(ref != null)
            {
                ref.clear();
            }
        }
    }
    
    /**
     * Both are assigned in onCreate; every method that touches them assumes onCreate has run.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
	/**
	 * Controls whether onCreate jumps to the page named by the "index_position" extra.
	 */
	private boolean useIntentIndex = true;
    
    /**
     * Evaluated once per instance. When false, the wallpaper menu entries are removed and
     * setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;

    /**
     * Gives the caption state when nothing was saved, and when false the captions menu item is
     * removed.
     */
    private boolean captionsDefault = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Raised just before a direct wallpaper set and lowered on failure or when the change
     * broadcast arrives.
     */
    private boolean awaitingWallpaperSet = false;

    /**
     * Starts from the default; onCreate then overwrites it from the saved bundle when one exists.
     */
    private boolean captionsVisible = captionsDefault;
    private ImageCache imageCache = null;
    /**
     * Kept in a field so the rationale dialog's listener can pass it later; it is always 2,
     * matching the case in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    @Override
    protected int getDetailOverridesResId()
    {
        // Only the two unpinned detail styles are swapped for their pinned versions; any other
        // style passes through unchanged.
        int resId = super.getDetailOverridesResId();

        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if(resId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return(resId);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    @SuppressWarnings("deprecation")
    private Uri exportPhoto(int position, boolean forWallpaper)
    {
        // Copies the asset to a Pictures subfolder under a unique name, then asks the media
        // scanner to index it. Returns null when there is no photo for the position. A failed copy
        // is printed, removed and reported, and the Uri is still returned.
        Uri newUri = null;
        // An empty string means the position is out of range or its array entry is blank.
        String photoPath = getPhotoPath(position);
        if(photoPath == "")
        {
            return null;
        }
        Uri photoUri = Uri.parse(photoPath);

        if(photoUri != null)
        {
            File dest = null;
            String filename = photoUri.getLastPathSegment();
            // The extension keeps its dot: "rose.png" gives ".png".
            String extension = filename.substring(filename.lastIndexOf("."));

            // Example: forWallpaper with "rose.png" gives filename "wallpaper" and extension
            // ".png", so the copy becomes wallpaper.png, or wallpaper1.png if that exists.
            if(forWallpaper)
            {
                if(filename == null || "".equals(filename))
                {
                    filename = "wallpaper";
                    extension = ".jpg";
                }
                else
                {
                    extension = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                }
            }
            else if(filename == null || "".equals(filename))
            {
                filename = "image";
                extension = ".jpg";
            }

            File destFolder;
            // From API 8 the public Pictures directory is used; older builds build the same
            // location from the external storage root.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
            }
            else
            {
                destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
            }

            if(!destFolder.exists())
            {
                // The mkdirs result is not checked; a folder that could not be made shows up as an
                // IOException from the copy below.
                destFolder.mkdirs();
            }

            String path = destFolder.getAbsolutePath();
            String uri = null;
            if(path != null)
            {
                // The unique name keeps earlier exports from being overwritten.
                uri = uniqueFilePath(path, filename, extension);
            }
            if(uri != null)
            {
                newUri = Uri.parse(uri);
                if(newUri != null)
                {
                    dest = new File(newUri.getPath());
                }
            }
            if(dest != null)
            {
                try
                {
                    // openFd works only for assets stored uncompressed in the package; otherwise
                    // it throws an IOException, which is handled below.
                    AssetFileDescriptor source = getResources().getAssets().openFd(photoPath);
                    copyAsset(source, dest);
                    // The scan broadcast asks the media scanner to index the new file so it can
                    // later be found in MediaStore.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
                    sendBroadcast(mediaScanIntent);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    // The partial copy is deleted so the Pictures folder keeps no truncated file.
                    dest.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

        return newUri;
    }

    private static String uniqueFilePath(String path, String filename, String extension)
    {
        String filenameWithExt = filename + extension;
        File file = new File(path, filenameWithExt);
        int i = 0;
        while(file.exists())
        {
            ++i;
            filenameWithExt = filename + i + extension;
            file = new File(path, filenameWithExt);
        }
        return("file://" + path + File.separator + filenameWithExt);
    }

    /**
     * If write permission is already held, the current page goes straight to setAsWallpaper.
     * Otherwise permission is requested, with an explanation dialog first when the platform asks
     * for one, and a grant continues in onRequestPermissionsResult.
     */
    private void ensureStoragePermission()
    {
        permissionRequestCode = 2;

        // See if we have permission to write the photo file.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)
        {
            // The platform returns true when the user denied the request before without choosing
            // not to be asked again.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Before we request the permission, explain what we need it for.

                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Cancel and any other button fall to default and do nothing, so the
                        // wallpaper flow ends there.
                        switch(which)
                        {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery73884_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                            break;
                        default:
                            break;
                        }
                    }
                };

                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            }
            else
            {
                // The literal 2 is the same code the result callback checks.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else
        {
            // Permission is already granted, so the page showing now is used.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
        case 2:
            // An interrupted request delivers empty arrays, which counts as a denial here.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setAsWallpaper(pager.getCurrentItem());
            }
            break;
        default:
            // Other request codes are left to the base activity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Copies an asset to a file in buffered 8 KB chunks. I/O errors are printed and rethrown so
     * exportPhoto can remove the file and report the failure.
     */
    private static void copyAsset(AssetFileDescriptor sourceFd, File dest) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            // 8 * 1024 = 8192 bytes per read.
            byte[] buffer = new byte[8 * 1024];
            int numBytes;

            in = new BufferedInputStream(sourceFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            // read returns -1 at end of stream; any other value is the number of bytes to write
            // from the start of the buffer.
            while((numBytes = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, numBytes);
            }
        }
        catch(IOException e)
        {
            // so we dont swallow the exception
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if(in != null)
                {
                    in.close();
                }
                if(out != null)
                {
                    // Closing the buffered output stream flushes the last buffered bytes, so the
                    // file is complete only after this call.
                    out.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND intent whose stream is a content Uri for the asset,
     * or null when sharing is off or the position has no photo.
     */
    private Intent createShareIntent(int position)
    {
        Intent intent = null;

        if(shareEnabled)
        {
            Intent shareIntent = null;

            if(shareEnabled)
            {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String photoPath = getPhotoPath(position);
                if(photoPath != "")
                {
                    // The Uri is the provider authority followed by the asset path, so the
                    // receiving app reads the photo through that provider rather than from a file.
                    Uri shareUri =
					Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider" + "/" + photoPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                }
                else
                {
                    // Nulling the intent here makes the method return null instead of a chooser
                    // with no stream.
                    shareIntent = null;
                }
            }

            if(shareIntent != null)
            {
                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return(intent);
    }

    /**
     * Builds the assets path for a page. For a three-entry array, position 5 returns "", and so
     * does a position whose entry is blank.
     */
    private String getPhotoPath(int position)
    {
        String[] photos = getResources().
                getStringArray(R.array.Gallery73884_photo_files);
        if((position >= 0 && position < photos.length) && !"".equals(photos[position]))
        {
            String photoPath = "Gallery73884/gallery_534712_542273_73884/" + photos[position];
            return(photoPath);
        }
        return("");
    }

    /**
     * Uses one of two strategies: on older platforms, unless WallpaperHelper prefers a chooser,
     * the asset is streamed into WallpaperManager. Otherwise it is exported to Pictures, given a
     * MediaStore Uri and handed to a "set as" chooser.
     */
    private void setAsWallpaper(int position)
    {
        if(wallpaperEnabled)
        {
            // Older platforms set the wallpaper directly unless the helper reports a chooser.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser())
            {
                if(wallpaperEnabled)
                {
                    // this code sets the wallpaper directly
                    String photoPath = getPhotoPath(position);
                    if(photoPath != "")
                    {
                        try
                        {
                            // Raised before setStream so the wallpaper-changed broadcast it causes
                            // shows the success toast.
                            awaitingWallpaperSet = true;
                            InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                            try
                            {
                                WallpaperManager.getInstance(Gallery73884_Content.this).setStream(wallpaperStream);
                            }
                            finally
                            {
                                // The asset stream is closed whether or not setStream throws.
                                wallpaperStream.close();
                            }

                            getActivityTitleForAnalytics();
                        }
                        catch(IOException e)
                        {
                            // Lowered on failure so a later wallpaper change made elsewhere shows
                            // no toast.
                            awaitingWallpaperSet = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else
            {
                if(wallpaperEnabled)
                {
                    String photoPath = getPhotoPath(position);
                    if(photoPath != "")
                    {
                        // wallpaperEnabled is true in this branch, so the export is named
                        // "wallpaper" plus the source extension.
                        Uri wallpaperUri = exportPhoto(position, wallpaperEnabled);
                        File wallpaperFile = new File(wallpaperUri.getPath());

                        String filePath = wallpaperFile.getAbsolutePath();
                        String[] projection = new String[]{MediaStore.Images.Media._ID};
                        // Match the file path with images media file path in android database.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath},
                                null);
                        // scanUri ends up as the content Uri of the file's MediaStore row, whether
                        // that row is found or inserted here.
                        Uri scanUri = null;
                        if(cursor != null && cursor.moveToFirst())
                        {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Example: a row with _ID 42 gives EXTERNAL_CONTENT_URI with "/42"
                            // appended.
                            scanUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else
                            if(wallpaperFile.exists())
                            {
                                // The scan broadcast is asynchronous, so the row may not exist
                                // yet. One is then inserted with the file path so the chooser
                                // still gets a content Uri.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                scanUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        // The cursor is closed on both the found and the inserted paths.
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                        if(scanUri != null)
                        {
                            // ACTION_ATTACH_DATA with an image type lists apps that can use the
                            // picture, such as the system wallpaper setter.
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(scanUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen app start in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try
                            {
                                startActivity(chooser);
                            }
                            catch(ActivityNotFoundException e)
                            {
                                // When no activity handles the chooser, WallpaperHelper's own
                                // wallpaper chooser is tried first. Failing that, the asset is set
                                // directly, as on older platforms.
                                if(WallpaperHelper.canOpenWallpaperChooser())
                                {
                                    WallpaperHelper.openWallpaperChooser(this);
                                }
                                else
                                {
                                    try
                                    {
                                        if(photoPath != "")
                                        {
                                            try
                                            {
                                                // Raised before setStream for the same reason as in
                                                // the direct branch, so the broadcast shows the
                                                // success toast.
                                                awaitingWallpaperSet = true;
                                                InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                                                try
                                                {
                                                    WallpaperManager.getInstance(Gallery73884_Content.this).setStream(wallpaperStream);
                                                }
                                                finally
                                                {
                                                    wallpaperStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            }
                                            catch(IOException e2)
                                            {
                                                awaitingWallpaperSet = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch(NullPointerException exception)
                                    {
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
     * Dispatches on the group ids added in onCreateContextMenu: 1 for wallpaper and 3 for share.
     * Group 2 is consumed with no action, and any other group goes to the base class.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = false;
        int pos = pager.getCurrentItem();
        if(pos != -1)
        {
            switch(item.getGroupId())
            {
                case 1: // set as wallpaper
                    if(wallpaperEnabled)
                    {
                        // Wallpaper always passes through the permission check, which then calls
                        // setAsWallpaper.
                        ensureStoragePermission();
                    }
                    result = true;
                    break;

                case 2:
                    result = true;
                    break;

                case 3: // share
                    if(shareEnabled)
                    {
                        Intent shareIntent = createShareIntent(pos);
                        if(shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    // Share is reported handled even when disabled or when no intent could be
                    // built.
                    result = true;
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = false;
        // The menu is inflated in full and then pruned to match the settings.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            // Remove the captions if the global settings say so.
            if (!captionsDefault) {
                // With captions off by default, the toggle is removed as well.
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(shareEnabled)
        {
            // Added in code with the R.id.share id so onOptionsItemSelected handles it like an
            // inflated item.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

            if(item != null)
            {
                // Share always sits in the toolbar. It is added after inflation, so it follows the
                // inflated items.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }

            }
        }

        // The base class result decides whether the menu is shown.
        result = super.onCreateOptionsMenu(menu);
        return(result);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        switch(item.getItemId())
        {
            case R.id.share:    // Share the current photo.
                result = true;
                // A null intent means no photo at the current position, so nothing is started.
                Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            case R.id.captions:
                // The shared flag changes first, so fragments that getItem creates later start
                // with the new state.
                captionsVisible = !captionsVisible;

                int index = this.pager.getCurrentItem();
                // The visible page animates; the rest of the tracked fragments switch at once, and
                // cleared references or released fragments are skipped.
                updateFragmentCaptions(index, captionsVisible, true);
                for(int i = 0; i < adapter.getCount(); ++i)
                {
                    WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)(ref != null ? ref.get() : null);
                    if(i != index && fragment != null)
                    {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                result = true;
                break;

            case R.id.set_as_wallpaper:
                // Unlike the context menu path, this does not check wallpaperEnabled here; the
                // item is removed from the menu when it is false, and setAsWallpaper checks it
                // again.
                ensureStoragePermission();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return(result);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            // Defaults to true when the key is missing; onCreate reads the same key, so the value
            // is applied twice with the same result.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /*
     * Save whether captions are shown.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stored under "CaptionState", the key both onCreate and onRestoreInstanceState read.
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState != null)
        {
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Set the action bar title.
        setToolbarTitle(R.string.Gallery73884_activity_title);

        // Caption state must be set before the adapter is created, because getItem passes
        // captionsVisible to each new fragment.
        if(savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsDefault;
        }
        // One cache instance is passed to every fragment that getItem creates.
        imageCache = ImageCache.getInstance(Gallery73884_Content.this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)(findViewById(R.id.pager));
        // 16 dp converted to pixels for the gap between pages: at density 2.0 that is 32 px.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            // Go to the image specified by the Intent.
            Bundle extras = getIntent().getExtras();
            int idx = -1;
            if(extras != null)
            {
                // A missing extra gives -1, which leaves the pager on page 0.
                idx = extras.getInt("index_position", -1);
            }
            if(idx != -1)
            {
                // false jumps to the page without a smooth-scroll animation.
                this.pager.setCurrentItem(idx, false);
            }
        }
        LinearLayout ad = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, ad, AdPlacements.Placement.CONTENT);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return(true);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() { return(true); }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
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
     * All items use id 0, so the group id alone identifies the action; groups 1 and 3 must match
     * the cases in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        if(wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        
        if(shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
