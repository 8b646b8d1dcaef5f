/*
 * Stores a per-user list of photo records in the SQLite table oneyear_table, reached through a
 * DBSqlHeper, and converts between rows, PhotosDBEntity, PhotoListItem and ContentValues. Every
 * public data method gets the database from the helper and checks that it is open. It then runs
 * one insert, update, delete or query and closes the database before returning, so no connection
 * is held between calls. Rows are scoped by user_id and then picked out by name or by photo path.
 * The is_upload_success column marks uploaded rows, which UpdatePhotosInfo sets to 1; the counting
 * and paging queries treat any value of 0 or below as not uploaded.
 */
package cn.com.norvivel.oneyear.db.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.norvivel.oneyear.entity.PhotoListItem;
import cn.com.norvivel.oneyear.entity.PhotosDBEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotosDB {
    private static final String TAG = "PhotosDB";
    /**
     * Shared instance created lazily by getInstance; the public constructor can still make
     * separate instances, each with its own helper.
     */
    private static PhotosDB mInstance;
    private DBSqlHeper dbHelper;

    public PhotosDB(Context context) {
        dbHelper = new DBSqlHeper(context);
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads from both constructing one. The context from the first call
     * goes into the helper, and contexts passed on later calls are ignored.
     */
    public static PhotosDB getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PhotosDB.class) {
                if (mInstance == null) {
                    mInstance = new PhotosDB(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 插入本地图片信息的方法
     */
    public void insertPhotosInfo(PhotosDBEntity info) {
        // The row gets its columns from buildContentValues, which leaves photo_id unset for
        // UpdatePhotosInfo to fill in after the upload; nothing is written if the database is not
        // open.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = buildContentValues(info);
        if (db.isOpen()) {
            db.insert("oneyear_table", null, values);
            Log.d(TAG, "insertPhotosInfo " + info.toString());
            db.close();
        }
    }

    /**
     * 更新图片上传成功后的信息到数据库的方法
     */
    public void UpdatePhotosInfo(String photoId, String title, String photo,
                                 String photo_thumnail, String name, String USERID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rows are matched by name and user, so another user's photo of the same name stays as it is.
        String sql = "UPDATE oneyear_table SET photo_id = ?, title = ? , photo = ? , photo_thumbnail = ? ,"
                + " is_upload_success = 1 WHERE name = ? and user_id = ?";
        // photoId must be decimal integer text, for example "42" is stored as 42, because
        // Integer.parseInt throws NumberFormatException otherwise; the array order must match the
        // order of the ? placeholders.
        Object[] args = new Object[]{Integer.parseInt(photoId), title, photo, photo_thumnail, name, USERID};
        if (db.isOpen()) {
            db.execSQL(sql, args);
            Log.d(TAG, "UpdatePhotosInfo " + "PhotosDBEntity[title=" + title + ",photo="
                    + photo + ",photoThumbnail=" + photo_thumnail + ",name=" + name + ",userId=" + USERID + ",is_upload_success = 1]");
            db.close();
        }
    }

    /**
     * 根据图片的上传是否成功对本地图片进行查询的方法
     */
    public List<PhotoListItem> selectPhotosInfo(int is_upload_success, String USERID) {
        List<PhotoListItem> photosdbEntities = new ArrayList<PhotoListItem>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // is_upload_success is an int, so it is written straight into the SQL text while
            // USERID is bound. Passing 0 matches only rows stored as exactly 0, unlike the <= 0
            // test used by the not-uploaded queries below.
            String sql = "select * from oneyear_table where is_upload_success = "
                    + is_upload_success + " and user_id=?";
            Cursor mCursor = db.rawQuery(sql, new String[]{USERID});
            if (null != mCursor) {
                while (mCursor.moveToNext()) {
                    // Column indexes are looked up by name for every row; unlike
                    // buildPhotoListItem, photo_id is not read here.
                    String userId = mCursor.getString(mCursor.getColumnIndex("user_id"));
                    String name = mCursor.getString(mCursor.getColumnIndex("name"));
                    String title = mCursor.getString(mCursor.getColumnIndex("title"));
                    long upload_date = mCursor.getLong(mCursor.getColumnIndex("upload_date"));
                    String PHOTO = mCursor.getString(mCursor.getColumnIndex("photo"));
                    String PHOTOTHUMNAIL = mCursor.getString(mCursor.getColumnIndex("photo_thumbnail"));
                    int isUploadSuccess = mCursor.getInt(mCursor.getColumnIndex("is_upload_success"));
                    photosdbEntities.add(new PhotoListItem(name, userId, title, upload_date,
                            PHOTO, PHOTOTHUMNAIL, isUploadSuccess));

                }
                mCursor.close();
            }
            db.close();
        }
        Log.d(TAG, "selectPhotosInfo: " + Arrays.toString(photosdbEntities.toArray(new PhotoListItem[photosdbEntities.size()])));
        return photosdbEntities;
    }


    /**
     * 删除图片数据的方法
     */
    public void deletePhotoInfo(String USERID, String path) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Matches on user and stored photo path, so every row of that user with the same path is
        // removed.
        String sql = "delete from oneyear_table where user_id=? and photo=?";
        if (db.isOpen()) {
            db.execSQL(sql, new Object[]{USERID, path});
            Log.d(TAG, "deletePhotoInfo " + "where userid==" + USERID + ",path==" + path);
            db.close();
        }
    }

    /**
     * 获取数据库所有图片数据的方法
     */
    public List<PhotoListItem> getAllPhotoInfo(String userId, int page, int perPage) {
        // Returns null rather than an empty list when the database is not open, so callers must
        // handle both.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<PhotoListItem> photosDBEntities = null;
        if (db.isOpen()) {
            photosDBEntities = new ArrayList<PhotoListItem>();
            // A null column list reads every column, which buildPhotoListItem needs; rows come
            // newest first by upload_date.
            Cursor mCursor = db.query("oneyear_table", null, "user_id=?",
                    new String[]{userId}, null, null, "upload_date DESC");
            if (null != mCursor) {
                // The page bound is cumulative: the loop stops once the 0-based position reaches
                // page * perPage, so it returns the first page*perPage rows, not one page. For
                // example, page 2 with perPage 10 yields rows 0 to 19, and page 0 yields an empty
                // list.
                while (mCursor.moveToNext() && mCursor.getPosition() < (page * perPage)) {
                    photosDBEntities.add(buildPhotoListItem(mCursor));
                }
                mCursor.close();
            }
            db.close();
            Log.d(TAG, "getAllPhotoInfo: " + Arrays.toString(photosDBEntities.toArray(new PhotoListItem[photosDBEntities.size()])));
        }
        return photosDBEntities;
    }


    public List<PhotoListItem> getNotUploadedPhotoInfo(String userId, int page, int perPage) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<PhotoListItem> photosDBEntities = null;
        if (db.isOpen()) {
            photosDBEntities = new ArrayList<PhotoListItem>();
            // Same cumulative paging and newest-first order as getAllPhotoInfo, limited to rows
            // whose is_upload_success is 0 or below.
            Cursor mCursor = db.query("oneyear_table", null,
                    "user_id=? and is_upload_success <=?",
                    new String[]{userId, "0"}, null, null, "upload_date DESC");
            if (null != mCursor) {
                while (mCursor.moveToNext() && mCursor.getPosition() < (page * perPage)) {
                    photosDBEntities.add(buildPhotoListItem(mCursor));
                }
                mCursor.close();
            }
            db.close();
            Log.d(TAG, "getNotUploadedPhotoInfo: " + Arrays.toString(photosDBEntities.toArray(new PhotoListItem[photosDBEntities.size()])));
        }
        return photosDBEntities;
    }

    /**
     * 查询图片总数的方法
     */
    public int getCount(String USERID) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // Only the id column is fetched because just the number of matching rows, taken from
            // Cursor.getCount, is needed.
            Cursor c = db.query("oneyear_table", new String[]{"id"},
                    "user_id=?", new String[]{USERID}, null, null, null);
            count = c.getCount();
            c.close();
            db.close();
        }
        Log.d(TAG, "getCount == " + count);
        return count;
    }


    /**
     * 查询没有上传成功的条数
     */
    public int getCountNotUpload(String USERID) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // Uses the same <= 0 test as getNotUploadedPhotoInfo, so the count matches what that
            // method can page through.
            Cursor c = db.query("oneyear_table", null,
                    "user_id=? and is_upload_success<=?", new String[]{USERID, "0"}, null, null, null);
            count = c.getCount();
            c.close();
            db.close();
        }
        Log.d(TAG, "getCountNotUpload == " + count);
        return count;
    }

    public ContentValues buildContentValues(PhotosDBEntity info) {
        ContentValues values = new ContentValues();
        values.put("user_id", info.getUserId());
        values.put("name", info.getName());
        values.put("title", info.getTitle());
        values.put("upload_date", info.getUploaddate());
        values.put("photo", info.getPhoto());
        values.put("photo_thumbnail", info.getPhotoThumbnail());
        values.put("is_upload_success", info.getIsUploadSuccess());
        return values;

    }

    /**
     * Reads the cursor's current row without moving it, so the cursor must contain every column
     * read here. The single upload_date value fills all four date fields.
     */
    public PhotoListItem buildPhotoListItem(Cursor cursor) {
        PhotoListItem item = new PhotoListItem();
        item.setId(cursor.getInt(cursor.getColumnIndex("photo_id")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        item.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        item.setPhotoThumbnail(cursor.getString(cursor.getColumnIndex("photo_thumbnail")));
        long time = cursor.getLong(cursor.getColumnIndex("upload_date"));
        item.setUploadDate(time);
        item.setUpdateDate(time);
        item.setCreatedAt(time);
        item.setUpdatedAt(time);
        item.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        int isUploadSuccess = cursor.getInt(cursor.getColumnIndex("is_upload_success"));
        item.setIsUpload(isUploadSuccess);
        // Entries not yet uploaded are still only on the SD card
        item.setIsSDCard("" + ((isUploadSuccess == 1) ? 0 : 1));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));

        return item;
    }

    /**
     * upload_date is taken from getUpdateDate, which buildPhotoListItem sets to the same stored
     * time, so a read-then-write keeps it. The name column is not written, so an update keeps the
     * stored name and an insert leaves it unset.
     */
    public ContentValues buildItemContentValues(PhotoListItem photoListItem) {
        ContentValues values = new ContentValues();
        values.put("photo_id", photoListItem.getId());
        values.put("user_id", photoListItem.getUserId());
        values.put("title", photoListItem.getTitle());
        values.put("upload_date", photoListItem.getUpdateDate());
        values.put("photo", photoListItem.getPhoto());
        values.put("photo_thumbnail", photoListItem.getPhotoThumbnail());
        values.put("is_upload_success", photoListItem.getIsUpload());
        return values;
    }

    /**
     * Upsert keyed on photo path and user: update returns the number of rows changed, and only
     * when that is 0 are the same values inserted as a new row. Items are handled in argument
     * order, and an empty call only opens and closes the database.
     */
    public void updatePhotoListDatabase(PhotoListItem... photoItems) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            for (PhotoListItem item : photoItems) {
                ContentValues values = buildItemContentValues(item);
                int result = db.update("oneyear_table", values, "photo=? and user_id=?",
                        new String[]{item.getPhoto(), item.getUserId()});
                if (result <= 0) {
                    db.insert("oneyear_table", null, values);
                    Log.i(TAG, "updatePhotoListDatabase insert " + item.toString());
                } else {
                    Log.i(TAG, "updatePhotoListDatabase update " + item.toString());
                }
            }
            db.close();
        }
    }
}
