package org.fz.ui.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.fz.download.StringTable;

/**
 * The database behind DownloadDao: one table with the columns DownloadDao reads and writes.
 */
class DownloadDbHelper extends SQLiteOpenHelper {
	/**
	 * The file in the app's database folder. A new name starts an empty database, and the stored
	 * tasks are not read.
	 */
	private static final String DB_NAME = "fz_download.db";
	/**
	 * onCreate runs only when the file does not exist yet, so an existing database keeps its table
	 * as first created.
	 */
	private static final int DB_VERSION = 1;

	public DownloadDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DownloadDao keys every row by url plus file, so the pair is the primary key: queueing
		// the same download again keeps one row instead of restoring two tasks after a restart.
		db.execSQL("CREATE TABLE " + StringTable.DOWNLOAD_TABLE + " ("
				+ "url TEXT, "
				+ "file TEXT, "
				+ "size INTEGER, "
				+ "total_size INTEGER, "
				+ "state INTEGER, "
				+ "file_name TEXT, "
				+ "network_info TEXT, "
				+ "download_mode INTEGER, "
				+ "eTag TEXT, "
				+ "creattime INTEGER, "
				+ "PRIMARY KEY (url, file))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to migrate.
	}
}
