/*
 * Wraps a ContentResolver so that each call catches errors thrown by the provider, logs a warning
 * and returns a neutral value: null from insert, query, getType, openAssetFileDescriptor and
 * applyBatch, 0 from update, delete and bulkInsert. insert, update, delete, query and bulkInsert
 * also log their URI at debug level. Query results are wrapped in SafeCursor.
 * getRawContentResolver exposes the underlying resolver without any of this handling.
 */
package cn.fennoren.hehe.common.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

public class SafeContentResolver {
    private static final String TAG = SafeContentResolver.class.getName();

    private static final String IO_TAG = "IO";

    private ContentResolver mContentResolver;
    private Context mContext;

    /**
     * A null context throws IllegalArgumentException; the resolver is fetched once and reused by
     * every call.
     */
    public SafeContentResolver(Context context) {
        mContext = context;
        if (mContext == null) {
            throw new IllegalArgumentException();
        }
        mContentResolver = mContext.getContentResolver();
    }

    /**
     * Calls made on this object bypass the catching and logging done here.
     */
    public ContentResolver getRawContentResolver() {
        return mContentResolver;
    }

    public final Uri insert(Uri url, ContentValues values) {
        Uri uri = null;
        // The URI is turned into text before the try, so a null URI throws NullPointerException
        // here; update and delete do the same.
        Log.d(IO_TAG, " insert uri = " + url.toString());
        try {
            uri = mContentResolver.insert(url, values);
        } catch (Throwable t) {
            Log.w(TAG, "insert url:" + url + " t: " + t.getMessage());
        }
        return uri;
    }

    public final int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        Log.d(IO_TAG, "update uri = " + uri.toString());
        int retValue = 0;
        try {
            retValue = mContentResolver.update(uri, values, where, selectionArgs);
        } catch (Throwable t) {
            Log.w(TAG, "update url:" + uri + " t: " + t.getMessage());
        }
        return retValue;
    }

    public final AssetFileDescriptor openAssetFileDescriptor(Uri uri, String mode) {
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = mContentResolver.openAssetFileDescriptor(uri, mode);
        } catch (Throwable t) {
            Log.w(TAG, "openAssetFileDescriptor:" + uri + " t: " + t.getMessage());
        }
        return descriptor;
    }

    public final int delete(Uri url, String where, String[] selectionArgs) {
        Log.d(IO_TAG, "delete url = " + url.toString());
        int i = 0;
        try {
            i = mContentResolver.delete(url, where, selectionArgs);
        } catch (Throwable t) {
            Log.w(TAG, "delete url:" + url + " t: " + t.getMessage());
        }
        return i;
    }

    /**
     * Null comes back both when the provider returns no cursor and when the call throws, so
     * callers must check for null and close the SafeCursor they receive.
     */
    public final SafeCursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SafeCursor safeCursor = null;
        try {
            Log.d(IO_TAG, "query uri = " + uri.toString());
            Cursor cursor = mContentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                safeCursor = new SafeCursor(cursor);
            } else {
                // Passed as separate arguments, so the logged text reads "|cursor null in uri: |"
                // followed by the URI.
                Log.w(TAG, "cursor null in uri: ", uri.toString());
            }
        } catch (Throwable t) {
            Log.w(TAG, "cursor null in uri: ", uri.toString(), " message: ", t);
        }
        return safeCursor;
    }

    public final int bulkInsert(Uri url, ContentValues[] values) {
        int i = 0;
        try {
            Log.d(IO_TAG, "bulkInsert uri =" + url.toString());
            i = mContentResolver.bulkInsert(url, values);
        } catch (Throwable t) {
            Log.w(TAG, "bulkInsert url:" + url + " t: " + t.getMessage());
        }
        return i;
    }

    /**
     * Only RemoteException and OperationApplicationException are caught here; runtime exceptions
     * reach the caller.
     */
    public ContentProviderResult[] applyBatch(String authority, ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] res = null;
        try {
            res = mContentResolver.applyBatch(authority, operations);
        } catch (RemoteException e) {
            Log.w(TAG, "applyBatch url:" + authority + " t: " + e.getMessage());
        } catch (OperationApplicationException e) {
            Log.w(TAG, "applyBatch url:" + authority + " t: " + e.getMessage());
        }
        return res;
    }

    public final String getType(Uri url) {
        String type = null;
        try {
            type = mContentResolver.getType(url);
        } catch (Throwable t) {
            Log.w(TAG, "getType url:" + url + " t: " + t.getMessage());
        }
        return type;
    }
}
