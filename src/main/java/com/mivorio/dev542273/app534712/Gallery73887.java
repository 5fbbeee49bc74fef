/*
 * Shows a grid of photo thumbnails bundled as assets, and offers long-press actions to set one as
 * the wallpaper or to share it. onCreate sizes square thumbnails from the display and attaches
 * PhotoAdapter, whose ThumbnailHolder opens the detail activity on tap. The holder also builds a
 * context menu whose group id picks the action and whose item id carries the adapter position.
 * onContextItemSelected saves that position in pendingItemPosition and asks for write-storage
 * permission with request code 2, and onRequestPermissionsResult resumes setAsWallpaper with the
 * saved position. setAsWallpaper either streams the asset into WallpaperManager or exports it to
 * the public Pictures folder and offers a chooser. wallpaperSetInProgress is shared with the
 * receiver registered in onCreate and unregistered in onDestroy, which toasts success on the next
 * wallpaper-changed broadcast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery73887 extends MivorioActivity {

	/**
	 * Static and shared by every instance; isParentReachable uses it.
	 */
	private static ThemeChecker themeChecker = new ThemeChecker();
	/**
	 * Wallpaper actions are offered only when DeviceCapabilities.isWallpaperUnsupported() returns false.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
	/**
	 * Gates the Share context-menu entry and the share branch of onContextItemSelected.
	 */
	private boolean canShare = true;
	/**
	 * Adapter position kept across the asynchronous permission request, so the result callback
	 * acts on the same photo.
	 */
	private int pendingItemPosition;
	/**
	 * Set just before a wallpaper stream is written and reset on IOException; WallpaperReceiver
	 * reports success only while it is true.
	 */
	private boolean wallpaperSetInProgress = false;

	/**
	 * Built in the constructor so it exists before onCreate registers it.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	/**
	 * Set to 2 before each wallpaper request, so a request made from the rationale dialog reaches
	 * case 2 of onRequestPermissionsResult.
	 */
	int storagePermissionRequestCode;
	/**
	 * Both are computed in onCreate; ThumbnailHolder reads thumbnailSize for its square layout
	 * params.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;

	/**
	 * 1 selects the grid manager plus spacing decoration; 0 or any other value selects a single
	 * column.
	 */
	private int layoutType = 1;

	private int unusedPosition = -1;

	/**
	 * Copies the asset into the public Pictures subfolder under a name not yet taken, then asks
	 * the media scanner to index the copy. Non-wallpaper exports keep the asset's own name;
	 * wallpaper exports are renamed, e.g. "p1.jpg" becomes "wallpaper.jpg", or "wallpaper1.jpg" if
	 * that file exists.
	 */
	private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
		File destinationFile = null;
		Uri uriResult = null;

		String filePath = getAssetPath(position);
		if (filePath != "") {
			Uri uri = Uri.parse(filePath);

			if (uri != null) {

				String fileName = uri.getLastPathSegment();
				// The extension starts at the last dot, so "photo.png" gives ".png".
				String fileExtension = fileName.substring(fileName.lastIndexOf(".")); // includes "."

				// Wallpaper copies always use the base name "wallpaper" with the asset's
				// extension, so repeated exports give wallpaper.jpg, wallpaper1.jpg, and so on.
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

				// make sure the destination folder exists
				File destDir;
				// API 8 and later use the public-directory API; older builds assemble the same
				// Pictures path from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
				} else {
					destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
				}

				if (!destDir.exists()) {
					destDir.mkdirs();
				}

				String destFileName = destDir.getAbsolutePath();

				// Pick a file name that does not exist yet
				if (destFileName != null) {
					destFileName = uniqueFileName(destFileName, fileName, fileExtension);
				}

				// Build the destination URI and file
				if (destFileName != null) {
					// This Uri is both the method's return value and the data of the scan
					// broadcast.
					uriResult = Uri.parse(destFileName);

					if (uriResult != null) {
						destinationFile = new File(uriResult.getPath());
					}
				}

				if (destinationFile != null) {
					try {
						// openFd reads the asset through a descriptor; any IOException here or in
						// the copy lands in the catch below.
						AssetFileDescriptor fd = getResources().getAssets().openFd(filePath);

						copyStream(fd, destinationFile);

						// The scan runs asynchronously, so setAsWallpaper's MediaStore lookup may
						// not find the row yet; that method then inserts one itself.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriResult);
						sendBroadcast(intent);

					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partly written file, so no truncated image is left in
						// Pictures.
						destinationFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		// Null when the asset path is empty. Otherwise the URI is returned even if the copy threw,
		// after the partial file is removed and the failure reported.
		return uriResult;
	}

	/**
	 * Maps a position to its entry in the photo_files array and prefixes the asset folder, e.g.
	 * "p1.jpg" becomes "Gallery73887/gallery_534712_542273_73887/p1.jpg". An empty entry yields
	 * "", which callers treat as having no asset. The position must lie inside the array, and it
	 * is shared with the thumbnail array used by PhotoAdapter.
	 */
	private String getAssetPath(int position) {
		String assetPath;

		Resources r = getResources();
		String[] photoFiles = r.getStringArray(R.array.Gallery73887_photo_files);
		assetPath = (!"".equals(photoFiles[position]) ? "Gallery73887/gallery_534712_542273_73887/" + photoFiles[position] : "");

		return assetPath;
	}

	private static String uniqueFileName(String destFolder, String startName, String extension) {
		int copyCount = 0;
		String testFileName = startName + extension;
		File fileTest = new File(destFolder, testFileName);
		while (fileTest.exists()) {
			copyCount++;
			testFileName = startName + copyCount + extension;
			fileTest = new File(destFolder, testFileName);
		}

		return "file://" + destFolder + File.separator + testFileName;
	}

	/**
	 * Copies in 8 KB chunks and closes both streams in finally. It rethrows IOException so
	 * exportPhotoToPictures can delete the file and report the failure.
	 */
	private static void copyStream(AssetFileDescriptor afdFrom, File to) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			byte[] buffer = new byte[8192];

			in = new BufferedInputStream(afdFrom.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(to));

			int len;
			// read returns -1 at end of stream; only len bytes are written, because the last chunk
			// is usually shorter than the buffer.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Does nothing unless canSetWallpaper is true. Before Gingerbread, and when WallpaperHelper
	 * does not prefer a chooser, it streams the asset straight to WallpaperManager. Otherwise it
	 * exports the file, resolves a MediaStore content URI for it and launches a "Set as" chooser.
	 */
	private void setAsWallpaper(int position) {
		Uri wallpaperUri = null;

		if (canSetWallpaper) {
			// Older devices: set the wallpaper stream directly
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.prefersChooser()) {
				String filePath = getAssetPath(position);

				if (filePath != "") {
					InputStream is;
					try {
						// Raised before setStream so the wallpaper-changed broadcast that follows
						// is reported as success.
						wallpaperSetInProgress = true;
						is = getResources().getAssets().open(filePath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							// Closed in finally, so the asset stream is released even when
							// setStream throws.
							is.close();
						}

						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetInProgress = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (canSetWallpaper) {
				// Otherwise export the file to external storage and offer
				// the Set As chooser

				String filePath = getAssetPath(position);

				if (filePath != "") {

					// Save the photo to the sdcard
					Uri wallpaperFileUri = exportPhotoToPictures(position, canSetWallpaper);
					// canSetWallpaper is true on this branch, so the export uses the "wallpaper"
					// base name; the absolute path becomes the MediaStore DATA key.
					File wallpaperFile = new File(wallpaperFileUri.getPath());
					String wallpaperPath = wallpaperFile.getAbsolutePath();

					// Look the file up in the media store
					ContentResolver cr = getContentResolver();
					// Looks for an existing row whose DATA column equals the exported path,
					// passing the path as a bound argument.
					Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { wallpaperPath }, null);

					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						// Appends the row id to the images URI, e.g. id 42 gives
						// .../images/media/42.
						wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
					} else {
						// Create content values, and insert into the ContentResolver
						if (wallpaperFile.exists()) {
							// The file exists but is not indexed yet, so a row with just its path
							// is inserted to get a content URI.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, wallpaperPath);

							wallpaperUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}

					// The cursor is closed whether or not a row was found.
					if (cursor != null) {
						cursor.close();
					}
					if (wallpaperUri != null) {
						// Set the exported URI as the wallpaper
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						// ATTACH_DATA with an image type reaches apps that take an image via "Set
						// as"; the "mimeType" extra repeats the type.
						intent.setDataAndType(wallpaperUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// First try to launch the unnamed set as activity
						getActivityTitleForAnalytics();

						try {
							// If no activity handles the chooser, the fallback tries the wallpaper
							// picker and then a direct setStream of the asset.
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							// If this failed, then try to launch the wallpaper picker
							if (WallpaperHelper.canOpenWallpaperChooser()) {
								// If the wallpaper picker is supported, launch it
								WallpaperHelper.openWallpaperChooser(this);
							} else {
								// Wallpaper picker not supported, so try older method
								try {
									if (filePath != "") {
										InputStream is;
										try {
											wallpaperSetInProgress = true;
											is = getResources().getAssets().open(filePath);
											try {
												WallpaperManager.getInstance(this).setStream(is);
											} finally {
												is.close();
											}

											getActivityTitleForAnalytics();
										} catch (IOException e2) {
											wallpaperSetInProgress = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException ex) {
									// Ignore failures of the fallback
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Listens for ACTION_WALLPAPER_CHANGED. It shows the success toast and clears the flag only
	 * while a set started here is pending; while the flag is false, broadcasts are ignored.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetInProgress) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

				wallpaperSetInProgress = false;
			}
		}

	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery73887_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from the activity_000_classes resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// The parent counts as reachable only when the theme check reports "material".
		return themeChecker.hasTheme(this, "material");
	}

	/**
	 * -1 means not resolved yet; onCreate resolves it once.
	 */
	int galleryId = -1;

	public Gallery73887() {
		wallpaperChangedReceiver = new WallpaperReceiver();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The item id carries the adapter position and the group id picks the action: 1 sets a
	 * wallpaper, 2 returns true without acting, and 3 shares. Other groups and position -1 are
	 * passed to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean itemRecognized = true;
		int itemPosition = item.getItemId();

		// -1 is what getAdapterPosition gives for an unbound holder, so it is never used as an
		// array index.
		if (itemPosition != -1) {
			switch (item.getGroupId()) {
				case 1 :
					// Set As Wallpaper

					if (canSetWallpaper) {
						// Need Write permission

						storagePermissionRequestCode = 2;
						// Saved because the permission result may arrive in a later callback.
						pendingItemPosition = itemPosition;

						// When permission is already granted, the wallpaper is set at once,
						// without a request round trip.
						if (ContextCompat.checkSelfPermission(Gallery73887.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery73887.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// Display a dialog box explaining dangerous permissions
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener permissionRequestListener = new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE :
												ActivityCompat.requestPermissions(Gallery73887.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
												break;
											default :
												break;
										}
									}
								};
								// Both buttons share one listener, and only the positive button
								// sends the request.
								new AlertDialog.Builder(Gallery73887.this).setMessage(message).setPositiveButton(android.R.string.ok, permissionRequestListener).setNegativeButton(android.R.string.cancel, permissionRequestListener).create().show();
							} else {
								// No explanation needed, we can request permissions
								ActivityCompat.requestPermissions(Gallery73887.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							}
						} else {
							// Have permission
							setAsWallpaper(pendingItemPosition);
						}
					}
					break;
				case 2 :
					// Save To Pictures

					break;
				case 3 :
					// Share
					Intent shareIntent = null;

					if (canShare) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String filePath = getAssetPath(itemPosition);

						if (filePath != "") {
							// Builds a content URI from the provider authority plus the asset
							// path. The type is fixed as image/jpeg, whatever the file extension.
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + filePath));
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						} else {
							shareIntent = null;
						}
					}

					// An empty asset path left shareIntent null, so nothing is launched.
					if (shareIntent != null) {
						startActivity(shareIntent);
					}

					break;
				default :
					itemRecognized = super.onContextItemSelected(item);
			}
		} else {
			itemRecognized = super.onContextItemSelected(item);
		}

		return itemRecognized;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(wallpaperChangedReceiver, filter);

		if (galleryId == -1)
			galleryId = GalleryIdResolver.resolve(this);

		setToolbarTitle(R.string.Gallery73887_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// Determine thumbnail size
			int smallestDimension = (display.getWidth() > display.getHeight() ? display.getHeight() : display.getWidth()) / 3;
			thumbnailSize = smallestDimension;

			// Columns round up, then thumbnails shrink to fill the width. On a 1080x1920 display
			// the size is 1080/3=360, giving 3 columns of 360. On a 1000-wide portrait display
			// 1000/3=333, and 1000/333=3 but 3 < 3.003, so there are 4 columns of 250.
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / (double) thumbnailSize) {
				columnCount = columnCount + 1;
			}
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			// Layout Manager
			switch (layoutType) {
				case 0 :
					// Single column
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1 :
					// Grid view
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default :
					// Default to Single column
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);

			// Created after thumbnailSize is set, because each ThumbnailHolder reads it when
			// built.
			adapter = new PhotoAdapter(this);

			// Item Decorator
			if (layoutType == 1) {
				// Spacing decoration is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

			recyclerView.setAdapter(adapter);
		}

		// Setup Ads
		LinearLayout bannerAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Ads load even when the recycler view is missing from the layout.
		AdLoader.load(this, bannerAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2 :
				// StoragePermission
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingItemPosition);
				}

				break;
			default :
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	 * Item count and thumbnails come from the photo_index_files array. Each bind asks ImageCache
	 * for the drawable, passing an ImageLoadTask for that view and asset.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final LayoutInflater inflater;
		private Context context;
		private ImageCache imageCache = null;
		int photoIndexArrayId = R.array.Gallery73887_photo_index_files;
		Resources res = Gallery73887.this.getResources();
		/**
		 * Field initializers run before the constructor body, so the names are loaded before any
		 * bind.
		 */
		String[] photoFileNames = res.getStringArray(photoIndexArrayId);

		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);

			imageCache = ImageCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return photoFileNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder itemHolder = (ThumbnailHolder) holder;

			if (itemHolder != null && itemHolder.thumbnail != null) {
				String fileName = photoFileNames[position];

				String assetFile = "Gallery73887/gallery_534712_542273_73887/" + fileName;

				ImageLoadTask task = new ImageLoadTask(itemHolder.thumbnail, assetFile);
				// The tag records which asset this view now expects; on a cache hit the drawable
				// is applied at once and the tag cleared.
				itemHolder.thumbnail.setTag(assetFile);

				BitmapDrawable image = null;

				image = imageCache.loadDrawable(assetFile, task);
				if (image != null) {
					itemHolder.thumbnail.setImageDrawable(image);

					// Clear the task tag after drawable is found and used
					itemHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
			// Not attached to the parent here, because RecyclerView adds item views itself.
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

			return new ThumbnailHolder(itemView);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailHolder(View v) {
				super(v);
				v.setOnClickListener(this);

				// The long-press menu is registered only when at least one of its actions is
				// enabled.
				if (canSetWallpaper || canShare) {
					// Long-press menu for wallpaper and share
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					// Square params of thumbnailSize on each side, sized to match the grid
					// columns.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(params);
				}
			}

			@Override
			public final void onClick(View v) {
				int position = getAdapterPosition();

				// launch the details
				try {
					// Find the detail activity using reflection.
					Class<?> detailActivity = Class.forName("com.mivorio.dev542273.app534712." + "Gallery73887_Content");

					Intent intent = new Intent(Gallery73887.this, detailActivity);
					// CLEAR_TOP reuses an existing detail activity instead of stacking another;
					// "index_position" tells it which photo to show.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);

					IntentLauncher.launch(Gallery73887.this, intent);
				} catch (ClassNotFoundException e) {
					// Detail activity missing; ignore
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// Group ids 1 and 3 match the cases in onContextItemSelected, and the position
					// travels as the item id.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
