package com.mivorio.dev542273.app534712;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Taken from the context in onCreate, so every open and query needs that call to have run
     * first.
     */
    private AssetManager assetManager;

    private static String buildErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // substring(1) drops the leading slash. The IOException is swallowed so that a missing
        // asset reaches the single throw below.
        String path = uri.getPath().substring(1);

        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
            }
        }

        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Ignores mimeTypeFilter and opts, so any requested type gets the same asset.
        String path = uri.getPath().substring(1);

        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
            }
        }

        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);

        // Stays 0 when the asset cannot be opened, which selects the cursor without a SIZE column
        // below.
        long fileSize = 0;

        if (path != null) {
            try {
                AssetFileDescriptor fileDescriptor = assetManager.openFd(path);

                if (fileDescriptor != null) {
                    fileSize = fileDescriptor.getLength();
                    // The asset is opened only to read its length, and closing it here releases
                    // the descriptor before the cursor is built.
                    fileDescriptor.close();
                }
            } catch (IOException e) {
            }
        }

        String[] columnNames;

        Object[] columnValues;

        if (fileSize != 0) {
            columnNames = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
            // DISPLAY_NAME and DATA both hold the last path segment, for example a.jpg, not a
            // filesystem path.
            columnValues = new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() };

            MatrixCursor matrixCursor = new MatrixCursor(columnNames);
            matrixCursor.addRow(columnValues);

            return matrixCursor;
        } else {
            columnNames = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
            columnValues = new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() };
        }

        MatrixCursor matrixCursor = new MatrixCursor(columnNames);
        matrixCursor.addRow(columnValues);

        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
