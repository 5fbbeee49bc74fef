/*
 * Shows a grid or list of photo thumbnails taken from bundled assets and opens a detail activity
 * at the tapped position. A long press builds a context menu whose items carry the adapter
 * position as their id, and onContextItemSelected then either shares the asset through a content
 * URI or sets it as wallpaper. Setting a wallpaper first passes a storage permission check,
 * keeping the position in pendingItemId so the permission result can resume it. The wallpaper is
 * either streamed straight from the asset to WallpaperManager or copied into public picture
 * storage and handed to a set-as chooser, while wallpaperPending and a receiver for wallpaper
 * changes report success.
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

public class Gallery73888 extends MivorioActivity {
	/**
	 * Shared by every instance, so all galleries use the same checker when deciding whether the
	 * parent is reachable.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
	PhotoAdapter photoAdapter;
	/**
	 * -1 means not yet resolved; onCreate fills it once through GalleryIdResolver and keeps any
	 * other value.
	 */
	int galleryId = -1;
	private int selectedIndex = -1;
	/**
	 * Gates both the wallpaper context menu item and setPhotoAsWallpaper, so a device reported as
	 * unsupported never reaches WallpaperManager.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	/**
	 * Set just before a wallpaper stream is written and cleared on failure or when
	 * WallpaperReceiver sees the change, so the success toast only follows a wallpaper set from
	 * here.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Stays 0 until onCreate measures the display, and view holders read it when they are built,
	 * so it has to be set before the adapter is attached.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	// 0: linear list, 1: grid
	private int layoutMode = 1;

	@Override
	protected boolean isParentReachable() {
		// The parent is reachable only when the checker reports the "material" theme for this
		// activity.
		return themeChecker.hasTheme(this, "material");
	}

	/**
	 * Binds each position to a thumbnail from the index array, loading through the shared image
	 * cache and sizing each cell square to thumbnailSize.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter  {

		/*
		 * The cache used to load the thumbnails
		 */
		private ImageCache imageLoader = null;

        private Context context;

		/**
		 * The {@link android.view.LayoutInflater} used to inflate Views.
		 */
		private final LayoutInflater inflater;

		/**
		 * The index array names the thumbnails; getPhotoAssetPath reads a separate full-photo
		 * array at the same position, so both arrays must stay the same length and order.
		 */
		int photoArrayId = R.array.Gallery73888_photo_index_files;

		Resources resources = getResources();

		/**
		 * An array of the photo file names from the res/values
		 */
		String[] photoFileNames = resources.getStringArray(photoArrayId);

		public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            
            // The cache is a shared instance, so thumbnails loaded here can be reused by other
            // adapters holding it.
            imageLoader = ImageCache.getInstance(context);
        }

		@Override
		public final int getItemCount() {
			// The item count follows the thumbnail array, and that count bounds every position
			// later passed to getPhotoAssetPath.
			return photoFileNames.length;
		}

		//Replace the contents of a view (invoked by the layout manager)
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			
			PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
			
	        // Get element from your dataset at this position and replace the contents
	        // of the view with that element
	         if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
	            // The asset path is the gallery folder, the image directory prefix and the file
	            // name; for a name such as "a.jpg" it ends with the prefix followed by "/a.jpg".
	            String photoFileName = "Gallery73888/gallery_534712_542273_73888/" + photoFileNames[position];
	            // Request an asynchronous load of the photo
	            ImageLoadTask loadTask = new ImageLoadTask(photoViewHolder.thumbnail, photoFileName);

	            // Tag the ImageView with the path that is being loaded
	            photoViewHolder.thumbnail.setTag(photoFileName);

	            // Ask the cache for the image
	            BitmapDrawable image = imageLoader.loadDrawable(photoFileName, loadTask);

	            // If we have the image, display it. Otherwise, the loader will call
	            // back to set the ImageView's bitmap later
	            if (image != null) {
	            	photoViewHolder.thumbnail.setImageDrawable(image);
	            	
	            	// Reset the tag
	            	photoViewHolder.thumbnail.setTag(null);
	            }
	        }
		}

		//Create new view (invoked by the layout manager)
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			  View view = LayoutInflater.from(parent.getContext())
			            .inflate(R.layout.index_grid_entry, parent, false);
			  
			  PhotoViewHolder photoViewHolder = new PhotoViewHolder(view);
			  return photoViewHolder;
		}
		
		
		
		/**
		 *  Android view holder that keeps track of each visible item in the gallery
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			
			/*
			 * The thumbnail ImageView in this view holder
			 */
			ImageView thumbnail = null;
			

			/*
			 * Default c'tor setting the fields for the view
			 */
			public PhotoViewHolder(View view) {
				// The click listener is set for every cell, while the context menu listener is
				// added only if at least one menu action is enabled, so long press does nothing
				// otherwise.
				super(view);
				
				view.setOnClickListener(this);

				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}
				
				thumbnail = (ImageView) view
						.findViewById(R.id.thumbnail);
				
				if (thumbnail != null) {
					// Each thumbnail becomes a thumbnailSize square, which is the display width
					// divided evenly by the column count computed in onCreate.
					thumbnail.setLayoutParams(
							new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			/*
			 * onClick event handler
			 */
			@Override
			public final void onClick(View v) {

				/*
				 * The photo index to show first
				 */
				int photoIndex = getAdapterPosition();

				/*
				 * Create an intent to open a new Gallery73888_Content, since this is
				 * simply a gallery
				 */
				Intent viewImageIntent = null;
				try {
					// The content activity is looked up by class name; if it cannot be found the
					// exception is swallowed and nothing opens.
					viewImageIntent = new Intent(Gallery73888.this,
							Class.forName("com.mivorio.dev542273.app534712.Gallery73888_Content"));
					

					// With CLEAR_TOP, an instance of the content activity already in the task is
					// brought forward and the activities above it are closed instead of stacking
					// another copy.
					viewImageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					/*
					 * Pass the index of the clicked photo to the content activity
					 */    
					viewImageIntent.putExtra("index_position", photoIndex);

					// The content activity reads the starting photo from the "index_position"
					// extra.
					IntentLauncher.launch(Gallery73888.this, viewImageIntent);
				} catch (ClassNotFoundException e) {
				}
			}

			
			/*
			 * Builds the context menu for the clicked item, using the adapter
			 * position as the menu item id.
			 */
			@Override
			public final void onCreateContextMenu(ContextMenu menu, final View view,
					ContextMenu.ContextMenuInfo menuInfo) {

				// The position becomes the menu item id, and the group id picks the action: 1 for
				// wallpaper, 3 for share. onContextItemSelected decodes both, treating -1 as no
				// position.
				final int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					// Item->Context Menu->Set as wallpaper
					menu.add(1, position, 0,
							R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(3, position, 0,
							R.string.photo_context_menu_share);

				}
			}
		}
	}

	int permissionRequestCode;
	/**
	 * Copies one full-size photo asset into a fixed subfolder of the public pictures directory and
	 * returns a file URI to the copy, or null when the asset path is empty.
	 */
	private Uri exportPhotoToGallery(int photoIndex, boolean isWallpaper) {
		String photoPath = getPhotoAssetPath(photoIndex);

		// If the given path valid?
		if (!"".equals(photoPath)) {
			Uri photoUri = Uri.parse(photoPath);

			// Proceed only if the URI is not null
			if (photoUri != null) {
				String fileName = photoUri.getLastPathSegment();
				int index = fileName.lastIndexOf(".");
				// The extension keeps its dot, so "rose.png" gives ".png".
				String extension = fileName.substring(index);

				if (isWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						index = fileName.lastIndexOf(".");
						extension = fileName.substring(index);
					
						// In wallpaper mode only the extension survives: "rose.png" becomes base
						// name "wallpaper" with ".png", and findUniqueFilePath then adds a number
						// if that file already exists.
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				// Use the android-defined directory for photos
				File pictureDirectory = null;
				// From FroYo on the platform supplies the public pictures directory; older
				// releases build the same place from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDirectory = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "French Nails");
                } else {
                	// Hard-code this to the standard location if FroYo is not supported
                	pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "French Nails");
                }

				if (!pictureDirectory.exists()) {
					// mkdirs creates any missing parent folders as well.
					pictureDirectory.mkdirs();
				}
				
				String directoryPath = pictureDirectory.getAbsolutePath();
				
				String newFilePath = null;
				if (directoryPath != null) {
		            newFilePath = findUniqueFilePath(directoryPath, fileName, extension);
				}
				
			    // Copy the asset
		        Uri newUri = null;
		        
		        File newFile = null;
		        if (newFilePath != null) {
		            newUri = Uri.parse(newFilePath);
		            if (newUri != null) {
		            	newFile = new File(newUri.getPath());
		            }
		        }
		        
		        if (newFile != null) {
		            AssetFileDescriptor asset = null;
					try {
						// openFd only works for assets stored uncompressed in the package;
						// otherwise it throws. An IOException is logged, the partial file
						// removed and the failure reported, and the URI is still returned.
						asset = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(asset, newFile);

						// The media scan broadcast makes the new file known to the media store,
						// which setPhotoAsWallpaper then queries by its absolute path.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						newFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
		        }
		        return newUri;
			}
		}
		return null;
	}
	
	/**
	 * Maps an adapter position to the full-size asset path in the photo files array; an empty
	 * entry is returned unchanged, which every caller treats as no photo.
	 */
	private String getPhotoAssetPath(int index) {
		Resources resources = getResources();
		int photoArrayId = R.array.Gallery73888_photo_files;
		String[] photoFileNames = resources.getStringArray(photoArrayId);
		String photoPath = photoFileNames[index];
		
		// If the given path is not empty ...
		if (!"".equals(photoPath)) {
			String albumDirectory = "Gallery73888";
			// Example: entry "b.jpg" becomes "Gallery73888/" plus IMAGE_DIRECTORY_PREFIX plus
			// "/b.jpg".
			photoPath = albumDirectory + "/" + IMAGE_DIRECTORY_PREFIX + "/" + photoPath;
		}
		
		return photoPath;
	}

	/**
	 * Counts upward from 1 until no file of that name exists: with "wallpaper.jpg" and
	 * "wallpaper1.jpg" present the result ends in "wallpaper2.jpg". The check and the later write
	 * are separate steps.
	 */
	private static String findUniqueFilePath(String directory, String fileName, String extension) {
        int suffix = 0;
        String fullName = fileName + extension;
        File f = new File(directory, fullName);
        
        // While the file already exists ...
        while (f.exists()) {
            suffix++;
            fullName = fileName + suffix + extension;
            f = new File(directory, fullName);
        }
        
        return "file://" + directory + File.separator + fullName;
    }
	
	private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Copies in 8 KB chunks until read returns -1, writing only the bytes actually read in
            // each pass.
            final byte[] buffer = new byte[8192];
            input = new BufferedInputStream(asset.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int bytes = input.read(buffer);
                if (bytes == -1) {
                    break;
                }
                
                output.write(buffer, 0, bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The error is logged and rethrown so exportPhotoToGallery can delete the partial file
            // and show its failure toast.
            throw e;
        } finally {
            // Both streams are closed whether or not the copy succeeded; a close error is also
            // rethrown to the caller.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
	
	/**
	 * Sets the given photo as wallpaper, either directly through the wallpaper
	 * manager or through a "set as" chooser.
	 * 
	 * @param photoIndex
	 *            The index of the photo to select.
	 */
	private void setPhotoAsWallpaper(int photoIndex) {
		if (wallpaperEnabled) {
			// Before Gingerbread, unless the helper prefers a chooser, the asset is streamed
			// straight into WallpaperManager; every other case copies it out and offers a set-as
			// chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
				String photoPath = getPhotoAssetPath(photoIndex);
				if (!"".equals(photoPath)) {
					try {
						// The flag is raised before setStream so the wallpaper-changed broadcast
						// that follows finds it set.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}

						getActivityTitleForAnalytics();
					} catch (IOException ex) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

					}

				}
			} else if (wallpaperEnabled) {
                String photoPath = getPhotoAssetPath(photoIndex);
                if (!"".equals(photoPath)) {

                    // Inside this branch wallpaperEnabled is true, so the exported copy is named
                    // "wallpaper" with the asset's extension.
                    Uri newUri = exportPhotoToGallery(photoIndex, wallpaperEnabled);
                    File wallpaperFile = new File(newUri.getPath());

                    // Look up the exported file in the media store, or add it
                    Uri wallpaperUri = null;
                    String absolutePath = wallpaperFile.getAbsolutePath();
                    String[] projection = new String[] { MediaStore.Images.Media._ID };
                    String selection = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectionArgs = new String[] { absolutePath };
                    // The copy is looked up in the media store by its absolute path; if no row
                    // exists but the file does, a new row is inserted, and either way a content
                    // URI is what the chooser receives.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (wallpaperFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);

                        wallpaperUri = getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    // The cursor is closed only after both branches, since the first one reads the
                    // id from it.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (wallpaperUri != null) {
                        // ATTACH_DATA with an image MIME type lets apps that accept images, such
                        // as wallpaper setters, offer to use the photo.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(wallpaperUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex1) {
                            // When no app answers the chooser, the system wallpaper chooser is
                            // tried, and failing that the asset is streamed directly as in the
                            // older-release branch.
                            if (WallpaperHelper.canOpenWallpaperChooser()) {
                                WallpaperHelper.openWallpaperChooser(this);
                            } else {

                                try  {
                                    String fallbackPath = getPhotoAssetPath(photoIndex);
                                    if (!"".equals(fallbackPath)) {
                                        try {
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(fallbackPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                is.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        } catch (IOException ex) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                                        }
                                    }
                                } catch (NullPointerException nex) {
                                }
                            }

                        }
                    }
                }
			}
		}
	}

	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context ctx, Intent intent) {
			// Only a change this activity started shows the success toast; clearing the flag keeps
			// a later change from repeating it.
			if (wallpaperPending) {
				Toast.makeText(ctx, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

				wallpaperPending = false;
			}
		}
	}

	private static final String IMAGE_DIRECTORY_PREFIX = "gallery_534712_542273_73888";

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; leaving it out would leak the receiver after
		// the activity is gone.
		unregisterReceiver(wallpaperReceiver);
	}

	/*
	 * Sets up the wallpaper receiver, the thumbnail grid and the ad banner
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register for wallpaper changes
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before the views are built, so any wallpaper change from here on reaches the
		// receiver.
		this.registerReceiver(wallpaperReceiver, intentFilter);

		// The gallery id is resolved once; a value already set is kept.
		if (galleryId == -1) {
			galleryId = GalleryIdResolver.resolve(this);
		}

		setToolbarTitle(R.string.Gallery73888_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		
		if (recyclerView != null)  {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			// Cells start at a third of the shorter side. For 1000x1500 this gives 333; 1000/333
			// is 3, but 3 is less than 3.003, so the count rises to 4 and the cells shrink to 250.
			// For 1080x1920 it gives 360, exactly 3 columns, and the size stays 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			
			// Set the number of columns
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double)display.getWidth() / (double)thumbnailSize) {
				columnCount++;
			}
			
			// Recalculate the thumbnail size so that it fits entirely in the screen
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			
			// Mode 1 uses a grid with the computed column count; mode 0 and any unknown value fall
			// back to a vertical list.
			switch (this.layoutMode) {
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
		
		    photoAdapter = new PhotoAdapter(this);
		    
		    // Spacing decoration is added only for the grid, where it separates the columns.
		    if (this.layoutMode == 1) {
				RecyclerView.ItemDecoration spacing = new GridSpacingDecoration(this);
				recyclerView.addItemDecoration(spacing);
		    }
	
	   recyclerView.setAdapter(photoAdapter);

	   }

		// The ad banner loads whether or not the recycler was found.
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(Gallery73888.this, layout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void setContentView() {
		// onCreate looks up the recycler and the ad container by id in this layout and skips the
		// grid setup if the recycler is missing.
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override  
	public boolean onContextItemSelected(MenuItem item) {  
	    // The item id is the adapter position of the photo
	    int position = item.getItemId();  

	    if (position == -1) {
	        return super.onContextItemSelected(item);
	    }

	    switch (item.getGroupId()) {
	        case 1: {  
				if (wallpaperEnabled) {
					// The position is stored so that onRequestPermissionsResult can finish the
					// same wallpaper request after the user answers.
					permissionRequestCode = 2;
					pendingItemId = position;
					// Any result other than PERMISSION_GRANTED starts the permission flow.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (shouldExplain) {
							String requestText = getString(R.string.file_save_permission_request);

							// Both dialog buttons share this handler, but only the positive button
							// requests the permission; cancel leaves the request dropped.
							DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener()
							{

								@Override
								public final void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery73888.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
											break;
										default:
											break;
									}
								}
							};

							new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(requestText)
									.setPositiveButton(android.R.string.ok, clickHandler)
									.setNegativeButton(android.R.string.cancel, clickHandler)
									.create()
									.show();
						} else {
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
						}
					} else {
						setPhotoAsWallpaper(pendingItemId);
					}
				}
			} break;
	        // Group 2 has no action, yet the item is still reported as handled.
	        case 2: {  
	            
	        } break;  
	        case 3: {  
				Intent shareIntent = null;
				if (shareEnabled) {

					shareIntent = new Intent(Intent.ACTION_SEND);
					// The MIME type is always image/jpeg whatever the asset's extension.
					shareIntent.setType("image/jpeg");
					String photoPath = getPhotoAssetPath(position);
					if (!"".equals(photoPath)) {
						// The content URI is the provider authority followed by the asset path, so
						// the file asset provider must resolve that same relative path.
						String uri = "content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/"
								+ photoPath;
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));

						shareIntent = Intent.createChooser(shareIntent,
								getString(R.string.share_using));
					} else {
						shareIntent = null;
					}
				}

				// Start the share intent
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			} break;
			default: {
				return super.onContextItemSelected(item);
			}
	    }  
	    // Groups 1, 2 and 3 all report the item as consumed, even when a disabled action did
	    // nothing.
	    return true;  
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
	 * Holds the adapter position waiting for the storage permission; it is only read after a
	 * request code 2 grant or when permission was already held.
	 */
	private int pendingItemId;
	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Request code 2 matches both request paths in onContextItemSelected. An empty result
			// array, as when the request is interrupted, starts nothing.
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setPhotoAsWallpaper(pendingItemId);
				}
			} break;
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			} break;
		}
	}


	@Override
	public void onBackPressed() {
		
			super.onBackPressed();
		
	}
	

	
	@Override
	protected String getActivityTitleForAnalytics() {
		// The title string for analytics is the same resource used for the toolbar title.
		return getString(R.string.Gallery73888_activity_title);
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
	public String[] getParentClassNamesArray() {
		// The parent classes come from a shared array resource rather than from this gallery.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
}
