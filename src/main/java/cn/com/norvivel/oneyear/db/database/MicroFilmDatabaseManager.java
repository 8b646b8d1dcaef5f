/*
 * Reads and writes micro film records and recorded music paths in the SQLite database defined by
 * DBSqlHeper, through one shared instance. Each data method takes a writable database from the
 * helper, acts only if it is open, and closes it before returning, so no connection is held
 * between calls. MicroFilm objects become rows through buildContentValues and are rebuilt from
 * rows by buildMicroFilm. A video_id of zero or less marks a film not yet uploaded and a positive
 * one an uploaded film; the list, count and cleanup methods split rows by that rule.
 */
package cn.com.norvivel.oneyear.db.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.com.norvivel.oneyear.cinema.utils.FileUtil;
import cn.com.norvivel.oneyear.entity.MicroFilm;
import cn.com.norvivel.oneyear.utils.CommonConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MicroFilmDatabaseManager implements CommonConst
{

	private static final String TAG = "MicroFilmDatabaseManager";	

	private static MicroFilmDatabaseManager INSTANCE = null;
	
	private DBSqlHeper dbHelper;

	private MicroFilmDatabaseManager(Context context)
	{
		dbHelper = new DBSqlHeper(context); 
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards; the context
	 * passed on later calls is ignored.
	 */
	public static MicroFilmDatabaseManager getInstance(Context context)
	{
		if (INSTANCE == null)
		{
			synchronized (PhotosDB.class)
			{
				if (INSTANCE == null)
				{
					INSTANCE = new MicroFilmDatabaseManager(context);
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * 获取数据库中微电影信息
	 * 
	 * @param userId
	 * @param page
	 * @param limit
	 * @return
	 */
	public List<MicroFilm> getMicrofilmInfos(String userId, int page, int limit)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Stays null when the database is not open, so callers get null rather than an empty list
		// in that case.
		List<MicroFilm> microFilms = null;
		if (db.isOpen())
		{
			microFilms = new ArrayList<MicroFilm>();
			// All columns are selected because buildMicroFilm reads every micro film column by
			// name; rows come newest update first.
			Cursor mCursor = db.query(
					TABLE_NAME_MICROFILM,
					null,
					DBSqlHeper.MicroFilmColumns.USER_ID + "=?",
					new String[] { userId }, 
					null,
					null,
					DBSqlHeper.MicroFilmColumns.UPDATE_TIME + " DESC");// 根据userId查找

			if (mCursor != null)
			{
				// Returns the first page * limit rows, not a single page: for page 2 and limit 10
				// positions 0 to 19 are read, giving up to 20 films; a page or limit of 0 gives an
				// empty list.
				while (mCursor.moveToNext()
						&& mCursor.getPosition() < page * limit)
				{
					MicroFilm microFilm= buildMicroFilm(mCursor);
					microFilms.add(microFilm);
				}
				mCursor.close();
			}
			db.close();
			Log.d(TAG, "getMicrofilmInfos(" + page + "," + limit + "): " + Arrays.toString(microFilms.toArray()));
		}
		return microFilms;
	}
	
	/**
	 * 获取数据库中未上传的微电影信息
	 * 
	 * @param userId
	 * @param page
	 * @param limit
	 * @return
	 */
	public List<MicroFilm> getNotUploadedMicrofilmInfos(String userId, int page, int limit)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<MicroFilm> microFilms = null;
		if (db.isOpen())
		{
			microFilms = new ArrayList<MicroFilm>();
			// Not uploaded means video_id is 0 or less; the result is cut to page * limit rows in
			// the same way as getMicrofilmInfos.
			Cursor mCursor = db.query(
					TABLE_NAME_MICROFILM,
					null,
					DBSqlHeper.MicroFilmColumns.USER_ID + "=? and "
					+ DBSqlHeper.MicroFilmColumns.VIDEO_ID + "<=?",
					new String[] { userId, 0 + "" }, 
					null,
					null,
					DBSqlHeper.MicroFilmColumns.UPDATE_TIME + " DESC");// 根据userId查找

			if (mCursor != null)
			{
				while (mCursor.moveToNext()
						&& mCursor.getPosition() < page * limit)
				{
					MicroFilm microFilm= buildMicroFilm(mCursor);
					microFilms.add(microFilm);
				}
				mCursor.close();
			}
			db.close();
			Log.d(TAG, "getMicrofilmInfos(" + page + "," + limit + "): " + Arrays.toString(microFilms.toArray()));
		}
		return microFilms;
	}

	/**
	 * 获取数据库中微电影信息总数
	 * 
	 * @param userId
	 * @return
	 */
	public int getCount(String userId)
	{
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			// Only the id column is fetched, since the result is just the number of matching rows.
			Cursor cursor = db.query(
					TABLE_NAME_MICROFILM,
					new String[] { DBSqlHeper.MicroFilmColumns.ID },
					DBSqlHeper.MicroFilmColumns.USER_ID + "=?",
					new String[] { userId }, 
					null,
					null,
					null);
			count = cursor.getCount();
			cursor.close();
			db.close();
		}
		Log.d(TAG, "getCount(): " + count);
		return count;
	}
	
	/**
	 * 获取数据库中未上传的微电影信息总数
	 * 
	 * @param userId
	 * @return
	 */
	public int getCountOfMicrofilmsNotUpload(String userId)
	{
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			// Uses the same not-uploaded rule as getNotUploadedMicrofilmInfos, so the count
			// matches what that method can return.
			Cursor cursor = db.query(
					TABLE_NAME_MICROFILM,
					null,
					DBSqlHeper.MicroFilmColumns.USER_ID + "=? and "
					+ DBSqlHeper.MicroFilmColumns.VIDEO_ID + "<=?",
					new String[] { userId, 0 + "" }, 
					null,
					null,
					null);
			count = cursor.getCount();
			cursor.close();
			db.close();
		}
		Log.d(TAG, "getCountOfMicrofilmsNotUpload(): " + count);
		return count;
	}

	/**
	 * 保存微电影信息到数据库中
	 * 
	 * @param microFilm
	 */
	public void saveMicrofilm(MicroFilm microFilm)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			ContentValues values = buildContentValues(microFilm);
			// Works as an upsert keyed by video_uri: every row with that URI is updated, and only
			// when none changed is a new row inserted, so one video is stored once.
			int result = db.update(TABLE_NAME_MICROFILM, values,	DBSqlHeper.MicroFilmColumns.VIDEO_URI + "=?", new String[] { microFilm.getVideoUri() + "" });
			if (result <= 0)
			{
				db.insert(TABLE_NAME_MICROFILM, null, values);
				Log.d(TAG, "saveMicrofilm(): insert " + microFilm.toString());
			}else
			{
				Log.d(TAG, "saveMicrofilm(): update " + microFilm.toString());
			}
			db.close();
		}
	}

	
	
	/**
	 * 从数据库中删除微电影信息
	 * @param microFilm
	 */
	public void deleteMicrofilmInfo(MicroFilm microFilm)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes only the row that matches both the owner and the video URI.
		String whereClause = DBSqlHeper.MicroFilmColumns.USER_ID + "=? and "
				+ DBSqlHeper.MicroFilmColumns.VIDEO_URI + "=?";
		String[] whereArgs = new String[] { microFilm.getUserId() + "", microFilm.getVideoUri() + "" };
		Log.d(TAG, "deleteMicrofilmInfo(): " + whereClause + " " + Arrays.toString(whereArgs));
		if (db.isOpen())
		{
			db.delete(TABLE_NAME_MICROFILM, whereClause, whereArgs);
			db.close();
		}
	}

	/**
	 * 删除已经上传微电影信息
	 */
	public void deleteMicrofilmInfosUploaded()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			// Removes every uploaded record, meaning every row with a positive video_id, for all
			// users at once.
			db.delete(
					TABLE_NAME_MICROFILM,
					DBSqlHeper.MicroFilmColumns.VIDEO_ID + ">?",
					new String[] { 0 + "" });
			Log.d(TAG, "deleteMicrofilmInfosUploaded()");
			db.close();
		}
	}

	/**
	 * 更新数据库中微电影信息
	 * 
	 * @param microFilms
	 */
	public void updateMicrofilmDatabse(MicroFilm... microFilms)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			// Null or empty input still closes the database that was just opened before returning.
			if (microFilms == null || microFilms.length == 0)
			{
				db.close();
				return;
			}
			for (MicroFilm microFilm : microFilms)
			{
				ContentValues values = buildContentValues(microFilm);
				// Keyed by user id plus server video id, unlike saveMicrofilm which keys on
				// video_uri; a film with no matching row is inserted.
				int result = db.update(TABLE_NAME_MICROFILM, values,	
						DBSqlHeper.MicroFilmColumns.USER_ID + "=? and "
						+ DBSqlHeper.MicroFilmColumns.VIDEO_ID + "=?",
						new String[] { microFilm.getUserId(), microFilm.getVideoId() + "" });
				if (result <= 0)
				{
					db.insert(TABLE_NAME_MICROFILM, null, values);
					Log.d(TAG, "updateMicrofilmDatabse(): insert " + microFilm.toString());
				}else
				{
					Log.d(TAG, "updateMicrofilmDatabse(): update " + microFilm.toString());
				}
			}
			db.close();
		}
	}
	
	/**
	 * 删除视频文件为空或已不存在的未上传微电影信息
	 */
	public void deleteInvalidMicrofilmInfos()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			String[] columns = new String[]
			{ 
					DBSqlHeper.MicroFilmColumns.ID,
					DBSqlHeper.MicroFilmColumns.VIDEO_URI, 
					DBSqlHeper.MicroFilmColumns.COVER_URI,
					DBSqlHeper.MicroFilmColumns.THUMBNAIL_URI };
			// Only not-uploaded rows are checked; uploaded records are never removed here.
			Cursor cursor = db.query(
					TABLE_NAME_MICROFILM,
					columns,
					DBSqlHeper.MicroFilmColumns.VIDEO_ID + "<=?",
					new String[] { 0 + "" },
					null,
					null,
					null);
			if(cursor != null)
			{
				while (cursor.moveToNext())
				{
					int id = getInt(cursor, DBSqlHeper.MicroFilmColumns.ID);
					String videoUri = getString(cursor, DBSqlHeper.MicroFilmColumns.VIDEO_URI);
					String coverUri = getString(cursor, DBSqlHeper.MicroFilmColumns.COVER_URI);
					String thumbnailUri = getString(cursor, DBSqlHeper.MicroFilmColumns.THUMBNAIL_URI);
					if(!TextUtils.isEmpty(videoUri)
							&& new File(videoUri.substring(videoUri.indexOf("//") + 2)).exists())
					{
						continue;
					}
					// The row is deleted by id, then the cover and thumbnail URIs are passed to
					// FileUtil.deleteFileByUri so their images go with the record.
					db.delete(TABLE_NAME_MICROFILM, 
							DBSqlHeper.MicroFilmColumns.ID + "=?", 
							new String[] { id + "" });
					FileUtil.deleteFileByUri(coverUri, thumbnailUri);
					Log.i(TAG, "deleteInvalidMicrofilmInfos(): delete record " + videoUri);
				}
				cursor.close();
			}
			db.close();
		}
	}
	
	/**
	 * 根据创建时间更新微电影信息
	 * 
	 * @param microFilm
	 */
	public void updateMicrofilmInfo(MicroFilm microFilm)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			ContentValues values = buildContentValues(microFilm);
			// Matches on user id plus creation time, which acts as the record key here; when
			// nothing matches, no row is inserted.
			db.update(TABLE_NAME_MICROFILM, values, DBSqlHeper.MicroFilmColumns.USER_ID + "=? and " 
					+ DBSqlHeper.MicroFilmColumns.CREATE_TIME + "=?",
					new String[] { microFilm.getUserId(), microFilm.getCreateTime() + "" });
			db.close();
			Log.d(TAG, "updateMicrofilmInfo() " + microFilm.toString());
		}
	}

	/**
	 * Returns null when the cursor is null or lacks the column, so it works with a narrowed
	 * projection such as the one in deleteInvalidMicrofilmInfos.
	 */
	private String getString(Cursor cursor, String columnName)
	{
		if (cursor != null)
		{
			int i = cursor.getColumnIndex(columnName);
			if (i != -1)
			{
				return cursor.getString(i);
			}
		}
		return null;
	}

	/**
	 * Returns -1 for the same missing cursor or column cases.
	 */
	private int getInt(Cursor cursor, String columnName)
	{
		if (cursor != null)
		{
			int i = cursor.getColumnIndex(columnName);
			if (i != -1)
			{
				return cursor.getInt(i);
			}
		}
		return -1;
	}

	/**
	 * Leaves out id, so an insert gets a new autoincrement id and an update keeps the row's
	 * existing one; every other micro film column is written.
	 */
	private ContentValues buildContentValues(MicroFilm microFilm)
	{
		ContentValues values = new ContentValues();
		values.put(DBSqlHeper.MicroFilmColumns.COVER_UPDATE_TIME, microFilm.getCoverUpdateTime());
		values.put(DBSqlHeper.MicroFilmColumns.COVER_URI, microFilm.getCoverUri());
		values.put(DBSqlHeper.MicroFilmColumns.CREATE_TIME, microFilm.getCreateTime());
		values.put(DBSqlHeper.MicroFilmColumns.DESCRIPTION, microFilm.getDescription());
		values.put(DBSqlHeper.MicroFilmColumns.REVIEW_STATUS, microFilm.getReviewStatus());
		values.put(DBSqlHeper.MicroFilmColumns.THUMBNAIL_URI, microFilm.getThumbnailUri());
		values.put(DBSqlHeper.MicroFilmColumns.TITLE, microFilm.getTitle());
		values.put(DBSqlHeper.MicroFilmColumns.UPDATE_TIME, microFilm.getUpdateTime());
		values.put(DBSqlHeper.MicroFilmColumns.UPLOAD_TIME, microFilm.getUploadTime());
		values.put(DBSqlHeper.MicroFilmColumns.USER_ID, microFilm.getUserId());
		values.put(DBSqlHeper.MicroFilmColumns.VIDEO_ID, microFilm.getVideoId());
		values.put(DBSqlHeper.MicroFilmColumns.VIDEO_URI, microFilm.getVideoUri());
		return values;
	}

	/**
	 * Needs a cursor holding every micro film column; times are read as long values and video_id
	 * as an int.
	 */
	private MicroFilm buildMicroFilm(Cursor mCursor)
	{
		MicroFilm microFilm= new MicroFilm();
		microFilm.setCoverUpdateTime(mCursor.getLong(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.COVER_UPDATE_TIME)));
		microFilm.setCoverUri(mCursor.getString(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.COVER_URI)));
		microFilm.setCreateTime(mCursor.getLong(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.CREATE_TIME)));
		microFilm.setDescription(mCursor.getString(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.DESCRIPTION)));
		microFilm.setReviewStatus(mCursor.getString(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.REVIEW_STATUS)));
		microFilm.setThumbnailUri(mCursor.getString(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.THUMBNAIL_URI)));
		microFilm.setTitle(mCursor.getString(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.TITLE)));
		microFilm.setUpdateTime(mCursor.getLong(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.UPDATE_TIME)));
		microFilm.setUploadTime(mCursor.getLong(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.UPLOAD_TIME)));
		microFilm.setUserId(mCursor.getString(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.USER_ID)));
		microFilm.setVideoId(mCursor.getInt(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.VIDEO_ID)));
		microFilm.setVideoUri(mCursor.getString(mCursor.getColumnIndex(DBSqlHeper.MicroFilmColumns.VIDEO_URI)));
		return microFilm;
	}

	/**
	 * 保存录音音乐路径到DB
	 * 
	 * @param userId
	 * @param path
	 */
	public void saveRecordMusic(String userId, String path)
	{
		// Always inserts, so saving the same path twice stores two rows.
		ContentValues values = new ContentValues();
		values.put(DBSqlHeper.RecordMusicColumns.USER_ID, userId);
		values.put(DBSqlHeper.RecordMusicColumns.MUSIC_PATH, path);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			db.insert(TABLE_NAME_RECORD_MUSICS, null, values);
			db.close();
			Log.d(TAG, "saveRecordMusic(): userId=" + userId + ",musicPath=" + path);
		}
	}

	/**
	 * 从DB获取录音音乐路径（忽略已不存在的文件）
	 * 
	 * @param userId
	 * @return
	 */
	public List<String> getRecordMusicInfos(String userId)
	{
		// Never null: the list is empty when the database is not open or the user has no rows.
		List<String> musicList = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			Cursor mCursor = db.query(TABLE_NAME_RECORD_MUSICS, null, 
					DBSqlHeper.RecordMusicColumns.USER_ID + "=?", new String[] { userId },
					null, null, null);
			if (mCursor != null)
			{
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// is skipped.
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) 
				{  
					String path = mCursor.getString(mCursor.getColumnIndex(DBSqlHeper.RecordMusicColumns.MUSIC_PATH));
					musicList.add(path);
					File file = new File(path);
					// A path whose file no longer exists is dropped from the result, but its row
					// stays in the table.
					if (!file.exists()) 
					{
						musicList.remove(path);
					}
					mCursor.moveToNext();  
			    } 
				mCursor.close();
			}
			db.close();
		}
		Log.d(TAG, "getRecordMusicInfos(userId=" + userId + ") " + Arrays.toString(musicList.toArray()));
		Log.d(TAG, "list.size=" + musicList.size());
		return musicList;
	}
	
	/**
	 * 从DB删除录音音乐路径
	 * 
	 * @param userId
	 * @param path
	 */
	public void deleteRecordMusicInfo(String userId, String path)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			// Deletes every row for that user with exactly this path, so duplicates saved by
			// saveRecordMusic go together.
			db.delete(TABLE_NAME_RECORD_MUSICS,
					DBSqlHeper.RecordMusicColumns.USER_ID + "=? and "
					+ DBSqlHeper.RecordMusicColumns.MUSIC_PATH + " = ?",
					new String[] { userId, path });
			db.close();
			Log.d(TAG, "deleteRecordMusicInfo() userId=" + userId + ",path=" + path);
		}
	}
}
