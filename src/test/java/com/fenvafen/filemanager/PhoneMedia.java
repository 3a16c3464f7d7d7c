package com.fenvafen.filemanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store for the tests: Robolectric has no MediaProvider, so this one stands in
 * for it under the "media" authority. Like the phone's media scanner it holds a row (_id, _data,
 * _size) per media file put on the phone's storage; the app queries it (by path too) and deletes
 * rows by id, which deletes their files as on a phone.
 */
public class PhoneMedia extends ContentProvider {
	private static final class Row {
		final long id;
		final String collection, path;
		final long size;
		Row(long id, String collection, String path, long size) { this.id = id; this.collection = collection; this.path = path; this.size = size; }
	}

	private final List<Row> rows = new ArrayList<>();
	private long nextId = 1;

	static PhoneMedia register() {
		return Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY).get();
	}

	/** Writes a file on the phone's storage and records it in a collection, as the scanner would. */
	File put(Uri collection, File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		insert(collection, values(file.getPath(), file.length()));
		return file;
	}

	private static ContentValues values(String path, long size) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, path);
		v.put(MediaStore.MediaColumns.SIZE, size);
		return v;
	}

	/** The collection of a content URI: its path without a trailing row id. */
	private static String collection(Uri uri) {
		List<String> s = uri.getPathSegments();
		String last = s.get(s.size() - 1);
		return last.matches("\\d+") ? uri.getPath().substring(0, uri.getPath().length() - last.length() - 1) : uri.getPath();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String c = collection(uri);
		String[] columns = projection != null ? projection : new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE };
		List<Row> found = new ArrayList<>();
		for (Row r : rows) {
			if (!r.collection.equals(c))
				continue;
			// The app selects by path only ("_data = ?").
			if (selection != null && (args == null || !selection.replace(" ", "").equals(MediaStore.MediaColumns.DATA + "=?") || !args[0].equals(r.path)))
				continue;
			found.add(r);
		}
		if (sortOrder != null && sortOrder.startsWith(MediaStore.MediaColumns.DATA))
			found.sort((a, b) -> a.path.compareTo(b.path));
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Row r : found) {
			Object[] v = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				v[i] = columns[i].equals(MediaStore.MediaColumns._ID) ? (Object) r.id
						: columns[i].equals(MediaStore.MediaColumns.DATA) ? r.path
								: columns[i].equals(MediaStore.MediaColumns.SIZE) ? (Object) r.size : null;
			cursor.addRow(v);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Row r = new Row(nextId++, collection(uri), values.getAsString(MediaStore.MediaColumns.DATA), values.getAsLong(MediaStore.MediaColumns.SIZE));
		rows.add(r);
		return ContentUris.withAppendedId(uri, r.id);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] args) {
		String c = collection(uri);
		long id = ContentUris.parseId(uri);
		// As the phone's media store does, deleting the row deletes its file.
		for (Row r : rows)
			if (r.collection.equals(c) && r.id == id) {
				rows.remove(r);
				new File(r.path).delete();
				return 1;
			}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	synchronized int count(Uri collection) {
		String c = collection(collection);
		int n = 0;
		for (Row r : rows)
			if (r.collection.equals(c))
				n++;
		return n;
	}
}
