/*
 * Shows a grid or list of photo thumbnails read from the app's assets, and lets the user open a
 * photo, share it, or set it as wallpaper. Each thumbnail's long-press menu puts the action in the
 * item's group id and the photo position in its item id, and onContextItemSelected dispatches on
 * both. For wallpaper, the storage permission is checked first; if a prompt is needed, the
 * position is parked in pendingPosition so onRequestPermissionsResult can resume. setAsWallpaper
 * copies the asset into public storage, gets a MediaStore URI for it, and hands it to a "set as"
 * chooser, falling back to WallpaperManager. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast only while wallpaperPending is set.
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
import android.content.res.AssetManager;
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

public class Gallery73889 extends MivorioActivity {
	PhotoAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recycler;
	/**
	 * Set to 2 before a permission prompt; the rationale dialog passes it on, and
	 * onRequestPermissionsResult only handles code 2.
	 */
	int permissionRequestCode;
	/**
	 * Photo position saved before the permission prompt, so the grant callback sets the same photo
	 * as wallpaper.
	 */
	private int pendingPosition;

	/**
	 * -1 means not yet resolved; onCreate fills it in.
	 */
	int galleryId = -1;
	private int lastIndex = -1;
	
	/**
	 * Gates the wallpaper menu entry and every wallpaper path; setAsWallpaper also passes it as
	 * the forWallpaper flag of exportPhotoUri.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	
	/**
	 * True only between a direct WallpaperManager write and either its failure or the receiver's
	 * toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Both values are computed in onCreate from the display size; a thumbnail is square,
	 * thumbnailSize on each side.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid layout with spacing; any other value gives a vertical list.
	 */
	private int layoutType = 1;
	
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
	
	private Uri exportPhotoUri(int position, boolean forWallpaper) {
		File exportFile = null;

		String fileName = "";
		String extension = null;
		Uri exportUri = null;

		String assetFile = getAssetPath(position);
		if (assetFile != "") {
			Uri assetUri = Uri.parse(assetFile);
			if (assetUri != null) {
				fileName = assetUri.getLastPathSegment();
				// The extension keeps its leading dot, taken from the last dot in the name.
				extension = fileName.substring(fileName.lastIndexOf("."));
				File directory = null;

				// Wallpaper exports are always renamed "wallpaper", keeping the asset's extension;
				// other exports keep the asset's own name.
				if (forWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				// API 8 and later use the public Pictures directory; older builds assemble the
				// same Pictures path by hand, so both land in the same subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory =
							new File(
									Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
											.toString()
											+ File.separator + "French Nails");
				} else {
					directory =
							new File(Environment.getExternalStorageDirectory()
									+ File.separator + "Pictures" + File.separator
									+ "French Nails");
				}

				// Make sure the path directory exists.
				if (!directory.exists()) {
					// Make it, if it doesn't exist
					directory.mkdirs();
				}

				final String path = directory.getAbsolutePath();

				String unique = null;

				// uniqueFileUri only picks a free name; the file itself is created by the copy
				// below.
				if (path != null) {
					// Make file name.
					unique = uniqueFileUri(path, fileName, extension);
				}

				if (unique != null) {
					exportUri = Uri.parse(unique);

					if (exportUri != null) {
						exportFile = new File(exportUri.getPath());
					}
				}

				if (exportFile != null) {
					AssetManager assets = getResources().getAssets();
					try {
						// openFd works only for assets stored uncompressed in the package;
						// otherwise it throws an IOException, which takes the catch path below.
						AssetFileDescriptor source = assets.openFd(assetFile);

						copyAssetToFile(source, exportFile);
						// The scan request lets the file appear in MediaStore, which
						// setAsWallpaper then queries by file path.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));

					} catch (IOException e) {
						e.printStackTrace();
						exportFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			}
		}
		return exportUri;

	}
	
	/**
	 * Maps a position to the entry of the same index in the photo_files array. The position must
	 * lie inside that array. The thumbnails come from a separate array, photo_index_files, so the
	 * two arrays must line up index by index. An empty entry yields an empty path.
	 */
	private String getAssetPath(int position) {
		Resources res = getResources();
		String[] photoFiles = null;

		photoFiles = res.getStringArray(R.array.Gallery73889_photo_files);

		String retValue = "";

		if (!"".equals(photoFiles[position])) {
			retValue = "Gallery73889" + "/gallery_534712" + "_542273" + "_73889" + "/" + photoFiles[position];
		}

		return retValue;
	}
	
	private static String uniqueFileUri(String folderPath, String fileName,
			String ext) {
		/*
		 * Attempt root name. If file doesn't exist, return uri.
		 */
		String fullFileName = fileName + ext;
		File existing = new File(folderPath, fullFileName);
		if (!existing.exists()) {
			return "file://" + folderPath + File.separator + fullFileName;
		}

		// lets iterate
		int i = 0;
		while (existing.exists()) {
			i++;
			fullFileName = fileName + i + ext;
			existing = new File(folderPath, fullFileName);
		}

		return "file://" + folderPath + File.separator + fullFileName;
	}

	/**
	 * Streams the asset in 8 KB chunks and rethrows any IOException, so the caller can delete the
	 * partial target.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File target)
			throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			byte[] buffer = new byte[8192];
			int bytesRead = 0;

			// Create input and output streams.
			inputStream = new BufferedInputStream(source.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(target));

			// Read input stream and write to output stream while bytes are left.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Close streams if needed.
			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					// Closing the buffered output flushes its last chunk; the target is complete
					// only after this close.
					outputStream.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * On API 9 and later, or when WallpaperHelper prefers a chooser, the asset is exported and
	 * offered through an ACTION_ATTACH_DATA chooser. Older versions stream the asset straight into
	 * WallpaperManager.
	 */
	private void setAsWallpaper(int position) {
		if (wallpaperEnabled == true) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
				if (wallpaperEnabled == true) {
					Uri photoUri = null;
					String assetPath = getAssetPath(position);
					if (assetPath != "") {
						File photoFile = null;
						Uri wallpaperUri = exportPhotoUri(position, wallpaperEnabled);
						photoFile = new File(wallpaperUri.getPath());
						
						String wallpaperFile = photoFile.getAbsolutePath();
						// Looks for an existing MediaStore row whose DATA column equals the
						// exported file's absolute path, asking only for its _ID.
						Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { wallpaperFile }, null);
				        if (cur != null && cur.moveToFirst()) {
				            int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
				            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				        } else if (photoFile.exists()) {
				            ContentValues values = new ContentValues();
				            values.put(MediaStore.Images.Media.DATA, wallpaperFile);
				            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				        }
				        
				        if (cur != null) {
				            cur.close();
				        }
				        if (photoUri != null) {
				        	// ACTION_ATTACH_DATA with an image type lets the receiving app offer
				        	// "set as wallpaper"; the extra repeats the MIME type for receivers
				        	// that read it from extras.
				        	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				        	intent.setDataAndType(photoUri, "image/*");
							intent.putExtra("mimeType", "image/*"); 
				        	Intent newIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				        	newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        	
				        	try {
					        	getActivityTitleForAnalytics();
					        	startActivity(newIntent);
							} catch (ActivityNotFoundException anfe) {
								if(WallpaperHelper.canOpenWallpaperChooser()) {
									WallpaperHelper.openWallpaperChooser(this);
								} else {
									try {
										if (assetPath != "") {
											try {
												// Set before setStream so the WALLPAPER_CHANGED
												// broadcast that follows triggers the success toast;
												// cleared again on failure.
												wallpaperPending = true;
												InputStream fromStream = getResources().getAssets().open(assetPath);
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												try {
													wallpaperManager.setStream(fromStream);
												} finally {
													fromStream.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException e) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show(); 
											}
										}
									} catch (NullPointerException e) {
									}
								}
							}
				        } 
					}
				}
			} else { 					// Older Android versions (SDK_INT < 9): set the wallpaper directly
				// Same direct write as the fallback above: the pending flag is raised first, and
				// the stream is closed even if setStream throws.
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						InputStream fromStream = getResources().getAssets().open(assetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);	
						try {
							wallpaperManager.setStream(fromStream);
						} finally {
							fromStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show(); 
					}
				}
			}
		}
	}
	
	/**
	 * Menu items carry the photo position as item id and the action as group id: 1 is wallpaper, 3
	 * is share, 2 does nothing. Anything else, or an item id of -1, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = true;
		
	    final int position = item.getItemId();
	    if (position != -1) {
			switch (item.getGroupId()) {
			case (1):
				if (wallpaperEnabled == true) {
					// Wallpaper needs WRITE_EXTERNAL_STORAGE for the export. If it is granted, the
					// wallpaper is set at once. Otherwise either a rationale dialog or the system
					// prompt follows, and the result arrives in onRequestPermissionsResult.
					permissionRequestCode = 2;
					pendingPosition = position;
					// Should we show an explanation?
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String helpMessage = getString(R.string.file_save_permission_request);
							// OK and Cancel share this listener; Cancel just closes the dialog, so
							// the wallpaper is not set.
							DialogInterface.OnClickListener onOkay = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat
												.requestPermissions(
														Gallery73889.this,
														new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
														permissionRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									}
								}
							};
							android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(
									this);
							alertBuilder.setMessage(helpMessage)
									.setPositiveButton(android.R.string.ok, onOkay).setNegativeButton(android.R.string.cancel, onOkay).create().show();
						} else {
							// No explanation needed, we can request the permission
							// This request will trigger onRequestPermissionsResult.
							ActivityCompat
									.requestPermissions(
											this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											2);
						}
					} else {
						setAsWallpaper(position);
					}
				}
				break;

		case (2):
			break;
		case (3):
			Intent shareIntent = null;
			if (shareEnabled == true) {

				// Sharing needs no permission: the stream is a content URI under the app's own
				// provider authority, with the asset path appended.
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");

				/*
				 * Get asset file path.
				 */
				String assetFile = getAssetPath(position);
				if (assetFile != "") {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
							"content://com.mivorio.dev542273.app534712.provider.FileAssetProvider/"
									+ assetFile));
					shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
				} else {
					// An empty asset path leaves no intent, so nothing is started.
					shareIntent = null;
				}
			}

			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			break;
		default:
			retVal = super.onContextItemSelected(item);
			break;
		}
	} else {
		retVal = super.onContextItemSelected(item);
	}

		return retVal;
	}
	
    /**
     * The receiver is registered here and unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        
    	if (this.galleryId == -1) {
    		this.galleryId = GalleryIdResolver.resolve(this);
    	}
        
    	setToolbarTitle(R.string.Gallery73889_activity_title);
    	        
        // RecyclerView instantiation
        this.recycler = ((RecyclerView) findViewById(R.id.recycler));
        if (this.recycler != null) {
        	final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			/* Set the thumbnail width. */
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			/* Set the number of columns. */
			columnCount = display.getWidth() / thumbnailSize;
			// Rounding the column count up makes the final thumbnail width fill the row without
			// exceeding the first estimate.
			if (columnCount < (double) display.getWidth() / (double) thumbnailSize) {
				columnCount++;
			}

			/* Redo the thumbnail width. */
			thumbnailSize = display.getWidth() / columnCount;
            
			this.recycler.setHasFixedSize(true);

			// Pick the layout manager for the layout type
			switch (layoutType) {
			case 0:
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			}

			this.recycler.setLayoutManager(this.layoutManager);
			
         // Create adapter.
            this.adapter = new PhotoAdapter(this);
            
            if (layoutType == 1) {
            	// Grid spacing is added only in grid mode.
            	recycler.addItemDecoration(new GridSpacingDecoration(this));
            }
            this.recycler.setAdapter(this.adapter);
        }
    	
        // The ad container is looked up outside the recycler check, so the ad loads whether or not
        // the recycler exists.
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout);
	}
	
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
        
    @Override
    protected boolean isParentReachable() {
    	// The parent is reachable only when the shared themeChecker reports the "material" theme
    	// for this activity.
    	return themeChecker.hasTheme(this, "material");
    }
    
    @Override
    protected boolean isDetailActivity() {
    	return false;
    }
    
    @Override
	protected String getActivityTypeForAnalytics() {
    	return "Photo Index";
    }
    
    @Override
	protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Gallery73889_activity_title);
    }
    
	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
		
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	/**
	 * Shows one toast per pending attempt and then clears the flag, so wallpaper changes made
	 * while no attempt is pending are ignored.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending == true) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}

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
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	/**
	 * The item count and the thumbnail file names come from photo_index_files. That array is read
	 * by the field initializers below, through the activity's resources, before the constructor
	 * body runs.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;
        private final LayoutInflater inflater;

        int arrayId = R.array.Gallery73889_photo_index_files;

    	Resources resources = getResources();
        String[] files = resources.getStringArray(arrayId);
        	
        private ImageCache imageCache = null;
       
        public PhotoAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(ctx);
        }

        @Override
        public final int getItemCount() {
            return this.files.length;
        }
        
		/**
		 * A tap opens the detail screen. The long-press menu listener is attached only if sharing
		 * or wallpaper is enabled.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
	        
			ImageView thumbnail = null;
            
			public PhotoViewHolder(View v) {
                super(v);

                v.setOnClickListener(this);
                if (Gallery73889.this.wallpaperEnabled == true || Gallery73889.this.shareEnabled == true) {
                	v.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
					// Forces each thumbnail to the square size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }
        	
            @Override
            public final void onClick(View v) {
        		// The detail class is found by name and receives the position as "index_position".
        		// If the class cannot be found, the tap does nothing.
        		int position = getAdapterPosition();

        		try {
	            	Class<?> imageClass = Class.forName("com.mivorio.dev542273.app534712.Gallery73889_Content");
            		Intent intent = new Intent(Gallery73889.this, imageClass);
    	        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	        	intent.putExtra("index_position", position);
    	        
    	        	IntentLauncher.launch(Gallery73889.this, intent);
	            	
	            } catch (ClassNotFoundException e) {
	            	
	            }
            }
            
    		@Override
    		public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
			    // Create context menu
    		    menu.setHeaderTitle(R.string.photo_context_menu_title);
    		    
    		    if (Gallery73889.this.wallpaperEnabled == true) {
    		    	// Group ids 1 and 3 must match the cases in onContextItemSelected, and the
    		    	// item id carries the position there.
    		    	menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
    		    }
    		    
    		    if (Gallery73889.this.shareEnabled == true) {
    		    	menu.add(3, position, 0, R.string.photo_context_menu_share);
    		    }
            }
        }
			
        /**
         * The view is tagged with the asset path before the cache lookup. On a cache hit the
         * drawable is set at once and the tag cleared; otherwise the tag stays and the task
         * created here is handed to the cache.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        	final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        	
        	if (holder != null) {
        		if (holder.thumbnail != null) {
        			ImageLoadTask task = null;
		
        			// Same asset folder as getAssetPath, but the entry comes from the index array,
        			// not the full-size photo array.
        			String fileName = "Gallery73889" + "/gallery_534712" + "_542273" + "_73889" + "/" + files[i];
					task = new ImageLoadTask(holder.thumbnail, fileName);
		    				
					holder.thumbnail.setTag(fileName);
		    				
					BitmapDrawable drawable = imageCache.loadDrawable(fileName, task);
		    				
					if (drawable != null) {
						holder.thumbnail.setImageDrawable(drawable);
						holder.thumbnail.setTag(null);
					}
        		}
        	}
        }
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
    		return new PhotoViewHolder(view);
        }
    }

	protected void onStart() { 
		super.onStart();
		
	} 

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
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Matches the registration in onCreate; without it the receiver would stay registered
		// after the activity is destroyed.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		// Only code 2, the wallpaper request, is handled here. A grant resumes with
		// pendingPosition; a denial does nothing.
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(pendingPosition);
			}
			return;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
}
