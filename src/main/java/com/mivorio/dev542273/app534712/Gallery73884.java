/*
 * Shows bundled photo assets as a scrollable grid of square thumbnails, opens a detail activity
 * when one is tapped, and offers a long-press menu to set a photo as wallpaper or to share it.
 * onCreate sizes the thumbnails from the display, builds the RecyclerView around GalleryAdapter,
 * and registers a wallpaper-change receiver that onDestroy unregisters. Each context menu item
 * carries its action as the group id and the photo position as the item id, and
 * onContextItemSelected reads both back. Setting a wallpaper may first wait for a storage
 * permission, keeping the position in pendingItemId. It then copies the asset to the public
 * pictures folder, registers it with MediaStore and hands it to a "set as" chooser, falling back
 * to WallpaperManager, whose success is reported through wallpaperPending and the receiver.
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
import java.io.OutputStream;

public class Gallery73884 extends MivorioActivity {

	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static ThemeChecker themeChecker = new ThemeChecker();
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	GalleryAdapter adapter;
	/**
	 * -1 means not yet known; onCreate resolves it only while it still holds -1.
	 */
	int galleryId = -1;
	private int selectedIndex = -1;

	/**
	 * Read once when the activity is constructed, so a device without wallpaper support never gets
	 * the wallpaper menu entry or the wallpaper path.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean canShare = true;

    /**
     * Set to true just before a direct WallpaperManager call and cleared on failure or by the
     * receiver, so only wallpaper changes made here produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired or
     * unregisterReceiver throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Side length in pixels of each square thumbnail, fixed in onCreate before the adapter creates
	 * any holder that reads it.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	// 0 = list, 1 = grid
    private int layoutType = 1;
	/**
	 * Request code used when the rationale dialog asks for the permission; it must match the case
	 * handled in onRequestPermissionsResult.
	 */
	int permissionRequestCode;

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery73884_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return themeChecker.hasTheme(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}


	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // The gallery id is resolved only if it has not been set yet.
        if(galleryId == -1){
			galleryId = GalleryIdResolver.resolve(this);
		}

		setToolbarTitle(R.string.Gallery73884_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);

		if (recyclerView != null) {

			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Start from a third of the shorter side, round the column count up, then shrink the
			// cells so the columns fill the width exactly. Example 1000x1500: min(333,500)=333,
			// 1000/333=3, 3 < 3.003 so 4 columns, size 1000/4=250. Landscape 1920x1080:
			// min(640,360)=360, 1920/360=5, 5 < 5.33 so 6 columns, size 320.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
            if ((double)columnCount < (double)display.getWidth() / (double)thumbnailSize)
                columnCount++;
			thumbnailSize = display.getWidth() / columnCount;


			//Configure the RecyclerView
			recyclerView.setHasFixedSize(true);

			//Pick the appropriate layout manager based on the layout type
			switch(layoutType){
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new GalleryAdapter(this);
			if(layoutType == 1){
				// Spacing is added only for the grid layout; the list layout gets none.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);

		}

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
 		AdLoader.load(this, adLayout);
	}

	/**
	 * Binds one thumbnail per entry of the photo index array; the position passed to the holders
	 * is also used with the separate full-photo array in getAssetPath, so both arrays must line up
	 * entry for entry.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter{

		int resourceId = R.array.Gallery73884_photo_index_files;
		Resources resources = getResources();
		/**
		 * Runs during construction using the outer activity's resources, so getItemCount is fixed
		 * to this array's length.
		 */
		String[] photoNames = resources.getStringArray(resourceId);

		private Context context;
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;

		public GalleryAdapter(Context context)  {
			this.context = context;
			inflater = LayoutInflater.from(context);

			imageCache = ImageCache.getInstance(this.context);
		}

	    @Override
	    public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
	                                             int viewType) {
	      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry
	          , parent, false);
	      final ThumbnailHolder viewHolder = new ThumbnailHolder(view);
	      return viewHolder;
	    }

	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	      final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

	        if (thumbnailHolder != null) {

	            if (thumbnailHolder.thumbnail != null) {

	                // Thumbnails are read from the asset folder by name from the index array.
	                String assetPath = "Gallery73884/gallery_534712_542273_73884/" + photoNames[position];

	                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, assetPath);
	                // The tag records which asset this view is waiting for; it is set before the
	                // cache call and cleared when the cache returns a drawable directly, so a
	                // recycled view is marked with its latest request.
	                thumbnailHolder.thumbnail.setTag(assetPath);

	                // Show the drawable at once when the cache hands one back.
	                BitmapDrawable value = imageCache.loadDrawable(assetPath, task);
	                if (value != null) {
	                    thumbnailHolder.thumbnail.setImageDrawable(value);
	                    thumbnailHolder.thumbnail.setTag(null);
	                }
	            }
	        }
	    }

	    @Override
	    public int getItemCount() {
	    	return photoNames.length;
	    }

	    public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

	      ImageView thumbnail = null;

	      public ThumbnailHolder(View itemView) {
	        super(itemView);

	        itemView.setOnClickListener(this);
            // The context menu is only hooked up when at least one of its two actions is
            // available; otherwise a long press shows nothing.
            if (canSetWallpaper || canShare)
                itemView.setOnCreateContextMenuListener(this);


	        thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);

	        // LinearLayout params assume the thumbnail's parent in the entry layout is a
	        // LinearLayout; each cell is a thumbnailSize square.
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);

			if(thumbnail != null) {
		        thumbnail.setLayoutParams(params);
		    }
	      }

	      @Override
	      public void onClick(final View view) {

	        final int position = getAdapterPosition();

	        try {
                // The detail activity is looked up by name at click time; if it cannot be loaded,
                // the click does nothing.
                Class<?> contentActivityClass = Class.forName("com.mivorio.dev542273.app534712.Gallery73884_Content");
                final Intent intent;
	            intent = new Intent(Gallery73884.this, contentActivityClass);
	            // If the detail activity is already in this task's stack, the activities above it
	            // are cleared instead of stacking a new copy.
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            // The detail activity reads the tapped position under this key.
	            intent.putExtra("index_position", position);
	            IntentLauncher.launch(Gallery73884.this, intent);
	         } catch (ClassNotFoundException e) {
	            // If the content (detail) activity class failed to load, there's not much to be done here.
	          }
	      }

	      @Override
          public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
              // The adapter position becomes the menu item id, and the group id picks the action
              // (1 wallpaper, 3 share); onContextItemSelected relies on this encoding.
              int position = getAdapterPosition();
              menu.setHeaderTitle(R.string.photo_context_menu_title);
              if (canSetWallpaper)
                menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
            if (canShare)
                menu.add(3, position, 0, R.string.photo_context_menu_share);
          }

	    }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {


		// Return true to consume the click event.

		int position = item.getItemId();
		if (position != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (canSetWallpaper) {
						// The position is kept in a field because the permission answer arrives
						// later in onRequestPermissionsResult, which uses request code 2 to apply
						// the wallpaper for it.
						permissionRequestCode = 2;
						pendingItemId = position;
						if (ContextCompat.checkSelfPermission(Gallery73884.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {

							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery73884.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

								// Show an expanation to the user *asynchronously* -- don't block
								// this thread waiting for the user's response! After the user
								// sees the explanation, try again to request the permission.
								String message = getString(R.string.file_save_permission_request);
								// Only the positive button requests the permission; cancel leaves
								// things as they are and the wallpaper is not applied.
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												//Yes button clicked
												ActivityCompat.requestPermissions(Gallery73884.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;

											default:
												break;
										}
									}
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(Gallery73884.this);
								builder.setMessage(message);
								builder.setPositiveButton(android.R.string.ok, dialogClickListener);
								builder.setNegativeButton(android.R.string.cancel, dialogClickListener);
								builder.create().show();

							} else {

								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(Gallery73884.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						} else {
							// Permission is already held, so the wallpaper is applied at once.
							applyWallpaper(pendingItemId);
						}
					}
					break;
				// Group 2 has no action but is still consumed by returning true below.
				case 2:

					break;
				case 3:
					if (canShare) {
						Intent chooser = null;
						if (canShare) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");
							// The share URI is the content provider authority followed by the
							// asset path; when the path is empty no chooser is built and nothing
							// is started.
							String assetPath = getAssetPath(position);
							if (assetPath != "") {
								Uri uri = Uri.parse("content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + assetPath);

								intent.putExtra(Intent.EXTRA_STREAM, uri);
								chooser = Intent.createChooser(intent, getString(R.string.share_using));
							}
						}
						if (chooser != null)
							startActivity(chooser);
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

	private Uri prepareImageUri(int position, boolean isWallpaper) {
		String assetPath = getAssetPath(position);
		if (assetPath != "") {
			Uri source = Uri.parse(assetPath);
			if (source != null) {
				Uri uri  = null;
				File destFile = null;
				String assetName = source.getLastPathSegment();

				String extension = assetName.substring(assetName.lastIndexOf("."));

				String fileName;

				// For a wallpaper the copy is named "wallpaper" with the asset's extension, e.g.
				// an asset ending in rose.png becomes wallpaper.png, or wallpaper1.png if that
				// exists.
				if (isWallpaper) {
					if (assetName == null || "".equals(assetName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = assetName.substring(assetName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				}
				else {
					if (assetName != null && !"".equals(assetName)) {
						fileName = assetName;
					} else {
						fileName = "image";
						extension = ".jpg";
					}
				}
				File picturesFolder;
				// On API 8 and later the platform's public pictures directory is used; earlier
				// versions build the same folder path under the external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					picturesFolder = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
				else
					picturesFolder = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator + "French Nails");
				// mkdirs creates any missing parent folders as well.
				if (!(picturesFolder.exists()))
					picturesFolder.mkdirs();

				//Locate the external storage directory to store the image
				String destPath = picturesFolder.getAbsolutePath();

				if (destPath != null) {
					destPath = uniqueFilePath(destPath, fileName, extension);
				}

				if (destPath != null) {
					uri = Uri.parse(destPath);
					if (uri != null)
						destFile = new File(uri.getPath());
				}

				if (destFile != null) {
					try {
						//Copy the image held in the assets folder to the external storage directory
						AssetFileDescriptor srcFd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(srcFd, destFile);

						//Broadcast an intent to notify the media scanner to add this file
						Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(scannerIntent);
					} catch (IOException e) {
						e.printStackTrace();
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return uri;
			}
		}
		return null;
	}

	/**
	 * Maps an adapter position to the full-size asset path, or to an empty string when that array
	 * entry is empty. The position must be a valid index into the photo files array.
	 */
	private String getAssetPath(int position) {

		Resources resources = getResources();
		int photoIndexResId = R.array.Gallery73884_photo_files;
		String[] photoFiles = resources.getStringArray(photoIndexResId);

		if (!"".equals(photoFiles[position]))
			return "Gallery73884/gallery_534712_542273_73884/" + photoFiles[position];
		else
			return "";
	}

	private static String uniqueFilePath(String baseDir, String fileName, String extension) {

		String name = fileName + extension;

		File f = new File(baseDir, name);
		int n = 0;
		while (f.exists()) {
			n++;
			name = fileName + n + extension;
			f = new File(baseDir, name);
		}

		return "file://" + baseDir + File.separator + name;
	}

	/**
	 * Streams the asset into destFile in 8 KB chunks; read and write errors are logged and
	 * rethrown so the caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor srcFd, File destFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buf = new byte[8192];
			is = new BufferedInputStream(srcFd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));
			int n;
			while ((n = is.read(buf)) != -1)
			{
				os.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed whether or not the copy succeeded; a close error is rethrown
			// as well.
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	   return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	/**
	 * Position waiting for the storage permission result; written in onContextItemSelected and
	 * read in applyWallpaper calls from both places.
	 */
	private int pendingItemId;

	/**
	 * On API 9 and later, or when the helper prefers a chooser, copies the asset to shared
	 * storage, finds or creates its MediaStore row, and offers it through an ACTION_ATTACH_DATA
	 * chooser. If no app handles that, it opens the helper's wallpaper chooser when available,
	 * else sets the wallpaper directly. Older versions always set it directly from the asset
	 * stream.
	 */
	private void applyWallpaper(int position) {
		if (canSetWallpaper) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
				if (canSetWallpaper){

					String assetPath = getAssetPath(position);
					if (assetPath != "")
					{
						Uri wallpaperUri = prepareImageUri(position, canSetWallpaper);
						File f = new File(wallpaperUri.getPath());
						String extStoragePath = f.getAbsolutePath();
						// Looks for an existing MediaStore row whose DATA column equals the copy's
						// absolute path.
						Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{ MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[] { extStoragePath }, null);
						Uri mediaUri = null;
						// An existing row gives a content URI from its id; otherwise a new row is
						// inserted for the file if it exists on disk. With neither, mediaUri stays
						// null and nothing is launched.
						if (c != null && c.moveToFirst()){
							int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
							mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (f.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.DATA, extStoragePath);
							mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}

						if (c != null) {
							c.close();
						}
						if (mediaUri != null)
						{
							Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							wallpaperIntent.setDataAndType(mediaUri, "image/*");
							// The MIME type is also passed as an extra alongside the intent's
							// type.
							wallpaperIntent.putExtra("mimeType", "image/*");

							Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chosen app start in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								if (WallpaperHelper.canOpenWallpaperChooser()) {
									WallpaperHelper.openWallpaperChooser(this);
								} else {
									try {
										if (assetPath != "")
										{
											try {
												// Set before the call so the change broadcast, which
												// may arrive afterwards, finds the flag true and
												// shows the success toast.
												wallpaperPending = true;
												InputStream is = getResources().getAssets().open(assetPath);
												try {
													// The asset stream is closed in the finally block
													// even when setStream fails.
													WallpaperManager.getInstance(Gallery73884.this).setStream(is);
												} finally {
													is.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException ioEx) {
												// Something went wrong
												wallpaperPending = false;
												Toast.makeText(Gallery73884.this,
														R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npEx) {

									}
								}
							}

						}
					}
				}
			} else {
				String assetPath = getAssetPath(position);
				if (assetPath != "")
				{
					try {
						// Same direct path as the fallback above, used on versions where the
						// chooser path is not taken.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(Gallery73884.this).setStream(is);
						} finally {
							is.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException ioEx) {
						// Something went wrong
						wallpaperPending = false;
						Toast.makeText(Gallery73884.this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	/**
	 * Request code 2 covers both the dialog path and the direct request in onContextItemSelected;
	 * the wallpaper is applied only when the first result is a grant.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Permission was granted.
					applyWallpaper(pendingItemId);

				}
				return;
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

    /**
     * Reacts to every wallpaper change, but shows the success toast only after a direct set made
     * here, then clears the flag so later changes stay silent.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }
}
