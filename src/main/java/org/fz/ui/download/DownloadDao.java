/*
 * Stores DownloadInfo records in one SQLite table opened through DownloadDbHelper. queryAll reads
 * every row into DownloadInfo objects, insert writes one row, and update and delete find rows by
 * their url and file pair. Each method opens the database, does its work and closes it again. All
 * four methods are synchronized on the DAO instance, so calls through one DAO run one at a time.
 * The column names are repeated as literals in each method, so a renamed column has to change in
 * all of them.
 */
package org.fz.ui.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.fz.download.StringTable;

public class DownloadDao {
	private DownloadDbHelper dbHelper;
	/**
	 * Both constants name the same table.
	 */
	static final String TABLE_NAME = StringTable.DOWNLOAD_TABLE;
	static final String TASK_TABLE = StringTable.DOWNLOAD_TABLE;
	public DownloadDao(Context context) {
		dbHelper = new DownloadDbHelper(context);
	}
	public synchronized List queryAll() {
		List list = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// No selection and no ordering: every row is read, in whatever order SQLite returns it.
		Cursor cursor = db.query(TASK_TABLE, null, null, null, null, null,null);
		while(cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.url = cursor.getString(cursor.getColumnIndex("url"));
			info.file = cursor.getString(cursor.getColumnIndex("file"));
			// size and total_size come back as int and creattime as long, matching the
			// DownloadInfo field types.
			info.size = cursor.getInt(cursor.getColumnIndex("size"));
			info.totalSize = cursor.getInt(cursor.getColumnIndex("total_size"));
			info.state = cursor.getInt(cursor.getColumnIndex("state"));
			info.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
			info.networkInfo = cursor.getString(cursor.getColumnIndex("network_info"));
			info.downloadMode = cursor.getInt(cursor.getColumnIndex("download_mode"));
			info.eTag = cursor.getString(cursor.getColumnIndex("eTag"));
			info.createTime = cursor.getLong(cursor.getColumnIndex("creattime"));
			list.add(info);
		}
		
		// The cursor is closed before the database that owns it.
		cursor.close();
		db.close();
		return list;
	}
	public synchronized void insert(DownloadInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("url", info.url);
		values.put("file", info.file);
		values.put("size", info.size);
		values.put("total_size", info.totalSize);
		values.put("state", info.state);
		values.put("file_name", info.fileName);
		values.put("network_info", info.networkInfo);
		values.put("download_mode", info.downloadMode);
		values.put("eTag", info.eTag);
		values.put("creattime", info.createTime);
		
		db.insert(DownloadDao.TASK_TABLE, null, values);
		db.close();
		
	}
	public synchronized void delete(DownloadInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every row with this url and file pair is removed, so duplicates written by repeated
		// inserts all go together.
		String where = "url = ? and file = ? ";
		String[] whereArgs = {info.url, info.file};
		db.delete(DownloadDao.TASK_TABLE, where, whereArgs);
		db.close();
		
	}
	public synchronized void update(DownloadInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// All columns are rewritten, including url and file; these carry the same values the where
		// clause matches, so the row keeps its key.
		values.put("url", info.url);
		values.put("file", info.file);
		values.put("size", info.size);
		values.put("total_size", info.totalSize);
		values.put("state", info.state);
		values.put("file_name", info.fileName);
		values.put("network_info", info.networkInfo);
		values.put("download_mode", info.downloadMode);
		values.put("eTag", info.eTag);
		values.put("creattime", info.createTime);
		
		String where = "url = ? and file = ?";
		String[] whereArgs = {info.url, info.file};
		db.update(DownloadDao.TASK_TABLE, values, where, whereArgs);
		db.close();
	}
}
