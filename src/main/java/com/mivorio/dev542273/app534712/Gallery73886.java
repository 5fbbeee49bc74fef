/*
 * Shows bundled asset photos as a thumbnail grid and lets the user open one, set it as wallpaper
 * or share it from a long-press context menu. onCreate sizes the thumbnails from the display,
 * builds the RecyclerView with PhotoAdapter, and registers a wallpaper-change receiver that
 * onDestroy unregisters. For wallpaper, onContextItemSelected first checks storage permission and
 * keeps the chosen position in pendingItemId, so onRequestPermissionsResult can resume with it.
 * setAsWallpaper then copies the asset to Pictures, finds or adds its MediaStore row and offers an
 * ACTION_ATTACH_DATA chooser, or else writes the asset through WallpaperManager. The direct writes
 * share wallpaperSetPending with the receiver, which turns the next change broadcast into a
 * success toast.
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
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Gallery73886 extends MivorioActivity {

	private static ThemeChecker themeChecker = new ThemeChecker();

	/**
	 * Adapter position of the photo waiting for the wallpaper action; it is written before any
	 * permission request so the permission callback can pick it up.
	 */
	private int pendingItemId;

	private int lastSelectedIndex = -1;

	/**
	 * Evaluated once when the activity is constructed; it gates the wallpaper menu entry, the
	 * context-menu listener and all of setAsWallpaper.
	 */
	private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperUnsupported();
	
	private boolean shareEnabled = true;

	/**
	 * True only between a direct WallpaperManager write started here and either its IOException or
	 * the next wallpaper-change broadcast, so the success toast is tied to this activity's writes.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	/**
	 * Copies a bundled asset into the public Pictures/"French Nails" folder and returns its file
	 * URI. An IOException during the copy is logged, the partial file removed and the failure
	 * reported, and the URI is still returned. Null is
	 * returned only when the asset path test fails.
	 */
	private Uri saveImageToPictures(int index, boolean forWallpaper) {
		final String photoAssetPath = getPhotoAssetPath(index);
		if (photoAssetPath != "") {
			final Uri assetUri = Uri.parse(photoAssetPath);
			if (assetUri != null) {
				String fileExt;
				String fileName;
				final String assetFileName = assetUri.getLastPathSegment();
				final String defaultFileExt = ".jpg";
				final String defaultFileName = "image";
				fileName = assetFileName;
				// The extension is the text from the last dot on, e.g. "nail01.jpg" gives ".jpg";
				// in wallpaper mode the name becomes "wallpaper", so that asset is saved as
				// "wallpaper.jpg".
				fileExt = fileName.substring(fileName.lastIndexOf("."));
				if (forWallpaper) {
					fileName = "wallpaper";
					if ((assetFileName == null) || "".equals(assetFileName)) {
						fileExt = defaultFileExt;
					} else {
						fileExt = assetFileName.substring(assetFileName.lastIndexOf("."));
					}
				} else {
					if ((assetFileName == null) || "".equals(assetFileName)) {
						fileName = defaultFileName;
						fileExt = defaultFileExt;
					}
				}

				File photoFolder = null;
				// getExternalStoragePublicDirectory exists only from API 8, so older devices build
				// the same Pictures path by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					photoFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "French Nails");
				} else {
					photoFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
				}

				// Creates the folder and any missing parents before the copy opens an output
				// stream into it.
				if (!photoFolder.exists()) {
					photoFolder.mkdirs();
				}

				String filePath = photoFolder.getAbsolutePath();
				if (filePath != null) {
					filePath = buildUniqueFilePath(filePath, fileName, fileExt);
				}
				Uri fileUri = null;
				if (filePath != null) {
					fileUri = Uri.parse(filePath);
				}

				File destFile = null;
				if (fileUri != null) {
					destFile = new File(fileUri.getPath());
				}

				if (destFile != null) {
					try {
						// openFd works only on assets stored uncompressed in the APK; for a
						// compressed asset it throws an IOException, which ends in the catch
						// below.
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoAssetPath);
						copyAssetToFile(assetFd, destFile);
		
						// Asks the media scanner to index the new file so it shows up in galleries
						// and in MediaStore; setAsWallpaper later looks the file up there by path.
						final Intent scanMediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						sendBroadcast(scanMediaIntent);
					} catch (IOException e) {
						e.printStackTrace();
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return fileUri;
			}
		}

		return null;
	}

	/**
	 * Maps a gallery position to an asset-relative path under the gallery folder, or "" when that
	 * array entry is empty; a position past the array end throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoAssetPath(int index) {
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery73886_photo_files);
		String result = "";
		if (!"".equals(photoFiles[index])) {
			result = "Gallery73886/gallery_534712_542273_73886/" + photoFiles[index];
		}
		return result;
	}

	private static String buildUniqueFilePath(String folderPath, final String filePathRoot, final String fileExt) {
		int fileNumber = 0;
		String fileName = filePathRoot + fileExt;
		File file = new File(folderPath, fileName);
		while (file.exists()) {
			  fileNumber++;
			  fileName = filePathRoot + fileNumber + fileExt;
			  file = new File(folderPath, fileName);
		  }

		return "file://" + folderPath + File.separator + fileName;
	}

	/**
	 * Streams the asset in 8 KB chunks; IOExceptions are logged and rethrown so the caller can
	 * delete the partial file and report the failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(assetFd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(destFile));
	
			int numBytes;
			while ((numBytes = input.read(buffer)) != -1) {
				output.write(buffer, 0, numBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					// Closing the buffered output flushes its last partial buffer to the file, so
					// the copy is complete only after this close.
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private void setAsWallpaper(int index) {
		if (wallpaperSupported) {
			// From Gingerbread on, or when the helper prefers a chooser, a copy is saved and
			// handed to other apps; otherwise the asset is streamed straight to WallpaperManager.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.prefersChooser())) {
				if (wallpaperSupported) {
					final String photoAssetPath = getPhotoAssetPath(index);
					if (photoAssetPath != "") {
						// wallpaperSupported is always true inside this guard, so the copy is
						// saved under the "wallpaper" name.
						Uri photoUri = saveImageToPictures(index, wallpaperSupported);
							
						File photoFile = new File(photoUri.getPath());
	
						String filePath = photoFile.getAbsolutePath();
		
						ContentResolver cr = getContentResolver();
						// Looks for a MediaStore row whose DATA column equals the saved file's
						// absolute path; a found id 42 gives the content URI
						// EXTERNAL_CONTENT_URI/42.
						Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, 
							      new String[] { Images.Media._ID },
							      Images.Media.DATA + "=? ", 
							      new String[] {filePath}, null);
						Uri contentUri = null;
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							Uri baseUri = Images.Media.EXTERNAL_CONTENT_URI;
							contentUri = Uri.withAppendedPath(baseUri, "" + id);
						} else {
							// The scan broadcast is asynchronous, so the row may not exist yet;
							// inserting a row that holds only the path still yields a content URI
							// to hand out.
							if (photoFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(Images.Media.DATA, filePath);
								contentUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
		
						if (cursor != null) {
							cursor.close();
						}
						if (contentUri != null) {
							// ACTION_ATTACH_DATA with an image type lets "set as" handlers such as
							// wallpaper pickers take the picture; the mimeType extra repeats the
							// type for receivers that read it from the extras.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(contentUri, "image/*");
		
							intent.putExtra("mimeType", "image/*");
		
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// FLAG_ACTIVITY_NEW_TASK starts the chosen handler in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// Reached when no activity accepts the chooser: the system
								// wallpaper chooser is opened if the helper allows it, otherwise
								// the asset is written directly.
								if (WallpaperHelper.canOpenWallpaperChooser()) {
									WallpaperHelper.openWallpaperChooser(Gallery73886.this);
								} else {
									try {
										if (photoAssetPath != "") {
											try {
												// The flag is raised before setStream so the change
												// broadcast that follows produces the success toast;
												// it is lowered again on failure.
												wallpaperSetPending = true;
												InputStream stream = getResources().getAssets().open(photoAssetPath);
												try {
													WallpaperManager.getInstance(Gallery73886.this).setStream(stream);
												} finally {
													stream.close();
												}
													
												getActivityTitleForAnalytics();
											} catch (IOException e2) {
												wallpaperSetPending = false;
												Toast.makeText(Gallery73886.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e2) {
				
									}
								}
							}
						}
					}
				}
			} else {
				// Older devices without a chooser stream the asset straight from the APK into
				// WallpaperManager, with no copy saved to storage.
				final String photoAssetPath = getPhotoAssetPath(index);
				if (photoAssetPath != "") {
					try {
						wallpaperSetPending = true;
						InputStream stream = getResources().getAssets().open(photoAssetPath);
						try {
							WallpaperManager.getInstance(Gallery73886.this).setStream(stream);
						} finally {
							stream.close();
						}
					
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(Gallery73886.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery73886_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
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
		return false;
	}

	@Override
	protected boolean isParentReachable() {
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
	public boolean onContextItemSelected(final MenuItem item) {
		// The item id carries the adapter position set in onCreateContextMenu, and the group id
		// picks the action: 1 for wallpaper, 3 for share; id -1 and unknown groups go to the
		// superclass.
		boolean result = true;
		int id = item.getItemId();
		if (id == -1) {
			result = super.onContextItemSelected(item);
		} else {
			switch(item.getGroupId()) {
				case 1: {
					if (wallpaperSupported) {
						permissionRequestCode = 2;
						pendingItemId = id;
						// With storage permission already granted the wallpaper is set at once;
						// otherwise the code requests it, and onRequestPermissionsResult resumes
						// with pendingItemId under request code 2.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// permissionRequestCode was just set to 2, so the rationale dialog and
							// the direct request report back under the same code.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// Explain why storage access is needed, then ask again on confirmation.
								final String message = getString(R.string.file_save_permission_request);
								final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery73886.this,
														new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
														permissionRequestCode);
												break;
											default:
												break;
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
								// Leaves case 1 without setting the wallpaper; that now waits for
								// the dialog and the permission result.
								break;
							}
							ActivityCompat.requestPermissions(this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							break;
						}
						setAsWallpaper(pendingItemId);
					}
				}	break;
				case 2: {
					
				}	break;
				case 3: {
					Intent intent = null;
				    if (shareEnabled) {
						// The shared stream is a provider URI built from the asset path, so the
						// photo is shared without being copied to storage; the type is image/jpeg
						// whatever the file extension.
						final Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
		
						final String photoAssetPath = getPhotoAssetPath(id);
						if (photoAssetPath != "") {
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
									"content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/" + photoAssetPath));
					
							intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
				    }
					if (intent != null) {
						startActivity(intent);
					}
					
				}	break;
				default: {
					result = super.onContextItemSelected(item);
				}
			}
		}
		return result;
	}

	/**
	 * Registered for ACTION_WALLPAPER_CHANGED; it toasts only while the flag is set and then
	 * clears it, so later wallpaper changes made elsewhere stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperSetPending = false;
			}
		}
	}

	int permissionRequestCode;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// The gallery id is resolved only while none is set.
		if (galleryId == -1) {
			galleryId = GalleryIdResolver.resolve(this);
		}

		setToolbarTitle(R.string.Gallery73886_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		if (recyclerView != null) {
			final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();

			// Sizes thumbnails to a third of the shorter side, then fits whole columns across the
			// width: 1000x1600 gives 333, 1000/333 = 3 with a remainder so 4 columns, and a final
			// size of 1000/4 = 250.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = (display.getWidth() / thumbnailSize);
			if (columnCount < ((double)display.getWidth() / (double)thumbnailSize)) {
				columnCount++;
			}
			thumbnailSize = display.getWidth() / columnCount;
		
			recyclerView.setHasFixedSize(true);
			// layoutType defaults to 1 for a grid of columnCount columns; 0 or any other value
			// gives a single-column list.
			switch (layoutType) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);

			// specify an adapter
			adapter = new PhotoAdapter(this);
			// Spacing decoration is added only in grid mode, where items sit side by side.
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.load(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    // Both permission requests in onContextItemSelected use code 2; when the user cancels,
	    // grantResults is empty and nothing happens.
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	setAsWallpaper(pendingItemId);
	            }
	        }	break;
	        default: {
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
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
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * -1 means no gallery id is known yet; onCreate resolves it only in that case.
	 */
	int galleryId = -1;

	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	PhotoAdapter adapter;

	public final class PhotoAdapter extends RecyclerView.Adapter {
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			/**
			 * The context-menu listener is attached only when wallpaper or share is available, and
			 * thumbnailSize was fixed in onCreate before the adapter could create holders.
			 */
			public ThumbnailHolder(final View view) {
		        super(view);
				view.setOnClickListener(this);
				if ((wallpaperSupported) || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}

		        thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
		        if (thumbnail != null) {
		    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
		        	thumbnail.setLayoutParams(layoutParams);
		        }
		    }

			@Override
			public void onClick(View v) {
				// The clicked position goes to the content activity as "index_position"; that
				// class is looked up by name, and if it is missing the click does nothing.
				final int position = getAdapterPosition();
				Class<?> contentActivity = null;
				try {
					contentActivity = Class.forName("com.mivorio.dev542273.app534712.Gallery73886_Content");
					final Intent intent = new Intent(Gallery73886.this, contentActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);
					IntentLauncher.launch(Gallery73886.this, intent);
				} catch (ClassNotFoundException e1) {

				}
			}

			@Override
			public void onCreateContextMenu(final ContextMenu menu, final View v,
											final ContextMenu.ContextMenuInfo menuInfo) {
				// Each entry's id is the adapter position and its group (1 wallpaper, 3 share)
				// matches the cases in onContextItemSelected.
				final int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperSupported) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		/**
		 * Thumbnails come from this array while full-size paths come from
		 * Gallery73886_photo_files, so both arrays must list the photos in the same order.
		 */
		int arrayResId = R.array.Gallery73886_photo_index_files;
		private ImageCache imageLoader = null;

	    String[] photoFiles;
	    private Context context;
	    private final LayoutInflater inflater;

	    public PhotoAdapter(final Context context) {
	    	this.context = context;
	    	inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
	        final Resources resources = Gallery73886.this.getResources();
	        photoFiles = resources.getStringArray(arrayResId);
	    }

	    @Override
	    public int getItemCount() {
	    	return photoFiles.length;
	    }

	    @Override
	    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
	    	ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
			if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null)) {
				// The view is tagged with the path it awaits; when a cached drawable is applied at
				// once, the tag is cleared because nothing is pending for it any more.
				final String assetPath = "Gallery73886/gallery_534712_542273_73886/" + photoFiles[position];

				ImageLoadTask imageLoadTask = new ImageLoadTask(thumbnailHolder.thumbnail, assetPath);
				thumbnailHolder.thumbnail.setTag(assetPath);
				// Use the cached thumbnail if there is one; otherwise the task loads it.
				final BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, imageLoadTask);
				if (drawable != null) {
					thumbnailHolder.thumbnail.setImageDrawable(drawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
	    }

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		 	final View v = LayoutInflater.from(parent.getContext())
	     		.inflate(R.layout.index_grid_entry, parent, false);
		    return new ThumbnailHolder(v);
	 	}
	}

	int columnCount = 0;
	/**
	 * The default value 1 selects the grid layout and its spacing decoration in onCreate.
	 */
	int layoutType = 1;
	private int thumbnailSize = 0;
}
