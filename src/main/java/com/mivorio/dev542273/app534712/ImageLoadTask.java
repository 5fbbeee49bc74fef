package com.mivorio.dev542273.app534712;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset off the main thread, no larger than TextureLimits allows, caches it, and sets
 * it on the ImageView if the view's tag still names this asset (a recycled view may show another
 * one by then).
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {

    private final WeakReference<ImageView> imageViewRef;
    private final String assetPath;
    private final AssetManager assets;
    private final Resources resources;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.assetPath = assetPath;
        this.assets = imageView.getContext().getAssets();
        this.resources = imageView.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... caches) {
        try {
            // First pass reads the size only, to pick a sample size that fits the limits.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);

            options.inSampleSize = 1;
            while (options.outWidth / options.inSampleSize > TextureLimits.maxBitmapWidth
                    || options.outHeight / options.inSampleSize > TextureLimits.maxBitmapHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;

            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            caches[0].put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream stream = assets.open(assetPath);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView imageView = imageViewRef.get();
        if (drawable != null && imageView != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
