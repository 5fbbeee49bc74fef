package com.mivorio.dev542273.app534712;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private int permissionRequestCode;
    int lastIndex = -1;
    private boolean restorePosition = true;
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsEnabled;
    private ImageCache imageCache = null;

    /**
     * Copies the asset for the given page into the public Pictures folder and asks the media
     * scanner to index it. The URI is returned whether or not the copy succeeded. It is null only
     * when the page has no photo path or no target path could be built.
     */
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
                // The extension keeps its dot and comes from the last dot in the name, so
                // "beach.sunset.png" gives ".png".
                String extension = name.substring(name.lastIndexOf("."));
                // For wallpaper the base name is always "wallpaper", keeping the photo's
                // extension. Repeated exports become wallpaper1, wallpaper2 and so on, not
                // overwrites.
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
                if (Build.VERSION.SDK_INT >= 8) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
                }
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
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                        return fileUri;
                    }
                    catch (IOException localIOException)
                    {
                        localIOException.printStackTrace();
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

    private static String uniqueFileUrl(String paramString1, String paramString2, String paramString3)
    {
        String str = paramString2 + paramString3;
        File localFile = new File(paramString1, str);
        int i = 0;
        while (localFile.exists())
        {
            i += 1;
            str = paramString2 + i + paramString3;
            localFile = new File(paramString1, str);
        }
        return "file://" + paramString1 + File.separator + str;
    }

    private static void copyAssetToFile(AssetFileDescriptor paramAssetFileDescriptor, File paramFile)
    throws IOException
    {
        BufferedInputStream localBufferedInputStream = null;
        BufferedOutputStream localBufferedOutputStream = null;
        try
        {
            try
            {
                // Copies in 8 KB chunks until read returns -1. Each chunk writes only the j bytes
                // actually read, so the final short chunk adds no stale bytes.
                byte[] arrayOfByte = new byte[8192];
                localBufferedInputStream = new BufferedInputStream(paramAssetFileDescriptor.createInputStream());
                localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(paramFile));
                for (;;)
                {
                    int j = localBufferedInputStream.read(arrayOfByte);
                    if (j == -1) {
                        break;
                    }
                    localBufferedOutputStream.write(arrayOfByte, 0, j);
                }
            }
            catch (IOException localIOException)
            {
                localIOException.printStackTrace();
                throw localIOException;
            }
        }
        catch (Throwable localThrowable)
        {
            // close whatever was opened before passing the failure on
            try
            {
                if (localBufferedInputStream != null) {
                    localBufferedInputStream.close();
                }
                if (localBufferedOutputStream != null) {
                    localBufferedOutputStream.close();
                }
            }
            catch (IOException localIOException)
            {
                localIOException.printStackTrace();
                throw localIOException;
            }
            throw localThrowable;
        }
        try
        {
            // Closing the buffered output stream flushes its last partial buffer; without this
            // close the copied file can be left truncated.
            localBufferedInputStream.close();
            localBufferedOutputStream.close();
        }
        catch (IOException localIOException)
        {
            localIOException.printStackTrace();
            throw localIOException;
        }
    }

    /**
     * The request code stored here must stay equal to the case 2 in onRequestPermissionsResult,
     * which resumes the wallpaper flow after the user answers.
     */
    private void requestStoragePermission()
    {
        this.permissionRequestCode = 2;
        // 0 is PackageManager.PERMISSION_GRANTED. If the permission is already held, the current
        // page is set as wallpaper at once.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                String str = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener localOnClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                    {
                        switch (paramAnonymousInt)
                        {
                        // Only the positive button (-1) goes on to the system permission request.
                        // Any other answer drops the wallpaper action.
                        case -1:
                            ActivityCompat.requestPermissions(Gallery73883_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery73883_Content.this.permissionRequestCode);
                            break;
                        default:
                            break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(str).setPositiveButton(android.R.string.ok, localOnClickListener).setNegativeButton(android.R.string.cancel, localOnClickListener).create().show();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
            }
        }
        else
        {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Out-of-range indexes are ignored. instantiateItem returns the fragment already attached for
     * that position or creates one, and it also records the position in fragmentRefs.
     */
    private void updateFragmentCaption(int paramInt, boolean paramBoolean1, boolean paramBoolean2)
    {
        if ((paramInt >= 0) && (paramInt < this.pagerAdapter.getCount()))
        {
            PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, paramInt);
            if (localPhotoViewerFragment != null) {
                localPhotoViewerFragment.setCaptionsVisible(paramBoolean1, paramBoolean2);
            }
        }
    }

    /**
     * Returns null when sharing is off or the page has no photo path. The stream URI routes the
     * asset path through the app's own content provider.
     */
    private Intent createShareIntent(int paramInt)
    {
        Intent chooserIntent = null;
        if (this.shareEnabled)
        {
            Intent sendIntent;
            if (this.shareEnabled)
            {
                sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("image/jpeg");
                String str = getPhotoPath(paramInt);
                if (str != "") {
                    sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + str));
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
     * Returns an empty string for an index outside the photo array or an empty entry. Callers
     * treat that empty string as "no photo".
     */
    private String getPhotoPath(int paramInt)
    {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery73883_photo_files);
        return (paramInt >= 0) && (paramInt < photoFiles.length) && (!"".equals(photoFiles[paramInt]))
                ? "Gallery73883/gallery_534712_542273_73883/" + photoFiles[paramInt] : "";
    }

    /**
     * Two paths. Below API 9, when WallpaperHelper.prefersChooser() is false, the asset is streamed
     * straight into WallpaperManager. Otherwise the image is exported, given a MediaStore content
     * URI, and offered to "set as" handlers through an ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int paramInt)
    {
        Uri contentUri = null;
        if (this.wallpaperEnabled)
        {
            if ((Build.VERSION.SDK_INT < 9) && (!WallpaperHelper.prefersChooser()))
            {
                String photoPath = getPhotoPath(paramInt);
                if (photoPath != "")
                {
                    try
                    {
                        // Set before the call so the WALLPAPER_CHANGED broadcast it triggers is
                        // recognised as ours and shows the success toast.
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
                    catch (IOException localIOException)
                    {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
                    }
                }
            }
            else if (this.wallpaperEnabled)
            {
                String str1 = getPhotoPath(paramInt);
                if (str1 != "")
                {
                    Uri fileUri = exportImage(paramInt, this.wallpaperEnabled);
                    File localFile = new File(fileUri.getPath());
                    String str2 = localFile.getAbsolutePath();
                    // Looks up an existing MediaStore row by file path first, so repeated calls do
                    // not insert duplicate rows for the same file.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { str2 }, null);
                    if ((cursor != null) && (cursor.moveToFirst()))
                    {
                        int i = cursor.getInt(cursor.getColumnIndex("_id"));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i));
                    }
                    else if (localFile.exists())
                    {
                        ContentValues localContentValues = new ContentValues();
                        localContentValues.put("_data", str2);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentUri != null)
                    {
                        Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                        attachIntent.setDataAndType(contentUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(268435456);
                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException localActivityNotFoundException)
                        {
                            if (WallpaperHelper.canOpenWallpaperChooser())
                            {
                                WallpaperHelper.openWallpaperChooser(this);
                            }
                            else
                            {
                                // no "set as" handler: set the wallpaper directly
                                try
                                {
                                    if (str1 != "")
                                    {
                                        try
                                        {
                                            this.wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(str1);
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
                                        catch (IOException localIOException)
                                        {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
                                        }
                                    }
                                }
                                catch (NullPointerException localNullPointerException) {}
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int paramInt) {}

    /**
     * Refreshes captions on the given page and the next one without animation. At the last page,
     * the next index is rejected by the range check in updateFragmentCaption.
     */
    @Override
    public final void onPageScrolled(int paramInt1, float paramFloat, int offsetPixels)
    {
        updateFragmentCaption(paramInt1, this.captionsVisible, false);
        updateFragmentCaption(paramInt1 + 1, this.captionsVisible, false);
    }

    /**
     * Clears pager.pendingTarget before refreshing the caption of the given page.
     */
    @Override
    public final void onPageSelected(int paramInt)
    {
        this.pager.pendingTarget = null;
        updateFragmentCaption(paramInt, this.captionsVisible, false);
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
     * Swaps the two unpinned detail styles for their pinned counterparts. Any other style is
     * returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int i = super.getDetailOverridesResId();
        if (i == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            i = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (i == R.style.DetailOverrides_UnpinnedNoImage) {
            i = R.style.DetailOverrides_PinnedNoImage;
        }
        return i;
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

    @Override
    public boolean onContextItemSelected(MenuItem paramMenuItem)
    {
        int i = this.pager.getCurrentItem();
        boolean bool;
        if (i != -1)
        {
            // Group ids 1 and 3 match the items added in onCreateContextMenu. Group 2 is consumed
            // without any action.
            switch (paramMenuItem.getGroupId())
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
                    Intent localIntent = createShareIntent(i);
                    if (localIntent != null) {
                        startActivity(localIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(paramMenuItem);
            }
            bool = true;
        }
        else
        {
            bool = super.onContextItemSelected(paramMenuItem);
        }
        return bool;
    }

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setToolbarTitle(R.string.Gallery73883_activity_title);
        // A saved state wins over the configured default. A bundle without the key counts as
        // captions shown.
        if (paramBundle != null) {
            this.captionsVisible = paramBundle.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabled;
        }
        this.imageCache = ImageCache.getInstance(this);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        IntentFilter localIntentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(this.wallpaperReceiver, localIntentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = ((PhotoViewPager)findViewById(R.id.pager));
        // The page margin is 16 dp converted to pixels (unit 1 is dip). At density 2.0 that gives
        // 32 px.
        this.pager.setPageMargin((int)TypedValue.applyDimension(1, 16.0F, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.restorePosition)
        {
            Bundle extras = getIntent().getExtras();
            int i;
            if (extras != null) {
                // -1 means no starting page was passed, and the pager then stays at its default
                // item.
                i = extras.getInt("index_position", -1);
            } else {
                i = -1;
            }
            if (i != -1) {
                this.pager.setCurrentItem(i, false);
            }
        }
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
    {
        super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
        paramContextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            paramContextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            paramContextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, paramMenu);
        if (paramMenu != null)
        {
            if (!this.captionsEnabled) {
                paramMenu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                paramMenu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Share is added in code with the R.id.share id so onOptionsItemSelected handles it like
        // an inflated item.
        if (this.shareEnabled)
        {
            MenuItem localMenuItem = paramMenu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (localMenuItem != null)
            {
                localMenuItem.setShowAsAction(2);
                if (localMenuItem != null)
                {
                    localMenuItem.setShowAsAction(2);
                    localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(paramMenu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
        boolean bool = true;
        switch (paramMenuItem.getItemId())
        {
        case R.id.share:
            Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            break;
        case R.id.captions:
        {
            // Only the current page animates the change. Other live fragments switch silently, and
            // pages created later pick up captionsVisible through getItem.
            this.captionsVisible = !this.captionsVisible;
            int j = this.pager.getCurrentItem();
            updateFragmentCaption(j, this.captionsVisible, true);
            for (int i = 0; i < this.pagerAdapter.getCount(); i++)
            {
                WeakReference<Fragment> localWeakReference = this.pagerAdapter.fragmentRefs.get(i);
                PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)(localWeakReference != null ? localWeakReference.get() : null);
                if ((i != j) && (localPhotoViewerFragment != null)) {
                    localPhotoViewerFragment.setCaptionsVisible(this.captionsVisible, false);
                }
            }
            break;
        }
        case R.id.set_as_wallpaper:
            requestStoragePermission();
            break;
        default:
            bool = super.onOptionsItemSelected(paramMenuItem);
            break;
        }
        return bool;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
    {
        switch (paramInt)
        {
        // Only a grant of the first requested permission continues to the wallpaper step. A denial
        // or an empty result does nothing.
        case 2:
            if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == 0)) {
                setAsWallpaper(this.pager.getCurrentItem());
            }
            break;
        default:
            super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle paramBundle)
    {
        if (paramBundle != null) {
            // Uses the same "CaptionState" key that onSaveInstanceState writes.
            this.captionsVisible = paramBundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(paramBundle);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle)
    {
        super.onSaveInstanceState(paramBundle);
        if (paramBundle != null) {
            paramBundle.putBoolean("CaptionState", this.captionsVisible);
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
     * Shows the success toast only for a wallpaper change this activity started. Clearing the flag
     * keeps later changes made elsewhere from toasting.
     */
    private final class WallpaperReceiver
    extends BroadcastReceiver
    {
        private WallpaperReceiver() {}

        @Override
        public final void onReceive(Context paramContext, Intent paramIntent)
        {
            if (Gallery73883_Content.this.wallpaperPending)
            {
                Toast.makeText(paramContext, R.string.wallpaper_set_successfully, 1).show();
                Gallery73883_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Keeps weak references to created fragments by position so all live pages can be reached, for
     * example to toggle captions, without keeping destroyed fragments alive.
     */
    public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager paramFragmentManager)
        {
            super(paramFragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
        {
            super.destroyItem(paramViewGroup, paramInt, paramObject);
            // The map entry stays but its reference is cleared, so lookups for a destroyed
            // position yield null.
            WeakReference<Fragment> localWeakReference = this.fragmentRefs.get(paramInt);
            if (localWeakReference != null) {
                localWeakReference.clear();
            }
        }

        @Override
        public final int getCount()
        {
            return Gallery73883_Content.this.getResources().getStringArray(R.array.Gallery73883_photo_files).length;
        }

        /**
         * The files, titles and captions arrays are read in parallel by index. The titles and
         * captions arrays need at least as many entries as the files array, whose length is
         * getCount.
         */
        @Override
        public final Fragment getItem(int paramInt)
        {
            PhotoViewerFragment localPhotoViewerFragment = null;
            Resources localResources = Gallery73883_Content.this.getResources();
            if (localResources != null)
            {
                String[] arrayOfString1 = localResources.getStringArray(R.array.Gallery73883_photo_files);
                String[] arrayOfString2 = localResources.getStringArray(R.array.Gallery73883_photo_titles);
                String[] arrayOfString3 = localResources.getStringArray(R.array.Gallery73883_photo_captions);
                if ((arrayOfString1 != null) && (arrayOfString2 != null) && (arrayOfString3 != null)) {
                    localPhotoViewerFragment = PhotoViewerFragment.newInstance("Gallery73883/gallery_534712_542273_73883/" + arrayOfString1[paramInt], arrayOfString2[paramInt], arrayOfString3[paramInt], Gallery73883_Content.this.captionsVisible, Gallery73883_Content.this.imageCache);
                }
            }
            return localPhotoViewerFragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
        {
            Object localObject = super.instantiateItem(paramViewGroup, paramInt);
            if (localObject != null)
            {
                PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)localObject;
                // A re-created fragment for a position replaces the earlier reference, and the old
                // one is cleared first.
                WeakReference<Fragment> localWeakReference = this.fragmentRefs.get(paramInt);
                if (localWeakReference != null) {
                    localWeakReference.clear();
                }
                this.fragmentRefs.put(paramInt, new WeakReference<Fragment>(localPhotoViewerFragment));
            }
            return localObject;
        }
    }
}
