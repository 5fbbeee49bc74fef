/*
 * Shows bundled asset photos in a swipeable pager, with one fragment per entry of the photo-files
 * string array, and lets the user share the current photo or set it as wallpaper. The context menu
 * and options menu both lead to createShareIntent or requestStoragePermission. Once write
 * permission is held, setAsWallpaper either streams the asset into WallpaperManager or exports it
 * with exportImage, registers it in MediaStore and offers it through a chooser. A wallpaperPending
 * flag is set before a direct wallpaper write and cleared by the WALLPAPER_CHANGED receiver, which
 * shows the success toast. Caption visibility is one activity-wide flag, saved under
 * "CaptionState" and pushed into fragments on scroll, on selection and on toggle.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery73883_Content
extends MivorioActivity
implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so it is shared by every instance of this activity; isParentReachable is its only
     * user here.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * The adapter and pager are assigned in onCreate, and every menu, page and permission callback
     * uses them without a null check.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 in requestStoragePermission, which is the same value that
     * onRequestPermissionsResult matches to continue the wallpaper action.
     */
    private int permissionRequestCode;
    int lastIndex = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean restorePosition = true;
    /**
     * False on devices that DeviceCapabilities reports as lacking wallpaper support. It then
     * removes the wallpaper menu entries and makes setAsWallpaper do nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * True from just before a direct setStream until the WALLPAPER_CHANGED broadcast arrives or
     * the write fails. It keeps wallpaper changes made elsewhere from producing a success toast
     * here.
     */
    private boolean wallpaperPending = false;
    /**
     * This starting value is always overwritten in onCreate, either from saved state or from
     * captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate and handed to every fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    private Uri exportImage(int position, boolean forWallpaper)
    {
        File targetFile = null;
        String photoPath = getPhotoPath(position);
        if (photoPath != "")
        {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null)
            {
                String name = photoUri.getLastPathSegment();
                // The extension keeps its dot, so "rose.png" gives ".png".
                String extension = name.substring(name.lastIndexOf("."));
                if (forWallpaper)
                {
                    if (name != null && !"".equals(name))
                    {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                    else
                    {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (name == null || "".equals(name))
                {
                    name = "image";
                    extension = ".jpg";
                }
                File directory;
                // From API 8 the Pictures folder comes from getExternalStoragePublicDirectory.
                // Older devices build the same path by hand from the external storage root, with
                // the same fixed subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
                }
                // Creates the subfolder and any missing parents on the first export.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUrl(absolutePath, name, extension);
                }
                Uri fileUri;
                if (absolutePath != null)
                {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        targetFile = new File(fileUri.getPath());
                    }
                }
                else
                {
                    fileUri = null;
                }
                if (targetFile != null)
                {
                    try
                    {
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), targetFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore lookup in setAsWallpaper can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return fileUri;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String uniqueFileUrl(String folder, String baseName, String extension)
    {
        String filename = baseName + extension;
        File file = new File(folder, filename);
        int i = 0;
        while (file.exists())
        {
            i += 1;
            filename = baseName + i + extension;
            file = new File(folder, filename);
        }
        return "file://" + folder + File.separator + filename;
    }

    /**
     * Streams the asset descriptor's bytes into destFile, creating or truncating it. Both streams
     * are closed on success and on failure. Any IOException is printed and passed to the caller,
     * and in exportImage that caller deletes the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile)
    throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            try
            {
                // Copies in 8 KB chunks until read returns -1. Each chunk writes only the bytes
                // actually read, so the final short chunk adds no stale bytes.
                byte[] buffer = new byte[8192];
                in = new BufferedInputStream(assetFd.createInputStream());
                out = new BufferedOutputStream(new FileOutputStream(destFile));
                for (;;)
                {
                    int bytesRead = in.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    out.write(buffer, 0, bytesRead);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Rethrown so the outer handler can close the streams before the failure leaves
                // the method.
                throw e;
            }
        }
        catch (Throwable throwable)
        {
            // close whatever was opened before passing the failure on
            try
            {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
            // The original failure goes on to the caller after cleanup. If a close fails first,
            // that close exception is thrown instead.
            throw throwable;
        }
        // Closing out flushes the buffered tail to disk; without it the last part of the image
        // could be missing from the file.
        try
        {
            in.close();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Serves as the entry point for both wallpaper menu actions. Without WRITE_EXTERNAL_STORAGE it
     * requests the permission, first showing an explanation dialog when the system says a
     * rationale is due. The wallpaper is then set later from onRequestPermissionsResult under
     * request code 2.
     */
    private void requestStoragePermission()
    {
        this.permissionRequestCode = 2;
        // If the permission is already held, the current page is set as wallpaper at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                        // Only the positive button goes on to the system permission request.
                        // Any other answer drops the wallpaper action.
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery73883_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery73883_Content.this.permissionRequestCode);
                            break;
                        default:
                            break;
                        }
                    }
                };
                // One listener serves both buttons; cancel and dismissal take the default branch
                // and do nothing.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else
            {
                // Uses the literal 2, which matches permissionRequestCode and the case in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else
        {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Ignores out-of-range positions, so callers may pass position + 1 on the last page. The
     * overridden instantiateItem returns the fragment the adapter already holds for that page, or
     * builds it through getItem, and it records a weak reference to it.
     */
    private void updateFragmentCaption(int position, boolean visible, boolean animate)
    {
        if ((position >= 0) && (position < this.pagerAdapter.getCount()))
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg. Its stream is a content Uri made of the
     * FileAssetProvider authority followed by the asset path, and the intent is wrapped in a
     * chooser. It returns null when sharing is off or the position has no photo, and both callers
     * check for null before startActivity.
     */
    private Intent createShareIntent(int position)
    {
        Intent chooserIntent = null;
        if (this.shareEnabled)
        {
            Intent sendIntent;
            if (this.shareEnabled)
            {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + photoPath));
                } else {
                    sendIntent = null;
                }
            }
            else
            {
                sendIntent = null;
            }
            if (sendIntent != null) {
                chooserIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return chooserIntent;
    }

    /**
     * Turns a pager position into an asset path by putting the gallery folder in front of the
     * matching photo-files entry. It returns an empty string for a negative or too-large position
     * or for a blank entry, and every caller checks for that before touching assets.
     */
    private String getPhotoPath(int position)
    {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery73883_photo_files);
        return (position >= 0) && (position < photoFiles.length) && (!"".equals(photoFiles[position]))
                ? "Gallery73883/gallery_534712_542273_73883/" + photoFiles[position] : "";
    }

    /**
     * Two paths. Below API 9, when WallpaperHelper.prefersChooser() is false, the asset is streamed
     * straight into WallpaperManager. Otherwise the image is exported, given a MediaStore content
     * URI, and offered to "set as" handlers through an ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int position)
    {
        Uri contentUri = null;
        if (this.wallpaperEnabled)
        {
            // The direct path, which writes the wallpaper without any chooser or exported file.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.prefersChooser()))
            {
                String photoPath = getPhotoPath(position);
                if (photoPath != "")
                {
                    try
                    {
                        // Set before setStream so that the WALLPAPER_CHANGED broadcast that
                        // follows finds it true and the receiver shows the success toast.
                        this.wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                        finally
                        {
                            // The asset stream is closed whether setStream succeeds or throws.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        // Reset so that a later wallpaper change from another source does not
                        // bring a success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (this.wallpaperEnabled)
            {
                String photoPath = getPhotoPath(position);
                if (photoPath != "")
                {
                    // forWallpaper is wallpaperEnabled, which is true in this branch, so the
                    // exported file is named "wallpaper" plus a counter if needed.
                    Uri fileUri = exportImage(position, this.wallpaperEnabled);
                    File file = new File(fileUri.getPath());
                    String filePath = file.getAbsolutePath();
                    // Looks for a MediaStore image row whose _data column equals the exported
                    // path, so an already scanned file reuses its id.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID }, "_data=? ", new String[] { filePath }, null);
                    if ((cursor != null) && (cursor.moveToFirst()))
                    {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // For example, id 57 gives EXTERNAL_CONTENT_URI with "/57" appended.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (file.exists())
                    {
                        // If there is no row yet, for example because the scanner has not reached
                        // the file, a row is inserted that holds only the file path.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, filePath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentUri != null)
                    {
                        // ATTACH_DATA with a content Uri offers the image to apps that accept it;
                        // the "mimeType" extra repeats the type for handlers that read it there.
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(contentUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen handler start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            // When nothing can handle the chooser, the system wallpaper chooser is
                            // tried first, if WallpaperHelper reports that it can be opened.
                            if (WallpaperHelper.canOpenWallpaperChooser())
                            {
                                WallpaperHelper.openWallpaperChooser(this);
                            }
                            else
                            {
                                // no "set as" handler: set the wallpaper directly
                                try
                                {
                                    if (photoPath != "")
                                    {
                                        try
                                        {
                                            this.wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(photoPath);
                                            try
                                            {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            }
                                            finally
                                            {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException e)
                                        {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException npe) {}
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
        // During a swipe both the leaving page and the incoming page are visible, so both get the
        // current caption state without animation. A position + 1 past the end is ignored.
        updateFragmentCaption(position, this.captionsVisible, false);
        updateFragmentCaption(position + 1, this.captionsVisible, false);
    }

    /**
     * Clears pager.pendingTarget before refreshing the caption of the given page.
     */
    @Override
    public final void onPageSelected(int position)
    {
        this.pager.pendingTarget = null;
        updateFragmentCaption(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery73883_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style from the parent for its pinned counterpart, keeping the
     * with-image or no-image choice; any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Parent navigation is offered only when themeChecker detects the "material" theme.
        return themeChecker.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Dispatches by group id, matching onCreateContextMenu: group 1 leads to wallpaper and group 3
     * to share. Group 2 is consumed with no action, and other groups go to super. Groups 1 to 3
     * report the item as handled even when the matching feature is off.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = this.pager.getCurrentItem();
        boolean handled;
        if (position != -1)
        {
            switch (item.getGroupId())
            {
            case 1:
                if (this.wallpaperEnabled) {
                    requestStoragePermission();
                }
                break;
            case 2:
                break;
            case 3:
                if (this.shareEnabled)
                {
                    Intent shareIntent = createShareIntent(position);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery73883_activity_title);
        if (savedInstanceState != null) {
            // The saved flag takes priority over captionsEnabled, and a missing key counts as
            // visible.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabled;
        }
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for wallpaper changes so the success toast appears once a direct wallpaper write
        // has taken effect.
        registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = ((PhotoViewPager)findViewById(R.id.pager));
        // The page margin is 16 dp converted to pixels. At density 2.0 that gives 32 px.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // The activity is its own page listener, which keeps captions in step as pages scroll and
        // settle.
        this.pager.setOnPageChangeListener(this);
        if (this.restorePosition)
        {
            Bundle extras = getIntent().getExtras();
            int index;
            if (extras != null) {
                // Without the extra, or when it is -1, the pager keeps the page it starts on.
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }
            if (index != -1) {
                // Passing false jumps straight to the page with no scroll animation.
                this.pager.setCurrentItem(index, false);
            }
        }
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.Placement.CONTENT);
    }

    /**
     * Group ids 1 and 3 must stay in step with the switch in onContextItemSelected; item ids are
     * all 0, so only the group tells the items apart.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions and wallpaper items when those features are off. It then adds a share
     * item that always shows in the app bar with a share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled)
        {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
        case R.id.share:
            Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            break;
        case R.id.captions:
        {
            // Flips the shared flag. The current page animates the change, and other live
            // fragments switch at once.
            this.captionsVisible = !this.captionsVisible;
            int index = this.pager.getCurrentItem();
            updateFragmentCaption(index, this.captionsVisible, true);
            for (int i = 0; i < this.pagerAdapter.getCount(); i++)
            {
                // Only weak references are held, so fragments that were destroyed or collected
                // give null and are skipped. getItem passes the current flag when such pages are
                // recreated.
                WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(i);
                PhotoViewerFragment fragment = (PhotoViewerFragment)(ref != null ? ref.get() : null);
                if ((i != index) && (fragment != null)) {
                    fragment.setCaptionsVisible(this.captionsVisible, false);
                }
            }
            break;
        }
        case R.id.set_as_wallpaper:
            requestStoragePermission();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here. A grant sets the wallpaper for whichever page is
     * current when the answer arrives, while a denial or an empty result, as when the request is
     * cancelled, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
        case 2:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setAsWallpaper(this.pager.getCurrentItem());
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restores the caption flag before super restores the view hierarchy, so restored pages
        // read the right state.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState read.
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
        }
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

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * Acts only while wallpaperPending is true and then clears it, so each direct wallpaper write
     * shows at most one success toast.
     */
    private final class WallpaperReceiver
    extends BroadcastReceiver
    {
        private WallpaperReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (Gallery73883_Content.this.wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery73883_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Creates one PhotoViewerFragment per photo entry and keeps weak references by position, so
     * the activity can reach live fragments without keeping them in memory.
     */
    public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position. destroyItem clears the reference but leaves the key in the map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // The count is read from resources on every call and equals the length of the
            // photo-files array.
            return Gallery73883_Content.this.getResources().getStringArray(R.array.Gallery73883_photo_files).length;
        }

        /**
         * Builds each fragment from the file, title and caption at the same index, so the titles
         * and captions arrays must be at least as long as the files array. The current caption
         * flag and shared cache are passed in so that new pages match the rest. It returns null
         * when resources are unavailable.
         */
        @Override
        public final Fragment getItem(int position)
        {
            PhotoViewerFragment fragment = null;
            Resources resources = Gallery73883_Content.this.getResources();
            if (resources != null)
            {
                String[] photoFiles = resources.getStringArray(R.array.Gallery73883_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery73883_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery73883_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    fragment = PhotoViewerFragment.newInstance("Gallery73883/gallery_534712_542273_73883/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery73883_Content.this.captionsVisible, Gallery73883_Content.this.imageCache);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // Any older reference for this position is cleared before the new fragment is
            // recorded, so the map holds one current entry per page.
            Object item = super.instantiateItem(container, position);
            if (item != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
