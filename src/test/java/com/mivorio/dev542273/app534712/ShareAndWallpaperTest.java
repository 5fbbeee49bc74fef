/*
 * Robolectric tests of sharing a photo and setting it as wallpaper, from a grid's long-press menu
 * and from a viewer's options menu. Sharing must open a chooser wrapping ACTION_SEND, whose stream
 * is a content URI of the asset provider, and the provider's query and open are also checked
 * directly. Set-as must copy the asset into a "French Nails" folder under public Pictures, insert
 * a MediaStore row for the copy, and open a chooser for ACTION_ATTACH_DATA on a MediaStore URI.
 * The tests also cover the storage permission flow with request code 2, the rationale dialog, the
 * WallpaperManager fallback and empty photo entries. @Before empties the folder so copy names
 * start fresh in each test.
 */
package com.mivorio.dev542273.app534712;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWallpaperTest {

    /**
     * A shared URI is this prefix followed by the asset path, for example PROVIDER + GRID_PHOTO
     * for the grid's second photo.
     */
    private static final String PROVIDER = "content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/";
    private static final String GRID_PHOTO = "Gallery73882/gallery_534712_542273_73882/photo_2.jpg";
    private static final String VIEWER_PHOTO = "Gallery73890/gallery_534712_542273_73890/photo_3.jpg";

    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "French Nails");

    @Before
    public void emptyThePicturesFolder() {
        // listFiles returns null while the folder does not yet exist, and the loop condition
        // covers that case.
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Copies the whole stream in 4096-byte chunks until read returns -1, then closes it so callers
     * can pass streams inline.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(String path) throws IOException {
        return read(app.getAssets().open(path));
    }

    private Gallery73882 grid() {
        Gallery73882 grid = Robolectric.setupActivity(Gallery73882.class);
        // Idling lets the grid finish work it posted before menu items are selected.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    private Gallery73890_Content viewerAtThirdPhoto() {
        // Position 2 is the third photo, which is why the viewer's expected asset is photo_3.jpg.
        Intent intent = new Intent(app, Gallery73890_Content.class).putExtra("index_position", 2);
        Gallery73890_Content viewer = Robolectric.buildActivity(Gallery73890_Content.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /** The long-press menu item of the grid's second photo: group 1 is wallpaper, 3 is share. */
    private static RoboMenuItem secondPhoto(Activity grid, int group) {
        // Item id 1 is the zero-based photo position, so it points at photo_2.jpg.
        return (RoboMenuItem) new RoboMenu(grid).add(group, 1, 0, "item");
    }

    /**
     * Takes the next started activity, requires it to be a chooser, and returns its wrapped intent
     * after checking that intent's action.
     */
    private static Intent chosen(Activity activity, String action) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    private void assertSharesThroughTheProvider(Activity activity, String photo) throws IOException {
        Uri stream = chosen(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + photo, stream.toString());
        // Reading the URI through the content resolver must give exactly the asset's bytes.
        assertArrayEquals(asset(photo), read(app.getContentResolver().openInputStream(stream)));
    }

    private void assertSetAsOffersACopy(Activity activity, String photo, String fileName) throws IOException {
        File copy = new File(folder, fileName);
        assertArrayEquals(asset(photo), read(new FileInputStream(copy)));

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // The latest insert belongs to the copy made last, so its DATA column must be that copy's
        // absolute path.
        ShadowContentResolver.InsertStatement row = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(copy.getAbsolutePath(), row.getContentValues().getAsString(MediaStore.MediaColumns.DATA));

        Intent setAs = chosen(activity, Intent.ACTION_ATTACH_DATA);
        // The set-as data must be a URI under the MediaStore images table, where the copy was
        // inserted.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void shareFromAGridAndFromAViewer() throws IOException {
        Gallery73882 grid = grid();
        grid.onContextItemSelected(secondPhoto(grid, 3));
        assertSharesThroughTheProvider(grid, GRID_PHOTO);

        Gallery73890_Content viewer = viewerAtThirdPhoto();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertSharesThroughTheProvider(viewer, VIEWER_PHOTO);
    }

    @Test
    public void providerDescribesAndOpensAssetsAndRefusesMissingOnes() throws IOException {
        ContentResolver resolver = app.getContentResolver();
        // A query for an existing asset gives one row with its display name, its byte length and a
        // JPEG MIME type.
        Cursor row = resolver.query(Uri.parse(PROVIDER + GRID_PHOTO), null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("photo_2.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset(GRID_PHOTO).length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));

        AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(Uri.parse(PROVIDER + GRID_PHOTO), "r");
        assertArrayEquals(asset(GRID_PHOTO), read(descriptor.createInputStream()));

        // For a missing asset the query still returns a cursor, but with no SIZE column, and
        // opening it throws FileNotFoundException with "Unable to open " plus the URI.
        Uri missing = Uri.parse(PROVIDER + "Gallery73882/missing.jpg");
        Cursor unknownSize = resolver.query(missing, null, null, null, null);
        assertEquals(-1, unknownSize.getColumnIndex(OpenableColumns.SIZE));
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }

    @Test
    public void setAsWallpaperFromAGridAndFromAViewer() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Gallery73882 grid = grid();
        grid.onContextItemSelected(secondPhoto(grid, 1));
        // The folder starts empty in this test, so the grid's copy is named wallpaper.jpg.
        assertSetAsOffersACopy(grid, GRID_PHOTO, "wallpaper.jpg");

        Gallery73890_Content viewer = viewerAtThirdPhoto();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        // wallpaper.jpg from the grid step is still there, so the viewer's copy must be named
        // wallpaper1.jpg.
        assertSetAsOffersACopy(viewer, VIEWER_PHOTO, "wallpaper1.jpg");
    }

    @Test
    public void withoutPermissionItAsksAndGoesOnOnceGranted() throws IOException {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery73882 grid = grid();

        grid.onContextItemSelected(secondPhoto(grid, 1));
        // Without permission, selecting the item requests it with code 2.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        // Clears any activity started so far, so the null check after the denied result only sees
        // what that result starts.
        shadowOf(grid).getNextStartedActivity();

        // A denied result starts nothing and writes no copy.
        grid.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertTrue(folder.list() == null || folder.list().length == 0);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the same result callback carries out the pending set-as for the second
        // photo.
        grid.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertSetAsOffersACopy(grid, GRID_PHOTO, "wallpaper.jpg");
    }

    @Test
    public void aDueRationaleShowsTheDialogFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When a rationale is due, a dialog must show before any permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery73890_Content viewer = viewerAtThirdPhoto();

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(viewer).getLastRequestedPermission());

        // The negative button dismisses the dialog without requesting.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(viewer).getLastRequestedPermission());

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button goes on to request the permission with code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsAppThePhotoIsStreamedToTheWallpaperManager() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No activity answers any intent, the "set as" chooser included
        shadowOf(app).checkActivities(true);
        Gallery73882 grid = grid();

        grid.onContextItemSelected(secondPhoto(grid, 1));
        // With no set-as target, the bitmap must reach the system wallpaper through
        // WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Two wallpaper-changed broadcasts must produce exactly one "Wallpaper set" toast in
        // total.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Gives the screen resources whose photo_files array has an empty entry, a new String as resources deliver it. */
    private static void emptyEntry(AppCompatActivity screen, final int photoFiles, final int index) throws ReflectiveOperationException {
        final Resources real = screen.getResources();
        // Replaces AppCompatActivity's private mResources field by reflection, so the screen's
        // getResources returns the overriding wrapper.
        Field resources = AppCompatActivity.class.getDeclaredField("mResources");
        resources.setAccessible(true);
        resources.set(screen, new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] entries = real.getStringArray(id);
                if (id == photoFiles) {
                    // new String() is empty but is not the interned "" literal, so only a content
                    // check such as isEmpty treats it as empty.
                    entries[index] = new String();
                }
                return entries;
            }
        });
    }

    @Test
    public void anEmptyPhotoEntryIsNeitherSharedNorCopied() throws ReflectiveOperationException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery73890 grid = Robolectric.setupActivity(Gallery73890.class);
        emptyEntry(grid, R.array.Gallery73890_photo_files, 1);
        // Both share (group 3) and set-as (group 1) on the emptied second entry must start no
        // activity.
        grid.onContextItemSelected(secondPhoto(grid, 3));
        grid.onContextItemSelected(secondPhoto(grid, 1));
        assertNull(shadowOf(grid).getNextStartedActivity());

        Gallery73890_Content viewer = viewerAtThirdPhoto();
        // The viewer opens at position 2, so that entry is the one emptied before share and set-as
        // are tried.
        emptyEntry(viewer, R.array.Gallery73890_photo_files, 2);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        assertNull(shadowOf(viewer).getNextStartedActivity());
        // No copy may have been written for the empty entry.
        assertTrue(folder.list() == null || folder.list().length == 0);
    }
}
