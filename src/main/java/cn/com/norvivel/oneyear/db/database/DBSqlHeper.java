/*
 * Defines the SQLite schema for photos, micro films and recorded music paths, and lets the Android
 * open helper create or upgrade it. The nested column classes hold the names that
 * MicroFilmDatabaseManager uses to build queries, so each constant must stay equal to the column
 * name in the matching CREATE statement.
 */
package cn.com.norvivel.oneyear.db.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.norvivel.oneyear.utils.CommonConst;

public class DBSqlHeper extends SQLiteOpenHelper implements CommonConst {
	/**
	 * Column names of the photo table as created by CREATE_PHOTO_TABLE_SQL_02.
	 */
	public static final class PhotoColumns {
		public static final String ID = "id";
		public static final String PHOTO_ID = "photo_id";
		public static final String USER_ID = "user_id";
		public static final String NAME = "name";
		public static final String TITLE = "title";
		public static final String UPLOAD_DATE = "upload_date";
		public static final String PHOTO = "photo";
		public static final String PHOTO_THUMBNAIL = "photo_thumbnail";
		public static final String IS_UPLOAD_SUCCESS = "is_upload_success";
	}
	
	/**
	 * Each constant must match a column in CREATE_MICROFILM_TABLE_SQL_01; CREATE_TIME maps to the
	 * column spelled creat_time there.
	 */
	public static final class MicroFilmColumns {
		public static final String ID = "id";
		public static final String USER_ID = "user_id";
		public static final String VIDEO_ID = "video_id";
		public static final String TITLE = "title";
		public static final String COVER_URI = "cover_uri";
		public static final String THUMBNAIL_URI = "thumbnail_uri";
		public static final String VIDEO_URI = "video_uri";
		public static final String DESCRIPTION = "description";
		public static final String REVIEW_STATUS = "review_status";
		public static final String UPLOAD_TIME = "upload_time";
		public static final String COVER_UPDATE_TIME = "cover_update_time";
		public static final String CREATE_TIME = "creat_time";
		public static final String UPDATE_TIME = "update_time";
	}
	
	public static final class RecordMusicColumns {
		public static final String ID = "id";
		public static final String USER_ID = "user_id";
		public static final String MUSIC_PATH = "music_path";
	}

	/**
	 * Current photo table schema, run both by onCreate and by the upgrade from version 1;
	 * upload_date holds up to 15 decimal digits and is_upload_success holds one character.
	 */
	private static final String CREATE_PHOTO_TABLE_SQL_02 = "CREATE TABLE "
			+ "IF NOT EXISTS oneyear_table (" + "id integer primary key autoincrement,"
			+ "photo_id integer," + "user_id text,"
			+ "name text," + "title text,"
			+ "upload_date decimal(15,0)," + "photo text,"
			+ "photo_thumbnail text,"
			+ "is_upload_success char(1))";

	private static final String CREATE_PHOTO_TABLE_SQL_01 = "CREATE TABLE "
			+ "IF NOT EXISTS oneyear_table("
			+ "USERID TEXT, NAME TEXT, TITLE TEXT, UPLOADDATE TEXT, PHOTO TEXT, "
			+ "PHOTOTHUMBNAIL TEXT, ISUPLOADSUCCESS BOOL, " + "TAG TEXT)";
	
	/**
	 * Cover, thumbnail and video URIs are declared not null, so an insert without any of them
	 * fails.
	 */
	private static final String CREATE_MICROFILM_TABLE_SQL_01 = "CREATE TABLE "
			+ "IF NOT EXISTS oneyear_microfilms("
			+ "id integer primary key autoincrement," + "user_id text,"
			+ "video_id integer," + "title text,"
			+ "cover_uri text not null," + "thumbnail_uri text not null,"
			+ "video_uri text not null," + "description text,"
			+ "review_status char(1)," + "upload_time decimal(15,0),"
			+ "cover_update_time decimal(15,0)," + "creat_time decimal(15,0),"
			+ "update_time decimal(15,0))";
	
	/**
	 * The path column is declared not null and limited to 100 characters.
	 */
	private static final String CREATE_RECORD_MUSICS_TABLE_SQL_01 = "CREATE TABLE "
			+ "IF NOT EXISTS buzz_record_musics("
			+ "id integer primary key autoincrement," + "user_id text,"
			+ "music_path varchar(100) not null)";

	/**
	 * The database name and version come from CommonConst; raising DB_VERSION is what makes the
	 * helper call onUpgrade on an existing database.
	 */
	public DBSqlHeper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Called only when the database has no schema yet; IF NOT EXISTS keeps each statement from
		// failing if a table is already there.
		db.execSQL(CREATE_PHOTO_TABLE_SQL_02);
		db.execSQL(CREATE_MICROFILM_TABLE_SQL_01);
		db.execSQL(CREATE_RECORD_MUSICS_TABLE_SQL_01);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an old version of 1 is handled: the photo table is dropped, losing its rows, and
		// rebuilt with the current schema, while the micro film and music tables are not touched;
		// any other old version leaves the database as it is.
		switch (oldVersion) {
		case 1:
			db.execSQL("DROP TABLE IF EXISTS oneyear_table");
			db.execSQL(CREATE_PHOTO_TABLE_SQL_02);
		}
	}
}
