/*
 * Keeps one row per file path in the txt and zip tables that DataBaseHelper creates, and gives raw
 * SQL access to the same database. openDB must run before any other call, because sqLiteDatabase
 * stays null until then, and closeDB releases both the helper and the connection.
 * insertDataToCarriers looks up the path first and inserts only when no row has it yet.
 * updateSingleData deletes by path and then goes through that same insert. The column constants
 * are shared with DataBaseHelper's create statements, so changing a name here also changes the
 * schema.
 */
package com.evroren.sharer.bluetooth.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.evroren.sharer.bluetooth.domain.FileInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DataBaseAdapter {

	/**
	 * Column names used both here and in DataBaseHelper's create statements, so the two stay in
	 * step only through these constants.
	 */
	public static final String id = "_id";
	public static final String name = "name";
	public static final String sizeLong = "size_long";
	public static final String sizeStr = "size_str";
	public static final String format = "format";
	public static final String filepath = "filepath";
	public static final String lastmodified = "lastmodified";
	public static final String imgId = "imgid";

	private Context context = null;
	private DataBaseHelper helper = null;
	private SQLiteDatabase sqLiteDatabase = null;
	/**
	 * Column list for getAllDatas, in the same order as the table definition.
	 */
	private String[] carriersProjection = null;

	public DataBaseAdapter(Context context) {
		this.context = context;
		carriersProjection = new String[] { id, name, sizeLong, sizeStr,
				format, filepath, lastmodified, imgId };
	}

	// 打开数据库
	public void openDB() {
		helper = new DataBaseHelper(context);
		// On the first run, getWritableDatabase makes the helper call onCreate, which creates the
		// tables.
		sqLiteDatabase = helper.getWritableDatabase();
	}

	// 关闭数据库
	public void closeDB() {
		if (helper != null)
			helper.close();
		if (sqLiteDatabase != null)
			sqLiteDatabase.close();
	}

	/**
	 * Runs a statement with bound arguments and returns nothing, so it suits update or delete SQL
	 * written by the caller.
	 */
	public void updateSyncData(String sql, Object[] args) {
		sqLiteDatabase.execSQL(sql, args);
	}

	public Cursor getCursorBySql(String sql, String[] selectionArgs) {
		return sqLiteDatabase.rawQuery(sql, selectionArgs);
	}

	/**
	 * Returns the new row id, or -1 when fileInfo is null, when a row with the same filepath
	 * already exists, or when SQLite rejects the insert. LoadBackgroundService relies on the -1 to
	 * report only files that were not stored before.
	 */
	public long insertDataToCarriers(String tableName, FileInfo fileInfo) {
		long rowId = -1;
		ContentValues cv = new ContentValues();
		if (fileInfo == null) {
			return rowId;
		} else {
			Cursor cursorForCheck = getSingleDataFromDatabase(tableName,
					fileInfo.getFilePath());
			// A matching path means a duplicate, so the cursor is closed and -1 is returned.
			if (cursorForCheck != null && cursorForCheck.getCount() != 0) {
				cursorForCheck.close();
			} else {
				if (cursorForCheck != null) {
					cursorForCheck.close();
				}
				cv.put(name, fileInfo.getName());
				cv.put(sizeLong, fileInfo.getSizeLong());
				cv.put(sizeStr, fileInfo.getSizeStr());
				cv.put(format, fileInfo.getFormat());
				cv.put(filepath, fileInfo.getFilePath());
				cv.put(lastmodified, fileInfo.getLastMotified());
				cv.put(imgId, fileInfo.getImgId());
				rowId = sqLiteDatabase.insert(tableName, null, cv);
				return rowId;
			}
		}
		return rowId;
	}

	public Cursor getSingleDataFromDatabase(String tableName, String filePath) {
		// The table name is concatenated, so it must be an existing table; the path is bound.
		// Because filePath is typed String, String.valueOf(null) yields the text "null".
		String sql = "select * from " + tableName + " where " + filepath
				+ "=?";
		return sqLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(filePath) });
	}

	/**
	 * Returns how many rows matched the path, or 0 when fileInfo is null.
	 */
	public long deleteSingleData(String tableName, FileInfo fileInfo) {
		long deletedId = 0;
		if (fileInfo != null)
			deletedId = sqLiteDatabase.delete(tableName, filepath + "=?",
					new String[] { fileInfo.getFilePath() });
		return deletedId;
	}

	/*
	 * 删除多余的数据，保证该表内数据不要太多
	 */
	public long deleteLastData(String tableName) {
		long deletedId = 0;
		Cursor cursor = getAllDatas(tableName);
		if (cursor != null && cursor.getCount() > 10) {
			cursor.moveToNext();
			int deleteId = cursor.getInt(cursor.getColumnIndex(id));
			cursor.close();
			deletedId = sqLiteDatabase.delete(tableName, id + "=?",
					new String[] { String.valueOf(deleteId) });
		} else {
			deletedId = cursor.getCount();
			cursor.close();
		}
		return deletedId;
	}

	public long updateSingleData(String tableName, FileInfo fileInfo) {
		long rowId = -1;
		// Removing the old row first lets the duplicate check in insertDataToCarriers pass, so the
		// record is re-added with a new _id.
		deleteSingleData(tableName, fileInfo);
		ContentValues cv = new ContentValues();
		if (fileInfo == null) {
			return rowId;
		} else {
			cv.put(name, fileInfo.getName());
			cv.put(sizeLong, fileInfo.getSizeLong());
			cv.put(sizeStr, fileInfo.getSizeStr());
			cv.put(format, fileInfo.getFormat());
			cv.put(filepath, fileInfo.getFilePath());
			cv.put(lastmodified, fileInfo.getLastMotified());
			cv.put(imgId, fileInfo.getImgId());
			rowId = insertDataToCarriers(tableName, fileInfo);
		}
		return rowId;
	}

	public int deleteTableFromCarriers(String tableName) {
		// A null where clause removes every row and returns how many were removed.
		return sqLiteDatabase.delete(tableName, null, null);
	}

	public Cursor getAllDatas(String tableName) {
		// Every row, unfiltered and in no set order.
		return sqLiteDatabase.query(tableName, carriersProjection, null, null,
				null, null, null);
	}

	/**
	 * Encodes as PNG, and PNG ignores the quality value of 100. Returns null for a null bitmap;
	 * the close error is swallowed because nothing is left to release.
	 */
	private byte[] getImageBytes(Bitmap bmp) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] value = null;
		if (bmp != null) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			value = os.toByteArray();
			try {
				os.close();
			} catch (IOException e) {
			}
		}
		return value;
	}

}
