// Stand-in for the Android media store (authority "media"), which has no provider under Robolectric.
// Tests register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media"); it is not
// in the manifest. Rows live in memory (id -> ContentValues); each row's file is recorded under DATA.
// Each row belongs to the collection it was inserted into (the insert uri's path, such as
// /external/images/media), and a uri sees only the rows of its own collection: a uri ending in a number
// that row, any other uri all of them; other tables (the thumbnails one, say) find no rows.
// Selections and sort orders are ignored. delete also removes the rows' files.
package com.dalladex.ValentinesDayFrames.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    private static final String DATA = MediaStore.MediaColumns.DATA;
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private final Map<Long, String> collections = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** New row; unless DATA is given (pre-Q callers), an empty file media/<RELATIVE_PATH>/<DISPLAY_NAME> is made. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        if (row.getAsString(DATA) == null) {
            String dir = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File folder = new File(getContext().getFilesDir(), "media/" + (dir == null ? "Pictures" : dir));
            File file = new File(folder, name == null ? String.valueOf(id) : name);
            if (file.exists()) {
                file = new File(folder, id + "_" + file.getName());
            }
            try {
                folder.mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException("cannot create " + file, e);
            }
            row.put(DATA, file.getAbsolutePath());
        }
        rows.put(id, row);
        collections.put(id, collectionOf(uri));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = match(uri).get(idOf(uri));
        if (row == null) {
            throw new FileNotFoundException("no media row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(row.getAsString(DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = match(uri).get(idOf(uri));
        // Collection uris give null here, unlike the media store, which returns a directory type
        // for them.
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Map<Long, ContentValues> matched = match(uri);
        String[] columns = projection;
        // A null projection yields only _ID and the columns some matched row holds, unlike the
        // media store, which returns all its columns.
        if (columns == null) {
            Set<String> names = new LinkedHashSet<>();
            names.add(BaseColumns._ID);
            for (ContentValues row : matched.values()) {
                names.addAll(row.keySet());
            }
            columns = names.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Long, ContentValues> e : matched.entrySet()) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = BaseColumns._ID.equals(columns[i]) ? e.getKey() : e.getValue().get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Map<Long, ContentValues> matched = match(uri);
        for (ContentValues row : matched.values()) {
            if (values != null) {
                row.putAll(values);
            }
        }
        return matched.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Map<Long, ContentValues> matched = match(uri);
        for (Map.Entry<Long, ContentValues> e : matched.entrySet()) {
            rows.remove(e.getKey());
            collections.remove(e.getKey());
            String path = e.getValue().getAsString(DATA);
            if (path != null) {
                new File(path).delete();
            }
        }
        return matched.size();
    }

    private static Long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d{1,18}") ? Long.valueOf(last) : null;
    }

    /** The uri's path without a trailing row id. */
    private static String collectionOf(Uri uri) {
        String path = uri.getPath();
        return idOf(uri) == null ? path : path.substring(0, path.lastIndexOf('/'));
    }

    private Map<Long, ContentValues> match(Uri uri) {
        Long id = idOf(uri);
        String collection = collectionOf(uri);
        Map<Long, ContentValues> matched = new LinkedHashMap<>(rows);
        matched.keySet().removeIf(k -> !collections.get(k).equals(collection) || id != null && !k.equals(id));
        return matched;
    }
}
