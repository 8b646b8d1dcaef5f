package cn.com.norvivel.oneyear;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 设备的媒体库（Robolectric 里没有 MediaProvider）：content://media/... 每个路径一张表，
 * insert 写入一行（分配 _id），query 按投影读出，可按 "列 [DESC]" 排序；不支持筛选条件。
 * 另有测试共用的小工具：造照片文件、登记照片、等后台任务。
 */
public class MediaStoreProvider extends ContentProvider {

	private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();
	private long nextId = 1;

	/** 登记为本次测试设备上的 media provider */
	public static void install() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** 把一张纯色照片存成 JPEG 文件 */
	public static File jpeg(File file, int width, int height, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	/** 像相机那样把照片登记到媒体库，返回它的 _id */
	public static long addImage(Context context, File file, long dateModified) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
		return ContentUris.parseId(context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
	}

	/** 主线程的时钟每次走 20 ms 并跑完到期的消息，直到条件成立（等 AsyncTask、后台线程、延时消息） */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = nextId++;
		row.put(MediaStore.MediaColumns._ID, id);
		List<ContentValues> table = tables.get(uri.getPath());
		if (table == null) {
			table = new ArrayList<ContentValues>();
			tables.put(uri.getPath(), table);
		}
		table.add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> rows = tables.containsKey(uri.getPath())
				? new ArrayList<ContentValues>(tables.get(uri.getPath())) : new ArrayList<ContentValues>();
		if (sortOrder != null) {
			final String[] order = sortOrder.trim().split("\\s+");
			Comparator<ContentValues> byColumn = new Comparator<ContentValues>() {
				@Override
				public int compare(ContentValues a, ContentValues b) {
					return Long.compare(a.getAsLong(order[0]), b.getAsLong(order[0]));
				}
			};
			Collections.sort(rows, order.length > 1 && order[1].equalsIgnoreCase("DESC")
					? Collections.reverseOrder(byColumn) : byColumn);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
