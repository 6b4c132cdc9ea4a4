package com.mc.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ParseURIUtil {

    /**
     * 获取图片的文件路径
     * 
     * A file uri gives its path. A content uri, or a media document ("image:ID"), is looked up in
     * MediaStore's DATA column. When no path is found the uri's own path is returned, so the result
     * is never null.
     * 
     * @param context
     * @param uri
     * @return
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        // A file uri already holds the filesystem path, so no resolver query is made for it.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            // Only the part after the first colon is the row id: "image:42" selects _ID 42.
            selectionArgs = new String[] { DocumentsContract.getDocumentId(uri).split(":")[1] };
        }
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing DATA column (index -1) or an empty result leaves path null, so the
            // fallback below applies.
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path != null ? path : uri.getPath();
    }
}
