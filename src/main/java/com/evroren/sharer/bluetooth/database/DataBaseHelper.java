/*
 * Opens the bluetooth_sharer database at version 2 and, the first time it is created, builds two
 * tables, txt and zip, with the same columns taken from DataBaseAdapter's names. The platform
 * calls onCreate only when the database file does not yet exist. onUpgrade leaves existing tables
 * untouched when the version number rises.
 */
package com.evroren.sharer.bluetooth.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Schema for the txt table. It must match the zip table below, because LoadBackgroundService
	 * writes the same fields to both. An INTEGER PRIMARY KEY _id is SQLite's rowid, which is the
	 * id that insert returns.
	 */
	private final static String TABLECARRIERS1 = "create table txt("
			+ DataBaseAdapter.id
			+ " INTEGER PRIMARY KEY,"
			+ DataBaseAdapter.name + " TEXT," + DataBaseAdapter.sizeLong
			+ " TEXT," + DataBaseAdapter.sizeStr + " TEXT,"
			+ DataBaseAdapter.format + " TEXT," + DataBaseAdapter.filepath
			+ " TEXT," + DataBaseAdapter.lastmodified + " INTEGER,"
			+ DataBaseAdapter.imgId + " INTEGER);";

	private final static String TABLECARRIERS2 = "create table zip("
			+ DataBaseAdapter.id
			+ " INTEGER PRIMARY KEY,"
			+ DataBaseAdapter.name + " TEXT," + DataBaseAdapter.sizeLong
			+ " TEXT," + DataBaseAdapter.sizeStr + " TEXT,"
			+ DataBaseAdapter.format + " TEXT," + DataBaseAdapter.filepath
			+ " TEXT," + DataBaseAdapter.lastmodified + " INTEGER,"
			+ DataBaseAdapter.imgId + " INTEGER);";

	private static String databaseName = "bluetooth_sharer";
	/**
	 * Raising this number makes the platform call onUpgrade on devices that already have the
	 * database.
	 */
	private static int version = 2;

	public DataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DataBaseHelper(Context context) {
		// The constructor that DataBaseAdapter.openDB uses, fixing the name and version.
		super(context, databaseName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLECARRIERS1);
		db.execSQL(TABLECARRIERS2);
		Log.i("database", "create table over ...");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
